package app.score;

import android.content.Context;

import account.AccountManager;
import request.SignInCallback;

/**
 * The user's daily sign-in state (ScoreApi.getSignInData), parsed by Gson: days signed in a row,
 * days signed in all told, whether today is signed, the points one sign-in adds and the user's
 * points.
 */
public class SignInData {
    public int conSignIn;
    public int totalSignIn;
    public boolean signedToday;
    public int score;
    public int totalScore;

    /** The last state loaded by update, or null. */
    public static SignInData current;

    /** Reloads the logged-in user's sign-in state into current. */
    public static void update(Context context) {
        if (!AccountManager.isLogin(context)) {
            current = null;
            return;
        }
        new ScoreApi(context).getSignInData(new SignInCallback() {
            @Override
            public void onSuccess(SignInData data) {
                current = data;
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
