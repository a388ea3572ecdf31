/*
 * Forwards each Activity lifecycle callback and activity-level hook it receives to the adapter
 * held in _adapter, and drops the call when no adapter is set. Permission-request and activity
 * results go to the MkPermissionHandler singleton first, whether or not an adapter exists, and
 * then to the adapter. The resource, asset and class-loader getters let the adapter substitute its
 * own object, and return the caller's value unchanged when there is no adapter. The adapter must
 * be assigned before the host activity starts calling in, or the early callbacks are lost.
 */
package com.welbelix.fusionsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.welbelix.fusionsdk.baseadapter.IAdapter;
import com.welbelix.fusionsdk.inf.IFusionActivitySDK;
import com.welbelix.fusionsdk.util.DialogUtil;
import com.welbelix.permission.MkPermissionHandler;

public class FusionActivitySDK implements IFusionActivitySDK {

    /**
     * Public and assigned from outside; while it is null, every method here is a no-op except the
     * permission-handler calls and the pass-through getters.
     */
    public IAdapter _adapter = null;

    @Override
    public void onCreate(Activity act, Bundle bundle) {
        if (_adapter != null) _adapter.onCreate(act,bundle);
    }
    @Override
    public void onStart(Activity act) {
        if (_adapter != null) _adapter.onStart(act);
    }
    @Override
    public void onRestart(Activity act) {
        if (_adapter != null) _adapter.onRestart(act);
    }
    @Override
    public void onResume(Activity act) {
        if (_adapter != null) _adapter.onResume(act);
    }
    @Override
    public void onPause(Activity act) {
        if (_adapter != null) _adapter.onPause(act);
    }
    @Override
    public void onStop(Activity act) {
        if (_adapter != null) _adapter.onStop(act);
    }
    @Override
    public void onDestroy(Activity act) {
        if (_adapter != null)
        {
            _adapter.onDestroy(act);
            // The loading dialog is dismissed only when an adapter exists, and only after the
            // adapter has handled its own onDestroy.
            DialogUtil.getInstance().dismissLoadingDialog();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (_adapter != null) _adapter.onSaveInstanceState(bundle);
    }
    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // The permission handler sees every result before the adapter does, even when _adapter is
        // null.
        MkPermissionHandler.getInstance().onActivityResult(act,requestCode,resultCode,data);
        if (_adapter != null) _adapter.onActivityResult(act,requestCode,resultCode,data);
    }
    @Override
    public void onNewIntent(Intent intent) {
        if (_adapter != null) {
            Log.d("fusion123","onNewIntent1");
            _adapter.onNewIntent(intent);
        }
    }
    @Override
    public void onBackPressed() {
        if (_adapter != null) _adapter.onBackPressed();
    }
    @Override
    public void startActivity(Intent intent) {
        if (_adapter != null) _adapter.startActivity(intent);
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (_adapter != null) _adapter.startActivityForResult(intent,requestCode);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (_adapter != null) _adapter.onConfigurationChanged(newConfig);
    }
    @Override
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
        if (_adapter != null) _adapter.onWindowFocusChanged(act,hasFocus);
    }
    @Override
    public void onRequestPermissionsResult(Activity act,int requestCode, String[] permissions, int[] grantResults) {
        MkPermissionHandler.getInstance().onRequestPermissionsResult(act,requestCode,permissions,grantResults);
        if (_adapter != null) _adapter.onRequestPermissionsResult(act,requestCode,permissions,grantResults);
    }

    @Override
    public Resources getResources(Resources res) {
        if(_adapter != null){
            // The adapter decides what to return and may hand back res itself.
            return _adapter.getResources(res);
        }
        // With no adapter, the host's own Resources are used as they are.
        return res;
    }

    @Override
    public AssetManager getAssets(AssetManager asset) {
        if(_adapter != null){
            return  _adapter.getAssets(asset);
        }

        return asset;
    }

    @Override
    public ClassLoader getClassLoader(ClassLoader classLoader) {
        if(_adapter != null){
            // Same pattern as getResources: the adapter may swap the loader, otherwise the
            // caller's loader is returned.
            return  _adapter.getClassLoader(classLoader);
        }

        return classLoader;
    }


}
