package store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one string on the device: the member page's list of life-service task ids.
 */
public class TaskStore {

    private final SharedPreferences prefs;

    public TaskStore(Context context) {
        prefs = context.getSharedPreferences("task_store", Context.MODE_PRIVATE);
    }

    public void save(String value) {
        prefs.edit().putString("task_ids", value).apply();
    }

    public String load() {
        return prefs.getString("task_ids", "");
    }
}
