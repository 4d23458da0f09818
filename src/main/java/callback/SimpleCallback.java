package callback;

/**
 * The answer of a server call that returns nothing but success or failure (ScoreApi).
 */
public interface SimpleCallback {

    void onSuccess();

    void onFailure();
}
