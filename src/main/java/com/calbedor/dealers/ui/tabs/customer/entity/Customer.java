/*
 * Holds one customer record: identity, contact time, level and state codes, extra profile fields,
 * and pinyin keys for both the real name and the note name. The show* methods turn the numeric
 * codes into display labels; getShowLevel prefers the mark level and falls back to the forecast
 * level. Several String getters return "" instead of null, and setCustomerName substitutes a
 * default for a null or empty name. Equality and hashing depend only on customerId, so two records
 * with the same id count as duplicates in hash-based collections.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.util.StringHelper;

import java.io.Serializable;

public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Epoch milliseconds, as read from the "contacttime" JSON field.
	 */
	private long contacttime;

	private int customerId;

	private String customerName;

	private String customerNoteName;

	private String customerPhone;

	private String spec;

	private int customerType;

	/**
	 * These note-name pinyin fields hold the real name's pinyin whenever no valid note name was
	 * parsed.
	 */
	private String notepinyinfirt;

	private String notepinyinad;

	private String notepinyinall;

	private String pinyinfirt;

	private String pinyinall;

	private String pinyinad;

	/**
	 * The contact time floored to a whole-day boundary by the parser, so records from the same UTC
	 * day share one value.
	 */
	private long contactday;

	private String customerHomeTel;// 家庭电话

	private String customerQQ;// QQ

	private String customerwenxin;// 微信

	private String budget;// 购车预算

	private int carhavestate;// 拥有车辆状态

	private int carnumstate;// 是否有驾照

	private int cartypesate;// 车型选购状态

	private int drivingstate;// 驾车年龄状态

	/**
	 * Prefers the note name when StringHelper accepts it, otherwise the real name, which may be
	 * null if it was never set.
	 */
	public String getShowName() {
		if (StringHelper.isValid(customerNoteName)) {
			return customerNoteName;
		} else {
			return customerName;
		}
	}

	/**
	 * A positive mark level wins; otherwise the forecast level is used. For example, marklevel 0
	 * with forecastlevel 3 yields "B级", while marklevel 1 yields "H级" whatever the forecast level
	 * is. A negative mark level also falls back to the forecast level.
	 */
	public String getShowLevel() {
		String strLevel;
		int level;

		if (marklevel > 0) {
			level = marklevel;
		} else {
			level = forecastlevel;
		}

		switch (level) {
		case 0:
			strLevel = "#级";
			break;
		case 1:
			strLevel = "H级";
			break;
		case 2:
			strLevel = "A级";
			break;
		case 3:
			strLevel = "B级";
			break;
		case 4:
			strLevel = "C级";
			break;
		default:
			strLevel = "#级";
			break;
		}

		if (StringHelper.isValid(strLevel)) {
			return strLevel;
		} else {
			return "#级";
		}
	}

	/**
	 * Uses only the mark level. 0 and any value outside 1–4 map to "#级".
	 */
	public String getShowMarkLevel() {
		String strLevel;

		switch (marklevel) {
		case 0:
			strLevel = "#级";
			break;
		case 1:
			strLevel = "H级";
			break;
		case 2:
			strLevel = "A级";
			break;
		case 3:
			strLevel = "B级";
			break;
		case 4:
			strLevel = "C级";
			break;
		default:
			strLevel = "#级";
			break;
		}

		if (StringHelper.isValid(strLevel)) {
			return strLevel;
		} else {
			return "#级";
		}
	}

	/**
	 * Same code mapping as the mark level, but each label carries a time-span suffix; unknown
	 * codes give the "未知" label.
	 */
	public String getShowForecastLevel() {
		String strLevel;

		switch (forecastlevel) {
		case 0:
			strLevel = "#级 （未知）";
			break;
		case 1:
			strLevel = "H级 （1周）";
			break;
		case 2:
			strLevel = "A级 （2周）";
			break;
		case 3:
			strLevel = "B级 （1个月）";
			break;
		case 4:
			strLevel = "C级 （3个月+）";

			break;
		default:
			strLevel = "#级 （未知）";
			break;
		}

		if (StringHelper.isValid(strLevel)) {
			return strLevel;
		} else {
			return "#级 （未知）";
		}
	}

	private int marklevel;// 客户评级，1：H，2：A，3：B，4：C

	private int forecastlevel;// 客户预计成交日，1 ：1周，2：2周，3：1个月内，4：3个月以上

	private String lastFollowup;// 最后追踪记录

	private String phoneAttribute;// 电话归属地

	private int sex;// 性别

	private int state;// 状态

	public int getMarklevel() {
		return marklevel;
	}

	public void setMarklevel(int marklevel) {
		this.marklevel = marklevel;
	}

	public int getForecastlevel() {
		return forecastlevel;
	}

	public void setForecastlevel(int forecastlevel) {
		this.forecastlevel = forecastlevel;
	}

	public String getLastFollowup() {
		return lastFollowup;
	}

	public void setLastFollowup(String lastFollowup) {
		this.lastFollowup = lastFollowup;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Codes 1–4 map to fixed labels. 0 and any other code keep the initial label, which is the
	 * same text as code 1.
	 */
	public String getShowState() {
		String s = "跟进中";

		switch (state) {
		case 1:
			s = "跟进中";
			break;
		case 2:
			s = "成交";
			break;
		case 3:
			s = "战败";
			break;
		case 4:
			s = "到店";
			break;
		default:
			break;
		}

		return s;
	}

	public long getContacttime() {
		return contacttime;
	}

	public void setContacttime(long contacttime) {
		this.contacttime = contacttime;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	/**
	 * Returns "" only if the setter was never called, because the setter never stores null.
	 */
	public String getCustomerName() {
		if (customerName != null) {
			return customerName;
		} else {
			return "";
		}
	}

	/**
	 * A null or zero-length name is stored as a fixed default, so the parsers can pass raw JSON
	 * strings straight in.
	 */
	public void setCustomerName(String customerName) {
		if (customerName == null || customerName.length() < 1) {
			this.customerName = "匿名";
		} else {
			this.customerName = customerName;
		}
	}

	public String getPhoneAttribute() {
		if (phoneAttribute != null) {
			return phoneAttribute;
		} else {
			return "";
		}
	}

	public void setPhoneAttribute(String phoneAttribute) {
		this.phoneAttribute = phoneAttribute;
	}

	public String getSpec() {
		if (spec != null) {
			return spec;
		} else {
			return "";
		}
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getCustomerNoteName() {
		if (customerNoteName != null) {
			return customerNoteName;
		} else {
			return "";
		}
	}

	public void setCustomerNoteName(String customerNoteName) {
		this.customerNoteName = customerNoteName;
	}

	public String getCustomerPhone() {
		if (customerPhone != null) {
			return customerPhone;
		} else {
			return "";
		}
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public long getContactday() {
		return contactday;
	}

	public void setContactday(long contactday) {
		this.contactday = contactday;
	}

	public String getPinyinfirt() {
		return pinyinfirt;
	}

	public void setPinyinfirt(String pinyinfirt) {
		this.pinyinfirt = pinyinfirt;
	}

	public String getPinyinad() {
		return pinyinad;
	}

	public void setPinyinad(String pinyinad) {
		this.pinyinad = pinyinad;
	}

	public String getPinyinall() {
		return pinyinall;
	}

	public void setPinyinall(String pinyinall) {
		this.pinyinall = pinyinall;
	}

	/**
	 * Consistent with equals, this depends only on customerId; for example, id 5 hashes to 31 * 1
	 * + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + customerId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Customer other = (Customer) obj;
		if (customerId != other.customerId)
			return false;
		return true;
	}

	public String getNotepinyinfirt() {
		return notepinyinfirt;
	}

	public void setNotepinyinfirt(String notepinyinfirt) {
		this.notepinyinfirt = notepinyinfirt;
	}

	public String getNotepinyinad() {
		return notepinyinad;
	}

	public void setNotepinyinad(String notepinyinad) {
		this.notepinyinad = notepinyinad;
	}

	public String getNotepinyinall() {
		return notepinyinall;
	}

	public void setNotepinyinall(String notepinyinall) {
		this.notepinyinall = notepinyinall;
	}

	public String getCustomerHomeTel() {
		return customerHomeTel;
	}

	public void setCustomerHomeTel(String customerHomeTel) {
		this.customerHomeTel = customerHomeTel;
	}

	public String getCustomerQQ() {
		return customerQQ;
	}

	public void setCustomerQQ(String customerQQ) {
		this.customerQQ = customerQQ;
	}

	public String getCustomerwenxin() {
		return customerwenxin;
	}

	public void setCustomerwenxin(String customerwenxin) {
		this.customerwenxin = customerwenxin;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public int getCarhavestate() {
		return carhavestate;
	}

	public void setCarhavestate(int carhavestate) {
		this.carhavestate = carhavestate;
	}

	public int getCarnumstate() {
		return carnumstate;
	}

	public void setCarnumstate(int carnumstate) {
		this.carnumstate = carnumstate;
	}

	public int getCartypesate() {
		return cartypesate;
	}

	public void setCartypesate(int cartypesate) {
		this.cartypesate = cartypesate;
	}

	public int getDrivingstate() {
		return drivingstate;
	}

	public void setDrivingstate(int drivingstate) {
		this.drivingstate = drivingstate;
	}

}
