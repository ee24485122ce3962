/*
 * Lazy singleton that loads configuration once from the text file "xmkj_data" and parses it as
 * JSON into Data with GsonUtils. It then builds XIEYI and ZHEENGCE URLs from PRODUCT_ID and the
 * UMENG_CHANNEL manifest meta-data. getData never returns null: if the file is empty or parsing
 * yields null, it hands out an empty Data.
 */
package com.syrifen.liblibrary.helper;

import android.text.TextUtils;

import com.syrifen.liblibrary.utils.GsonUtils;
import com.syrifen.liblibrary.utils.ManifestUtils;
import com.syrifen.liblibrary.utils.file.FileUtils;

import java.io.Serializable;
import java.util.List;

public class DataHelper {

    /**
     * volatile keeps the double-checked locking in getInstance from exposing a partly built
     * instance.
     */
    private static volatile DataHelper instance;
    private Data data;

    private DataHelper() {
        String dataString = FileUtils.readFileText("xmkj_data");
        // An empty file leaves data null, so getData later returns a fresh Data whose fields are
        // all null.
        if (TextUtils.isEmpty(dataString)) {
            return;
        }
        data = GsonUtils.fromJson(dataString, Data.class);
        if (data == null) {
            return;
        }
        // Both URLs are overwritten after parsing, so any values for these keys in the file are
        // replaced.
        data.XIEYI = "http://p.vendor.example/" + data.PRODUCT_ID + "/yhxy/" + ManifestUtils.getMetaData("UMENG_CHANNEL") + ".html";
        data.ZHEENGCE = "http://p.vendor.example/" + data.PRODUCT_ID + "/yszc/" + ManifestUtils.getMetaData("UMENG_CHANNEL") + ".html";
    }

    public static DataHelper getInstance() {
        if (instance == null) {
            synchronized (DataHelper.class) {
                if (instance == null) {
                    instance = new DataHelper();
                }
            }
        }

        return instance;
    }

    public Data getData() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    /**
     * The public fields are filled by GsonUtils.fromJson from the file's JSON, and nested objects
     * map to AdData and AdsData.
     */
    public static class Data implements Serializable {

        public String XIEYI;
        public String ZHEENGCE;
        public String PRODUCT_ID;
        public String UMENG_APPKEY;
        public String PAY_WX_APPID;
        public String PAY_WX_SECRET;
        public AdData CSJ;
        public AdData GDT;


        public static class AdData implements Serializable {
            public String APPID;
            public String SPLASH_ID;
            /**
             * Each slot list pairs an AD_ID with a TAG per entry.
             */
            public List<AdsData> BANNER_ID;
            public List<AdsData> REWARD_ID;
        }

        public static class AdsData implements Serializable {
            public String AD_ID;
            public String TAG;
        }
    }
}
