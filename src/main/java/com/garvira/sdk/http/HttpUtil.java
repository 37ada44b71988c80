/*
 * Turns each named call into a POST of its params to the platform server and hands the outcome
 * back on the main thread. The public methods differ only in the path they append, and some paths
 * differ from the method names, such as floatPackInfo posting to Login/floatPackList and
 * floatUserCenterBindTell to Login/floatUserBindTell. post reads the server address from GameSDK's
 * ConfigInfo at call time, runs request on a new thread and parses the reply, and deliver routes
 * it; any failure inside that thread becomes code -1 with a fixed message.
 */
package com.garvira.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvira.sdk.GameSDK;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls to the platform server. Each posts its params form-encoded, off the main thread, to the
 * server address in the game's ConfigInfo followed by the method name, and reads the reply
 * {"code": int, "msg": String, "data": any}. Code 200 reaches onSuccess, anything else onError,
 * both on the main thread.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    /**
     * Only this reply code counts as success; any other value, including other 2xx numbers, goes
     * to onError.
     */
    private static final int CODE_SUCCESS = 200;
    /**
     * Reported when request or parsing throws, instead of a server code.
     */
    private static final int CODE_NETWORK_ERROR = -1;
    /**
     * Bound to the main looper, so deliver's runnables run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void login(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/login", params, listener);
    }

    public static void floatAccountInfo(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatAccountInfo", params, listener);
    }

    public static void floatAccountAdd(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatAccountAdd", params, listener);
    }

    public static void floatAccountLogin(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatAccountLogin", params, listener);
    }

    public static void floatAccountEdit(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatAccountEdit", params, listener);
    }

    public static void floatHomeInfo(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatHomeInfo", params, listener);
    }

    public static void floatServerInfo(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatServerInfo", params, listener);
    }

    public static void floatPackInfo(Context context, Map<String, String> params, OnHttpListener listener) {
        // Posts to Login/floatPackList, a path not named after this method.
        post(context, "Login/floatPackList", params, listener);
    }

    public static void floatPackCodeGet(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatPackCodeGet", params, listener);
    }

    public static void floatMessageInfo(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatMessageInfo", params, listener);
    }

    public static void floatUserCenterPayLog(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatUserCenterPayLog", params, listener);
    }

    public static void floatUserCenterAuth(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatUserCenterAuth", params, listener);
    }

    /**
     * Posts to Login/floatUserBindTell, a path not named after this method.
     */
    public static void floatUserCenterBindTell(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/floatUserBindTell", params, listener);
    }

    public static void requestSendSMS(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/requestSendSMS", params, listener);
    }

    public static void checkPayOrder(Context context, Map<String, String> params, OnHttpListener listener) {
        post(context, "Login/checkPayOrder", params, listener);
    }

    private static void post(Context context, final String method, final Map<String, String> params,
                             final OnHttpListener listener) {
        // Built on the caller's thread and throws there if init was never called; serverUrl is
        // joined with no slash added, so it must end in one.
        final String url = GameSDK.getInstance(context).getConfigInfo().getServerUrl() + method;
        // Each call gets its own thread, so several calls may finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                String data = null;
                try {
                    // An empty or non-JSON body makes parseObject throw or return null; either way
                    // the catch below turns it into a network error.
                    JSONObject reply = JSON.parseObject(request(url, params));
                    // getIntValue gives 0 when code is missing, which then counts as an error.
                    code = reply.getIntValue("code");
                    msg = reply.getString("msg");
                    // data may be a string, an object or an array; non-strings are turned back
                    // into JSON text, so listeners receive text or null. Example:
                    // {"data":{"token":"t"}} arrives as the text {"token":"t"}.
                    Object value = reply.get("data");
                    if (value != null) {
                        data = value instanceof String ? (String) value : JSON.toJSONString(value);
                    }
                } catch (Exception e) {
                    // The exception is only logged; the listener sees just the fixed message.
                    LogUtil.E(TAG, method + " failed: " + e);
                    code = CODE_NETWORK_ERROR;
                    msg = "网络连接失败，请检查网络后重试";
                }
                // Runs on both paths, so each call that reaches this thread ends in exactly one of
                // onSuccess or onError.
                deliver(method, code, msg, data, listener);
            }
        }).start();
    }

    private static void deliver(final String method, final int code, final String msg, final String data,
                                final OnHttpListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // data goes only to onSuccess, so the data of an error reply is dropped.
                if (code == CODE_SUCCESS) {
                    listener.onSuccess(method, code, msg, data);
                } else {
                    listener.onError(method, code, msg);
                }
            }
        });
    }

    /**
     * Blocking; called only from post's worker thread.
     */
    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // '&' goes before every pair but the first.
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as an empty field; keys and values are percent-encoded as
            // UTF-8, with spaces as +.
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // 10 s to connect and 15 s to read; either timeout throws and becomes a network error
            // in post.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Needed so the connection accepts a request body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses such as 404 or 500, so those also end
            // as network errors rather than server codes.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Read in 4 KB chunks until -1 and decoded once at the end, so a multi-byte UTF-8
            // character split across two chunks stays intact.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // In finally, so the connection is released whether the request succeeded or threw.
            conn.disconnect();
        }
    }
}
