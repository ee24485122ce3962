/*
 * A lazily created, process-wide holder for two music lists, a main list and an extra list. The
 * getters return the live lists, so any caller that changes them changes what every other holder
 * of the instance sees.
 */
package com.nv.sdk.dataInfo;

import com.syrifen.liblibrary.utils.media.MusicInfo;

import java.util.ArrayList;

public class MusicTimelineData {

    /**
     * Marked volatile so the double-checked locking in getInstance cannot hand another thread a
     * reference to a half-built instance.
     */
    private static volatile MusicTimelineData instance;

    private ArrayList<MusicInfo> mainMusicList;

    private ArrayList<MusicInfo> extraMusicList;

    private MusicTimelineData() {
        mainMusicList = new ArrayList<>();
        extraMusicList = new ArrayList<>();
    }

    public static MusicTimelineData getInstance() {
        if (instance == null) {
            synchronized (MusicTimelineData.class) {
                if (instance == null) {
                    instance = new MusicTimelineData();
                }
            }
        }
        return instance;
    }

    public void clear() {
        mainMusicList.clear();
        extraMusicList.clear();
    }

    public ArrayList<MusicInfo> getMainMusicList() {
        return mainMusicList;
    }

    public ArrayList<MusicInfo> getExtraMusicList() {
        return extraMusicList;
    }


    /**
     * A null argument leaves the current contents as they are. Otherwise the same list object is
     * cleared and refilled, so earlier references from the getter stay valid.
     */
    public void setExtraMusicList(ArrayList<MusicInfo> newExtraList) {
        if (newExtraList == null) {
            return;
        }

        extraMusicList.clear();

        extraMusicList.addAll(newExtraList);
    }


    public void setMainMusicList(ArrayList<MusicInfo> newMainList) {

        if (newMainList == null) {

            return;
        }
        mainMusicList.clear();
        mainMusicList.addAll(newMainList);

    }


    public void addMainMusic(MusicInfo info) {
        mainMusicList.add(info);
    }

}
