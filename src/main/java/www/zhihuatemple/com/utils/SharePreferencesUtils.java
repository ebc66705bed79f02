/*
 * Reads and writes single values in the private preferences file "share_date", choosing the typed
 * SharedPreferences accessor from the runtime class of the value or of the default. setParam
 * commits each write synchronously, while getParam depends on the caller's default to decide which
 * type to read.
 */
package www.zhihuatemple.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存和获取共享信息
 */
public class SharePreferencesUtils {
	private static final String FILE_NAME = "share_date";

	public static void setParam(Context context, String key, Object object) {

		if (object == null) {
			object = "";
		}
		// Only String, Integer, Boolean, Float and Long are matched; any other type falls through,
		// and commit runs with nothing changed.
		String type = object.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		editor.commit();
	}

	/**
	 * 获得保存的数据
	 * 
	 * @param key
	 *            存储的key值
	 * @param defaultObject
	 *            决定读取的数据类型，未存储时作为默认值
	 */
	public static Object getParam(Context context, String key,
			Object defaultObject) {
		// A null default gives null because there is no type to read by; a default of an unmatched
		// type also reaches the final null.
		if (defaultObject == null) {
			return null;
		}
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			return sp.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return null;
	}

}
