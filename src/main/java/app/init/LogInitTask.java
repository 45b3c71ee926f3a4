package app.init;

import android.util.Log;

import app.task.BaseTask;

/**
 * Logging needs no set-up beyond the platform log; this task marks the start in it.
 */
public class LogInitTask extends BaseTask {
    @Override
    public boolean execute() {
        // Returns true every time; nothing in this task can fail.
        Log.i("Loud", "startup tasks done");
        return true;
    }
}
