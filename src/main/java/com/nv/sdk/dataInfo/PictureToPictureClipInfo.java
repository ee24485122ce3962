package com.nv.sdk.dataInfo;

/**
 * 画中画信息：the data behind a picture-in-picture track (nothing in the app creates one yet).
 */
public class PictureToPictureClipInfo {
}
