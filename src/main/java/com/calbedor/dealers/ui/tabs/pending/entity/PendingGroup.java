/*
 * Holds the customers pending for one day, keyed by a long day value, as a list without repeats;
 * index lookups and removals return null or -1 instead of throwing when the index is out of range.
 */
package com.calbedor.dealers.ui.tabs.pending.entity;

import com.calbedor.dealers.ui.tabs.customer.entity.Customer;

import java.util.ArrayList;
import java.util.List;

public class PendingGroup {

    private long groupDay;
    
    private List<Customer> pendingObjects = new ArrayList<Customer>();

    public long getGroupDay() {
        return groupDay;
    }

    public void setGroupDay(long groupDay) {
        this.groupDay = groupDay;
    }

    public List<Customer> getPendingObjects() {
        return pendingObjects;
    }

    /**
     * Skips a customer already in the list, as judged by Customer.equals, so adding one twice
     * keeps one entry.
     */
    public void addPendingObjects(Customer pendingObject) {
        if(!pendingObjects.contains(pendingObject))
            this.pendingObjects.add(pendingObject);
    }
    
    public int getCount() {
        return pendingObjects != null ? pendingObjects.size() : 0;
    }
    
    public Customer getPendingObject(int index) {
        return pendingObjects != null && index >= 0 && index < getCount() ? pendingObjects.get(index)
                : null;
    }
    
    public int remove(int index) {
        // With two entries, remove(2) returns -1 and changes nothing.
        return pendingObjects != null && index >= 0 && index < getCount() ? pendingObjects.remove(index).getCustomerId() : -1;
    }

}
