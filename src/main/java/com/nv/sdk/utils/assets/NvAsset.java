package com.nv.sdk.utils.assets;

/**
 * 素材：an asset package (a template, a caption style…) as the asset manager knows it.
 */
public class NvAsset {

    /** The ratio codes of TimelineData.getMakeRatio, as bits of aspectRatio. */
    public static int[] RatioArray = {1, 2, 4, 8, 16, 32};

    /** The ratios the asset supports (bits of RatioArray). */
    public int aspectRatio;
    /** 1: VIP members only. */
    public int isVipOnly;
}
