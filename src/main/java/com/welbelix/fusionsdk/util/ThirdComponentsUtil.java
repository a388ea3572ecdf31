/*
 * Passes SDK lifecycle and game events to third-party components listed by class name in an asset
 * file, calling each one's method of the same name by reflection. Either init method must run
 * first: it reloads the list from the asset and then dispatches. Until then the list is empty, so
 * every other call does nothing. Every call goes through dispatch, which checks
 * ThirdComponentsChange before each round; the instance and its list last for the whole process.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.content.Context;

import com.welbelix.fusionsdk.constant.MkConstant;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.entity.ThirdComponentsChange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 第三方（归因）组件分发：assets 下 mk_thirdcomponent_config 为组件类名的JSON数组，
 * 每个生命周期/事件都反射调用各组件的同名方法。没有该文件时没有组件。
 */
public class ThirdComponentsUtil {

    /**
     * Created lazily by getInstance and kept for the process, so the loaded list survives between
     * calls.
     */
    private static ThirdComponentsUtil instance;

    /**
     * Replaced whole by loadComponents; it starts empty, which makes dispatch a no-op before init.
     */
    private List<String> components = new ArrayList<String>();

    public static ThirdComponentsUtil getInstance() {
        if (instance == null) {
            instance = new ThirdComponentsUtil();
        }
        return instance;
    }

    private ThirdComponentsUtil() {
    }

    public void init(Context context, String fsName) {
        loadComponents(context);
        dispatch("init", context, fsName);
    }

    public void init4Application(Context context, String channelName) {
        loadComponents(context);
        dispatch("init4Application", context, channelName);
    }

    public void onStart(Activity activity) {
        dispatch("onStart", activity);
    }

    public void onResume(Activity activity) {
        dispatch("onResume", activity);
    }

    public void onPause(Activity activity) {
        dispatch("onPause", activity);
    }

    public void onStop(Activity activity) {
        dispatch("onStop", activity);
    }

    public void onDestroy(Activity activity) {
        dispatch("onDestroy", activity);
    }

    public void onResume4LaunchAct(Activity activity) {
        dispatch("onResume4LaunchAct", activity);
    }

    public void onKillProcess(Activity activity) {
        dispatch("onKillProcess", activity);
    }

    public void onUserLogout(Activity activity) {
        dispatch("onUserLogout", activity);
    }

    public void onUsersLogin(Activity activity) {
        dispatch("onUsersLogin", activity);
    }

    public void onUsersRegister(Activity activity) {
        dispatch("onUsersRegister", activity);
    }

    public void onPaySuccess(Activity activity, FsOrderInfo orderInfo) {
        dispatch("onPaySuccess", activity, orderInfo);
    }

    public void submitGameRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        dispatch("submitGameRoleInfo", activity, roleInfo);
    }

    /** Reads the component list again; a missing or bad asset leaves no components. */
    private void loadComponents(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            InputStream in = context.getAssets().open(MkConstant.MK_COMPONENTS_FILENAME);
            // Every chunk is collected before decoding, so a multi-byte UTF-8 character split
            // across two 1024-byte reads still decodes whole.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(buf.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            MkLog.d("没有第三方组件配置: " + e.getMessage());
        }
        // Assigned after the try, so each load replaces the earlier list whether or not reading
        // succeeded.
        components = list;
    }

    /** Calls the method on each listed component while ThirdComponentsChange allows reporting. */
    private void dispatch(String method, Object... args) {
        // Checked on every dispatch rather than at load, so a change of the flag takes effect at
        // the next event; Boolean.TRUE.equals treats a null flag as off.
        if (!Boolean.TRUE.equals(ThirdComponentsChange.getIssb())) {
            return;
        }
        // Components are called one after another, in the order they appear in the JSON array.
        for (String cls : components) {
            MkUtil.reflectInvoke(cls, method, args);
        }
    }
}
