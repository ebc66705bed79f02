/*
 * Stores string values under keys in a dedicated SharedPreferences file, and clears them together
 * with the files under the app's cache directory.
 */
package www.zhihuatemple.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 离线缓存：把接口数据（JSON 字符串）按 key 存下，下次启动无网络时使用。
 * 用单独的文件，退出登录清用户信息时不受影响
 */
public class CacheUtils {

    private static final String FILE_NAME = "cache_data";

    public static void setParam(Context context, String key, String value) {
        // apply writes to disk in the background, but a getParam right after it still sees the new
        // value from memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getParam(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /** 清除缓存：清空离线数据，删除应用缓存目录（图片缓存所在）里的文件 */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
        deleteFiles(context.getCacheDir());
    }

    /**
     * Recurses into subdirectories and deletes only files, so the directory tree itself stays.
     * listFiles returns null for a missing or unreadable directory, which ends that branch.
     */
    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file);
            } else {
                file.delete();
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
