/*
 * Serializable evaluation entry with a title, content, an integer type, one list of key-value base
 * rows and a list of key-value row lists for details.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 顾问的接待评估 单项数据
 */
public class UserEvaluationItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private int type;
	private List<KV> baseData;
	/**
	 * Each inner list is one detail row of KV cells, e.g. two inner lists of three pairs each form
	 * a 2-by-3 table.
	 */
	private List<List<KV>> detailData;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<KV> getBaseData() {
		return baseData;
	}

	public void setBaseData(List<KV> baseData) {
		this.baseData = baseData;
	}

	public List<List<KV>> getDetailData() {
		return detailData;
	}

	public void setDetailData(List<List<KV>> detailData) {
		this.detailData = detailData;
	}
}
