package com.welbelix.fusionsdk.util;

import com.welbelix.fusionsdk.entity.GameRoleInfo;

/** 把一个角色信息字段的值写进GameRoleInfo */
public interface IGameRoleInfoEnum {

    void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value);
}
