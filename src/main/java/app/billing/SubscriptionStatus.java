/*
 * Stores a subscription state code in default shared preferences under one key. Reads and writes
 * go through a context held in a static field.
 */
package app.billing;

import android.content.Context;
import android.preference.PreferenceManager;

import com.common.loud.App;

public class SubscriptionStatus {

    public static Context appContext = App.Companion.getApp();
    public static SubscriptionStatus instance;

    public static SubscriptionStatus getInstance(Context context) {
        // Each call replaces the static context used by every later read and write, even when the
        // instance already exists.
        appContext = context;
        if (instance == null) {
            synchronized (SubscriptionStatus.class) {
                if (instance == null) {
                    instance = new SubscriptionStatus();
                }
            }
        }

        return instance;
    }


    public static int getStatus() {
        // Returns NONE when nothing has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getInt("subscription-status", SubscriptionStatusCode.NONE);
    }

    public static void setStatus(int status) {
        // apply writes to memory at once and to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(appContext)
                .edit()
                .putInt("subscription-status", status)
                .apply();
    }

    public void markSubscribed() {
        setStatus(SubscriptionStatusCode.SUBSCRIBED);
    }

    public void markExpired() {
        // Only SUBSCRIBED moves to EXPIRED; NONE and EXPIRED are left unchanged.
        if (getStatus() == SubscriptionStatusCode.SUBSCRIBED) {
            setStatus(SubscriptionStatusCode.EXPIRED);
        }
    }

    public class SubscriptionStatusCode {
        static final int NONE = 0;
        static final int SUBSCRIBED = 1;
        static final int EXPIRED = 6;
    }
}
