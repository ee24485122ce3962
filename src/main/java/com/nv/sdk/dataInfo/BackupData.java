package com.nv.sdk.dataInfo;

import java.util.ArrayList;

/**
 * Hands the clips picked for "add to the project" from the picker back to the editor.
 */
public class BackupData {

    private static final BackupData instance = new BackupData();

    private ArrayList<ClipInfo> addClipInfoList = new ArrayList<>();

    public static BackupData instance() {
        return instance;
    }

    public void setAddClipInfoList(ArrayList<ClipInfo> addClipInfoList) {
        this.addClipInfoList = addClipInfoList;
    }
}
