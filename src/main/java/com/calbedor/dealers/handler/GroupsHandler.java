/*
 * Helpers that arrange customers into day groups for list screens. doGroup buckets customers by
 * contact day, and groupToCustomers flattens groups back into one list. searchIndexByGroupName
 * turns a group name into a position in a flat list that counts one extra row per group.
 * reversePound moves a leading "#" group to the end, and a comparator orders customers newest
 * contact first.
 */
package com.calbedor.dealers.handler;

import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.ui.tabs.pending.entity.PendingGroup;
import com.calbedor.dealers.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsHandler {

    /**
     * Matches by customer id, not identity; a null c gives false and null entries are skipped.
     */
    private static boolean contains(List<Customer> cs, Customer c) {
        if(c==null) return false;
        for(Customer cus : cs) {
            if(cus == null) continue;
            if(cus.getCustomerId() == c.getCustomerId()) return true;
        }
        return false;
    }

    /**
     * Concatenates each group's customers in group order; customers that appear in several groups
     * are kept each time.
     */
    public static List<Customer> groupToCustomers(List<PendingGroup> pendingGroups) {
        List<Customer> pendingCustomers = new ArrayList<Customer>();
        for(PendingGroup pendingGroup : pendingGroups) {
            pendingCustomers.addAll(pendingGroup.getPendingObjects());
        }
        return pendingCustomers;
    }

    /**
     * Groups keep the order in which each day is first met, not sorted by day, and customers keep
     * input order inside a group; days D1, D2, D1 give [D1: first, third], [D2: second].
     */
    public static List<CustomersGroup> doGroup(List<Customer> customers) {
        Map<Long,CustomersGroup> maps = new HashMap<Long,CustomersGroup>();
        // Records first-seen order, which the HashMap does not keep.
        List<Long> groupNames = new ArrayList<Long>();

        for(Customer customer : customers) {
            Long groupDay = customer.getContactday();

            if(!maps.containsKey(groupDay)) {
                CustomersGroup pendingGroup = new CustomersGroup();
                pendingGroup.setCustomers(new ArrayList<Customer>());

                String gname = TimeUtil.toFormatDate(groupDay);

                pendingGroup.setGroupName(gname);
                maps.put(groupDay, pendingGroup);
                groupNames.add(groupDay);
            }
            maps.get(groupDay).getCustomers().add(customer);
        }
        List<CustomersGroup> newPendingGroups = new ArrayList<CustomersGroup>();
        for(Long groupName : groupNames) {
            newPendingGroups.add(maps.get(groupName));
        }
        return newPendingGroups;
    }

    // 根据groupname获取在待处理界面中的位置
    public static int searchIndexByGroupName(String key, List<CustomersGroup> pendingGroups) {
        // Each earlier group adds its size plus one; for groups of 3 and 2 customers, with key
        // naming the second, the result is 3 + 1 = 4. An unknown name returns 0, the same as the
        // first group.
        boolean isFind = false;

        int index = 0;
        for(CustomersGroup pendingGroup : pendingGroups) {
            if(key.equals(pendingGroup.getGroupName())) {
                isFind = true;
                break;
            }
            index += pendingGroup.getCustomers().size()+1;
        }

        return isFind?index:0;
    }
    /**
     * Newest contact time first: lhs 100 and rhs 200 returns 1, so rhs is placed before lhs.
     */
    private static Comparator<Customer> reGroupComparator = new Comparator<Customer>() {
        @Override
        public int compare(Customer lhs, Customer rhs) {
            return rhs.getContacttime() > lhs.getContacttime() ? 1 : rhs.getContacttime() < lhs.getContacttime() ? -1 : 0;
        }
    };
    // 将首位的"#"分组移到末尾
    public static void reversePound(List<CustomersGroup> group) {
        // Null, empty or single-group lists stay as they are. Only the first position is checked,
        // and the list is changed in place.
        if(group==null||group.size()<=1)
            return;
        if(group.get(0).getGroupName().equals("#")){
            CustomersGroup poundGroup = group.get(0);
            group.remove(0);
            group.add(poundGroup);
        }
    }

}
