package com.api.bean;

/**
 * A new order: payMethod 1 is paid with the order info, any other with the pay parameters
 * (for WeChat a JSON object of appid, partnerid, prepayid, package, noncestr, timestamp, sign).
 */
public class PayInfoBean {
    private int payMethod;
    private String parameter;

    public int getPayMethod() {
        return payMethod;
    }

    public String getParameter() {
        return parameter;
    }
}
