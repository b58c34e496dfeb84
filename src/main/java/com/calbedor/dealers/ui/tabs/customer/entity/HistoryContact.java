/*
 * Holds one past contact record as a plain bean with a duration, a type code, a time value and a
 * display string, each stored as given except the duration.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

public class HistoryContact {
    private long contactduration; //联系时长
    private int contacttype;
    private long time;
    private String timeview;

    public long getContactduration() {
        return contactduration;
    }

    public void setContactduration(long contactduration) {
        // Stores the argument times 1000, so 90 becomes 90000 and getContactduration returns the
        // scaled value; passing that value back in scales it again.
        this.contactduration = contactduration*1000;
    }

    public int getContacttype() {
        return contacttype;
    }

    public void setContacttype(int contacttype) {
        this.contacttype = contacttype;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeview() {
        return timeview;
    }

    public void setTimeview(String timeview) {
        this.timeview = timeview;
    }
}
