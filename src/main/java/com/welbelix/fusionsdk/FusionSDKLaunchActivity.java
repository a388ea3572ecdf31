/*
 * Abstract full-screen splash activity that gates launch of the game. onCreate registers a
 * callback with SDKAdapterHelper and forwards creation to it; whether initialization succeeds or
 * fails, the callback builds the splash screen. The splash picks a landscape or portrait image
 * prefix, loads a layout, and plays a fade slideshow of up to five numbered drawables. After that,
 * or straight away when there are no images, a server switch decides whether a policy dialog must
 * be accepted. Agreement, or skipping the dialog, registers DeviceIdentifier and hands control to
 * onSplashFinish, after which the activity finishes.
 */
package com.welbelix.fusionsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.welbelix.fusionsdk.helper.SDKAdapterHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.IAdapterHelperCallback;
import com.welbelix.fusionsdk.inf.IFusionLaunchSDK;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.listener.PolicyAgreeListener;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;
import com.welbelix.fusionsdk.resource.utils.CustomResourceMgmt;
import com.welbelix.fusionsdk.resource.utils.ResourceUtils;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FusionSDKLaunchActivity extends Activity implements IFusionLaunchSDK {


    /**
     * Holds this same activity so that the anonymous callbacks can pass it to showPolicy.
     */
    private Activity activity;
    /**
     * Set in initSplash and read by appendAnimation, so initSplash must run first.
     */
    private String imgResourcePrefix;
    private View contentView;
    private ImageView _imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        // The callback is set before forwarding onCreate so that it receives the init result; both
        // outcomes continue to the splash, so a failed init never stops the launch.
        SDKAdapterHelper.getInstance().setHelperCallback(new IAdapterHelperCallback() {
            @Override
            public void onInitSuccess(String result) {
                FusionSDKLaunchActivity.this.initSplash();
            }

            @Override
            public void onInitFailed(int code, int result, String desc) {
                FusionSDKLaunchActivity.this.initSplash();
            }

        });
        SDKAdapterHelper.getInstance().onCreate(this, savedInstanceState);
    }


    private void initSplash() {
        if (MkUtil.isLandScape(this)) {
            imgResourcePrefix = "mk_game_splash_l_";
        } else {
            imgResourcePrefix = "mk_game_splash_p_";
        }

        // Only frame 1 is probed, for example "mk_game_splash_p_1" in portrait; if it is missing,
        // the animation is skipped entirely.
        int id = getResources().getIdentifier(imgResourcePrefix + 1, "drawable", getApplicationInfo().packageName);
        contentView = CustomResourceMgmt.getInstance(this).getLayout("mk_game_splash_layout");
        if (contentView != null) {
            this.setContentView(contentView);
        }

        if (id != 0) {
            appendAnimation();

        } else {
            showPolicy(activity);
        }
        // With the default getBackgroundColor of 0, the layout's own background is kept;
        // subclasses return a non-zero colour to override it.
        if (getBackgroundColor() != 0) {
            contentView.setBackgroundColor(getBackgroundColor());
        }
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }


    public void showPolicy(Activity activity) {
        FusionSDKApiManager.getInstance().callFusionSDKPriPopupSwitch(activity, new IFusionRequestCallback() {
            @Override
            public void onFusionSDKRequestCallback(int code, String value, Map<String, Object> result) {
                try {
                    if (code == 0) {
                        // A switch value of "1" requires the dialog and any other value launches
                        // immediately; a non-zero code also shows the dialog; any exception, such
                        // as a missing key, launches without registering the device.
                        if (((String) result.get("switch")).equals("1")) {
                            //需要政策同意
                            MkUtil.showPolicyAgreementDialog(activity, null, new PolicyAgreeListener() {
                                @Override
                                public void onAgreeSuccess() {
                                    // Registration uses the application that FusionSDKApplication
                                    // stored in UsLocalSaveHelper.
                                    DeviceIdentifier.register(UsLocalSaveHelper.getInstance().getFsApplication());
                                    finishAndLaunchGameActivity();
                                }
                            });
                        } else {
                            DeviceIdentifier.register(UsLocalSaveHelper.getInstance().getFsApplication());
                            finishAndLaunchGameActivity();
                        }
                    } else {
                        MkUtil.showPolicyAgreementDialog(activity, null, new PolicyAgreeListener() {
                            @Override
                            public void onAgreeSuccess() {
                                DeviceIdentifier.register(UsLocalSaveHelper.getInstance().getFsApplication());
                                finishAndLaunchGameActivity();
                            }
                        });
                    }
                } catch (Exception e) {
                    finishAndLaunchGameActivity();
                }
            }
        });
    }


    @Override
    public boolean isFinishCurActivity() {
        // Returning false from an override keeps the splash alive after the handoff to
        // onSplashFinish.
        return true;
    }

    private void appendAnimation() {
        List<Drawable> drawableResourceList = new ArrayList<>();
        // Frames are probed as prefix1 through prefix5; missing numbers are skipped, so the list
        // is compact and may hold fewer than five entries.
        for (int i = 1; i <= 5; i++) {
            int id = getResources().getIdentifier(imgResourcePrefix + i, "drawable", getApplicationInfo().packageName);
            if (id != 0) {
                Drawable drawable = CustomResourceMgmt.getInstance(this).getDrawable(imgResourcePrefix + i, false);
                drawableResourceList.add(drawable);
            }
        }
        if (drawableResourceList.size() > 0) {
            AlphaAnimation ani = new AlphaAnimation(0, 1);
            ani.setRepeatMode(Animation.REVERSE);
            // Each image gets a fade-in pass and a fade-out pass; with 3 images the repeat count
            // is 5, giving 6 passes of 5 s each, or 30 s in total.
            ani.setRepeatCount(drawableResourceList.size() * 2 - 1);
            ani.setDuration(5000);
            ani.setFillAfter(true);
            //mk_game_splash_layout ItemID
            _imageView = contentView.findViewWithTag("image_view_splash");
            if (drawableResourceList.get(0) != null) {
                ResourceUtils.setImageViewSrc(_imageView, drawableResourceList.get(0));
            }
            _imageView.setAnimation(ani);
            ani.setAnimationListener(new Animation.AnimationListener() {

                // Counts repeats: passes alternate fade-out and fade-in because of REVERSE mode.
                int idx = 0;

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showPolicy(activity);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    idx++;
                    // An even idx starts a fade-in from alpha 0, so the image is swapped while it
                    // is invisible; with 3 images, idx 2 and 4 show entries 1 and 2.
                    if (idx % 2 == 0) {
                        Drawable drawable = drawableResourceList.get(idx / 2);
                        if (drawable != null) {
                            ResourceUtils.setImageViewSrc(_imageView, drawable);
                        }
                    }
                }
            });
        } else {
            showPolicy(activity);
        }
    }


    private void finishAndLaunchGameActivity() {
        try {
            // Because of the finally block, the splash still finishes even when the handoff
            // throws, after showing a tip and logging the error.
            launchGameActivity();
        } catch (Exception e) {
            MkUtil.showTip(this, "调转到游戏启动Activity类出错，请联系GM解决");
            MkLog.e("调转到游戏启动Activity类出错，请联系GM解决", e);
        } finally {
            finishActivity();
        }
    }

    private void launchGameActivity() {
        onSplashFinish();
    }


    private void finishActivity() {
        // The isFinishing check prevents calling finish on an activity that is already closing.
        if (isFinishCurActivity() && !isFinishing()) {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        SDKAdapterHelper.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // Passing zero for both transitions suppresses the animation when leaving the splash.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKAdapterHelper.getInstance().onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key means the user cannot leave the splash or the policy step by
            // pressing back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
