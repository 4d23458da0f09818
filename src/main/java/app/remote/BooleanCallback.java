/*
 * Callback that reports only whether an operation succeeded, as one boolean.
 */
package app.remote;

public interface BooleanCallback {

    void onResult(boolean success);

}
