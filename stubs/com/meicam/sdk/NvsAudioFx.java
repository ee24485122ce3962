package com.meicam.sdk;

/** Stand-in for the editing engine (not the real library): an audio effect (nothing creates one). */
public class NvsAudioFx extends NvsObject {
}
