/*
 * Sends HTTP requests one at a time on a single daemon thread, in the order they were called.
 * requestData POSTs an encrypted form body and decrypts the reply; requestData4Get sends the
 * parameters in the query and returns the reply as it is. Both build their parameters through the
 * callback's getDataMap on the worker thread and hand the outcome to onRequestCallback on the main
 * looper. Any exception along the way, including a failure in building, encrypting or decrypting,
 * is reported as a network failure with the exception text.
 */
package com.welbelix.fusionsdk.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.welbelix.fusionsdk.constant.MkConstant;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.MkRequestCallback;
import com.welbelix.fusionsdk.util.ACryptUtils;
import com.welbelix.fusionsdk.util.MkJsonObject;
import com.welbelix.fusionsdk.util.MkLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK的HTTP请求工具。请求在一个后台线程上按调用顺序逐个发出，结果回到主线程交给 onRequestCallback。
 */
public class MkNetWorker {

    /**
     * Milliseconds: 10 s to connect and 15 s per read, so one stalled request can hold up the
     * queue behind it for about that long.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * One worker keeps requests strictly serial; a daemon thread does not keep the process alive.
     */
    private static final ExecutorService NET_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MkNetWorker");
        t.setDaemon(true);
        return t;
    });

    /**
     * POST form field "parames" = the encrypted request map; the answer is decrypted before it is
     * handed on. An IO failure hands on (type, false, message).
     */
    public static void requestData(Activity activity, final String url, final MkRequestCallback callback, final int requestType) {
        NET_EXECUTOR.execute(() -> {
            try {
                // A JSONException from the callback lands in the catch and is delivered as a
                // failure before any connection is opened.
                HashMap<String, Object> dataMap = callback.getDataMap(UsLocalSaveHelper.getInstance().getUsInitParams());
                // The encrypted JSON is URL-encoded because it becomes the value of a form field.
                String body = MkConstant.REQUEST_PARAMES + "="
                        + URLEncoder.encode(ACryptUtils.requestParamsEncrypt(new MkJsonObject(dataMap)), "UTF-8");
                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                String answer = readAnswer(conn);
                // Decryption runs on the worker thread; if it throws, the catch reports the call
                // as a network failure even though the server answered.
                deliver(callback, requestType, true, ACryptUtils.requestResponseDecrypt(answer));
            } catch (Exception e) {
                MkLog.e("requestData failed, url=" + url, e);
                deliver(callback, requestType, false, e.toString());
            }
        });
    }

    /**
     * GET with the request map as query parameters appended to url; the answer is plain JSON.
     */
    public static void requestData4Get(Activity activity, final String url, final MkRequestCallback callback, final int requestType) {
        NET_EXECUTOR.execute(() -> {
            try {
                HashMap<String, Object> dataMap = callback.getDataMap(UsLocalSaveHelper.getInstance().getUsInitParams());
                // No '?' is inserted, so url must already end where parameters can begin. For the
                // map {a=1, b="x y"} the tail is a=1&b=x+y, and the keys follow HashMap order, not
                // the order they were put in.
                StringBuilder query = new StringBuilder(url);
                boolean first = true;
                for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                    if (!first) {
                        query.append('&');
                    }
                    first = false;
                    query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                HttpURLConnection conn = open(query.toString());
                conn.setRequestMethod("GET");
                deliver(callback, requestType, true, readAnswer(conn));
            } catch (Exception e) {
                MkLog.e("requestData4Get failed, url=" + url, e);
                deliver(callback, requestType, false, e.toString());
            }
        });
    }

    /**
     * Caching is off, so every call reaches the server.
     */
    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /** A status of 400 or above makes getInputStream throw, which counts as a network failure. */
    private static String readAnswer(HttpURLConnection conn) throws Exception {
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Callbacks show tips and dialogs, so the result is always handed on from the main looper.
     */
    private static void deliver(final MkRequestCallback callback, final int requestType, final boolean isNetworkSucc, final String result) {
        // A new Handler per call, all on the main looper; since one worker posts in request order,
        // callbacks arrive in that order too.
        new Handler(Looper.getMainLooper()).post(() -> callback.onRequestCallback(requestType, isNetworkSucc, result));
    }
}
