/*
 * Base class for API request callbacks. When built with a loading tip, it shows a waiting dialog
 * through a main-looper Handler. When a response arrives, it asks for the dialog to close, moves
 * to the UI thread, parses the JSON result and passes an error code, message and map to the
 * subclass's onApiRequestCallback. On a network failure, role-submit and BI requests report code
 * 10000 at once. Other requests may show a tip and then follow the init params' reconnect mode,
 * where the dialog buttons call the ApiNetworkErrCallback methods.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.welbelix.fusionsdk.constant.MkConstant;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.resource.utils.ResourceString;
import com.welbelix.fusionsdk.util.DialogUtil;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;

import java.util.Map;

/**API请求的回调类*/
public abstract class ApiRequestCallback implements MkRequestCallback, ApiNetworkErrCallback {
	
	/**
	 * Must be non-null when onRequestCallback runs, because it is used for runOnUiThread and for
	 * the reconnect dialog.
	 */
	private Activity context = null; // Activity上下文
	/**
	 * Created only by the loading-tip constructor. Without it, no show or dismiss messages are
	 * sent.
	 */
	private Handler dialogHandler = null; // 等待对话框的消息处理器
	

	/**
	 * API请求回调
	 * @param context 上下文
	 */
	public ApiRequestCallback(Activity context) {
		this.context = context;
	}
	
	/**
	 * Sends the show-dialog message during construction, so the dialog is queued before the
	 * request is made.
	 */
	public ApiRequestCallback(Activity context, String loadingTip) {
		this.context = context;
		initWaitingDialogHandler(context, loadingTip);
	}

	/** 初始化等待对话框 */
	private void initWaitingDialogHandler(final Activity context, final String loadingTip) {
		// Bound to the Activity's main looper, so show (what 0) and dismiss (what 1) run on the UI
		// thread whichever thread sends the message.
		this.dialogHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 0) { // 显示对话框
					DialogUtil.getInstance().showLoadingDialog(context, loadingTip);
				}
				
				if (msg.what == 1) { // 关闭对话框
					// Skips the dismiss when the Activity is already finishing.
					if (context != null && !context.isFinishing()) {
						DialogUtil.getInstance().dismissLoadingDialog();
					}
				}
			}
		};
		
		// 显示等待框
		boolean isShow = UsLocalSaveHelper.getInstance().isShowLoadingDialog();
		if (isShow && dialogHandler != null) {
			dialogHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public boolean onRequestCallback(final int requestType, final boolean isNetworkSucc, final String result) {
		if (dialogHandler != null) {
			dialogHandler.sendEmptyMessage(1);
		}
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// 网络请求成功
					if (isNetworkSucc) {
						MkLog.e("---------onRequestCallback--------------");
						MkLog.d("requestType=" + requestType + " 返回内容:\n" + result);
						MkLog.e("---------onRequestCallback--------------");

                        // A null parse result is reported as 10000 with a localized failure text.
                        // A missing errorCode key makes the Integer unboxing throw, and the catch
                        // block below then reports 10000.
                        Map<String, Object> resultMap = MkUtil.getMap4RequestResponseJsonStr(result);
                        if (resultMap != null) {
                            int errorCode = (Integer) (resultMap.get("errorCode"));
                            String errorMsg = (String) (resultMap.get("errorMsg"));
                            ApiRequestCallback.this.onApiRequestCallback(errorCode, errorMsg, resultMap);
                        } else {
                            String tipStr = ResourceString.getString("fs_msg_request_api_failed");
                            ApiRequestCallback.this.onApiRequestCallback(10000, tipStr, null);
                        }
					} 
					// 网络请求失败
					else {
						// The tip text contains the request type and the raw result, for example
						// requestType=3 and result=null give "API请求错误 [  requestType=3,
						// result=null]".
						String strErrTip = getApiErrorTip(requestType, result);
						MkLog.e("发送API请求数据失败, 网络连接出错!" + strErrTip);

						// Requests of the role-submit and BI-data types skip the tip and the reconnect dialog and
						// report code 10000 straight away.
						if (requestType == MkConstant.REQUEST_FUSION_SUBMIT_ROLE || requestType == MkConstant.REQUEST_FUSION_BI_DATA) {
							ApiRequestCallback.this.onApiRequestCallback(10000, strErrTip, null);
						} else {
							// 是否显示错误提示
							boolean isShow = UsLocalSaveHelper.getInstance().isShowErrTip();
							// The tip appears only when init params were stored with showErrTip
							// set. The reconnect handling below runs in either case.
							if (isShow && ApiRequestCallback.this.context != null) {
								// 显示一个默认的错误提示
								String tipStr = ResourceString.getString("fs_msg_request_net_failed");
								MkUtil.showTip(ApiRequestCallback.this.context, tipStr);
							}
							
							// 需要玩家手动处理
							ApiRequestCallback.this.doApiNetworkErrCallback(context, ApiRequestCallback.this);
						}
					}
				} catch (Exception e) {
					// Catches both parsing failures and exceptions thrown from the subclass's
					// onApiRequestCallback. In the second case, the subclass is called again with
					// 10000 and the exception message.
					MkLog.e("onRequestCallback Exception:" + e.getMessage(), e);
					ApiRequestCallback.this.onApiRequestCallback(10000, e.getMessage(), null);
				}
			}
		});
		
		return false;
	}
	
	
	/** 获取API错误提示 */
	private String getApiErrorTip(int requestType, String result) {
		return "API请求错误 [  requestType=" + requestType + ", result=" + result + "]";
	}

	private void doApiNetworkErrCallback(final Activity context, final ApiNetworkErrCallback callback) {
		// Reads the init params without a null check, so setUsInitParams must have run before any
		// request can fail this way.
		FsInitParams params = UsLocalSaveHelper.getInstance().getUsInitParams();
		// API_NERWORK_ERR_RECONN_NONE cancels at once, OKCANCEL offers retry or cancel, and ONLYOK
		// offers retry only. Any other value fires no callback at all.
		if (params.networkErrorReconnectType == MkConstant.API_NERWORK_ERR_RECONN_NONE) {
			//直接默认网络错误
			callback.onNetworkErrCancelCallback();
		}else if (params.networkErrorReconnectType == MkConstant.API_NERWORK_ERR_RECONN_OKCANCEL) {
			//提示玩家取消或重试
			String cancelStr = ResourceString.getString("fs_msg_cancel");
			// Starts from the shared retry-only builder and adds a cancel button that routes to
			// onNetworkErrCancelCallback.
			newNetworkConnDialog(context, callback)
				.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onNetworkErrCancelCallback();
					}
				}).show();
		}else if (params.networkErrorReconnectType == MkConstant.API_NERWORK_ERR_RECONN_ONLYOK) {
			//提示玩家点确定重试,不可取消
			newNetworkConnDialog(context, callback).show();
		}
	}


	/**
	 * The builder is not cancelable, so Back cannot close it and the user must press a button. Its
	 * positive button calls onNetworkErrOkCallback to retry.
	 */
	private AlertDialog.Builder newNetworkConnDialog(final Activity context, final ApiNetworkErrCallback callback) {
		String title = ResourceString.getString("fs_msg_net_connect_failed");
		String message = ResourceString.getString("fs_msg_check_net");
		String okStr = ResourceString.getString("fs_msg_agree");
		return new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(okStr, new DialogInterface.OnClickListener() {//重新发送请求
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onNetworkErrOkCallback();
			}
		}).setCancelable(false);
	}


	/**
	 * API请求回调
	 * @param errorCode 错误编号
	 * @param errorMsg 错误详细描述
	 * @param map 数据
	 */
	public abstract void onApiRequestCallback(int errorCode, String errorMsg, Map<String, Object> map);
	
	
}
