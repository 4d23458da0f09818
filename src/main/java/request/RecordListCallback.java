/*
 * Answer of a request for score records: the list, or failure.
 */
package request;

import java.util.List;

import app.score.ScoreRecord;

public interface RecordListCallback {
    void onSuccess(List<ScoreRecord> records);

    void onFailure();
}
