/*
 * Hosts the demo screen: it forces landscape, registers itself as the static instance, hands
 * creation to the SDK and wires each button to an SDK action. Lifecycle and system callbacks are
 * forwarded to FusionSDK with the same arguments. attachBaseContext, getAssets, getResources and
 * getClassLoader let the SDK substitute the context, assets, resources and class loader the
 * activity uses. The static instance is the activity passed to most SDK calls, so onCreate must
 * set it before any of them run.
 */
package com.welbelix.sdkdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdkdemo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDemoMainActivity extends Activity {

    /**
     * Set in onCreate and passed to the SDK calls in this class; it always holds the most recently
     * created activity.
     */
    public static SDKDemoMainActivity instance;
    public FrameLayout frameLayout;
    /**
     * Stays empty in the shown code, so the title ends after the colon.
     */
    private String sdkName = "";
    private boolean isShowFloatView = true;

    /**
     * 加载UI资源
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests landscape only when it is not already requested, which avoids a redundant
        // orientation request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_sdkdemo_layout);
        // Must be assigned before the SDK calls below, which receive instance rather than this.
        instance = this;


        frameLayout = findViewById(R.id.banner_content);

        //sdk onCreate方法调用
        FusionSDKUtils.initCreate(instance);
        // Runs after FusionSDKUtils.initCreate and before the buttons are wired, so no button can
        // trigger an SDK call before FusionSDK.onCreate.
        FusionSDK.getInstance().onCreate(instance, savedInstanceState);
        doInitDemoView();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The default AssetManager from super is handed to the SDK, and whatever the SDK returns is
     * what this activity uses.
     */
    @Override
    public AssetManager getAssets() {
        //使用SDK提供的AssetManager
        return FusionSDK.getInstance().getAssets(super.getAssets());
    }

    @Override
    public Resources getResources() {
        //使用SDK提供的Resources
        return FusionSDK.getInstance().getResources(
                super.getResources());
    }

    @Override
    public ClassLoader getClassLoader() {
        //使用SDK提供的ClassLoader
        return FusionSDK.getInstance().getClassLoader(
                super.getClassLoader());
    }


    /**
     * Sends the "share" ext method with an image URL and 1.0.
     */
    private void callShareMethod() {

        FusionSDK.getInstance().callExtMethod(instance, "share", "https://cdn.example/webgl/share1.jpg", 1.0);


    }

    /**
     * Shows tip as a short toast on this activity, without logging.
     */
    private void showErrorTip(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查配置文件信息是否设置完毕
     */
    private boolean checkLoadUnionConfig() {
        // Returns what FusionConfigParamsHelper.setFusionConfig reports for this activity.
        return FusionConfigParamsHelper.getInstance().setFusionConfig(instance);
    }

    /**
     * 初始化demo显示视图
     */
    private void doInitDemoView() {
        setTitle("MkFusionSDKDemo测试：" + sdkName);
        // Buttons other than the channel button are looked up by name with getIdentifier, so these
        // names must match ids in the loaded layout.
        Button initbtn = findViewById(getResources().getIdentifier("init_btn", "id", getPackageName()));
        initbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FusionSDKUtils.initSDK();
            }
        });

        Button loginbtn = findViewById(getResources().getIdentifier("login_btn", "id", getPackageName()));
        loginbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FusionSDKUtils.login();
            }
        });

        Button logoutbtn = findViewById(getResources().getIdentifier("logout_btn", "id", getPackageName()));
        logoutbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                // This button sends the ext method "register" with no extra arguments.
                FusionSDK.getInstance().callExtMethod(instance, "register");


            }
        });


        Button showFloatViewbtn = findViewById(getResources().getIdentifier("show_floatview_btn", "id", getPackageName()));
        showFloatViewbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This button sends the share ext method.
                callShareMethod();
            }
        });

        Button submitGameInfo = findViewById(getResources().getIdentifier("submit_game_info_btn", "id", getPackageName()));
        submitGameInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {
                    // A JSON failure here is rethrown unchecked, which ends the click before the
                    // form activity below is opened.
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("test1", "111+ ");
                    jsObject.put("actionStatus", "111+ ");
                    FusionSDK.getInstance().trackEvent(instance, "test123", jsObject.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // The form activity is opened, and then a fixed createRole payload of string
                // values is also submitted from here; the empty catch below drops a JSON failure
                // in this block without any log.
                Intent intent = new Intent();
                intent.setClass(SDKDemoMainActivity.this, SDKDemoSubmitGameInfoActivity.class);
                startActivity(intent);
                JSONObject jsObject = new JSONObject();
                try {
                    jsObject.put("roleID", "111");
                    jsObject.put("roleName", "111");
                    jsObject.put("roleLevel", "111");
                    jsObject.put("serverID", "111");
                    jsObject.put("serverName", "111");
                    jsObject.put("vipLevel", "111");
                    jsObject.put("familyName", "111");
                    jsObject.put("coinNum", "111");
                    jsObject.put("extras", "111+ ");
                    jsObject.put("roleCategory", "111");
                    jsObject.put("createRoleTime", "111");
                    jsObject.put("levelupTime", "111");
                    FusionSDKUtils.submitGameRoleInfo(instance, "createRole", jsObject.toString());
                } catch (JSONException e) {
                }
            }
        });

        Button paytestbtn = findViewById(getResources().getIdentifier("paytest_btn", "id", getPackageName()));
        paytestbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(SDKDemoMainActivity.instance,
                        SDKDemoPayActivity.class);
                startActivity(intent);
            }
        });

        // The only button found through the generated R.id constant instead of by name.
        Button getChannelBtn = findViewById(R.id.getchannel_btn);
        getChannelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The channel text is built first, then the scanQrCode ext method is sent, and
                // then the text is shown as a toast.
                String channel = "渠道标识是: " + FusionSDKUtils
                        .getChannel(SDKDemoMainActivity.instance);
                FusionSDK.getInstance().callExtMethod(instance, "scanQrCode");
                showErrorTip(channel);
            }
        });

        Button exitbtn = findViewById(getResources().getIdentifier("exit_btn", "id", getPackageName()));
        exitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The process is not ended here; SDKDemoListener.onExitSuccess finishes the
                // activity and exits.
                FusionSDKUtils.exit("");
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed: exit is requested and true is returned, so super.onKeyDown
        // never handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FusionSDKUtils.exit("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here through onDestroy, each forward runs after the superclass call and passes
        // instance.
        FusionSDK.getInstance().onStart(instance);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FusionSDK.getInstance().onRestart(instance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FusionSDK.getInstance().onResume(instance);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FusionSDK.getInstance().onPause(instance);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FusionSDK.getInstance().onStop(instance);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FusionSDK.getInstance().onDestroy(instance);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        FusionSDK.getInstance().onActivityResult(instance, requestCode,
                resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FusionSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FusionSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back handling that reaches here is left to the
        // SDK.
        FusionSDK.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The SDK sees the new configuration before the superclass does, the reverse of the order
        // in the lifecycle forwards.
        FusionSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so instance is not used; the context the SDK returns becomes this
        // activity's base context.
        Context context = FusionSDK.getInstance().attachBaseContext(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FusionSDK.getInstance().onWindowFocusChanged(instance, hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FusionSDK.getInstance().onRequestPermissionsResult(instance, requestCode, permissions, grantResults);
    }
}
