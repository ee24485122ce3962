package com.umeng.socialize.bean;

import java.util.Locale;

/** Stand-in for the share SDK (not the real library): the share / sign-in platforms. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
