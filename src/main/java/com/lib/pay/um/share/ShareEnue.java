/*
 * The share platforms passed to the four share listeners of this package.
 */
package com.lib.pay.um.share;

public enum ShareEnue {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
