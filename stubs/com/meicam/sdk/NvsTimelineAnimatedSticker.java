package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): an animated sticker on a timeline. */
public class NvsTimelineAnimatedSticker extends NvsObject {
}
