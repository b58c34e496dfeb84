/*
 * Serializable holder for a list of UserEvaluationItem that is set and read as one list.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.io.Serializable;
import java.util.List;

/**
 *顾问的接待评估 集合数据
 */
public class UserEvaluation implements Serializable {

    /**
     * The fixed version id keeps serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    List<UserEvaluationItem> list;

    public List<UserEvaluationItem> getList() {
        return list;
    }

    public void setList(List<UserEvaluationItem> list) {
        this.list = list;
    }
}
