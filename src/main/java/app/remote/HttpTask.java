/*
 * Runs one HTTP request on a background thread and hands the body text back on the main thread.
 * The caller passes a URL and a parameter string to execute(). The parameter is sent either as a
 * form-encoded POST body or appended to the URL for a GET. Each run builds its own OkHttp client
 * with the timeouts given to the constructor. Any failure, including an empty body, ends in
 * Callback.onFailure rather than an exception.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import common.StringEmptyUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpTask extends AsyncTask<Object, Void, String> {

    public interface Callback {
        void onSuccess(String html);

        void onFailure();
    }

    private Context context;

    private Callback listener;

    /**
     * All three timeouts are in seconds; the defaults are 10 s for connect and write and 15 s for
     * read.
     */
    int connectTimeout = 10 ;

    int writeTimeout = 10;

    int readTimeout=15;

    boolean usePost = true;

    public static final MediaType FORM_MEDIA_TYPE
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public HttpTask(Context context, Callback listener) {
        this.context = context;
        this.listener = listener;
        usePost = true;
    }

    public HttpTask(Context context, Callback listener, boolean usePost) {
        this.context = context;
        this.listener = listener;
        this.usePost = usePost;
    }

    public HttpTask(Context context, Callback listener, boolean usePost, int connectTimeout, int writeTimeout, int readTimeout) {
        this.context = context;
        this.listener = listener;
        this.usePost = usePost;
        this.connectTimeout = connectTimeout;
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
    }


    @Override
    protected final String doInBackground(Object... params) {

        try {
            String url = (String) params[0];

            String parameter = (String) params[1];

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .build();

            Request request ;

            if (usePost) {
                // The parameter string is sent unchanged, so it must already be form-encoded, for
                // example "a=1&b=2".
                RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, parameter);
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
            } else {
                // Plain string concatenation: the URL must already end with "?" or "&" for a
                // parameter such as "a=1&b=2" to form a valid query.
                request = new Request.Builder()
                        .url(url+parameter)
                        .build();
            }

            Response response = okHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {

                String body = response.body().string();
                // A 2xx response with an empty body falls through to return null and so counts as
                // failure.
                if (!StringEmptyUtil.isEmpty(body)) {
                    return body;
                }

            } else {
                System.out.println("@@@@ response.code() is  " + response.code());
                response.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs on the main thread. A null result from doInBackground means a non-2xx status, an empty
     * body or an exception, and it calls onFailure; a null listener is ignored.
     */
    @Override
    protected final void onPostExecute(String html) {
        if (html != null) {
            if (listener != null) {
                listener.onSuccess(html);
            }
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
        super.onPostExecute(html);
    }
}
