package com.nv.sdk;

import android.content.Context;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;

/**
 * The timeline editor's thumbnail strip; its scroll range is the editor's sequence width.
 */
public class NvsMultiThumbnailSequenceView2 extends NvsMultiThumbnailSequenceView {

    public NvsMultiThumbnailSequenceView2(Context context) {
        super(context);
    }
}
