// Stand-in for cn.idcby.commonlibrary, a vendor library that can't be had: the app's requests to
// its server. The ...Json... calls POST the parameters as a JSON object (application/json); the
// ...Header... calls add "Authorization: BasicAuth <token>". Results reach the StringCallback as
// with OkHttpUtils: onBefore on the calling thread, onResponse/onError on the main thread.
package cn.idcby.commonlibrary.utils;

import android.content.Context;

import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class NetUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void getDataFromServerByJsonHeader(Context context, String url, Map<String, String> params,
                                                     String token, StringCallback callback) {
        new RequestCall(jsonPost(url, params, true, token)).execute(callback);
    }

    /** Same as getDataFromServerByJsonHeader, with no parameters. */
    public static void getDataFromServerByJsonHeader1(Context context, String url, String token,
                                                      StringCallback callback) {
        new RequestCall(jsonPost(url, Collections.<String, String>emptyMap(), true, token)).execute(callback);
    }

    public static void getDataFromServerByJson(Context context, String url, Map<String, String> params,
                                               StringCallback callback) {
        new RequestCall(jsonPost(url, params, false, null)).execute(callback);
    }

    /** A JSON POST without the Authorization header. */
    public static void getDatano(Context context, String url, Map<String, String> params, StringCallback callback) {
        new RequestCall(jsonPost(url, params, false, null)).execute(callback);
    }

    public static void getChooses(Context context, String url, StringCallback callback) {
        new RequestCall(new Request.Builder().url(url).get().build()).execute(callback);
    }

    public static void getDataFromServerByGet(Context context, String url, BitmapCallback callback) {
        new RequestCall(new Request.Builder().url(url).get().build()).execute(callback);
    }

    /** The map as a JSON object string; a null value becomes JSON null. */
    public static String mapToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object value = e.getValue();
                json.put(String.valueOf(e.getKey()), value == null ? JSONObject.NULL : value.toString());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    private static Request jsonPost(String url, Map<String, String> params, boolean withToken, String token) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, mapToJson(params)));
        if (withToken) {
            builder.addHeader("Authorization", "BasicAuth " + token);
        }
        return builder.build();
    }
}
