/*
 * Keeps the user's session id, head image address, nickname, mobile number, WeChat code and share
 * flag as entries in the preferences file managed by SharePreferencesUtils. Each field has a
 * setter that writes through at once and a getter that reads back with an empty default. The
 * string fields also have an isHave check that treats null, empty or spaces-only values as absent
 * through StringUtils.isBlank. After cleanData resets every field, each isHave check reports
 * false.
 */
package www.zhihuatemple.com.utils;

import android.app.Activity;

public class PersonalInfoUtils {
	/**
	 * These strings are the stored entry names, so renaming one leaves values already saved under
	 * the old name unreachable.
	 */
	private static final String KEY_SESSIONID = "SESSION_ID";
	private static final String KEY_HEADURL = "HEAD_URL";
	private static final String KEY_USERNAME = "USER_NAME";
	private static final String KEY_MOBILE = "MOBILE";
	private static final String KEY_WECODE = "WX_CODE";
	private static final String KEY_SHARE = "WX_SHARE";

	/**
	 * 清除用户共享信息中的存储信息
	 */
	public static boolean cleanData(Activity pActivity){
		//SESSIONID
		SharePreferencesUtils.setParam(pActivity, KEY_SESSIONID, "");
		//HEADURL
		SharePreferencesUtils.setParam(pActivity, KEY_HEADURL, "");
		//USERNAME
		SharePreferencesUtils.setParam(pActivity, KEY_USERNAME, "");
		//MOBILE
		SharePreferencesUtils.setParam(pActivity, KEY_MOBILE, "");
		//WXCODE
		SharePreferencesUtils.setParam(pActivity, KEY_WECODE, "");
		//SHARE
		SharePreferencesUtils.setParam(pActivity, KEY_SHARE, false);
		return true;
	}
	
	/**
	 * 判断是否存在SessionId
	 */
	public static boolean isHaveSessionId( Activity pActivity ){
		// The cast holds because the String default makes getParam read a string; if a value of
		// another type had been stored under this key, SharedPreferences would throw a
		// ClassCastException.
		String sSessionId = (String) SharePreferencesUtils.getParam(pActivity, KEY_SESSIONID, "");
		return !StringUtils.isBlank(sSessionId);
	}
	
	/**
	 * 获取保存的SessionId
	 */
	public static String getSessionId( Activity pActivity ){
		String sSessionId = (String) SharePreferencesUtils.getParam(pActivity, KEY_SESSIONID, "");
		return sSessionId;
	}
	
	/**
	 * 设置SessionId
	 */
	public static void setSessionId( Activity pActivity, String pSessionId ){
		// Passing null stores "", because setParam replaces null with an empty string.
		SharePreferencesUtils.setParam(pActivity, KEY_SESSIONID, pSessionId);
	}
	
	/**
	 * 判断是否存在头像地址
	 */
	public static boolean isHaveHead( Activity pActivity ){
		String sHead = (String) SharePreferencesUtils.getParam(pActivity, KEY_HEADURL, "");
		return !StringUtils.isBlank(sHead);
	}
	
	/**
	 * 获取保存的用户头像地址
	 */
	public static String getHeader( Activity pActivity ){
		String sHead = (String) SharePreferencesUtils.getParam(pActivity, KEY_HEADURL, "");
		return sHead;
	}
	
	/**
	 * 保存用户头像地址
	 */
	public static void setHeader( Activity pActivity, String pHead ){
		SharePreferencesUtils.setParam(pActivity, KEY_HEADURL, pHead);
	}
	
	/**
	 * 判读是否存储应用昵称
	 */
	public static boolean isHaveNick( Activity pActivity ){
		String sNick = (String) SharePreferencesUtils.getParam(pActivity, KEY_USERNAME, "");
		return !StringUtils.isBlank(sNick);
	}
	
	/**
	 * 获取保存的应用昵称
	 */
	public static String getNick( Activity pActivity ){
		String sNick = (String) SharePreferencesUtils.getParam(pActivity, KEY_USERNAME, "");
		return sNick;
	}
	
	/**
	 * 设置应用昵称
	 */
	public static void setNick( Activity pActivity, String pNick ){
		SharePreferencesUtils.setParam(pActivity, KEY_USERNAME, pNick);
	}
	
	/**
	 * 判读是否存储用户手机号
	 */
	public static boolean isHaveMobile( Activity pActivity ){
		String sMobile = (String) SharePreferencesUtils.getParam(pActivity, KEY_MOBILE, "");
		return !StringUtils.isBlank(sMobile);
	}
	
	/**
	 * 获取保存的用户手机号
	 */
	public static String getMobile( Activity pActivity ){
		String sMobile = (String) SharePreferencesUtils.getParam(pActivity, KEY_MOBILE, "");
		return sMobile;
	}
	
	/**
	 * 设置应用的用户手机号
	 */
	public static void setMobile( Activity pActivity, String pMobile ){
		SharePreferencesUtils.setParam(pActivity, KEY_MOBILE, pMobile);
	}
	
	/**
	 * 判读是否存储微信Code
	 */
	public static boolean isHaveWxCode( Activity pActivity ){
		String sWxCode = (String) SharePreferencesUtils.getParam(pActivity, KEY_WECODE, "");
		return !StringUtils.isBlank(sWxCode);
	}
	
	/**
	 * 获取保存的微信Code
	 */
	public static String getWxCode( Activity pActivity ){
		String sWxCode = (String) SharePreferencesUtils.getParam(pActivity, KEY_WECODE, "");
		return sWxCode;
	}
	
	/**
	 * 设置微信Code
	 */
	public static void setWxCode( Activity pActivity, String pWxCode ){
		SharePreferencesUtils.setParam(pActivity, KEY_WECODE, pWxCode);
	}
	
	/**
	 * 设置微信分享状态
	 */
	public static void setShareFlag( Activity pActivity, boolean pShareFlag ){
		SharePreferencesUtils.setParam(pActivity, KEY_SHARE, pShareFlag);
	}
	
	/**
	 * 获取保存的微信分享状态
	 */
	public static boolean getShareFlag( Activity pActivity ){
		// Unboxing here cannot meet null, because a Boolean default always makes getParam return a
		// Boolean.
		return (Boolean) SharePreferencesUtils.getParam(pActivity, KEY_SHARE, false);
	}
	
}
