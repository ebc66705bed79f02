// Small working replacement of the Umeng ShareAction for this project: a stand-in for the share service.
// It posts nothing anywhere; share() reports onStart, then onResult, for the platform on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Unlike the Umeng SDK, which opens the platform's share screen and may report onCancel, this
     * opens nothing and, with a platform set, always reports success.
     */
    public void share() {
        final SHARE_MEDIA p = platform;
        final UMShareListener cb = callback;
        Log.i("ShareAction", "share to " + p + " from " + activity.getClass().getSimpleName() + ": " + media);
        if (cb == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                cb.onStart(p);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                if (p == null) {
                    cb.onError(null, new IllegalStateException("no platform set"));
                } else {
                    cb.onResult(p);
                }
            }
        });
    }
}
