// Stand-in for the sign-in service's account manager (the accounts library and its server can't be
// had here). It keeps one account on the device in SharedPreferences, logged out at first, and sends
// the account broadcasts the member page listens for. It grants no VIP: the stored expiry is what
// login/saveUserAccount were given (0, in the past, unless a test's own call sets another).
package account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import callback.AccountCallback;

public class AccountManager {

    public static final String ACTION_LOGIN_SUCCESS = "doudou.action.account.login.success";
    public static final String ACTION_LOGOUT = "doudou.action.account.logout";
    public static final String ACTION_INFO_SUCCESS = "doudou.action.account.info.success";

    private static final String PREFS = "account_stand_in";

    private final Context context;
    private final SharedPreferences prefs;

    public AccountManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLogin(Context context) {
        return new AccountManager(context).prefs.getBoolean("login", false);
    }

    /** The stored account; an empty one (never null) while logged out. */
    public UserAccount getUserAccount() {
        UserAccount account = new UserAccount();
        if (!prefs.getBoolean("login", false)) {
            return account;
        }
        account.setUserId(prefs.getString("userId", null));
        account.setAccessToken(prefs.getString("accessToken", null));
        account.setAccountName(prefs.getString("accountName", null));
        account.setNickName(prefs.getString("nickName", null));
        account.setHeadImage(prefs.getString("headImage", null));
        account.setScore(prefs.getString("score", null));
        account.setScoreRate(prefs.getInt("scoreRate", 0));
        account.setScoreUnit(prefs.getString("scoreUnit", null));
        account.setVipExpireTime(prefs.getLong("vipExpireTime", 0));
        return account;
    }

    /** Stores the account as logged in and sends the login broadcast. */
    public void login(UserAccount account) {
        saveUserAccount(account);
        send(ACTION_LOGIN_SUCCESS);
    }

    /** Forgets the account and sends the logout broadcast. */
    public void logout() {
        prefs.edit().clear().apply();
        send(ACTION_LOGOUT);
    }

    /** Stores new member info for the logged-in account (no broadcast). */
    public void saveUserAccount(UserAccount account) {
        prefs.edit()
                .putBoolean("login", true)
                .putString("userId", account.getUserId())
                .putString("accessToken", account.getAccessToken())
                .putString("accountName", account.getAccountName())
                .putString("nickName", account.getNickName())
                .putString("headImage", account.getHeadImage())
                .putString("score", account.getScore())
                .putInt("scoreRate", account.getScoreRate())
                .putString("scoreUnit", account.getScoreUnit())
                .putLong("vipExpireTime", account.getVipExpireTime())
                .apply();
    }

    /**
     * Logged in: takes the member's points from the points server (app.score.ScoreApi.getUserInfo), stores them,
     * answers with the stored account and sends the info broadcast; where the server can't be reached the stored
     * account stands. Logged out: onFail.
     */
    public void refreshAccountInfo(final AccountCallback callback) {
        if (!isLogin(context)) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        new app.score.ScoreApi(context).getUserInfo(new request.DataCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    prefs.edit().putString("score", new org.json.JSONObject(data).optString("score")).apply();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                answer(callback);
            }

            @Override
            public void onFailure() {
                answer(callback);
            }
        });
    }

    private void answer(AccountCallback callback) {
        if (callback != null) {
            callback.onSuccess(getUserAccount());
        }
        send(ACTION_INFO_SUCCESS);
    }

    private void send(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
