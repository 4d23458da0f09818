package listener;

import java.util.List;

import model.AdItem;

/**
 * Answer of LifeServicesLoader: the life-service entries and their type names, or a failure.
 */
public interface LifeServicesCallback {

    void onSuccess(List<AdItem> items, List<String> types);

    void onFail();
}
