package request;

import java.util.List;

import app.score.AdItem;

/**
 * The answer of the task (ad item) list call (ScoreApi).
 */
public interface AdListCallback {

    void onSuccess(List<AdItem> list);

    void onFailure();
}
