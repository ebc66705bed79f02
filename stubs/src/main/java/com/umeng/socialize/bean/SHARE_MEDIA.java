// Small working replacement of the Umeng share platforms for this project.
package com.umeng.socialize.bean;

/** The share platforms the app uses. */
public enum SHARE_MEDIA {
    SINA, QQ
}
