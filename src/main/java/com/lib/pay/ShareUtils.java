package com.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 系统分享: offers a file to other apps through the system share sheet, as a content URI of the
 * app's FileProvider ("<package>.fileprovider").
 */
public class ShareUtils {

    /**
     * @param isVideo true for a video, false for a picture
     */
    public static void shareFile(Context context, File file, boolean isVideo) {
        share(context, file, isVideo ? "video/*" : "image/*");
    }

    /**
     * Shares an audio file.
     */
    public static void shareFile(Context context, File file) {
        share(context, file, "audio/*");
    }

    private static void share(Context context, File file, String type) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
