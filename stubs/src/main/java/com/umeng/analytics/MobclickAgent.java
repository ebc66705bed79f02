// Small working replacement of the Umeng analytics agent for this project: it sends nothing anywhere,
// it only logs page starts and ends.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String pageName) {
        Log.d(TAG, "page start: " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "page end: " + pageName);
    }
}
