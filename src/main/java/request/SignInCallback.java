/*
 * Answer of a sign-in request: its SignInData, or failure.
 */
package request;

import app.score.SignInData;

public interface SignInCallback {
    void onSuccess(SignInData data);

    void onFailure();
}
