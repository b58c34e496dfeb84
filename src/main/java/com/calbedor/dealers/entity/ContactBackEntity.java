/*
 * Holds the contact record returned as JSON after a customer is saved; all state is the four
 * fields below, read and written through plain getters and setters with no checks.
 */
package com.calbedor.dealers.entity;

/**
* @Description: 客户保存返回的json数据的数据模型
* @ClassName: ContactBackEntity 
*/

public class ContactBackEntity {

	private int _id;
	private int cId;
	/**
	 * Unlike the other fields this is a long; no unit or range is enforced here.
	 */
	private long contactTime;
	private int contactType;
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getcId() {
		return cId;
	}
	public void setcId(int cId) {
		this.cId = cId;
	}
	public long getContactTime() {
		return contactTime;
	}
	public void setContactTime(long contactTime) {
		this.contactTime = contactTime;
	}
	public int getContactType() {
		return contactType;
	}
	public void setContactType(int contactType) {
		this.contactType = contactType;
	}
	
	
}
