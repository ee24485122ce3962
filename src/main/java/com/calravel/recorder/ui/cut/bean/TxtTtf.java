/*
 * Serializable record describing a font entry: an int icon, name, cover and package URLs, id, and
 * int VIP and download flags.
 */
package com.calravel.recorder.ui.cut.bean;

import java.io.Serializable;

public class TxtTtf implements Serializable {
    public int icon;
    public String name;
    public String coverUrl;//封面选择图,封面
    public int isVip;
    public String id;
    public String packageUrl;
    public int isDown;
}
