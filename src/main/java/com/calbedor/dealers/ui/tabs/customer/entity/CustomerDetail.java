/*
 * Customer record extended with its follow-up list, which starts null and is set only through
 * setFollowupList.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.util.List;

/**
 * 客户详情：基本信息加跟进记录
 */
public class CustomerDetail extends Customer {

	private static final long serialVersionUID = 1L;

	private List<Followup> followupList;

	public List<Followup> getFollowupList() {
		return followupList;
	}

	public void setFollowupList(List<Followup> followupList) {
		this.followupList = followupList;
	}
}
