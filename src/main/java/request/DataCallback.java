/*
 * Answer of a request: its data as a string, or failure.
 */
package request;

public interface DataCallback {
    void onSuccess(String data);

    void onFailure();
}
