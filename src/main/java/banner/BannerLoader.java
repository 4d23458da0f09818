/*
 * Fetches the member page's banner data from the points server and hands it to a Handler. Both
 * loaders send the user's id or nothing plus the common request parameters built by CommonParams.
 * The caller must own the list and read it only after message 92 arrives.
 */
package banner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.remote.HttpTask;
import app.score.ScoreUrls;
import common.CommonParams;
import item.CommodityItem;

/**
 * Loads the member page's banners from the points server. The VIP pager's pages go into the
 * caller's list, then message 92; the task banners' reply is handed on as message 12 with the
 * reply text in the bundle string "data".
 */
public class BannerLoader {

    /**
     * The items are appended to the caller's list without clearing it, so calling this twice
     * without clearing the list doubles the pages.
     */
    public static void loadBanners(Context context, String userId, final Handler handler, final List<CommodityItem> list) {
        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onSuccess(String html) {
                try {
                    // A reply without a "data" array ends the loop early, but whatever was parsed
                    // up to that point stays in the list.
                    JSONArray array = new JSONObject(html).getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CommodityItem item = new CommodityItem();
                        item.title = object.optString("title");
                        item.imageUrl = object.optString("imageUrl");
                        item.clickUrl = object.optString("clickUrl");
                        list.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The message is sent after a parse error too, so the receiver can show whatever
                // pages were parsed.
                handler.sendEmptyMessage(92);
            }

            @Override
            public void onFailure() {
                // Failure sends the same message, and the list stays unchanged.
                handler.sendEmptyMessage(92);
            }
        }).execute(ScoreUrls.BANNERS, "userId=" + userId + CommonParams.build(context));
    }

    public static void loadTaskBanners(Context context, final Handler handler) {
        new HttpTask(context, new HttpTask.Callback() {
            @Override
            public void onSuccess(String html) {
                // The raw reply text is passed on unparsed, so the receiver does its own JSON
                // parsing.
                Message message = handler.obtainMessage(12);
                Bundle bundle = new Bundle();
                bundle.putString("data", html);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            // On failure no message is sent, so the receiver gets no task banners and no error
            // signal.
            @Override
            public void onFailure() {
            }
        }).execute(ScoreUrls.TASK_BANNERS, CommonParams.build(context));
    }
}
