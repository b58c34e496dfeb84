/*
 * Holds one order-history entry as five plain fields. Every setter stores its argument unchanged,
 * with no validation, defaults or unit conversion, so DateTime keeps whatever scale the caller
 * supplies and the String fields stay null until set.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

public class HistoryOrder {
    private long DateTime;
    private String Logo;
    private String OrderInfo;
    private int OrderType;
    private int Times;

    public long getDateTime() {
        return DateTime;
    }

    public void setDateTime(long dateTime) {
        DateTime = dateTime;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getOrderInfo() {
        return OrderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        OrderInfo = orderInfo;
    }

    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }

    public int getTimes() {
        return Times;
    }

    public void setTimes(int times) {
        Times = times;
    }
}
