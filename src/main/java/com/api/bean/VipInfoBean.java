package com.api.bean;

import java.io.Serializable;

/**
 * VIP state of the user: vipType above 0 is VIP until vipEndTime ("yyyy-MM-dd HH:mm:ss").
 */
public class VipInfoBean implements Serializable {
    private int vipType;
    private String vipEndTime;

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }
}
