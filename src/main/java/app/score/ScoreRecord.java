package app.score;

/**
 * One entry of the points ledger (ScoreApi.getScoreRecords), parsed by Gson; or a month header
 * that the points detail screen puts before each month's entries (viewType 0).
 */
public class ScoreRecord {
    public String id;
    public String title;
    /** SignIn, OpenWeb, DownloadApp, ShareApp, InviteJoin; Exchange and Withdraw are spent. */
    public String type;
    public int score;
    public int status;
    public long time;
    private transient int viewType = 1;

    public static ScoreRecord header(long time) {
        ScoreRecord record = new ScoreRecord();
        record.time = time;
        record.viewType = 0;
        return record;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public int getViewType() {
        return viewType;
    }
}
