package app.startup;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.task.BaseTask;

/**
 * Runs the startup tasks one after another, in the order they were added, when start is called.
 */
public class StartupManager {
    public static StartupManager instance;
    public Context context;
    public final List<BaseTask> tasks = new ArrayList<>();

    public static synchronized StartupManager getInstance() {
        if (instance == null) {
            instance = new StartupManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void addTask(BaseTask task) {
        tasks.add(task);
    }

    /**
     * Runs on the caller's thread in list order. A task returning false does not stop the rest,
     * but an exception does.
     */
    public void start() {
        for (BaseTask task : tasks) {
            task.execute();
        }
    }
}
