/*
 * Maps each role-info key name to a setter that copies one loosely typed value into a
 * GameRoleInfo, ignoring values that count as absent. Text fields are cast to String and skipped
 * when empty. Numeric fields go through getStrValue4Num and isValidStrNum, which treat empty and
 * "0" as absent, and are then parsed as int, long or double. friendList stores any non-null value
 * as a JSONArray. contains reports whether a string names a constant, so a key can be checked
 * before lookup.
 */
package com.welbelix.fusionsdk.util;

import android.text.TextUtils;

import com.welbelix.fusionsdk.entity.GameRoleInfo;

import org.json.JSONArray;

/**
 * Every constant overrides setGameRoleInfo, so the constant's name is the key and its body is the
 * field it writes.
 */
public enum GameRoleInfoEnum implements IGameRoleInfoEnum {
    /**
     * The cast needs a String: null throws NullPointerException at isEmpty, and any other type
     * throws ClassCastException. The other text-valued constants that cast share this rule.
     */
    roleID {
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object values) {
            String roleID = (String) values;
            if (!roleID.isEmpty()) {
                gameRoleInfo.setRoleID(roleID);
            }
        }
    },
    /**
     * Unlike the cast-based constants, String.valueOf accepts any type, so 42 becomes "42", and a
     * null value becomes the text "null", which is stored.
     */
    roleName{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object values) {
            String roleName = String.valueOf(values);
            if (!roleName.isEmpty()) {
                gameRoleInfo.setRoleName(roleName);
            }
        }
    },
    /**
     * Trace: 15 or "15" becomes "15" and sets level 15. "" becomes "0" and is ignored, so a real
     * level of 0 cannot be set. "3.5", or null (read as "null"), makes Integer.valueOf throw
     * NumberFormatException.
     */
    roleLevel{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object values) {
            String roleLevel = getStrValue4Num(values);
            if (isValidStrNum(roleLevel)) {
                gameRoleInfo.setRoleLevel(Integer.valueOf(roleLevel));
            }
        }
    },
    vipLevel{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String vipLevel = getStrValue4Num(value);
            if (isValidStrNum(vipLevel)) {
                gameRoleInfo.setVipLevel(Integer.valueOf(vipLevel));
            }
        }
    },
    familyName{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String familyName = (String) value;
            if (!familyName.isEmpty()) {
                gameRoleInfo.setFamilyName(familyName);
            }
        }
    },
    coinNum{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String coinNum = getStrValue4Num(value);
            if (isValidStrNum(coinNum)) {
                gameRoleInfo.setCoinNum(Integer.valueOf(coinNum));
            }
        }
    },
    extras{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String extras = (String) value;
            if (!extras.isEmpty()) {
                gameRoleInfo.setExtras(extras);
            }
        }
    },
    roleCategory{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String roleCategory = (String) value;
            if (!roleCategory.isEmpty()) {
                gameRoleInfo.setRoleCategory(roleCategory);
            }
        }
    },
    /**
     * Parsed as an int like roleLevel, so a server ID given as text rather than digits throws
     * NumberFormatException instead of being skipped.
     */
    serverID{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String serverID = getStrValue4Num(value);
            if (isValidStrNum(serverID)) {
                gameRoleInfo.setServerID(Integer.valueOf(serverID));
            }
        }
    },
    serverName{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String serverName = (String) value;
            if (!serverName.isEmpty()) {
                gameRoleInfo.setServerName(serverName);
            }
        }
    },
    roleGender{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String roleGender = (String) value;
            if (!roleGender.isEmpty()) {
                gameRoleInfo.setRoleGender(roleGender);
            }
        }
    },
    rolePower{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String rolePower = (String) value;
            if (!rolePower.isEmpty()) {
                gameRoleInfo.setRolePower(rolePower);
            }
        }
    },
    familyRoleId{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String familyRoleId = (String) value;
            if (!familyRoleId.isEmpty()) {
                gameRoleInfo.setFamilyRoleId(familyRoleId);
            }
        }
    },
    familyRoleName{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String familyRoleName = (String) value;
            if (!familyRoleName.isEmpty()) {
                gameRoleInfo.setFamilyRoleName(familyRoleName);
            }
        }
    },
    roleCategoryId{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String roleCategoryId = (String) value;
            if (!roleCategoryId.isEmpty()) {
                gameRoleInfo.setRoleCategoryId(roleCategoryId);
            }
        }
    },
    /**
     * Parsed with Long.valueOf, so values above 2147483647, such as 1700000000000, are accepted
     * where the int fields would throw.
     */
    createRoleTime{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String createRoleTime = getStrValue4Num(value);
            if (isValidStrNum(createRoleTime)) {
                gameRoleInfo.setCreateRoleTime(Long.valueOf(createRoleTime));
            }
        }
    },
    levelupTime{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String levelupTime = getStrValue4Num(value);
            if (isValidStrNum(levelupTime)) {
                gameRoleInfo.setLevelupTime(Long.valueOf(levelupTime));
            }
        }
    },
    /**
     * Only null is skipped: an empty array is stored, and a value that is not a JSONArray throws
     * ClassCastException.
     */
    friendList{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            if(value!=null){
                gameRoleInfo.setFriendList((JSONArray)value);
            }
        }
    },
    /**
     * Double.valueOf accepts decimals, so "12.5" sets 12.5. "0.0" passes isValidStrNum because
     * only the exact text "0" is rejected, so it sets 0.0.
     */
    payMoney{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String payMoney = getStrValue4Num(value);
            if (isValidStrNum(payMoney)) {
                gameRoleInfo.setPayMoney(Double.valueOf(payMoney));
            }
        }
    },
    cardType{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String cardType = (String) value;
            if (!cardType.isEmpty()) {
                gameRoleInfo.setCardType(cardType);
            }
        }
    },
    giftType{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String giftType = (String) value;
            if (!giftType.isEmpty()) {
                gameRoleInfo.setGiftType(giftType);
            }
        }
    },
    consumeNum{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String consumeNum = getStrValue4Num(value);
            if (isValidStrNum(consumeNum)) {
                gameRoleInfo.setConsumeNum(Integer.valueOf(consumeNum));
            }
        }
    },
    phylum{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String phylum = (String) value;
            if (!phylum.isEmpty()) {
                gameRoleInfo.setPhylum(phylum);
            }
        }
    },
    classfield{
        @Override
        public void setGameRoleInfo(GameRoleInfo gameRoleInfo, Object value) {
            String classfield = (String) value;
            if (!classfield.isEmpty()) {
                gameRoleInfo.setClassfield(classfield);
            }
        }
    }

    ;
    /**
     * Linear, case-sensitive match against the constant names; null or an unknown key returns
     * false, whereas valueOf would throw IllegalArgumentException.
     */
    public static boolean contains(String value) {
        for (GameRoleInfoEnum sp : GameRoleInfoEnum.values()) {
            if (sp.name().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * String.valueOf turns null into "null", so only an empty string maps to the "0" placeholder.
     */
    private static String getStrValue4Num(Object object){
        String tmpValue=String.valueOf(object);
        return TextUtils.isEmpty(tmpValue)?"0":tmpValue;
    }

    /**
     * Exact text comparison: "0" counts as absent, while "00", "0.0" and " 0" count as present and
     * are handed to the parser.
     */
    private static boolean isValidStrNum(String strNum){
        return "0".equals(strNum)?false:true;
    }
}
