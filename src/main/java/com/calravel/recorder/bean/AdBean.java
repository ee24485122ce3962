package com.calravel.recorder.bean;

import java.util.List;

/**
 * The remote ad switch file, read with Gson: a format version and, per channel, whether ads are
 * shown.
 */
public class AdBean {
    public int version;
    public List<DataBean> data;

    public static class DataBean {
        public String name;
        public boolean nead;
    }
}
