/*
 * Shows a Toast at once when called on the main thread, and otherwise posts the same call to a
 * main-looper Handler. showShort is show with LENGTH_SHORT.
 */
package www.zhihuatemple.com.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示：可在任意线程调用，非主线程时转到主线程显示
 */
public class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String msg, final int duration) {
        // Comparing loopers detects the main thread. A thread without a looper gets null here and
        // takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }
}
