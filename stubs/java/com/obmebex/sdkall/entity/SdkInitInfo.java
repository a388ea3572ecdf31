package com.obmebex.sdkall.entity;

import android.app.Activity;

/** Stand-in for the qianyou channel SDK's init parameters: the game activity. */
public class SdkInitInfo {

    private Activity mCtx;

    public Activity getmCtx() {
        return mCtx;
    }

    public void setmCtx(Activity mCtx) {
        this.mCtx = mCtx;
    }
}
