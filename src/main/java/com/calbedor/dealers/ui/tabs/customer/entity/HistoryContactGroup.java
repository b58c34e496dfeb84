/*
 * Groups HistoryContact entries under one DateTime value and gives count and index access to them
 * that does not throw on a null list.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.util.ArrayList;

public class HistoryContactGroup {

    private long DateTime;
    private ArrayList<HistoryContact> ContactList;

    public long getDateTime() {
        return DateTime;
    }

    public void setDateTime(long dateTime) {
        DateTime = dateTime;
    }

    public ArrayList<HistoryContact> getContactList() {
        return ContactList;
    }

    public void setContactList(ArrayList<HistoryContact> contactList) {
        ContactList = contactList;
    }

    public int getCount()
    {
        // A null list counts as empty, so the count can be asked for before ContactList is set.
        if(ContactList!=null)
            return ContactList.size();
        else
            return 0;
    }

    public HistoryContact getHistoryContact(int index)
    {
        // An out-of-range index returns null instead of throwing, and so does any index while the
        // list is null; for a list of 3, both index 3 and index -1 yield null.
        if(index<0||index>=getCount())
            return null;
        else
            return ContactList.get(index);
    }
}
