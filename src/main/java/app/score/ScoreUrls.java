package app.score;

import account.ApiConfig;

/**
 * Endpoints of the points server. The base comes from the system property "points.server"
 * (default: the points server on this machine's loopback); setBase points them elsewhere.
 */
public class ScoreUrls {
    public static String SIGN_IN_DATA;
    public static String SIGN_IN;
    public static String AD_LIST;
    public static String SCORE_RECORDS;
    public static String APPLY_MEMBER_TASK;
    public static String USER_INFO;
    public static String ALI_USER_INFO;
    public static String WITHDRAW;
    public static String AD_PLATFORM;
    public static String BANNERS;
    public static String TASK_BANNERS;

    /** The points server on this machine's loopback. */
    public static final String DEFAULT_BASE = "http://127.0.0.1:8091";

    static {
        setBase(System.getProperty("points.server", DEFAULT_BASE));
    }

    public static void setBase(String base) {
        SIGN_IN_DATA = base + "/score/signInData";
        SIGN_IN = base + "/score/signIn";
        AD_LIST = base + "/score/tasks";
        SCORE_RECORDS = base + "/score/records";
        APPLY_MEMBER_TASK = base + "/score/finishTask";
        USER_INFO = base + "/score/userInfo";
        ALI_USER_INFO = base + "/score/aliUserInfo";
        WITHDRAW = base + "/score/withdraw";
        AD_PLATFORM = base + "/ad/platforms";
        BANNERS = base + "/banner/list";
        TASK_BANNERS = base + "/banner/tasks";
        ApiConfig.COMMODITY_LIST_URL = base + "/commodity/list";
    }
}
