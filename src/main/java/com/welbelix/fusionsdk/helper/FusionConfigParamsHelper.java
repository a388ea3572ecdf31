/*
 * Loads the SDK's key-value configuration once from the asset mk_fusionsdk_config. The bytes are
 * read as UTF-8, decrypted with AzDG and parsed as JSON into a map with lower-cased keys. The
 * getters then read from that map. Lookups lower-case the requested name too, so key matching
 * ignores case. Until a load succeeds, every lookup returns "", so the numeric getters end up at 0
 * through a failed parse.
 */
package com.welbelix.fusionsdk.helper;

import android.content.Context;

import com.welbelix.fusionsdk.util.AzDG;
import com.welbelix.fusionsdk.util.MkLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 聚合sdk配置文件读取
 */
public class FusionConfigParamsHelper {

    /**
     * The holder is initialised by the JVM on the first getInstance call, which creates the single
     * instance exactly once and without locking.
     */
    private static class Holder {
        final static FusionConfigParamsHelper INSTANCE = new FusionConfigParamsHelper();
    }

    //聚合sdk配置项
    private HashMap<String, String> configValues;

    /**
     * 得到单例实例。
     */
    public static FusionConfigParamsHelper getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * 读取聚合SDK config
     */
    public boolean setFusionConfig(Context context)
    {
        byte[] result = getBytesFromAssets(context, "mk_fusionsdk_config");
        // Once a map exists, later calls return true without parsing again.
        if(configValues != null) {
            return true;
        }
        // A missing or unreadable asset returns false and leaves configValues null, so a later
        // call tries again.
        if(result == null) {
            return false;
        }
        try {
            String config = new String(result, "utf-8");

            //解密
            config = AzDG.decrypt(config);

            JSONObject allConfigValues = new JSONObject(config);
            configValues = new HashMap<String, String>();
            for (Iterator it = allConfigValues.keys(); it.hasNext();) {
                String key = (String)it.next();
                // optString turns numbers and booleans into text, so a value such as 1024 is
                // stored as "1024". Keys differing only in case end up as one entry.
                configValues.put(key.toLowerCase(Locale.US), allConfigValues.optString(key));
            }
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Reads the whole asset into memory in 1024-byte chunks. Any error is logged and null is
     * returned.
     */
    private byte[] getBytesFromAssets(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        byte[] data = null;
        try {
            BufferedInputStream bufIn = new BufferedInputStream(context .getResources().getAssets().open(fileName));
            ByteArrayOutputStream buffStrm = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = -1;
            while ((len = bufIn.read(buff)) != -1) {
                buffStrm.write(buff, 0, len);
            }
            data = buffStrm.toByteArray();
            bufIn.close();
            buffStrm.close();
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            MkLog.e("getBytesFromAssets error!!!!!! fileName = " + fileName);
        }
        return data;
    }

    public String getSDKParam(String name) {
        if(Holder.INSTANCE != null && this.configValues != null) {
            // For example, "MK_BI_SNID" is looked up as "mk_bi_snid". Once the config is loaded,
            // an absent key returns null rather than "".
            return this.configValues.get(name.toLowerCase(Locale.US));
        }

        return "";
    }

    /**
     * 取得SDK名称
     */
    public String getSDKName()
    {
        try {
            // Returns null when the config is loaded but the key is missing, and "" when no config
            // is loaded.
            return getSDKParam("mk_fusionsdk_sdkname");
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return "";
        }
    }

    /**
     * 取得游戏ID
     */
    public int getGameID()
    {
        try {
            // A null or empty value makes parseInt throw, which is caught and turned into 0. For
            // example, "1024" gives 1024 and a missing key gives 0.
            return Integer.parseInt(getSDKParam("mk_fusionsdk_gameid"));
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * 取得渠道ID
     */
    public int getChannelID()
    {
        try {
            // Parsed the same way as the game ID, so a missing or non-numeric value gives 0.
            return Integer.parseInt(getSDKParam("mk_fusionsdk_channelid"));
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * 取得请求ApiKey
     */
    public String getApiKey()
    {
        try {
            // Like the other string getters, this can return null for a missing key, since
            // getSDKParam does not throw in that case.
            return getSDKParam("mk_fusionsdk_apikey");
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return "";
        }
    }

    /**
     * 取得聚合相应的子游戏ID
     */
    public int getSubGameID()
    {
        try {
            // Parsed like the game ID, with 0 for missing or non-numeric values.
            return Integer.parseInt(getSDKParam("mk_fusionsdk_subgameid"));
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * 取得BI的游戏ID
     */
    public String getBiGameID()
    {
        try {
            return getSDKParam("mk_bi_gameid");
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return "";
        }
    }

    /**
     * 取得BI的SNID
     */
    public String getBiSNID()
    {
        try {
            return getSDKParam("mk_bi_snid");
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return "";
        }
    }

    /**
     * 取得聚合的isDebug标记
     */
    public String getFsIsDebug()
    {
        try {
            // The raw string is returned unparsed, so callers must interpret it themselves.
            return getSDKParam("mk_fusionsdk_isdebug");
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return "";
        }
    }

    /**
     * 取得聚合权限控制参数
     */
    public String getFsPermission()
    {
        try {
            //此参数不加前缀mk_fusionsdk_
            return getSDKParam("mk_permission");
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return "";
        }
    }
}
