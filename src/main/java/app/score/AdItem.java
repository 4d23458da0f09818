package app.score;

/**
 * One points task of the task list (ScoreApi.getTaskList), parsed by Gson from the server's JSON.
 * type is one of SignIn, OpenWeb, DownloadApp, ShareApp, InviteJoin, Advertising.
 */
public class AdItem {
    public String id;
    public String type;
    public String title;
    public int score;
    public String url;
    public String downloadUrl;
    public String downloadTag;
    public String adId;
    /** Seconds a web task's page must stay open. */
    public int effectTime;
    /** Done today: the task has added its points. */
    public boolean finished;
    private transient boolean loading;

    public String getType() {
        return type;
    }

    public String getTaskId() {
        return id;
    }

    public int getEffectTime() {
        return effectTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isDownloading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
