package www.zhihuatemple.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 离线缓存：把接口数据（JSON 字符串）按 key 存下，下次启动无网络时使用。
 * 用单独的文件，退出登录清用户信息时不受影响
 */
public class CacheUtils {

    private static final String FILE_NAME = "cache_data";

    public static void setParam(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getParam(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
