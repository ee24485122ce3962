package com.meicam.sdk;

import java.util.HashMap;

/**
 * Stand-in for the editing engine (not the real library): common base of the timeline objects
 * (timeline, tracks, clips, captions, stickers, effects); each keeps string-keyed attachments.
 */
public class NvsObject {

    private final HashMap<String, Object> attachments = new HashMap<>();

    public void setAttachment(String key, Object value) {
        attachments.put(key, value);
    }

    /** Null for a key never set. */
    public Object getAttachment(String key) {
        return attachments.get(key);
    }
}
