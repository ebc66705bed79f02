/*
 * Forwards debug and info messages to android.util.Log only while the public DEBUG flag is true.
 * String.valueOf turns a null message into the text "null".
 */
package www.zhihuatemple.com.utils;

import android.util.Log;

/**
 * 日志（DEBUG 为 false 时不输出）
 */
public class LoggerUtil {

    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }
}
