// Small working replacement of the XRefreshView library's LogUtils, written for this project.
package com.andview.refreshview.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "XRefreshView";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
