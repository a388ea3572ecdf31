package com.welbelix.fusionsdk.inf;

/** 闪屏页的可定制项 */
public interface IFusionLaunchSDK {

    /** 闪屏背景色, 0 = 不设置 */
    int getBackgroundColor();

    /** 闪屏结束后是否关闭当前页面 */
    boolean isFinishCurActivity();

    /** 闪屏(及隐私政策)结束 */
    void onSplashFinish();
}
