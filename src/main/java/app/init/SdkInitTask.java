package app.init;

import android.app.Application;

import app.AppContextHolder;
import app.startup.StartupManager;
import app.task.BaseTask;
import app.ui.ApplicationHolder;

/**
 * Hands the Application to the holders that non-UI code reads it from.
 */
public class SdkInitTask extends BaseTask {
    @Override
    public boolean execute() {
        // StartupManager.init must run before start, or context is null here and this line throws.
        Application application = (Application) StartupManager.getInstance().context.getApplicationContext();
        AppContextHolder.appContext = application;
        ApplicationHolder.getInstance().application = application;
        return true;
    }
}
