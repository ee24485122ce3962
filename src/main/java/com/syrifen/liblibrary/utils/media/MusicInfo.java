/*
 * Holds one music item's file details, trim and cut points, speed, fades and display colour on top
 * of BaseInfo's fields. Two copy paths exist: clone makes a new object through super.clone, while
 * cloneTo overwrites this object with another's values, setting BaseInfo's part through its
 * accessors and this class's fields directly. A field added here is picked up by clone but must be
 * added to cloneTo by hand.
 */
package com.syrifen.liblibrary.utils.media;

/**
 * A piece of music on the timeline: file, title and artist, duration and cut range (µs), speed and
 * fades.
 */
public class MusicInfo extends BaseInfo implements Cloneable {

    private String filePath;
    private String fileUrl;
    private String exoplayerPath;
    private String title;
    private String artist;
    private long duration;
    private int mimeType;
    private long oldTrimOut;
    private long cutTrimin;
    private long cutTrimout;
    private long lastModifiedTime;
    /**
     * Starts at 1 so a new item plays at its normal rate.
     */
    private float speed = 1;
    private String backColor;
    /**
     * Fade lengths are set one by one or together through setFadeDuration.
     */
    private long fadeInDuration;
    private long fadeOutDuration;
    /**
     * The fade flags are kept apart from the fade lengths; setFadeDuration leaves them unchanged.
     */
    private boolean hasFadeIn;
    private boolean hasFadeOut;
    /**
     * The original in, out and trim points are stored beside the current ones from BaseInfo, and
     * both copy paths carry them.
     */
    private long originalInPoint;
    private long originalOutPoint;
    private long originalTrimIn;
    private long originalTrimOut;

    public MusicInfo() {
    }

    /**
     * super.clone keeps the runtime class, so the cast holds; the checked exception is turned into
     * an error because this class is Cloneable.
     */
    @Override
    public MusicInfo clone() {
        try {
            // Every field declared here is a primitive or a String, so the copy shares no mutable
            // state declared in this class.
            return (MusicInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Copies every field of other into this one (the reverse of clone()).
     */
    public void cloneTo(MusicInfo other) {
        // BaseInfo's values go through its getters and setters.
        setPath(other.getPath());
        setFxID(other.getFxID());
        setBaseTime(other.getBaseTime());
        setTrimIn(other.getTrimIn());
        setTrimOut(other.getTrimOut());
        setInPoint(other.getInPoint());
        setOutPoint(other.getOutPoint());
        setVolume(other.getVolume());
        // Fields of the other instance can be read directly since it is the same class.
        filePath = other.filePath;
        fileUrl = other.fileUrl;
        exoplayerPath = other.exoplayerPath;
        title = other.title;
        artist = other.artist;
        duration = other.duration;
        mimeType = other.mimeType;
        oldTrimOut = other.oldTrimOut;
        cutTrimin = other.cutTrimin;
        cutTrimout = other.cutTrimout;
        lastModifiedTime = other.lastModifiedTime;
        speed = other.speed;
        backColor = other.backColor;
        fadeInDuration = other.fadeInDuration;
        fadeOutDuration = other.fadeOutDuration;
        hasFadeIn = other.hasFadeIn;
        hasFadeOut = other.hasFadeOut;
        originalInPoint = other.originalInPoint;
        originalOutPoint = other.originalOutPoint;
        originalTrimIn = other.originalTrimIn;
        originalTrimOut = other.originalTrimOut;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Address of music played online, used when there is no file path.
     */
    public String getFileUrl() {
        return fileUrl;
    }

    public void setExoplayerPath(String exoplayerPath) {
        this.exoplayerPath = exoplayerPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public void setOldTrimOut(long oldTrimOut) {
        this.oldTrimOut = oldTrimOut;
    }

    public long getCutTrimin() {
        return cutTrimin;
    }

    public long getCutTrimout() {
        return cutTrimout;
    }

    public void setCutTrimout(long cutTrimout) {
        this.cutTrimout = cutTrimout;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * No range check: 0 or a negative value is stored as given.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Colour of the music's row, e.g. "#2da2b4".
     */
    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    /**
     * Sets the fade-in and the fade-out length.
     */
    public void setFadeDuration(long fadeDuration) {
        // One call sets both lengths alike: 500000 makes fade-in and fade-out 500000.
        fadeInDuration = fadeDuration;
        fadeOutDuration = fadeDuration;
    }

    public long getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeInDuration(long fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(long fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public void setHasFadeIn(boolean hasFadeIn) {
        this.hasFadeIn = hasFadeIn;
    }

    public void setHasFadeOut(boolean hasFadeOut) {
        this.hasFadeOut = hasFadeOut;
    }

    public void setOriginalInPoint(long originalInPoint) {
        this.originalInPoint = originalInPoint;
    }

    public void setOriginalOutPoint(long originalOutPoint) {
        this.originalOutPoint = originalOutPoint;
    }

    public void setOriginalTrimIn(long originalTrimIn) {
        this.originalTrimIn = originalTrimIn;
    }

    public void setOriginalTrimOut(long originalTrimOut) {
        this.originalTrimOut = originalTrimOut;
    }
}
