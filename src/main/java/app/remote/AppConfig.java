/*
 * Holds app-wide constants and a few mutable static fields that carry session and device values
 * for the whole process. The request, status, mode, delay and timeout numbers are plain integers.
 * The URLs, action strings and keys are fixed strings. getDoWhatUrl returns the primary doWhat
 * address.
 */
package app.remote;

import okhttp3.MediaType;

public class AppConfig {

    public static final int REQUEST_CODE_A = 70, REQUEST_CODE_B = 71, REQUEST_CODE_C = 72, REQUEST_CODE_D = 73, REQUEST_CODE_E = 74;
    public static final int REQUEST_CODE_76 =76,REQUEST_CODE_77 =77,REQUEST_CODE_78=78,REQUEST_CODE_79=79;
    public static final int REQUEST_CODE_90 =90,REQUEST_CODE_91 =91,REQUEST_CODE_92=92,REQUEST_CODE_96=96,REQUEST_CODE_97 =97,REQUEST_CODE_98 =98,REQUEST_CODE_91_B=91;
    public static final int REQUEST_CODE_101=101;
    public static final int REQUEST_CODE_130=130,REQUEST_CODE_131=131,REQUEST_CODE_242=242,REQUEST_CODE_243=243,REQUEST_CODE_244=244,REQUEST_CODE_246=246,REQUEST_CODE_248=248;
    public static final int CODE_ORDER_STATUS = 247;
    public static final int STATUS_CODE_237 = 237;
    public static final int STATUS_CODE_238 = 238;

    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String APP_PACKAGE_NAME = "com.doudoubird.whiteflashlight";
    public static final String DOWNLOAD_CANCEL_ACTION = "DOWNLOAD_CANCELL.lingdianflashlight";//取消下载动作

    public static final String APP_LIST_URL = "https://www.vendor.example/ddn_app/selectAppList?aidx=11_";
    public static final String DOWNLOADING_ACTION = "DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADING_DYNAMIC";
    public static final String DOWNLOAD_FAILED_ACTION = "DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADED_FAIL";

    public static final String DO_WHAT_BACKUP_URL = "http://git.vendor.example/ddn_app/doWhat";
    public static final String DO_WHAT_URL = "https://www.vendor.example/ddn_app/doWhat";

    public static final String APP_UPDATE_URL = "https://www.vendor.example/ddn_app/AppUpdate";
    public static final String ENCODED_KEY = "QXQFg0ZH";
    public static final String FEEDBACK_URL = "https://www.vendor.example/ddn_app/saveFeedBackInfo";
    public static final String CERT_URL = "https://www.vendor.example/refStc/oaid/vendor/com.vendor.whiteflashlight.cert.pem";
    /**
     * Returns DO_WHAT_URL only; DO_WHAT_BACKUP_URL is not chosen here, so any fallback must be
     * done by the caller.
     */
    public static String getDoWhatUrl()
    {
        return DO_WHAT_URL;
    }
    public static final int ID_11 = 11;

    public static final int BUFFER_SIZE = 1024;
    /**
     * One more than BUFFER_SIZE, so 1025.
     */
    public static final int BUFFER_SIZE_LARGE = BUFFER_SIZE+1;

    public static final int MODE_NONE =0,MODE_ONE=1,MODE_TWO=2,MODE_THREE=3;
    public static final int FLAG_ON = 1;
    public static final int FLAG_TRUE = 1;
    public static final int NO_VALUE = -1;
    /**
     * Measured in milliseconds, so 3000 is three seconds; CONNECT_TIMEOUT_MILLIS below is five
     * seconds.
     */
    public static final long TIMEOUT_MILLIS=3000;
    public static final int DELAY_25=25,DELAY_45=45,DELAY_50=50,DELAY_55=55;
    public static final int CONNECT_TIMEOUT_MILLIS =5000;
    /**
     * Same form-encoded UTF-8 type as HttpTask.FORM_MEDIA_TYPE.
     */
    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * These statics are shared by every caller in the process and can be reassigned from anywhere.
     */
    public static String currentVersion = "";

    /**
     * userId, oaidValue, token and sessionId start as null, while imei and deviceId start as empty
     * strings, so readers should check for both null and empty.
     */
    public static String userId = null;
    public static String oaidValue = null;
    public static String token = null;
    public static String sessionId = null;
    public static String imei = "";
    public static String deviceId = "";
}
