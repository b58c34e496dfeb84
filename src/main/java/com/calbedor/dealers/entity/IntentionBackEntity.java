/*
 * Plain data holder for a saved intention feedback entry: its own id, an associated cid and the
 * intention text, stored without checks.
 */
package com.calbedor.dealers.entity;

/**
* @Description: 意向反馈保存的数据模型
* @ClassName: IntentionBackEntity 
*/

public class IntentionBackEntity {

	private int _id;
	private int cid;
	private String cintention;
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getCintention() {
		return cintention;
	}
	public void setCintention(String cintention) {
		this.cintention = cintention;
	}
}
