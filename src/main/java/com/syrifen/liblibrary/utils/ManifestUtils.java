/*
 * Reads one value from the application's manifest meta-data as text, through the context held by
 * LibUtils.
 */
package com.syrifen.liblibrary.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {

    /**
     * Returns an empty string when the key is absent. Non-string values come back through
     * toString, so an integer 5 becomes "5". Throws if LibUtils has not been initialized.
     */
    public static String getMetaData(String key) {

        String metaData = "";
        try {
            PackageManager pm = LibUtils.getContext().getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(LibUtils.getContext().getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo && appInfo.metaData != null) {
                    Object value = appInfo.metaData.get(key);
                    if (value != null) {
                        metaData = value.toString();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;
    }
}
