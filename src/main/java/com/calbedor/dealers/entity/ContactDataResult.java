/*
 * Pairs one update type code with the list of records it applies to; the code is stored as given
 * and never checked.
 */
package com.calbedor.dealers.entity;

import java.util.List;

/**
 * 客户增量同步的一组数据，updatatype：1 新增或修改，0 删除
 */
public class ContactDataResult<T> {

	private int updatatype;
	private List<T> dataList;

	public int getUpdatatype() {
		return updatatype;
	}

	public void setUpdatatype(int updatatype) {
		this.updatatype = updatatype;
	}

	public List<T> getDataList() {
		return dataList;
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}
}
