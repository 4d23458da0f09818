package launcher;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import model.AdItem;

/**
 * Opens a tapped life-service entry. The service screens are not in this build, so launching only
 * records the entry's type among the ids the member page stores (each once).
 */
public class LifeServiceLauncher {

    public static void launch(Activity activity, AdItem item, ArrayList<String> taskIds, List<AdItem> items, List<String> types) {
        if (item == null || item.getType() == null) {
            return;
        }
        if (!taskIds.contains(item.getType())) {
            taskIds.add(item.getType());
        }
    }
}
