/*
 * Wraps OkHttp for blocking GET, form POST and JSON POST calls that return the response body as a
 * string. get, postForm and postPairs go through one lazily built singleton whose client has
 * 30-second timeouts. Map and varargs parameters are both turned into NameValue arrays, and
 * buildFormRequest turns those into a form body. Every method throws IOException when the status
 * is not 2xx, and it closes the response before throwing. All calls block the calling thread, so
 * on Android they must run off the main thread.
 */
package app.remote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <pre>
 * 
 * 使用GET,POST 与服务器端交互. 本类仅作为OkHttp的一层封装.
 * 
 * </pre>
 * 
 */
public class HttpClient {

    /**
     * The singleton's client is shared by get, postForm and postPairs. postJson and
     * postFormWithTimeout each build their own.
     */
    private OkHttpClient client;

    /**
     * Content type for the bodies that postJson sends.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String cachedText = "";

    /**
     * Connect, read and write timeouts are all 30 seconds for the shared client.
     */
    private HttpClient() {
        OkHttpClient.Builder builder = new  OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.cookieJar(new CookieJar() {
            private final HashMap<HttpUrl, List<Cookie>> cookies = new HashMap<HttpUrl, List<Cookie>>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                this.cookies.put(url, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return new ArrayList<Cookie>();
            }
        });
        client = builder.build();
    }

    /**
     * 单例模式
     */
    private static volatile HttpClient instance;

    /**
     * Double-checked locking builds the client once. The field is volatile, so a thread that skips
     * the lock still sees a fully built instance.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public static String get(String url) throws IOException {
        return getInstance().executeGet(url);
    }

    public static String postForm(String url, Map<String, String> params) throws IOException {
        return getInstance().executeForm(url, params);
    }

    public static String postPairs(String url, NameValue... pairs) throws IOException {
        return getInstance().executePairs(url, pairs);
    }

    /**
     * Builds a new default OkHttpClient on every call, so neither the singleton's 30-second
     * timeouts nor its cookie handling apply here.
     */
    public static String postJson(String url, String content) throws IOException {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, content);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            // string() reads the whole body into memory and closes the response.
            return response.body().string();
        } else {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

    }

    /**
     * Same form POST as postForm, but on a new client with 3-second timeouts, so a slow server
     * fails fast with an IOException.
     */
    public static String postFormWithTimeout(String url, Map<String, String> params) throws IOException {

        // 3 second timeout
        OkHttpClient.Builder builder = new  OkHttpClient.Builder();
        builder.connectTimeout(3, TimeUnit.SECONDS);
        builder.readTimeout(3, TimeUnit.SECONDS);
        builder.writeTimeout(3, TimeUnit.SECONDS);
        builder.cookieJar(new CookieJar() {
            private final HashMap<HttpUrl, List<Cookie>> cookies = new HashMap<HttpUrl, List<Cookie>>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                this.cookies.put(url, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return new ArrayList<Cookie>();
            }
        });
        Request request = buildFormRequest(url, toPairs(params));
        Response response = builder.build().newCall(request).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

    }

    /**
     * One form field; the no-argument constructor leaves both name and value null.
     */
    public static class NameValue {

        String name;
        String value;

        public NameValue() {
        }

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private String executeForm(String url, Map<String, String> params) throws IOException {
        return execute(buildFormRequest(url, toPairs(params)));
    }

    /**
     * A null array becomes an empty form, so the request is still sent as a POST with an empty
     * body. Fields are added in array order.
     */
    private static Request buildFormRequest(String url, NameValue[] params) {
        if (null == params) {
            params = new NameValue[0];
        }

        final FormBody.Builder builder = new FormBody.Builder();

        for (NameValue param : params) {
            builder.add(param.name, param.value);
        }

        RequestBody body = builder.build();
        return new Request.Builder().url(url).post(body).build();
    }

    private String executePairs(String url, NameValue... params) throws IOException {
        return execute(buildFormRequest(url, params));
    }

    /**
     * Pairs follow the map's entry-set iteration order, so for a HashMap the form field order is
     * not fixed. A null map yields zero pairs.
     */
    private static NameValue[] toPairs(Map<String, String> params) {
        if (params == null) {
            return new NameValue[0];
        }

        NameValue[] pairs = new NameValue[params.size()];
        int i = 0;
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> param : entrySet) {
            pairs[i] = new NameValue(param.getKey(), param.getValue());
            i++;
        }

        return pairs;
    }

    private String executeGet(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        return execute(request);
    }

    /**
     * Shared tail of get, postForm and postPairs. A 2xx response returns the body text. Any other
     * status closes the response and throws an IOException whose message includes the response
     * summary.
     */
    private String execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
    }

}
