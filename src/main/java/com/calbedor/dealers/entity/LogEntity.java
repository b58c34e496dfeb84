/*
 * Plain data holder for one operation log record: a text log time beside a numeric time, an
 * integer operation type, and free-text source, info, network type and remark fields; setters
 * store values with no conversion or checks.
 */
package com.calbedor.dealers.entity;

/**
 * 操作日志
 */
public class LogEntity {

	private String logtime;
	/**
	 * Kept apart from logtime; nothing here keeps the two in step.
	 */
	private long time;
	private int operatetype;
	private String source;
	private String info;
	private String nettype;
	private String remark;

	public String getLogtime() {
		return logtime;
	}

	public void setLogtime(String logtime) {
		this.logtime = logtime;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getOperatetype() {
		return operatetype;
	}

	public void setOperatetype(int operatetype) {
		this.operatetype = operatetype;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getNettype() {
		return nettype;
	}

	public void setNettype(String nettype) {
		this.nettype = nettype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
