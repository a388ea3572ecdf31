/*
 * Sorts a game's reported metric into the destination its data is sent to.
 */
package com.welbelix.fusionsdk.define;

/** 游戏上报数据(metric)的去向 */
public class GameDataType {

    public static final int FUSION_TYPE = 1; // 聚合数据
    public static final int ATTACH_TYPE = 2; // 渠道额外数据
    public static final int BI_TYPE = 3; // BI数据
    public static final int CONTAINS_TYPE = 4; // 聚合及BI数据

    /**
     * The matches are exact and case-sensitive. Null, "SelectServer" or any metric not listed
     * falls through to ATTACH_TYPE.
     */
    public static int getDataType(String metric) {
        if ("selectServer".equals(metric) || "logout".equals(metric)) {
            return FUSION_TYPE;
        }
        if ("createRole".equals(metric) || "startGame".equals(metric) || "levelUp".equals(metric)) {
            return CONTAINS_TYPE;
        }
        if ("appStart".equals(metric)) {
            return BI_TYPE;
        }
        return ATTACH_TYPE;
    }
}
