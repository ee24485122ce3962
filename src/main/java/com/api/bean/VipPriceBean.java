/*
 * Price list answer: showPriceTypes lists the purchasable entries, and messageInfos lists the
 * message types with their download URLs. The nested beans are Serializable too, because Java
 * serialization of the outer object needs every field's class to be serializable.
 */
package com.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The VIP price list and the channel message types (each type with the ";"-separated channels it
 * applies to), kept in SharedPreferences by VipManager.
 */
public class VipPriceBean implements Serializable {
    private List<MessageInfosBean> messageInfos;
    private List<ShowPriceTypesBean> showPriceTypes;

    public List<MessageInfosBean> getMessageInfos() {
        return messageInfos;
    }

    public void setMessageInfos(List<MessageInfosBean> messageInfos) {
        this.messageInfos = messageInfos;
    }

    public List<ShowPriceTypesBean> getShowPriceTypes() {
        return showPriceTypes;
    }

    public void setShowPriceTypes(List<ShowPriceTypesBean> showPriceTypes) {
        this.showPriceTypes = showPriceTypes;
    }

    /**
     * One message entry with its messageType and downloadUrl. It has no setters, so its fields are
     * set only by the parser or by deserialization.
     */
    public static class MessageInfosBean implements Serializable {
        private int messageType;
        private String downloadUrl;

        public int getMessageType() {
            return messageType;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }

    /**
     * One purchasable entry: its priceNo, displayName, two prices, original price and remark. It
     * also has no setters.
     */
    public static class ShowPriceTypesBean implements Serializable {
        private int priceNo;
        private String displayName;
        /**
         * The prices are doubles, so a value such as 0.1 is not held exactly in binary, and
         * printing one raw can show extra digits.
         */
        private double wechatPrice;
        private double aliPrice;
        private double originalWechatPrice;
        private String remark;

        public int getPriceNo() {
            return priceNo;
        }

        public String getDisplayName() {
            return displayName;
        }

        public double getWechatPrice() {
            return wechatPrice;
        }

        public double getAliPrice() {
            return aliPrice;
        }

        public double getOriginalWechatPrice() {
            return originalWechatPrice;
        }

        public String getRemark() {
            return remark;
        }
    }
}
