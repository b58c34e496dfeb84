/*
 * Plain holder for an id, a name and a list of Car entries. The list stays null until setList is
 * called.
 */
package com.calbedor.dealers.widget.carpicker;

import java.util.List;

/**
 * 品牌（或车型分组）及其下的车系/车型
 */
public class CarGroup {

	private int id;
	private String name;
	private List<Car> list;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Car> getList() {
		return list;
	}

	public void setList(List<Car> list) {
		this.list = list;
	}
}
