/*
 * Persists DanmakuItem entries as a JSON map in AppSettings, keyed by the item index written as a
 * string, next to a counter of the last index given out. Each method re-reads and re-parses the
 * whole JSON, changes the map, and writes the whole map back. loadItems returns the entries newest
 * first by index. clearStore resets both the JSON and the counter. Reads and writes are not
 * synchronised, so concurrent saves can overwrite each other.
 */
package app.remote;

import android.annotation.SuppressLint;
import android.content.Context;

import app.model.DanmakuItem;
import app.settings.AppSettings;

import com.teltenex.flashlight.fragments.MoreToolsActivity;
import common.StringEmptyUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolStore {

    /**
     * An empty stored string gives an empty list. Otherwise the map values are returned sorted by
     * index, highest first.
     */
    public static List<DanmakuItem> loadItems(Context context) {

        Map<String, DanmakuItem> tools = new HashMap<>();

        AppSettings settings = new AppSettings(context);
        String json = settings.getToolsJson();

        if (!StringEmptyUtil.isEmpty(json)) {

            // Complex map-key serialization and no HTML escaping match the settings that saveItem
            // and removeItem use to write the same JSON.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();
            tools = gson.fromJson(json,
                    new TypeToken<Map<String, DanmakuItem>>() {
                    }.getType());
        }

        List<DanmakuItem> itemList = new ArrayList<>(tools.values());

        sortDescending(itemList);
        return itemList;
    }

    public static void clearStore(Context context) {
        AppSettings settings = new AppSettings(context);
        // Resetting the counter to 0 means the next new item saved with tag -1 gets index 1.
        settings.setToolsJson("");
        settings.setToolIndex(0);
    }

    @SuppressLint("NewApi")
    public static void saveItem(Context context, String date, int tag) {
        if (StringEmptyUtil.isEmpty(date)) {
            return;
        }

        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();
        Map<String, DanmakuItem> tools = new HashMap<>();

        AppSettings settings = new AppSettings(context);
        String json = settings.getToolsJson();
        int index = settings.getToolIndex();

        if (!StringEmptyUtil.isEmpty(json)) {

            tools = gson.fromJson(json,
                    new TypeToken<Map<String, DanmakuItem>>() {
                    }.getType());
        }

        DanmakuItem item = new DanmakuItem();

        if (tag == -1) {
            index = index + 1;
            // The new index is also copied into MoreToolsActivity.danmakuColorIndex.
            MoreToolsActivity.danmakuColorIndex = index;
            settings.setToolIndex(index);
        } else {
            index = tag;
        }

        item.setIndex(index);
        item.setDate(date);

        tools.put(String.valueOf(index), item);

        settings.setToolsJson(gson.toJson(tools));

    }

    /**
     * Rewrites the stored JSON only when an entry with key String.valueOf(tag) exists; an unknown
     * tag changes nothing.
     */
    public static void removeItem(Context context, int tag) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();
        Map<String, DanmakuItem> tools = new HashMap<>();
        AppSettings settings = new AppSettings(context);
        String json = settings.getToolsJson();

        if (!StringEmptyUtil.isEmpty(json)) {
            tools = gson.fromJson(json,
                    new TypeToken<Map<String, DanmakuItem>>() {
                    }.getType());
        }

        if (tools != null) {

            if (tools.containsKey(String.valueOf(tag))) {
                tools.remove(String.valueOf(tag));

                settings.setToolsJson(gson.toJson(tools));
            }
        }

    }

    /**
     * Sorts in place by index, highest first. Because new items get increasing indices, the most
     * recently added item comes first. A null element compares equal to everything.
     */
    public static void sortDescending(List<DanmakuItem> itemList) {
        Collections.sort(itemList, new Comparator<DanmakuItem>() {
            @Override
            public int compare(DanmakuItem o1, DanmakuItem o2) {
                if (o1 != null && o2 != null) {
                    if (o1.getIndex() > o2.getIndex()) {
                        return -1;
                    } else if (o1.getIndex() < o2.getIndex()) {
                        return 1;
                    }
                }

                return 0;
            }
        });
    }

}
