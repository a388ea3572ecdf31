/*
 * Holds the init options with their defaults, used when nothing is set.
 */
package com.welbelix.fusionsdk.entity;

import com.welbelix.fusionsdk.constant.MkConstant;

/** 游戏调用init时传入的参数 */
public class FsInitParams {

    /** 是否显示错误提示 */
    public boolean showErrTip = true;
    /** 日志级别 */
    public int logLevel = 1;
    /** 网络错误时的重连方式, MkConstant.API_NERWORK_ERR_RECONN_* */
    public int networkErrorReconnectType = MkConstant.API_NERWORK_ERR_RECONN_OKCANCEL;

    public FsInitParams() {
    }
}
