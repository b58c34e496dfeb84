/*
 * Holds the id, customer id and main flag returned as JSON after the important column is saved,
 * through plain getters and setters.
 */
package com.calbedor.dealers.entity;

/**
* @Description:重点栏保存的json数据历返回的数据模型
* @ClassName: ImportantBackEntity 
*/

public class ImportantBackEntity {

	private int _Id;
	private int cId;
	/**
	 * Stored as an int flag; this class does not limit its values.
	 */
	private int isMain;
	
	public int get_Id() {
		return _Id;
	}
	public void set_Id(int _Id) {
		this._Id = _Id;
	}
	public int getcId() {
		return cId;
	}
	public void setcId(int cId) {
		this.cId = cId;
	}
	public int getIsMain() {
		return isMain;
	}
	public void setIsMain(int isMain) {
		this.isMain = isMain;
	}
	
	
}
