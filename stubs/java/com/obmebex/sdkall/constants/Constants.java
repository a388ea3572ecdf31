package com.obmebex.sdkall.constants;

import com.obmebex.sdkall.utils.LogUtil;

/** Stand-in for the qianyou channel SDK's shared values; holds the device type ("simulator"/"mobile"). */
public class Constants {

    private static final Constants INSTANCE = new Constants();
    private volatile String deviceType;

    public static Constants getInstance() {
        return INSTANCE;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        LogUtil.log("deviceType=" + deviceType);
    }
}
