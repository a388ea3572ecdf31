/*
 * Declares the Activity-level hooks an SDK implementation receives: lifecycle events, new intents,
 * saved state, configuration and focus changes, back presses, activity starts and results, and
 * permission results. The class loader, asset and resource methods each take the current object
 * and return one, so an implementation can supply its own in its place.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

public interface IFusionActivitySDK {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Intent newIntent);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onBackPressed();

    /**
     * Returns the loader to use. This one, getAssets and getResources all receive the current
     * object and return either it or another.
     */
    ClassLoader getClassLoader(ClassLoader classLoader);

    AssetManager getAssets(AssetManager asset);

    Resources getResources(Resources resources);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    /**
     * Unlike onNewIntent and onBackPressed, this hook and the permission callback also receive the
     * Activity.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    
    //权限回调
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    
}
