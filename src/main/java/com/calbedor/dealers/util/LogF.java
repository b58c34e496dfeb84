/*
 * Builds log records stamped with the current time and network type and hands each to the LogDB
 * singleton for storage; the call and SMS helpers fold name and phone into the info text and pass
 * through the four-argument log with an empty remark.
 */
package com.calbedor.dealers.util;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.LogDB;
import com.calbedor.dealers.entity.LogEntity;

import java.text.SimpleDateFormat;

public class LogF {

	private static SimpleDateFormat sFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	public static void log(int operatetype, String source, String info,
			String remark) {
		LogEntity log = new LogEntity();
		// One millisecond value is stored both raw and as formatted text, so the two fields always
		// agree.
		long time = System.currentTimeMillis();
		log.setOperatetype(operatetype);
		log.setSource(source);
		log.setInfo(info);
		log.setRemark(remark);
		log.setTime(time);
		log.setLogtime(sFormater.format(time));
		log.setNettype(SystemHelper.getNetworkType());
		LogDB.getInstance().addLog(log);
	}

	public static void log(int operatetype, String source, String info) {
		log(operatetype, source, info, "");
	}

	public static void logCall(String phone, String source) {
		logCall(phone, "", source);
	}
	
	public static void logCall(String phone, String name,String source) {
		// With no name the info reads Call--phone, because the empty name still sits between the
		// two dashes.
		log(Constants.OperateType.Call, source, "Call-"+name+"-"+phone);
	}
	
	public static void logSms(String phone, String source) {
		logSms(phone, "", source);
	}
	
	public static void logSms(String phone, String name,String source) {
		log(Constants.OperateType.SMS, source, "Smsto-"+name+"-"+phone);
	}

}
