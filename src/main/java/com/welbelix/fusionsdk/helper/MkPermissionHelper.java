/*
 * Drives the runtime-permission flow a host starts once and reports a single outcome through the
 * stored IPermssionRequestCallback. handlerFsFacNoPermission picks a path: finish at once, go
 * straight to the custom list, or first show a policy dialog whose confirm asks for the storage
 * pair. The paths that carry on reach requestCustomPermission. It reads the fs_permission JSON
 * config and requests whatever is declared but not yet held. On refusal it loops through a tip
 * dialog, a re-request or the system settings page. The settings page comes back through
 * onActivityResult, so the host must forward its results here; customPermissionInfoMap and
 * isStartSettingsPage carry state between these steps.
 */
package com.welbelix.fusionsdk.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.welbelix.fusionsdk.baseadapter.IAdapter;
import com.welbelix.fusionsdk.entity.FsCustomPermissionInfo;
import com.welbelix.fusionsdk.inf.ICommonTipDialogCallback;
import com.welbelix.fusionsdk.inf.IPermssionRequestCallback;
import com.welbelix.fusionsdk.util.CommonTipDialog;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdk.util.PolicyUserTipDialog;
import com.welbelix.permission.MkPermissionHandler;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.permission.inf.IPermissionsResultCallback;
import com.welbelix.permission.inf.IPermissionsStartCallback;
import com.welbelix.permission.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MkPermissionHelper {

    /**
     * Created on the first getInstance call; this one object holds the callback and the dialog
     * state for the whole flow.
     */
    private static MkPermissionHelper instance;

    //权限管理，请求权限请求码
    private int permissionRequestCode = 1999;

    /**
     * Replaced on every handlerFsFacNoPermission call; onPermissionGranted and onPermissionRefused
     * report to whichever callback was set last, and do nothing while it is null.
     */
    private IPermssionRequestCallback permissionRequestCallback;
    /**
     * Set true in showSelectPermissionDialog, after which the tip dialog's confirm opens the
     * settings page instead of re-requesting; nothing in this class sets it back to false.
     */
    private boolean isStartSettingsPage = false;
    /**
     * Format string with one %s, filled with the joined perDesc names of the refused required
     * permissions.
     */
    private String perGotoSettingsTip = "当前的设置将导致无法正常运行游戏！\n请点击下方的\"设置\"，在应用信息中 → 打开权限管理 → 允许 %s 权限！";
    /**
     * Format string with two %s: the joined perDesc names, then the joined perEff uses; the app
     * name is put in front of the result.
     */
    private String perRequestTip = "正常运行需要被授予%s权限，用来%s。\n拒绝权限将导致应用无法使用，请允许应用获得相应的权限！";
    /**
     * Keyed by permission name; rebuilt by each requestCustomPermission call and read by
     * showSelectPermissionDialog to look up state, perDesc and perEff of refused permissions.
     */
    private Map<String,FsCustomPermissionInfo> customPermissionInfoMap = null;

    private MkPermissionHelper() {
    }

    public static MkPermissionHelper getInstance() {
        if(instance == null) {
            instance = new MkPermissionHelper();
        }
        return instance;
    }

    /**
     * Entry point; the callback is stored first because every exit below, the early ones included,
     * reports through it. Order of checks: no request needed wins, then a channel adapter that
     * handles permissions itself, then the saved agree flag, and only then the policy dialog.
     */
    public void handlerFsFacNoPermission(final Activity activity, IAdapter adapter, IPermssionRequestCallback permissionCallback) {
        permissionRequestCallback = permissionCallback;
        if (!MkUtil.needRequestPermission(activity)) {
            onPermissionGranted();
            return;
        }
        //判断当前渠道包是否需要渠道SDK处理权限申请,是则直接申请自定义清单中的权限
        if (adapter.isHandlePermission(activity)) {
            MkLog.i("当前渠道不由聚合进行自动申请权限");
            MkLog.i("请调用父类中的sendRequestPermissionResult方法 报送权限开始申请和申请结果点位");
            requestCustomPermission(activity,false);
            return;
        }
        try {
            //申请过权限不再申请权限
            if (MkUtil.getIsAgreePermission(activity)) {
                requestCustomPermission(activity,false);
                return;
            }

            PolicyUserTipDialog msgDialog = new PolicyUserTipDialog(activity, false, new ICommonTipDialogCallback() {
                @Override
                public void onCancel() {
                    // Declining skips the storage pair but still marks the dialog as answered and
                    // goes on to the custom list.
                    MkUtil.setIsAgreePermission(activity, true);
                    requestCustomPermission(activity,false);
                }

                @Override
                public void onConfirm() {
                    // Accepting asks for the storage pair; its callbacks then move on to the
                    // custom list.
                    requestStoragePermissions(activity);
                }
            });
            msgDialog.setConfirmAutoDismissDialog();
            msgDialog.setCancelAutoDismissDialog();

            String msg = "为了提供完整的游戏体验，我们会向您申请必要的权限。您可选择允许或拒绝权限，如果拒绝可能会导致部分游戏体验异常。权限包括：存储权限：账号信息存储、图片的缓存";
            msgDialog.setContent(msg);
            msgDialog.setConfirmBtnTxt("同意申请");
            msgDialog.setCancelVBtnTxt("拒绝申请");
            msgDialog.setTitle("权限申请说明");
            msgDialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog ends the flow as refused.
            MkLog.e(e.getMessage(), e);
            onPermissionRefused();
        }
    }

    /**
     * 请求权限,框架自定义统一授权方式
     * @param activity
     */
    private void requestManifestPermissions(Activity activity) {
        //注册权限同意结果回调
        MkPermissionHandler.getInstance().setPermissionLifeResultCallback(new IPermissionsResultCallback() {
            @Override
            public void resultCallback(int requestCode, String[] permissions, int[] grantResults) {
                String reJsonStr = MkUtil.getBIPermissionResultMap(permissions, grantResults);
                if (!TextUtils.isEmpty(reJsonStr)) {
                    MkLog.i("phoneAuth " + reJsonStr);
                }
            }
        });
        //注册权限开始申请回调
        MkPermissionHandler.getInstance().setPermissionLifeStartCallback(new IPermissionsStartCallback() {
            @Override
            public void startCallback(String[] permissions) {
            }
        });

        MkPermissionHandler.getInstance().createPermissionHandler(activity, permissionRequestCode, null, false, false, new IMkPermissionCallback() {
            @Override
            public void onRefused(List<String> permissionList) {
                MkUtil.setIsAgreePermission(activity, true);
            }

            @Override
            public void onGranted(List<String> permissionList) {
                MkUtil.setIsAgreePermission(activity, true);
                requestCustomPermission(activity,false);
            }

            @Override
            public void onAllGranted() {
                MkUtil.setIsAgreePermission(activity, true);
            }
        });
    }

    /**
     * 请求权限,SDK权限申请方式
     * @param activity
     */
    private void requestStoragePermissions(Activity activity) {
        //注册权限同意结果回调
        MkPermissionHandler.getInstance().setPermissionLifeResultCallback(new IPermissionsResultCallback() {
            @Override
            public void resultCallback(int requestCode, String[] permissions, int[] grantResults) {
                // Only logs a per-permission result summary; it does not change the flow.
                String reJsonStr = MkUtil.getBIPermissionResultMap(permissions, grantResults);
                if (!TextUtils.isEmpty(reJsonStr)) {
                    MkLog.i("phoneAuth " + reJsonStr);
                }
            }
        });

        //注册权限开始申请回调
        MkPermissionHandler.getInstance().setPermissionLifeStartCallback(new IPermissionsStartCallback() {
            @Override
            public void startCallback(String[] permissions) {
            }
        });

        // Both are asked for in one request; the callbacks below decide whether
        // requestCustomPermission runs.
        String[] perArray = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        MkPermissionHandler.getInstance().requestSelfPermission(activity, perArray, null, false, false, new IMkPermissionCallback() {
                    // onGranted, when any of the pair is held, comes first and has gone on already.
                    private boolean isGoneOn = false;

                    @Override
                    public void onRefused(List<String> refusedList) {
                        MkLog.d("Permission onRefused");
                        MkUtil.setIsAgreePermission(activity, true);
                        // The pair is optional, so a refusal goes on to the custom list too.
                        if (!isGoneOn) {
                            requestCustomPermission(activity,false);
                        }
                    }

                    @Override
                    public void onGranted(List<String> grantedList) {
                        MkLog.d("Permission onGranted");
                        isGoneOn = true;
                        requestCustomPermission(activity,false);
                        MkUtil.setIsAgreePermission(activity, true);
                    }

                    @Override
                    public void onAllGranted() {
                        MkLog.d("Permission onAllGranted");
                        // Only records the flag; moving on to the custom list is left to
                        // onGranted.
                        MkUtil.setIsAgreePermission(activity, true);
                    }
                }
        );
    }

    /**
     * 请求自定义权限方案,扩展官方规定之外的权限使用
     * 包体自定义权限清单参数 fs_permission
     * @param activity
     */
    private void requestCustomPermission(final Activity activity, boolean isContainOrd) {
        MkLog.i("requestCustomPermission");
        try {
            // A malformed config, or an entry missing any of its four keys, throws JSONException
            // and ends the flow as refused.
            customPermissionInfoMap = getCustomPermission(activity,isContainOrd);
            MkLog.i("CustomPermission:" + customPermissionInfoMap.toString());
        }catch (JSONException e) {
            MkLog.e(e.getMessage(), e);
            onPermissionRefused();
            return;
        }

        //无自定义权限需申请,框架继续执行下去
        if (customPermissionInfoMap.size() == 0) {
            onPermissionGranted();
            return;
        }

        List<String> permissionList = getNoGrantedPermission(activity, customPermissionInfoMap);
        String[] permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);
        // Everything configured is already held, so no system request is made.
        if (permissions.length == 0) {
            onPermissionGranted();
            return;
        }
        // The outcome is reported only from onAllGranted or through the refusal dialog; onGranted
        // does nothing, so a partial grant waits for onRefused.
        MkPermissionHandler.getInstance().requestSelfPermission(activity, permissions, null, false, false, new IMkPermissionCallback() {
            @Override
            public void onRefused(List<String> refusedList) {
                //弹框提示用户针对CustomPermissionInfoMap中state为true的权限进行点选
                if (refusedList.size() > 0) {
                    showSelectPermissionDialog(activity,refusedList);

                }
            }

            @Override
            public void onGranted(List<String> grantedList) {
            }

            @Override
            public void onAllGranted() {
                //权限均已授予,框架继续执行下去
                onPermissionGranted();
            }
        });
    }

    /**
     * 获取体现在包体中的自定义权限的列表
     * @param activity
     * @param state true仅取state为true的权限 false取全部权限
     * @return
     * @throws JSONException
     */
    private Map<String,FsCustomPermissionInfo> getCustomPermission(Activity activity, boolean state) throws JSONException {
        //自定义权限请求方案,包体参数填写 fs_permission（权限{per}，中文名称{perDesc},对应功能{perEff},是否被选中{state}）
        String cJsonStr = FusionConfigParamsHelper.getInstance().getFsPermission();
        // HashMap keyed by per, so a duplicate entry replaces the earlier one, and iteration order
        // is not the config order.
        Map<String,FsCustomPermissionInfo> perState = new HashMap<String,FsCustomPermissionInfo>();

        // A null or empty config gives an empty map, which callers treat as nothing to request.
        if (TextUtils.isEmpty(cJsonStr)) {
            return perState;
        }
        JSONArray permissionJsonArray = new JSONArray(cJsonStr);
        for (int i = 0; i < permissionJsonArray.length(); i++) {
            JSONObject jsonObject = permissionJsonArray.getJSONObject(i);
            String per = jsonObject.getString("per");
            String perDesc = jsonObject.getString("perDesc");
            String perEff = jsonObject.getString("perEff");
            Boolean reqState = jsonObject.getBoolean("state");
            //判断当前渠道的包清单文件中是否声明该权限
            if (!PermissionUtils.permissionIsExistsManifestFile(activity, per)) {
                MkLog.i("当前渠道包清单文件中没有声明该权限："+ per);
                continue;
            }

            // With the filter true, only entries whose own state is true are kept, stored with
            // state true; with false, all declared entries are kept with their configured state.
            // Example: CAMERA(state true) and RECORD_AUDIO(state false) give both entries with
            // filter false, only CAMERA with filter true.
            if (state) {
                if (reqState) {
                    FsCustomPermissionInfo perInfo = new FsCustomPermissionInfo(per, perDesc, perEff, true);
                    perState.put(per,perInfo);
                }
            } else {
                FsCustomPermissionInfo perInfo = new FsCustomPermissionInfo(per, perDesc, perEff, reqState);
                perState.put(per,perInfo);
            }
        }
        return perState;
    }

    /**
     * 获取当前未授权的权限的列表
     * @param activity
     * @param perInfo 需要检查的权限列表
     * @return
     */
    private List<String> getNoGrantedPermission(Activity activity, Map<String, FsCustomPermissionInfo> perInfo) {
        List<String> permissionList = new ArrayList<>();

        // Checks each entry's getPer() rather than the map key; getCustomPermission stores the
        // same string in both.
        for (Map.Entry<String, FsCustomPermissionInfo> entry : perInfo.entrySet()) {
            String permission = entry.getValue().getPer();
            if (!MkPermissionHandler.getInstance().checkSelfPermission(activity, permission)) {
                permissionList.add(permission);
            }
        }
        return permissionList;
    }

    /**
     * 自定义权限请求方案, 被拒绝后弹出提示对话框
     * @param activity
     * @param permissionList
     */
    private void showSelectPermissionDialog(final Activity activity, List<String> permissionList) {

        int sdkInt = Build.VERSION.SDK_INT;

        StringBuilder perDescBuilder = new StringBuilder();
        StringBuilder perEffBuilder = new StringBuilder();
        for (String permission : permissionList) {
            // Only permissions whose state is true are required; refused optional ones are skipped
            // and never block the flow.
            if (!customPermissionInfoMap.get(permission).getState()) {
                continue;
            }

            // Above API 23, a just-refused permission with no rationale to show can no longer be
            // asked for by the system dialog, so the user is sent to settings instead. One such
            // permission is enough to switch the whole dialog.
            if (sdkInt > Build.VERSION_CODES.M && !activity.shouldShowRequestPermissionRationale(permission)) {
                isStartSettingsPage = true;
            }

            perDescBuilder.append(customPermissionInfoMap.get(permission).getPerDesc());
            perDescBuilder.append("、");
            perEffBuilder.append(customPermissionInfoMap.get(permission).getPerEff());
            perEffBuilder.append("、");
        }

        if (perDescBuilder.length() == 0) {
            //必要权限无遗漏点选,继续执行下去
            onPermissionGranted();
            return;
        }

        // Drops the trailing separator left by the loop. Example: refused required entries with
        // perDesc 相机 and 麦克风 and perEff 拍照 and 录音 give 相机、麦克风 and 拍照、录音.
        perDescBuilder.deleteCharAt(perDescBuilder.length() - 1);
        String perStrKey = perDescBuilder.toString();
        perEffBuilder.deleteCharAt(perEffBuilder.length() - 1);
        String perStrValue = perEffBuilder.toString();
        String appName = MkUtil.getAppName(activity);

        final CommonTipDialog tipDialog = new CommonTipDialog(activity, false, new ICommonTipDialogCallback() {
            @Override
            public void onConfirm() {
                // Confirm either opens settings, whose return comes back through onActivityResult,
                // or re-requests only the required permissions, which can lead back into this
                // dialog.
                if (isStartSettingsPage) {
                    startAppSettingsPage(activity);
                } else {
                    //重新申请state为true的权限
                    requestCustomPermission(activity,true);
                }
            }

            @Override
            public void onCancel() {
                // Cancel is the only way out of the loop while required permissions are still
                // missing, and it reports refused.
                onPermissionRefused();
            }
        });
        //是否需要引导进入手机设置页,修改权限
        if (isStartSettingsPage) {
            tipDialog.setContent(String.format(perGotoSettingsTip,perStrKey));
        } else {
            // The request tip puts the app name first and names both the permissions and their
            // uses; the settings tip names only the permissions.
            tipDialog.setContent(appName + String.format(perRequestTip, perStrKey, perStrValue));
            tipDialog.setConfirmBtnTxt("确定");
        }

        tipDialog.setTitleGone();
        tipDialog.setAutoDismissDialog();
        tipDialog.setTitleGone();
        tipDialog.show();
    }

    /**
     * 引导进入手机设置页,修改权限
     * @param activity
     */
    private void startAppSettingsPage(Activity activity) {
        try {
            // Opens this app's details screen in system settings; reusing permissionRequestCode
            // lets onActivityResult recognise the return.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, permissionRequestCode);
        } catch (Exception e) {
            // If the settings screen cannot be started, the flow ends as refused.
            MkLog.e(e.getMessage(), e);
            onPermissionRefused();
        }
    }

    /**
     * 请求反馈,引导进入手机设置页,修改权限后调用
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward all its results here.
        if (requestCode == permissionRequestCode) {
            try {
                //state为true的必要权限
                Map<String,FsCustomPermissionInfo> perMap = getCustomPermission(activity,true);
                //必要权限是否存在没有点选的
                List<String> permissionList = getNoGrantedPermission(activity, perMap);
                // The settings screen's result code and data are not used; the permissions are
                // checked again instead. A required permission that is still missing reopens the
                // tip dialog, whose path again depends on isStartSettingsPage.
                if (permissionList.size() > 0) {
                    showSelectPermissionDialog(activity,permissionList);
                } else {
                    //必要权限均已点选,完成权限申请
                    onPermissionGranted();
                }
            } catch (Exception e) {
                // JSON errors and failures while showing the dialog both end the flow as refused.
                MkLog.e(e.getMessage(), e);
                onPermissionRefused();
            }
        }
    }

    private void onPermissionRefused() {
        if (permissionRequestCallback != null) {
            permissionRequestCallback.onRefused();
        }
    }

    private void onPermissionGranted() {
        if (permissionRequestCallback != null) {
            permissionRequestCallback.onGranted();
        }
    }
}
