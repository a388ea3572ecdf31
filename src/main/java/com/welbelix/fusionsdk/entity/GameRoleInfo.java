/*
 * Keeps the game's current role report (role, server, family, payment and timing details) and
 * turns the reported event name into a numeric commit code and a readable label. Every field is
 * static, so the single object handed out by getInstance is only a view over class-wide state, and
 * every setter writes that shared state. Each getInstance call reparses the given event type and
 * JSON text into those fields through GameRoleInfoEnum, whose matching constant performs the
 * assignment for each recognized key. Values from earlier calls survive unless the new JSON
 * overwrites them.
 */
package com.welbelix.fusionsdk.entity;

import android.text.TextUtils;

import com.welbelix.fusionsdk.define.GameDataType;
import com.welbelix.fusionsdk.util.GameRoleInfoEnum;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 游戏角色信息
 * <ul>
 * <li>类说明：
 *  1）、创建角色：在用户创建角色时上传角色数据，包括：区服、角色名、性别、种族、职业、等级、VIP等级、金钱数量。 
 *  2）、角色升级：在用户的角色升级时上传角色数据，包括：区服、角色名、性别、种族、职业、等级、VIP等级、金钱数量。 
 *  3）、进入游戏：在用户登录进入游戏时上传角色数据，包括：区服、角色名、性别、种族、职业、等级、VIP等级、金钱数量。 
 *  4）、选择服务器：在用户登录时，选择所要进入的区服时上传数据，包括：区服、角色名、性别、种族、职业、等级、VIP等级、金钱数量。 
 *  5）、游戏退出：在退出游戏时上传角色数据，包括：区服、角色名、性别、种族、职业、等级、VIP等级、金钱数量。
 *  
 * </li>
 * </ul>
 */
public class GameRoleInfo {
	/**
	 * These defaults apply only until a parse supplies a value, and nothing resets them between
	 * reports.
	 */
	private static String roleID = ""; 			// 角色id
	private static String roleName = ""; 		// 角色名称
	private static int roleLevel = 1; 			// 角色等级
	private static int vipLevel = 0; 			// VIP等级
	private static String familyName = ""; 		// 服务器组织的名称
	private static int coinNum = 0; 			// 游戏币数量
	private static String dataType = ""; 		// 数据类型
	private static String extras = ""; 			//渠道参数
	private static String roleCategory = ""; 	//角色类别
	private static int serverID = 1; 			// 服务器ID
	private static String serverName = "S1"; 	// 服务器名称
	private static String roleGender = "无"; 	// 角色的性别  （男，女，无）
	private static String rolePower = "0"; 		// 角色权力 （1~9），9表示最高权限，0表示没权限
	private static String familyRoleId = "0"; 	//服务器组织的id  （没有id传0）
	private static String familyRoleName = ""; 	//服务器组织的名称
	private static String roleCategoryId = "0";	//角色类别id（就是职业）
	private static JSONArray friendList = new JSONArray();//好友列表
	
	
	private static long createRoleTime = 0; 	// 角色创建时间，long类型，毫秒级别
	private static long levelupTime = 0; 		// 玩家升级时间，long类型，毫秒级别
	
	private static double payMoney = 0; 				// 支付金额
	private static String cardType = ""; 				// 充值卡类型
	private static String giftType = ""; 				// 礼券
	
	private static int consumeNum = 0; 				// 消费金额 (消费货币数量)
	
	
	private static String phylum = ""; 					// 门派
	private static String classfield = ""; 				// 房间
	private static String jsonData = "";
	/**
	 * Starts as true and stays true until getInstance receives a non-empty type and non-empty
	 * JSON; parseJsonStr sets it back to true when parsing throws.
	 */
	private static boolean paramsIsEmpty = true;

	/**
	 * The commit codes run from 2 to 6 with no 1, and each pairs with the TYPE_ string declared
	 * just below it; getDataType maps the string to the code.
	 */
	public static final int COMMIT_SELECT_SERVER = 6; // 选择服务器信息
 	public static final String TYPE_SELECT_SERVER = "selectServer";
	public static final int COMMIT_CREATE_ROLE = 2; // 创建角色
	public static final String TYPE_CREATE_ROLE = "createRole";
	public static final int COMMIT_START_GAME = 3; // 进入游戏
	public static final String TYPE_START_GAME = "startGame";
	public static final int COMMIT_LEVEL_UP = 4; // 角色升级
	public static final String TYPE_LEVEL_UP = "levelUp";
	public static final int COMMIT_LOGOUT = 5; // 游戏退出
	public static final String TYPE_LOGOUT = "logout";
	
	/**
	 * Public and non-final, so code outside this class can read or replace the shared instance
	 * directly.
	 */
	public static GameRoleInfo instance;
	private GameRoleInfo() {
	}
	/**
	 * Creates the object lazily on the first call and parses on every call, including the first.
	 * The returned object therefore reflects the latest accepted report, combined with any fields
	 * that earlier reports set and this one left out.
	 */
	public static GameRoleInfo getInstance(String dataTypeStr, String paramStr) {
		if (instance == null) {
			instance = new GameRoleInfo();
		}
		instance.parseJsonStr(dataTypeStr, paramStr);
		return instance;
	}

	/**
	 * Both arguments must be non-empty. If either is empty, the method logs and returns before
	 * touching any field, so dataType, jsonData and paramsIsEmpty keep their previous values.
	 */
	private void parseJsonStr(String dataTypeStr, String jsonString) {
		try {
			if (TextUtils.isEmpty(dataTypeStr)){
				MkLog.e("参数不能为空, metric is empty");
				return;
			}
			if (TextUtils.isEmpty(jsonString)){
				MkLog.e("参数不能为空, jsonString is empty");
				return;
			}
			dataType = dataTypeStr;
			jsonData = jsonString;
			// This is set before parsing; a parse that throws sets it back to true.
			paramsIsEmpty = false;
			// MkUtil turns the JSON text into a key-to-value map. Keys not named by a
			// GameRoleInfoEnum constant are ignored, and because the map is a HashMap, the order
			// in which recognized keys are applied is not defined.
			HashMap<String,Object> jsonHashMap = MkUtil.getMap4GameRoleInfoJsonStr(jsonString);
			for(Map.Entry<String, Object> entry: jsonHashMap.entrySet()){
				// The contains check guards valueOf, which throws IllegalArgumentException for an
				// unknown name; without it, one unknown key would send control to the catch block.
				if (GameRoleInfoEnum.contains(entry.getKey())) {
					GameRoleInfoEnum
					.valueOf(entry.getKey()).setGameRoleInfo(this, entry.getValue());
				}
			}

		} catch (Exception e) {
			// The exception is logged and swallowed. Fields assigned before the failure keep their
			// new values, but the role data counts as empty.
			paramsIsEmpty = true;
			MkLog.e("new GameRoleInfo Exception=" + e.getMessage(), e);
			MkLog.e("jsonString=" + jsonString);
		}
	}

  
	public String getRoleID() {
		return roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public String getFamilyName() {
		return familyName;
	}

	public int getCoinNum() {
		return coinNum;
	}

	/**
	 * Returns the raw event name; getDataType returns its numeric code instead.
	 */
	public String getDataTypeStr() {
		return dataType;
	}

	public String getExtras() {
		return extras;
	}

	public String getRoleCategory() {
		return roleCategory;
	}

	public int getServerID() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleGender() {
		return roleGender;
	}

	public String getRolePower() {
		return rolePower;
	}

	public String getFamilyRoleId() {
		return familyRoleId;
	}

	public String getFamilyRoleName() {
		return familyRoleName;
	}

	public String getRoleCategoryId() {
		return roleCategoryId;
	}

	/**
	 * Returns the stored array itself, so any change a caller makes alters the shared list.
	 */
	public JSONArray getFriendList() {
		return friendList;
	}

	public long getCreateRoleTime() {
		return createRoleTime;
	}

	public long getLevelupTime() {
		return levelupTime;
	}

	public double getPayMoney() {
		return payMoney;
	}
	
	
	public String getCardType() {
		return cardType;
	}
	public String getClassfield() {
		return classfield;
	}
	public String getGiftType() {
		return giftType;
	}
	public String getPhylum() {
		return phylum;
	}

	public String getJsonData() {
		return jsonData;
	}

	public boolean getParamsIsEmpty(){
		return paramsIsEmpty;
	}

	/**
	 * Unlike the other getters this one is static, so it can be called without an instance; it
	 * reads the same shared field.
	 */
	public static int getConsumeNum() {
		return consumeNum;
	}

	/**
	 * An unrecognized or empty type name yields 0, which matches no COMMIT_ constant. For example,
	 * "levelUp" gives COMMIT_LEVEL_UP, which is 4.
	 */
	public int getDataType() {
		int reslut = 0;
		if (TYPE_SELECT_SERVER.equals(dataType)){
			reslut = GameRoleInfo.COMMIT_SELECT_SERVER;
		} else if(TYPE_CREATE_ROLE.equals(dataType)){
			reslut = GameRoleInfo.COMMIT_CREATE_ROLE;
		}else if(TYPE_START_GAME.equals(dataType)){
			reslut = GameRoleInfo.COMMIT_START_GAME;
		}else if(TYPE_LEVEL_UP.equals(dataType)){
			reslut = GameRoleInfo.COMMIT_LEVEL_UP;
		}else if(TYPE_LOGOUT.equals(dataType)){
			reslut = GameRoleInfo.COMMIT_LOGOUT;
		}
		return reslut;

	}

	/**
	 * Asks GameDataType to classify the current type name. The result is true only when that
	 * category is FUSION_TYPE, ATTACH_TYPE or CONTAINS_TYPE.
	 */
	public boolean isMajorGameRoleInfo(){
		return GameDataType.getDataType(dataType) == GameDataType.FUSION_TYPE
				|| GameDataType.getDataType(dataType) == GameDataType.ATTACH_TYPE
				|| GameDataType.getDataType(dataType) == GameDataType.CONTAINS_TYPE;

	}

	/**
	 * Builds a log summary of a subset of the fields, and labels the event with getDataTypeInfo
	 * rather than the raw type name.
	 */
	public String printMajorGameRoleInfo(){
		return "[roleID=" + roleID+
				", roleName=" + roleName +
				", roleLevel=" + roleLevel+
				", vipLevel=" + vipLevel +
				", familyName=" + familyName +
				", coinNum=" + coinNum+
				", dataType=" + getDataTypeInfo()+
				", roleCategoryId=" + roleCategoryId+
				", createRoleTime=" + createRoleTime+
				", levelupTime=" + levelupTime +
				", serverID=" + serverID +
				", serverName=" + serverName +
				", consumeNum=" + consumeNum + "]";
	}

	/**
	 * Returns the JSON text of the last accepted report, so printing the object shows the input as
	 * given, not the parsed field values.
	 */
	@Override
	public String toString() {
		return jsonData;
	}

	/**
	 * For an unknown type the label is "额外类型:" followed by the raw name, e.g. "custom" gives
	 * "额外类型:custom"; an empty type gives the prefix alone.
	 */
	public String getDataTypeInfo(){
		String dateType = "额外类型:" + dataType;
		if (TYPE_SELECT_SERVER.equals(dataType)){
			dateType = "选择服务器";
		} else if(TYPE_CREATE_ROLE.equals(dataType)){
			dateType = "创建角色";
		}else if(TYPE_START_GAME.equals(dataType)){
			dateType = "进入游戏";
		}else if(TYPE_LEVEL_UP.equals(dataType)){
			dateType = "角色升级";
		}else if(TYPE_LOGOUT.equals(dataType)){
			dateType = "游戏退出 ";
		}
		return dateType;
	}

	/**
	 * These setters write class-wide state, so a value set here is seen by every later reader
	 * until another report or setter overwrites it.
	 */
	public void setRoleID(String roleID) {
		GameRoleInfo.roleID = roleID;
	}

	public void setRoleName(String roleName) {
		GameRoleInfo.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		GameRoleInfo.roleLevel = roleLevel;
	}

	public void setVipLevel(int vipLevel) {
		GameRoleInfo.vipLevel = vipLevel;
	}

	public void setFamilyName(String familyName) {
		GameRoleInfo.familyName = familyName;
	}

	public void setCoinNum(int coinNum) {
		GameRoleInfo.coinNum = coinNum;
	}

	public void setDataType(String dataType) {
		GameRoleInfo.dataType = dataType;
	}

	public void setExtras(String extras) {
		GameRoleInfo.extras = extras;
	}

	public void setRoleCategory(String roleCategory) {
		GameRoleInfo.roleCategory = roleCategory;
	}

	public void setServerID(int serverID) {
		GameRoleInfo.serverID = serverID;
	}

	public void setServerName(String serverName) {
		GameRoleInfo.serverName = serverName;
	}

	public void setRoleGender(String roleGender) {
		GameRoleInfo.roleGender = roleGender;
	}

	public void setRolePower(String rolePower) {
		GameRoleInfo.rolePower = rolePower;
	}

	public void setFamilyRoleId(String familyRoleId) {
		GameRoleInfo.familyRoleId = familyRoleId;
	}

	public void setFamilyRoleName(String familyRoleName) {
		GameRoleInfo.familyRoleName = familyRoleName;
	}

	public void setRoleCategoryId(String roleCategoryId) {
		GameRoleInfo.roleCategoryId = roleCategoryId;
	}

	public void setFriendList(JSONArray friendList) {
		GameRoleInfo.friendList = friendList;
	}

	public void setCreateRoleTime(long createRoleTime) {
		GameRoleInfo.createRoleTime = createRoleTime;
	}

	public void setLevelupTime(long levelupTime) {
		GameRoleInfo.levelupTime = levelupTime;
	}

	public void setPayMoney(double payMoney) {
		GameRoleInfo.payMoney = payMoney;
	}

	public void setCardType(String cardType) {
		GameRoleInfo.cardType = cardType;
	}

	public void setGiftType(String giftType) {
		GameRoleInfo.giftType = giftType;
	}

	public void setConsumeNum(int consumeNum) {
		GameRoleInfo.consumeNum = consumeNum;
	}

	public void setPhylum(String phylum) {
		GameRoleInfo.phylum = phylum;
	}

	public void setClassfield(String classfield) {
		GameRoleInfo.classfield = classfield;
	}
}
