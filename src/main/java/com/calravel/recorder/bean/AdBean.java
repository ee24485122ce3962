package com.calravel.recorder.bean;

import java.util.List;

/**
 * The remote ad switch file ("android_cad.json"): for version 100, whether each channel needs ads.
 */
public class AdBean {
    public int version;
    public List<DataBean> data;

    public static class DataBean {
        public String name;
        public boolean nead;
    }
}
