package com.nv.sdk.dataInfo;

/**
 * 贴纸信息：the data behind an animated sticker (nothing in the app creates stickers yet).
 */
public class StickerInfo {
}
