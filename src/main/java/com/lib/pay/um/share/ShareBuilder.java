/*
 * Collects share content and per-event listeners through chained setters. share() then maps the
 * chosen ShareEnue to a SHARE_MEDIA and hands a ShareAction to the share SDK. The platform
 * defaults to WEIXIN. A String starting with "http" becomes a web link with an optional thumbnail,
 * title and description, and any other String is sent as text plus an optional image. One
 * umShareListener passes SDK events on to whichever listeners are set, translating the platform
 * back through toShareEnue.
 */
package com.lib.pay.um.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.utils.Log;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

/**
 * 分享
 */
public class ShareBuilder {
    private String title;
    private String description;
    /**
     * share() does nothing while this is null, and it builds content only from a String value.
     */
    private Object data;
    /**
     * The accepted types are the ones buildImage checks; any other type yields no image.
     */
    private Object image;
    private ShareEnue platform;
    private ShareErrorListener errorListener;
    private ShareCancelListener cancelListener;
    private ShareResultListener resultListener;
    private ShareStartListener startListener;

    /**
     * Reads the listener fields when each event fires, so it uses the listeners set at that
     * moment, not those set when share() ran.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d("UMSHARE_", "onStart : " + platform.getName());
            // Each event converts the platform through toShareEnue, so a SHARE_MEDIA outside the
            // five mapped ones is reported as WEIXIN.
            if (startListener != null) startListener.onStart(toShareEnue(platform));
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("UMSHARE_", "onResult : " + platform.getName());
            if (resultListener != null) resultListener.onResult(toShareEnue(platform));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            // throwable may be null. The log line then uses an empty message, but the listener
            // receives the null as it is.
            Log.d("UMSHARE_", "onError : " + platform.getName() + "   throwable : " + (throwable != null ? throwable.getMessage() : ""));
            if (errorListener != null) errorListener.onError(toShareEnue(platform), throwable);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.d("UMSHARE_", "onCancel : " + platform.getName());
            if (cancelListener != null) cancelListener.onCancel(toShareEnue(platform));
        }

    };

    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareBuilder setStartListener(ShareStartListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public ShareBuilder setData(Object o) {
        this.data = o;
        return this;
    }

    /**
     * Returns null when no image is set or its type is not String, File, Integer, Bitmap or byte
     * array. An Integer is unboxed for the int constructor.
     */
    private UMImage buildImage(Activity activity) {
        if (image == null) return null;
        UMImage p = null;
        if (image instanceof String) {
            p = new UMImage(activity, (String) image);
        } else if (image instanceof File) {
            p = new UMImage(activity, (File) image);
        } else if (image instanceof Integer) {
            p = new UMImage(activity, (int) image);
        } else if (image instanceof Bitmap) {
            p = new UMImage(activity, (Bitmap) image);
        } else if (image instanceof byte[]) {
            p = new UMImage(activity, (byte[]) image);
        }
        return p;
    }

    public ShareBuilder setResultListener(ShareResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    public ShareBuilder setErrorListener(ShareErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public ShareBuilder setCancelListener(ShareCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ShareBuilder setPlatform2(ShareEnue shareEnue) {
        this.platform = shareEnue;
        return this;
    }

    public ShareBuilder setImage(Object image) {
        this.image = image;
        return this;
    }

    public ShareBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Defaults the target to WEIXIN, so a builder that never calls setPlatform2 still shares
     * somewhere.
     */
    public ShareBuilder() {
        platform = ShareEnue.WEIXIN;
    }

    public void share(Activity activity) {
        if (data == null) {
            return;
        }
        SHARE_MEDIA p = null;
        // Maps each ShareEnue to its SHARE_MEDIA, and the default branch falls back to WEIXIN for
        // any other constant.
        switch (platform) {
            case QZONE:
                p = SHARE_MEDIA.QZONE;
                break;
            case QQ:
                p = SHARE_MEDIA.QQ;
                break;
            case WEIXIN:
                p = SHARE_MEDIA.WEIXIN;
                break;
            case WEIXIN_CIRCLE:
                p = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case SINA:
                p = SHARE_MEDIA.SINA;
                break;
            default:
                p = SHARE_MEDIA.WEIXIN;
                break;
        }

        // Every event from this share passes through umShareListener, which relays it to the
        // listeners set on this builder.
        ShareAction shareAction = new ShareAction(activity).setPlatform(p).setCallback(umShareListener);

        if (data instanceof String) {
            String url = (String) data;
            // This is a plain prefix test, so both http and https URLs become a UMWeb. A string
            // without the scheme, such as a bare host name or ordinary text, goes to the text
            // branch.
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                UMWeb web = new UMWeb(url);
                UMImage image = buildImage(activity);
                if (image != null) web.setThumb(image);
                // A null or empty title or description is replaced with an empty string rather
                // than passed through as null.
                web.setTitle(TextUtils.isEmpty(title) ? "" : title);
                web.setDescription(TextUtils.isEmpty(description) ? "" : description);
                shareAction.withMedia(web);
            } else {
                // Text is always attached. An image is added only when buildImage produced one,
                // and then the title and description are set on the image itself.
                shareAction.withText(url);
                UMImage image = buildImage(activity);
                if (image != null) {
                    image.setTitle(TextUtils.isEmpty(title) ? "" : title);
                    image.setDescription(TextUtils.isEmpty(description) ? "" : description);
                    shareAction.withMedia(image);
                }
            }
        }
        shareAction.share();
    }

    /**
     * Reverses the switch in share() for the five mapped platforms. Any other platform maps to
     * WEIXIN, matching the default in share().
     */
    private ShareEnue toShareEnue(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return ShareEnue.WEIXIN;
            case WEIXIN_CIRCLE:
                return ShareEnue.WEIXIN_CIRCLE;
            case QQ:
                return ShareEnue.QQ;
            case QZONE:
                return ShareEnue.QZONE;
            case SINA:
                return ShareEnue.SINA;
            default:
                return ShareEnue.WEIXIN;
        }
    }

}
