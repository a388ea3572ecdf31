package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.welbelix.fusionsdk.constant.MkConstant;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.ICommonTipDialogCallback;
import com.welbelix.fusionsdk.listener.PolicyAgreeListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/** Helpers shared by the SDK: tips, config values, JSON/map conversion, preferences, dialogs. */
public class MkUtil {

    private static final String KEY_AGREE_PERMISSION = "mk_is_agree_permission";
    private static final String KEY_FIRST_OPEN_APP = "mk_is_first_open_app";

    public static void showTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The language of the device settings, e.g. "zh". */
    public static String getSettingsLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** Runtime permissions exist from Android 6.0 on, and only for apps targeting it or later. */
    public static boolean needRequestPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(MkConstant.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getIsAgreePermission(Context context) {
        return getPrefs(context).getBoolean(KEY_AGREE_PERMISSION, false);
    }

    public static void setIsAgreePermission(Context context, boolean isAgree) {
        getPrefs(context).edit().putBoolean(KEY_AGREE_PERMISSION, isAgree).apply();
    }

    /** True on the first call only; the tag is marked then. */
    public static boolean getIsFirstOpenAppTag(Context context) {
        SharedPreferences prefs = getPrefs(context);
        boolean isFirst = prefs.getBoolean(KEY_FIRST_OPEN_APP, true);
        if (isFirst) {
            prefs.edit().putBoolean(KEY_FIRST_OPEN_APP, false).apply();
        }
        return isFirst;
    }

    public static void exitApp(Activity activity) {
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getFusionSDKRealUrl() {
        return MkConstant.FUSION_SDK_URL;
    }

    public static int getFusionSDKGameID() {
        return FusionConfigParamsHelper.getInstance().getGameID();
    }

    public static int getFusionSDKChannelID() {
        return FusionConfigParamsHelper.getInstance().getChannelID();
    }

    public static int getFusionSDKSubGameID() {
        return FusionConfigParamsHelper.getInstance().getSubGameID();
    }

    public static boolean getFusionSDKIsDebug() {
        return "true".equals(FusionConfigParamsHelper.getInstance().getFsIsDebug());
    }

    public static boolean usersFusionTokenIsEmpty() {
        return TextUtils.isEmpty(UsLocalSaveHelper.getInstance().getFusionToken());
    }

    public static int getFusionSDKRoleRealType(GameRoleInfo gameRoleInfo) {
        return gameRoleInfo.getDataType();
    }

    public static String getJsonStr4Map(Map<String, ?> map) {
        return getJsonObject4Map(map).toString();
    }

    public static JSONObject getJsonObject4Map(Map<String, ?> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    /** The keys of a JSON object with their values as org.json gives them. */
    public static HashMap<String, Object> getMap4GameRoleInfoJsonStr(String jsonStr) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        putAll(map, new JSONObject(jsonStr));
        return map;
    }

    /**
     * The keys of the answer plus, when "data" is an object, the keys of "data" (these win on a
     * clash). Null when the text is not a JSON object.
     */
    public static Map<String, Object> getMap4RequestResponseJsonStr(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            HashMap<String, Object> map = new HashMap<String, Object>();
            putAll(map, jsonObject);
            Object data = jsonObject.opt("data");
            if (data instanceof JSONObject) {
                putAll(map, (JSONObject) data);
            }
            return map;
        } catch (Exception e) {
            MkLog.e("getMap4RequestResponseJsonStr, not json: " + jsonStr);
            return null;
        }
    }

    private static void putAll(Map<String, Object> map, JSONObject jsonObject) throws JSONException {
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, jsonObject.get(key));
        }
    }

    public static String getExtPatamObjectsStr(Object... objects) {
        if (objects == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(String.valueOf(objects[i]));
        }
        return sb.toString();
    }

    /** JSON object of permission name to granted (true/false). */
    public static String getBIPermissionResultMap(String[] permissions, int[] grantResults) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                jsonObject.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        } catch (JSONException e) {
            MkLog.e(e.getMessage(), e);
        }
        return jsonObject.toString();
    }

    public static String getCurrentData4Day() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getCurrentData4seconds() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** One "key: value" line per key of the JSON; the text itself when it is not JSON. */
    public static String getSubmitDataTipContent(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            StringBuilder sb = new StringBuilder();
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                sb.append(key).append(": ").append(jsonObject.opt(key)).append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            return jsonStr;
        }
    }

    /** In debug mode a tip dialog shows the submitted data and the outcome; otherwise only the log. */
    public static void showSubmitDataTipDialog(Activity activity, String title, String metric, String content, boolean isSuccess) {
        String result = isSuccess ? "成功" : "失败";
        MkLog.d(title + " metric=" + metric + " " + result + "\n" + content);
        if (!getFusionSDKIsDebug()) {
            return;
        }
        CommonTipDialog tipDialog = new CommonTipDialog(activity, true, null);
        tipDialog.setTitle(title + "：" + metric);
        tipDialog.setContent("metric: " + metric + "\n" + content + "\n提交结果：" + result);
        tipDialog.setConfirmBtnTxt("确定");
        tipDialog.setCancelVBtnTxt("关闭");
        tipDialog.setAutoDismissDialog();
        tipDialog.show();
    }

    /**
     * Calls the first public method of that name and argument count, on a new instance when the
     * method is not static. Failures are logged; null is returned then.
     */
    public static Object reflectInvoke(String clsPath, String methodName, Object[] args) {
        try {
            Class<?> cls = Class.forName(clsPath);
            for (Method method : cls.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
                    return method.invoke(target, args);
                }
            }
            MkLog.e("reflectInvoke, no method " + clsPath + "." + methodName + " with " + args.length + " args");
        } catch (Throwable e) {
            MkLog.e("reflectInvoke " + clsPath + "." + methodName + " failed: " + e, e);
        }
        return null;
    }

    /** The third-party SDK list (method "threeSdk") or the child protection rules ("childProtect"). */
    public static void showPolicyDialog(Activity activity, String method) {
        CommonWebDialog webDialog = new CommonWebDialog(activity, false, null);
        if ("threeSdk".equals(method)) {
            webDialog.setTitle("第三方SDK目录");
            webDialog.setContent(MkConstant.FUSION_SDK_TRD + getFusionSDKSubGameID());
        } else {
            webDialog.setTitle("儿童个人信息保护规则");
            webDialog.setContent(MkConstant.FUSION_SDK_CHILD + getFusionSDKSubGameID());
        }
        webDialog.setCancelVBtnTxt("关闭");
        webDialog.show();
    }

    /** The privacy policy / user agreement dialog, opened on the reg page for "register", else on pri. */
    public static void showPolicyRegDialog(Activity activity, String method) {
        CommonWebPriRegDialog webDialog = new CommonWebPriRegDialog(activity, false, null);
        webDialog.setTitle("隐私政策");
        webDialog.setTitle1("用户协议");
        if ("register".equals(method)) {
            webDialog.setContent(MkConstant.FUSION_SDK_REG + getFusionSDKSubGameID());
        } else {
            webDialog.setContent(MkConstant.FUSION_SDK_PRI + getFusionSDKSubGameID());
        }
        webDialog.setCancelVBtnTxt("关闭");
        webDialog.show();
    }

    /**
     * The agreement tip: the given content, or when null a text whose 《用户协议》 and 《隐私政策》 open
     * those pages. Agree calls onAgreeSuccess, refuse exits the app.
     */
    public static void showPolicyAgreementDialog(final Activity activity, SpannableString content, final PolicyAgreeListener listener) {
        if (content == null) {
            String reg = "《用户协议》";
            String pri = "《隐私政策》";
            String text = "欢迎使用" + getAppName(activity) + "！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读"
                    + reg + "和" + pri + "，点击“同意”即表示您已阅读并同意上述条款。";
            content = new SpannableString(text);
            setPolicySpan(activity, content, text.indexOf(reg), reg.length(), "register");
            setPolicySpan(activity, content, text.indexOf(pri), pri.length(), "privacy");
        }
        PolicyUserTipDialog tipDialog = new PolicyUserTipDialog(activity, false, new ICommonTipDialogCallback() {
            @Override
            public void onConfirm() {
                listener.onAgreeSuccess();
            }

            @Override
            public void onCancel() {
                exitApp(activity);
            }
        });
        tipDialog.setTitle("用户协议与隐私政策");
        tipDialog.setContent(content);
        tipDialog.setConfirmBtnTxt("同意");
        tipDialog.setCancelVBtnTxt("拒绝");
        tipDialog.setAutoDismissDialog();
        tipDialog.show();
    }

    private static void setPolicySpan(final Activity activity, SpannableString content, int start, int length, final String method) {
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showPolicyRegDialog(activity, method);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
