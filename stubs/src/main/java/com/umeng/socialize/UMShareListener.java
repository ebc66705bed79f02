// Small working replacement of the Umeng share callback for this project.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Told, on the main thread, how a share goes. */
public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
