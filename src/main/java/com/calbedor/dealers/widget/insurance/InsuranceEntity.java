/*
 * A name paired with an integer amount. InsuranceView marks the selected row by comparing amounts,
 * so entries with equal values show as selected together.
 */
package com.calbedor.dealers.widget.insurance;

/**
 * 保险/税费选项：名称和金额
 */
public class InsuranceEntity {

	private String name;
	private int value;

	public InsuranceEntity() {
	}

	public InsuranceEntity(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
