/*
 * Launch screen built on FusionSDKLaunchActivity; when its splash finishes, it starts
 * SDKDemoMainActivity.
 */
package com.welbelix.sdkdemo;

import android.content.Intent;

import com.welbelix.fusionsdk.FusionSDKLaunchActivity;

/**
 * Launcher: runs the SDK splash and policy step, then opens the demo's main screen.
 */
public class SDKDemoLaunchActivity extends FusionSDKLaunchActivity {

    @Override
    public void onSplashFinish() {
        startActivity(new Intent(this, SDKDemoMainActivity.class));
    }
}
