package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;

/**
 * Keeps created activities in order; the last one is treated as the top activity.
 */
public class ActivityTracker {

    public static ActivityTracker instance;
    public final LinkedList<Activity> activities = new LinkedList<>();
    public Activity currentActivity;
    public String packageName;

    /**
     * The package name stays null if the application is not yet set when this is first built.
     */
    public ActivityTracker() {
        if (ApplicationHolder.getInstance().getApplication() != null) {
            packageName = ApplicationHolder.getInstance().getApplication().getPackageName();
        }
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added at the end, so the newest activity becomes the top.
        activities.add(activity);
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity is finished only when some activity is current, and it is moved to the end of
     * the list if it is tracked.
     */
    public void finishAndReorder(Activity activity) {
        if (currentActivity != null) {
            if (activity.equals(currentActivity)) {
                currentActivity = null;
            }
            activity.finish();
        }

        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    /**
     * Resolve activity class name to full component name.
     *
     * @param activity activity object
     * @param type     "webapp", "webview" or "native"
     * @param src      component source
     * @return full class name
     */
    public String resolveActivityClass(Context activity, String type, String src) {
        String packageName = getPackageName();

        // A leading dot makes the name relative to the package, so ".Main" becomes package +
        // ".MainActivity".
        if ("native".equalsIgnoreCase(type)) {
            if (src.startsWith(".")) {
                return packageName + src + "Activity";
            } else {
                return src + "Activity";
            }
        } else if ("webapp".equalsIgnoreCase(type)) {
            // Web types resolve to no class name.
            return null;
        } else if ("webview".equalsIgnoreCase(type)) {
            return null;
        } else {
            // unknown type
            return null;
        }
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    /**
     * Launch the activity with component by its name.
     *
     * @param componentName the name
     * @return true if the activity can be shown, false otherwise
     */
    public boolean launchByName(String componentName) {
        // With no intent, a fresh one is created, and -1 asks for no result.
        return launchWithIntent(componentName, null, -1);
    }

    /**
     * Launch native activity with its name.
     *
     * @param activity      activity object. If null, the activity is started from the application context
     * @param name          activity name without the "Activity" suffix
     * @param intent        custom intent
     * @param requestCode   request code for starting request
     * @return true if no exception either on starting activity. false otherwise.
     */
    public boolean launchNative(@NonNull Activity activity, @NonNull String name, @Nullable Intent intent, int requestCode) {
        if (intent == null) {
            intent = new Intent();
        }

        String type = "native";
        // The class name is resolved before the start check, so shouldStartActivity sees the final
        // intent.
        setIntentClassName(activity, type, name, intent);

        if (!shouldStartActivity(activity, null, intent, requestCode)) {
            return false;
        }

        return launchIntent(activity, intent, requestCode);
    }

    /**
     * Launch activity from an intent on top of the top activity.
     *
     * @param name         activity name
     * @param intent       custom intent
     * @param requestCode  request code for starting request
     * @return true if no exception either on starting activity. false otherwise.
     */
    public boolean launchWithIntent(String name, Intent intent, int requestCode) {
        // With no tracked activities, the top is null and the start goes through the application
        // context.
        return launchNative(getTopActivity(), name, intent, requestCode);
    }

    public Activity getTopActivity() {
        //get last activity from activities list
        return activities.peekLast();
    }

    public void onError(int code, Object reason) {
    }

    public boolean shouldStartActivity(Activity activity, String appId, Intent intent, int requestCode) {
        return true;
    }

    public final void setIntentClassName(Context activity, String type, String name, Intent intent) {
        // A null or empty name leaves the intent untouched.
        if (name != null && !"".equals(name)) {
            if (intent == null) {
                return;
            }

            String packageName;

            if (activity != null) {
                // The package comes from the context, not the cached packageName field.
                packageName = activity.getApplicationContext().getPackageName();
            } else {
                packageName = ApplicationHolder.getInstance().getApplication().getPackageName();
            }

            String className = resolveActivityClass(activity, type, name);
            intent.setClassName(packageName, className);
        }
    }

    public final boolean launchIntent(Activity activity, Intent intent, int requestCode) {
        try {
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                // Starting from a non-activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationHolder.getInstance().getApplication().startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Code 1 signals that no activity matched the intent.
            onError(1, null);
            return false;
        }
    }

}
