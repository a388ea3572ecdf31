/*
 * Every path goes to handle, which is synchronized, so the account, token and order-counter maps
 * need no other lock. The two log lists are synchronized lists that are copied out for readers. An
 * encoded call runs form, decrypt, call or login, answer, then encrypt, and a token from login
 * unlocks the NEEDS_TOKEN calls. Any exception while routing becomes a 500 with the exception text
 * as its body. Every request is recorded before its response is sent.
 */
package com.welbelix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welbelix.fusionsdk.util.ACryptUtils;
import com.welbelix.fusionsdk.util.MkJsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the fusion server (sign-in, orders, reports) the demo config points at, on
 * 127.0.0.1. It serves:
 * <ul>
 * <li>POST host_sdk (/fusion) and host_report (/report), /fusion/Notify/pay,
 * /fusion/Notify/huaweimarket, /fusion/openApi/getTIMUserSig: form field "parames" in the
 * ACryptUtils encoding, answered in the same encoding as {"errorCode":..,"errorMsg":..,"data":{..}}.
 * The call is the request's "method" field, else the last path segment ("pay", "getTIMUserSig").</li>
 * <li>GET /bi/?... the BI heartbeat (plain JSON answer), POST /tracking/up a tracking event (plain
 * JSON, answers 200), GET /fusion/Web/{pri,reg,threeSdk,childProtect}/&lt;id&gt; small HTML pages.</li>
 * </ul>
 * Accounts and tokens live in memory for the life of one server. Each request prints and records
 * one line "path method outcome" (outcome: the errorCode, plus errorMsg when not 0, for encoded
 * calls and the heartbeat; the HTTP status for the rest), then for reportAction the metric it carried
 * and for reportRole "type=" its role data type.
 * Tests: {@code FusionStubServer s = FusionStubServer.start(18633, null); ... s.stop();}
 */
public class FusionStubServer {

    public static final int DEFAULT_PORT = 18633;
    static final int ERR_BAD_REQUEST = 10400;
    static final int ERR_TOKEN = 10401;
    static final int ERR_UNKNOWN_METHOD = 10404;
    static final int ERR_ACCOUNT = 12002;

    /** Calls that answer ERR_TOKEN unless they carry a token a login handed out. */
    private static final Set<String> NEEDS_TOKEN = Set.of("createAndroidOrder", "reportRole", "getChannelUid",
            "changeQruuidStatus", "qrLogin", "pay", "getTIMUserSig");
    private static final Map<String, String> PAGES = new HashMap<>();
    static {
        PAGES.put("pri", "隐私政策");
        PAGES.put("reg", "用户协议");
        PAGES.put("threeSdk", "第三方SDK目录");
        PAGES.put("childProtect", "儿童个人信息保护规则");
    }

    private final HttpServer server;
    private final int port;
    private final String latestVersion;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> trackingEvents = Collections.synchronizedList(new ArrayList<>());
    /** channel user id → fusion user id; an entry means that user has signed in before. */
    private final Map<String, Integer> userIds = new HashMap<>();
    private final Map<Integer, String> channelUids = new HashMap<>();
    /** fusion token → fusion user id */
    private final Map<String, Integer> tokens = new HashMap<>();
    private int orderSeq;

    private FusionStubServer(int port, String latestVersion) throws IOException {
        this.port = port;
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving on 127.0.0.1:port; latestVersion null = never ask for an update. */
    public static FusionStubServer start(int port, String latestVersion) {
        try {
            FusionStubServer s = new FusionStubServer(port, latestVersion);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(1);
    }

    /** One line per request so far: "path method outcome". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The JSON of each tracking event posted to /tracking/up so far, in arrival order. */
    public List<String> trackingEvents() {
        synchronized (trackingEvents) {
            return new ArrayList<>(trackingEvents);
        }
    }

    public static void main(String[] args) {
        start(DEFAULT_PORT, args.length > 0 ? args[0] : null);
        System.out.println("fusion stand-in server on http://127.0.0.1:" + DEFAULT_PORT
                + (args.length > 0 ? " (latest version " + args[0] + ")" : ""));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = ex.getRequestMethod();
        String outcome;
        String carried = "";
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            if (path.startsWith("/fusion/Web/")) {
                String[] parts = path.substring("/fusion/Web/".length()).split("/");
                String title = PAGES.get(parts[0]);
                // A page needs a known name and an id after it, so /fusion/Web/pri alone splits to
                // one part and gets 404.
                if (title == null || parts.length < 2) {
                    status = 404;
                    body = "not found";
                } else {
                    type = "text/html; charset=utf-8";
                    body = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                            + title + "</h3><p>游戏 " + parts[1] + " 的" + title + "（演示页）。</p></body></html>";
                }
                outcome = String.valueOf(status);
            } else if (path.startsWith("/bi")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                name = q.getOrDefault("metric", "-");
                JSONObject answer = beat(q);
                body = answer.toString();
                outcome = outcome(answer);
            } else if (path.equals("/tracking/up") && name.equals("POST")) {
                JSONObject event = new JSONObject(read(ex.getRequestBody()));
                trackingEvents.add(event.toString());
                name = event.optString("xwhat", "-");
                if (event.optString("appid").isEmpty() || event.optString("xwhat").isEmpty()) {
                    status = 400;
                }
                body = "{\"code\":" + (status == 200 ? 0 : status) + "}";
                outcome = String.valueOf(status);
            } else if ((path.startsWith("/fusion") || path.startsWith("/report")) && name.equals("POST")) {
                String decoded = ACryptUtils.requestResponseDecrypt(form(read(ex.getRequestBody())).getOrDefault("parames", ""));
                JSONObject answer;
                try {
                    JSONObject req = new JSONObject(decoded);
                    // With no method field the last path segment is used, so /fusion/Notify/pay
                    // becomes "pay", which needs a token.
                    name = req.optString("method", path.substring(path.lastIndexOf('/') + 1));
                    answer = call(name, req, ex);
                    if (name.equals("reportAction") || name.equals("reportRole")) {
                        carried = name.equals("reportAction") ? " " + req.optString("metric") : " type=" + req.opt("type");
                    }
                } catch (JSONException e) {
                    // Parames that are missing or not JSON still get an encoded answer with HTTP
                    // status 200.
                    answer = answer(ERR_BAD_REQUEST, "parames missing or not readable", null);
                }
                HashMap<String, Object> map = new HashMap<>();
                for (Iterator<String> it = answer.keys(); it.hasNext(); ) {
                    String k = it.next();
                    map.put(k, answer.get(k));
                }
                body = ACryptUtils.requestParamsEncrypt(new MkJsonObject(map));
                outcome = outcome(answer);
            } else {
                status = 404;
                body = "not found";
                outcome = "404";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
            outcome = "500 " + e;
        }
        String line = path + " " + name + " " + outcome + carried;
        requests.add(line);
        System.out.println("[fusion-stub] " + line);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject call(String method, JSONObject req, HttpExchange ex) throws JSONException {
        // The token check runs before any field check, so pay without a valid token answers 10401
        // whatever its other fields hold.
        if (NEEDS_TOKEN.contains(method) && !tokens.containsKey(req.optString("token"))) {
            return answer(ERR_TOKEN, "token invalid, please log in again", null);
        }
        JSONObject data = new JSONObject();
        switch (method) {
            case "init":
                if (latestVersion != null && older(req.optString("buildVersion"), latestVersion)) {
                    data.put("versionStatus", 1);
                    data.put("downloadUrl", "http://127.0.0.1:" + port + "/download/demo-" + latestVersion + ".apk");
                    data.put("version_name", latestVersion);
                    data.put("size", "20.5MB");
                    return answer(0, "ok", data);
                }
                data.put("versionStatus", 0);
                data.put("creative", "demo_creative_" + req.optString("channelId"));
                data.put("channelName", "qianyou");
                data.put("isReview", 0);
                data.put("ipStr", ex.getRemoteAddress().getAddress().getHostAddress());
                JSONObject bi = new JSONObject();
                bi.put("huai_gameid", req.optString("gameId"));
                bi.put("huai_snid", req.optString("channelId"));
                bi.put("huai_everytime", 30);
                bi.put("huai_biurl", "http://127.0.0.1:" + port + "/bi");
                data.put("bi_keys", bi);
                return answer(0, "ok", data);
            case "priPopupSwitch":
                data.put("switch", "1");
                return answer(0, "ok", data);
            case "login":
                return login(req);
            case "createAndroidOrder":
                if (req.optLong("totalFee") < 1) {
                    return answer(ERR_BAD_REQUEST, "totalFee must be at least 1", null);
                }
                // The order id is FS, then the current millis, then the counter padded to four
                // digits, so the third order ends in 0003.
                data.put("orderId", "FS" + System.currentTimeMillis() + String.format("%04d", ++orderSeq));
                data.put("notifyUrl", "http://127.0.0.1:" + port + "/fusion/Notify/pay");
                return answer(0, "ok", data);
            case "getChannelUid":
                String channelUid = channelUids.get(parseInt(req.optString("uid")));
                if (channelUid == null) {
                    return answer(ERR_BAD_REQUEST, "unknown uid", null);
                }
                data.put("channelUid", channelUid);
                return answer(0, "ok", data);
            case "changeQruuidStatus":
            case "qrLogin":
                if (req.optString("qr_uuid").isEmpty()) {
                    return answer(ERR_BAD_REQUEST, "qr_uuid missing", null);
                }
                data.put("qr_uuid", req.optString("qr_uuid"));
                return answer(0, method.equals("qrLogin") ? "扫码登录成功" : "扫码成功", data);
            case "getTIMUserSig":
                data.put("userSig", md5("tim" + req.optString("uid") + req.optString("token")));
                return answer(0, "ok", data);
            case "huaweimarket":
                return req.optString("channelInfo").isEmpty() ? answer(ERR_BAD_REQUEST, "channelInfo missing", null)
                        : answer(0, "ok", data);
            case "reportRole":
            case "reportAction":
            case "pay":
                return answer(0, "ok", data);
            default:
                return answer(ERR_UNKNOWN_METHOD, "unknown method " + method, null);
        }
    }

    /** Checks the channel account (sign = md5(userId + timestamp)) and signs the user in. */
    private JSONObject login(JSONObject req) throws JSONException {
        JSONObject acct;
        try {
            acct = new JSONObject(req.optString("ext"));
        } catch (JSONException e) {
            return answer(ERR_ACCOUNT, "渠道账号信息无法读取", null);
        }
        String channelUser = acct.optString("userId");
        String sign = acct.optString("sign");
        if (channelUser.isEmpty() || !sign.equalsIgnoreCase(md5(channelUser + acct.optString("timestamp")))) {
            return answer(ERR_ACCOUNT, "渠道账号校验失败", null);
        }
        boolean already = userIds.containsKey(channelUser);
        if (!already) {
            // Fusion ids start at 10001 and grow by one for each new channel user, so the second
            // distinct user gets 10002.
            userIds.put(channelUser, 10001 + userIds.size());
        }
        int uid = userIds.get(channelUser);
        channelUids.put(uid, channelUser);
        // Each login adds a new token and keeps the older ones, so every token handed out works
        // until the server stops.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        JSONObject data = new JSONObject();
        data.put("userId", uid);
        data.put("username", "fs" + uid);
        data.put("token", token);
        data.put("accessToken", md5(token + uid));
        data.put("channelUid", channelUser);
        data.put("channelName", "qianyou");
        data.put("ext", new JSONObject().put("already_login", already ? "1" : "0").toString());
        return answer(0, "登录成功", data);
    }

    private JSONObject beat(Map<String, String> q) throws JSONException {
        if (!"Beat".equals(q.get("metric")) || q.getOrDefault("snid", "").isEmpty()
                || q.getOrDefault("gameid", "").isEmpty()) {
            return answer(ERR_BAD_REQUEST, "metric, snid and gameid are needed", null);
        }
        try {
            new JSONObject(q.getOrDefault("jsonString", ""));
        } catch (JSONException e) {
            return answer(ERR_BAD_REQUEST, "jsonString is not JSON", null);
        }
        return answer(0, "ok", new JSONObject());
    }

    private static JSONObject answer(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("errorCode", code).put("errorMsg", msg).put("data", data == null ? new JSONObject() : data);
    }

    private static String outcome(JSONObject answer) throws JSONException {
        int code = answer.getInt("errorCode");
        return code == 0 ? "0" : code + " " + answer.getString("errorMsg");
    }

    /** Dotted versions compared number by number; "1.0" is older than "1.0.1". */
    static boolean older(String have, String latest) {
        String[] a = have == null ? new String[0] : have.split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A non-digit suffix is cut, so "2rc1" reads as 2 and "rc" reads as 0. For 1.0 against
            // 1.0.1, the loop finds 1=1 and 0=0, then the missing part (0) is less than 1, so the
            // result is true.
            int x = i < a.length ? parseInt(a[i].replaceAll("\\D.*", "")) : 0;
            int y = i < b.length ? parseInt(b[i].replaceAll("\\D.*", "")) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses a=b&c=d (URL-encoded). */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }
}
