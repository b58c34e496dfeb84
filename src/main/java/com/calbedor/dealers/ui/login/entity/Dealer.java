/*
 * Serializable id and name pair, so it can travel in Intents; the fixed serialVersionUID keeps the
 * serialized form stable while the fields stay the same.
 */
package com.calbedor.dealers.ui.login.entity;

import java.io.Serializable;

/**
 * 经销商（4S店）
 */
public class Dealer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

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
}
