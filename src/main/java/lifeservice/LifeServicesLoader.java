package lifeservice;

import android.content.Context;

import listener.LifeServicesCallback;

/**
 * Loads the life-service entries of the member page. No source of that list (server address or
 * bundled data) exists in this build, so every load answers onFail and the page keeps the grid
 * hidden.
 */
public class LifeServicesLoader {

    private final Context context;

    public LifeServicesLoader(Context context) {
        this.context = context;
    }

    public void load(LifeServicesCallback callback) {
        if (callback != null) {
            callback.onFail();
        }
    }
}
