/*
 * Serializable string key and value pair, used by UserEvaluationItem for its base and detail rows,
 * so those items can be serialized with it.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.io.Serializable;

/**
 * 键值对
 */
public class KV implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataKey;
	private String dataValue;

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}
}
