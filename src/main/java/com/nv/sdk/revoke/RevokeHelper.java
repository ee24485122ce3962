package com.nv.sdk.revoke;

import com.nv.sdk.dataInfo.ClipInfo;

import java.util.ArrayList;

/**
 * 撤销：the editor's undo history, one snapshot of the clip list per step.
 */
public class RevokeHelper {

    private static final RevokeHelper instance = new RevokeHelper();

    private final ArrayList<ArrayList<ClipInfo>> history = new ArrayList<>();

    public static RevokeHelper getInstance() {
        return instance;
    }

    /** Forgets every step (on leaving the editor). */
    public void clear() {
        history.clear();
    }
}
