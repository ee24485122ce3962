package com.calravel.recorder.bean;

/**
 * One tile of the edit page: its title, its image resource and the tool type it opens.
 */
public class MainEditBean {
    public String title;
    public int imgRes;
    public int type;

    public MainEditBean(String title, int imgRes, int type) {
        this.title = title;
        this.imgRes = imgRes;
        this.type = type;
    }
}
