/*
 * Holds the signed-in user's profile, login token and per-user app settings as a plain bean, with
 * one getter and setter per field. The two notification checks read single characters of the
 * appSettings string as on/off flags. toString prints most fields but leaves out deviceToken and
 * msgMemos.
 */
package com.calbedor.dealers.ui.login.entity;

import java.util.List;

public class Account
{
	private int sid;
	private int companyid;
	private int ssex;
	private String sphone;
	private String sname;
	private String sposition;
	private String sphoto;
	private String stoken;
	private String spwd;
	private String dname;
	private String dshortname;
	private String stemplate;
	private String address;
	/**
	 * Read by position in isPendingNotify (index 8) and isCalendarNotify (index 12), where the
	 * character '1' means on.
	 */
	private String appSettings;
	private String deviceToken;
	private long sloginDate;
	private List<MsgMemoEntity> msgMemos;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getSid()
	{
		return this.sid;
	}

	public void setSid(int sid)
	{
		this.sid = sid;
	}

	public int getCompanyID()
	{
		return this.companyid;
	}

	/**
	 * The parameter is named did, and toString also labels this value "did", but it is stored in
	 * companyid.
	 */
	public void setCompanyID(int did)
	{
		this.companyid = did;
	}

	public String getSphone()
	{
		return this.sphone;
	}

	public void setSphone(String sphone)
	{
		this.sphone = sphone;
	}

	public int getSsex()
	{
		return this.ssex;
	}

	public void setSsex(int ssex)
	{
		this.ssex = ssex;
	}

	public String getSname()
	{
		return this.sname;
	}

	public void setSname(String sname)
	{
		this.sname = sname;
	}

	public String getSposition()
	{
		return this.sposition;
	}

	public void setSposition(String sposition)
	{
		this.sposition = sposition;
	}

	public String getSphoto()
	{
		return this.sphoto;
	}

	public void setSphoto(String sphoto)
	{
		this.sphoto = sphoto;
	}

	public String getStoken()
	{
		return this.stoken;
	}

	public void setStoken(String stoken)
	{
		this.stoken = stoken;
	}

	public String getSpwd()
	{
		return this.spwd;
	}

	public void setSpwd(String spwd)
	{
		this.spwd = spwd;
	}

	public String getDname()
	{
		return this.dname;
	}

	public void setDname(String dname)
	{
		this.dname = dname;
	}

	public String getDshortname()
	{
		return this.dshortname;
	}

	public void setDshortname(String dshortname)
	{
		this.dshortname = dshortname;
	}

	public String getStemplate()
	{
		return this.stemplate;
	}

	public void setStemplate(String stemplate)
	{
		this.stemplate = stemplate;
	}

	public long getSloginDate() {
		return sloginDate;
	}

	public void setSloginDate(long sloginDate) {
		this.sloginDate = sloginDate;
	}

	public String getAppSettings() {
		return appSettings;
	}

	public void setAppSettings(String appSettings) {
		this.appSettings = appSettings;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	//1 通知待办
	public boolean isPendingNotify(){
		// Defaults to on, so a missing or short settings string leaves the notification enabled.
		boolean isOpen = true;
		try {
			// The length check keeps charAt(8) in range, so a string of 8 characters or fewer
			// keeps the default. A null appSettings throws here, is caught below, and also returns
			// true.
			if(!appSettings.isEmpty() && appSettings.length() > 8){
				// Any character other than '1' turns it off; for example, a 9-character string
				// ending in '0' gives false.
				isOpen = ('1' == appSettings.charAt(8) );
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return isOpen;
	}

	//1 日程推送
	public boolean isCalendarNotify(){
		boolean isOpen = true;
		try {
			// Same scheme as isPendingNotify, but at index 12, so the string needs at least 13
			// characters before the stored flag is used.
			if(!appSettings.isEmpty() && appSettings.length() > 12){
				isOpen = ('1' == appSettings.charAt(12) );
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return isOpen;
	}

	public List<MsgMemoEntity> getMsgMemos() {
		return msgMemos;
	}

	public void setMsgMemos(List<MsgMemoEntity> msgMemos) {
		this.msgMemos = msgMemos;
	}

	@Override
	public String toString() {
		return "Account [sid=" + sid + ", did=" + companyid + ", sphone=" + sphone
				+ ", ssex=" + ssex + ", sname=" + sname + ", sposition=" + sposition
				+ ", sphoto=" + sphoto + ", stoken=" + stoken + ", spwd=" + spwd
				+ ", dname=" + dname + ", dshortname=" + dshortname + ", stemplate="
				+ stemplate + ", sloginDate=" + sloginDate + ", address=" + address
				+ ", appSettings=" + appSettings + "]";
	}
}
