/*
 * Picks the channel adapter named in the fusion config by loading the class reflectively and keeps
 * the last one it made in a static field for getAdapter. initAdapter must run before getAdapter
 * returns anything but null.
 */
package com.welbelix.fusionsdk.baseadapter;

import android.content.Context;

import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.util.MkLog;

import java.util.Locale;

/**
 * 渠道适配器管理类：按配置的sdk名称反射创建 com.welbelix.fusionsdk.adapter.SDK&lt;sdkname&gt;Adapter。
 */
public class AdapterManager {

    /**
     * Written only by a successful initAdapter; read by getAdapter.
     */
    private static IAdapter adapter = null;

    /**
     * Makes a new adapter on every call and keeps it. Returns null, with a log, when the config
     * names no SDK or there is no such adapter class; the adapter kept before stays.
     */
    public static IAdapter initAdapter(Context context) {
        String sdkName = FusionConfigParamsHelper.getInstance().getSDKName();
        if (sdkName == null) {
            MkLog.e("initAdapter: 未配置sdk名称");
            return null;
        }
        // Example: sdkName "Foo" gives com.welbelix.fusionsdk.adapter.SDKfooAdapter. Locale.US
        // keeps the lower-casing independent of the device language.
        String clsName = "com.welbelix.fusionsdk.adapter.SDK" + sdkName.toLowerCase(Locale.US) + "Adapter";
        try {
            // newInstance needs an accessible no-argument constructor. A missing class, a failing
            // constructor or a class that is not an IAdapter all end in the catch below.
            IAdapter made = (IAdapter) Class.forName(clsName).newInstance();
            adapter = made;
            return made;
        } catch (Exception e) {
            MkLog.e("initAdapter: 创建" + clsName + "失败", e);
            return null;
        }
    }

    public static IAdapter getAdapter() {
        return adapter;
    }
}
