/*
 * Eagerly created holder for the Application that ActivityTracker reads for its package name and
 * for starting activities.
 */
package app.ui;

import android.app.Application;

public class ApplicationHolder {
    public Application application;
    public static ApplicationHolder ourInstance = new ApplicationHolder();

    public static synchronized ApplicationHolder getInstance() {
        return ourInstance;
    }

    public Application getApplication() {
        return application;
    }
}
