package com.nv.sdk.dataInfo;

/**
 * 视频特效信息：the data behind a timeline video effect (nothing in the app creates one yet).
 */
public class VideoFxInfo {
}
