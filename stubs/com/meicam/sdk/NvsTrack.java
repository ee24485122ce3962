package com.meicam.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the editing engine (not the real library): an ordered list of clips. Appended clips
 * follow one another without gaps; removing a clip or changing its length moves the later ones.
 */
public class NvsTrack extends NvsObject {

    final ArrayList<NvsClip> clips = new ArrayList<>();
    private float leftGain = 1;
    private float rightGain = 1;

    public int getClipCount() {
        return clips.size();
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    /** Without keepSpace the following clips close the gap. */
    public boolean removeClip(int index, boolean keepSpace) {
        if (index < 0 || index >= clips.size()) {
            return false;
        }
        NvsClip clip = clips.remove(index);
        if (!keepSpace) {
            shift(index, clip.inPoint - clip.outPoint);
        }
        return true;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(leftGain, rightGain);
    }

    public void setVolumeGain(float left, float right) {
        leftGain = left;
        rightGain = right;
    }

    /** End of the last clip, 0 when empty. */
    long getDuration() {
        return clips.isEmpty() ? 0 : clips.get(clips.size() - 1).outPoint;
    }

    NvsClip clipAt(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    /**
     * Puts the clip at inPoint, or right after an earlier clip still playing there; later clips it
     * would overlap move back.
     */
    <T extends NvsClip> T insert(T clip, long inPoint) {
        int i = 0;
        while (i < clips.size() && clips.get(i).inPoint <= inPoint) {
            i++;
        }
        if (i > 0) {
            inPoint = Math.max(inPoint, clips.get(i - 1).outPoint);
        }
        clip.track = this;
        clip.place(inPoint);
        clips.add(i, clip);
        if (i + 1 < clips.size() && clips.get(i + 1).inPoint < clip.outPoint) {
            shift(i + 1, clip.outPoint - clips.get(i + 1).inPoint);
        }
        return clip;
    }

    void shift(int from, long delta) {
        for (int i = Math.max(from, 0); i < clips.size(); i++) {
            NvsClip clip = clips.get(i);
            clip.inPoint += delta;
            clip.outPoint += delta;
        }
    }

    void describe(StringBuilder sb, String name, long start, long end) {
        sb.append(name).append(" volume ").append(leftGain).append('/').append(rightGain);
        Object role = getAttachment("key_videotrack") != null ? getAttachment("key_videotrack") : getAttachment("key_audiotrack");
        if (role != null) {
            sb.append(" (").append(role).append(')');
        }
        sb.append('\n');
        for (int i = 0; i < clips.size(); i++) {
            NvsClip clip = clips.get(i);
            if (clip.outPoint > start && clip.inPoint < end) {
                sb.append("  clip ").append(i).append(": ").append(clip.describe()).append('\n');
            }
        }
    }
}
