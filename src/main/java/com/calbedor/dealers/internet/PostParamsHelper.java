/*
 * Builds the request parameters for the dealer backend calls, one static method per call, mostly
 * as String-to-Object maps and in one case as a hand-assembled JSON string. Each method reads the
 * current sales ID, and where needed the dealer ID and user token, from the AccountDB singleton at
 * the moment it is called, then adds the call-specific fields. Most numbers are turned into
 * strings by "" + value concatenation, but several fields are put as boxed numbers, so the
 * caller's serializer sees mixed types. No state is kept between calls.
 */
package com.calbedor.dealers.internet;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.ui.tabs.customer.entity.KV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostParamsHelper{
	/**
	 * 修改销售个人信息
	 * 
	 * @param sex
	 * @param name
	 * @param filebase64
	 */
	public static Map<String, Object> makeEditSalerParam(int sex, String name, String filebase64){
		final Map<String, Object> params = new HashMap<String, Object>();
		// Concatenating with "" turns the numeric user ID into text, as is done for sex and name
		// below.
		params.put("sid", "" + AccountDB.getInstance().getUserID());

		params.put("sex", "" + sex);
		// A null name becomes the four-letter text "null" here rather than a missing or null
		// entry.
		params.put("name", "" + name);
		// The image data is stored as given, so a null argument leaves a null value under
		// "filestream".
		params.put("filestream", filebase64);

		return params;
	}

	/**
	 * 保存修改客户信息
	 */
	public static Map<String, Object> makeBuildCustomerParam(int cid, String notename, int sex, String phone,
			String hometel, String QQ, String wenxin, float budget, int carhavestate, int carnumstate, int cartypesate,
			int drivingstate, int operationtype){

		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("sid", "" + AccountDB.getInstance().getUserID());// 销售ID

		params.put("cid", "" + cid);// 客户ID

		// 姓名只有一个字符或为空时传空串
		String note = "";
		// Example: "A" has length 1 and is sent as "", while a two-character name is sent
		// unchanged.
		if(notename != null && notename.length() > 1){
			note = notename;
		}
		params.put("customername", note);

		// From here on the phone, chat and state fields are put as-is, so sex and the state codes
		// arrive as Integers, not strings.
		params.put("customersex", sex);// 性别

		params.put("customerphone", phone);// 手机号

		params.put("telphone", hometel);// 住宅电话

		params.put("qq", QQ);// QQ

		params.put("wechat", wenxin);
		// 微信号

		if(budget != 0){
			// A budget of exactly 0 is treated as "not given" and the key is left out entirely
			// instead of sending 0.
			params.put("budget", budget);// 希望购买价格
		}

		params.put("scarbuystate", carhavestate);// 是否已购买汽车

		params.put("haslicence", carnumstate);// 是否拥有车牌

		params.put("scarfondtype", cartypesate);// 喜好车型
		params.put("drivingyearstate", drivingstate);// 驾龄

		return params;
	}
	
	
	/**
	 * 设置客户意向
	 * 
	 * @param datas
	 *            客户ID与意向的对应表
	 */
	public static Map<String, Object> makeCustomerDesireParam(HashMap< Integer, String> datas){
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("sid", AccountDB.getInstance().getUserID() + "");
		param.put("did", AccountDB.getInstance().getDealerID() + "");

		JSONArray arr = new JSONArray();
		
		// Each map entry becomes one {"cintention","cid"} object; HashMap iteration order is
		// unspecified, so the array order need not match the order entries were added.
		for (Integer id : datas.keySet()) {
			try {
				JSONObject json = new JSONObject();
				json.put("cintention", datas.get(id));
				json.put("cid", id);
				arr.put(json);
			} catch (JSONException e) {
				// A failed put drops only that customer's entry and the loop continues with the
				// rest.
				e.printStackTrace();
			}
		}
		// The array is sent as a single JSON string under "datas", not as a nested structure.
		param.put("datas", arr.toString());
		return param;
	}
	
	
	/**
	 * 注册
	 * 
	 * @param phoneNO
	 * @param dealerID
	 * @param name
	 * @param pwd
	 * @param idcode
	 * @return
	 */
	public static Map<String, Object> makeRegisterParam(String phoneNO, int dealerID, String name, String pwd, String idcode){
		final Map<String, Object> params = new HashMap<String, Object>();

		params.put("phone", phoneNO);
		params.put("companyid", dealerID + "");
		params.put("name", name);
		params.put("password", pwd);
		params.put("code", idcode);
		params.put("_appid", "" + Constants.APPID); // appid
		// The token is read from AccountDB like the other account values, even though this call is
		// for registration.
		params.put("usertoken", AccountDB.getInstance().getUserToken()); 

		return params;
	}
	

	/**
	 * 删除当前客户
	 * 
	 * @param cid
	 * @return
	 */
	public static Map<String, Object> makeDeleteCustomerParam(int cid){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("sid", AccountDB.getInstance().getUserID() + "");
		param.put("_appid", "" + Constants.APPID);
		param.put("cid", cid + "");
		return param;
	}

	/**
	 * 处理客户（联系客户）
	 * 
	 * @param cid
	 * @param time
	 * @param contacttype
	 * @return
	 */
	public static Map<String, Object> makeHandleCustomerParam(int cid, long time, int contacttype){
		final Map<String, Object> param = new HashMap<String, Object>();
		param.put("sid", "" + AccountDB.getInstance().getUserID());
		param.put("cid", "" + cid);
		param.put("_appid", "_" + Constants.APPID);
		// The elapsed time since the given start is sent in whole seconds; integer division
		// truncates, so a start 10 500 ms before now gives "10".
		param.put("interval", (System.currentTimeMillis() - time) / 1000 + "");
		param.put("contacttype", contacttype + "");
		param.put("usertoken", AccountDB.getInstance().getUserToken()); 
		return param;
	}

	/**
	 * 更新跟进信息
	 * 
	 * @param cid
	 *            客户ID
	 * @param level
	 *            marklevel 客户级别
	 * @param state
	 *            tracestate 跟进状态
	 * @param data
	 *            content 跟进内容
	 * @param remoteid
	 *            traceid 跟进ID
	 * @param time
	 *            起始时间，用于计算间隔秒数
	 * @return
	 */
	public static Map<String, Object> makeUpdateFollowupParam(int cid, int level, int state, String data,
			int remoteid, long time){
		final Map<String, Object> param = new HashMap<String, Object>();
		param.put("sid", "" + AccountDB.getInstance().getUserID());
		param.put("cid", "" + cid);
		param.put("_appid", "_" + Constants.APPID);
		// Level, state and trace ID go in as Integers while sid and cid are strings.
		param.put("marklevel", level);
		param.put("tracestate", state);
		param.put("content", data);
		param.put("traceid", remoteid);
		// Same truncated-seconds interval as in the contact call.
		param.put("interval", (System.currentTimeMillis() - time) / 1000 + "");
		param.put("usertoken", AccountDB.getInstance().getUserToken()); 
		return param;
	}

	/**
	 * 从我的客户中转接
	 * 
	 * @param cid
	 *            客户ID
	 * @param tosid
	 *            转接到销售ID
	 * 
	 * @return
	 */
	public static Map<String, Object> makeForwordCustomerParam(int cid, int tosid){
		final Map<String, Object> param = new HashMap<String, Object>();
		param.put("sid", "" + AccountDB.getInstance().getUserID());
		param.put("did", "" + AccountDB.getInstance().getDealerID());
		param.put("cid", "" + cid);
		param.put("tosid", "" + tosid);
		param.put("_appid", "" + Constants.APPID);
		param.put("usertoken", AccountDB.getInstance().getUserToken()); 

		return param;
	}

	/**
	 * 上传日志
	 * 
	 * @param json
	 *            日志数据（JSON）
	 * @return
	 */
	public static String makeUploadLogParam(String json){
		// The pieces are concatenated into JSON by hand: the user ID is an unquoted number and the
		// log JSON is inserted raw, so it must already be valid JSON text.
		final String sid = "\"sid\":" + AccountDB.getInstance().getUserID() + ",";
		final String data = "\"data\":" + json + ",";
		final String token = "\"usertoken\":\"" + AccountDB.getInstance().getUserToken() + "\"";
		// Result shape: {"_appId":"<appid>","sid":5,"data":<json>,"usertoken":"<token>"}, with the
		// token placed between quotes as-is.
		return "{\"_appId\":\"" + Constants.APPID + "\"," + sid + data + token + "}";
	}
	
	
	/**
	 * 客户个人备注
	 * @param cid
	 * @param remark
	 * @return
	 */
	public static Map<String, Object> makeCustomerRemarkParam(int cid, String remark){
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("sid", "" + AccountDB.getInstance().getUserID());
		params.put("did", "" + AccountDB.getInstance().getDealerID());
		params.put("cid", "" + cid);
		// This call uses the key "_appId" with a fixed literal value instead of Constants.APPID.
		params.put("_appId", "app.android");
		params.put("memo", remark);
		
		return params;
	}
	
	/**
	 * 客户发票
	 * @param id
	 * @param traceid
	 * @param phone
	 * @param carnum
	 * @param dealtime
	 * @param brandid
	 * @param brandname
	 * @param seriesid
	 * @param seriersname
	 * @param specid
	 * @param specname
	 * @param filestream
	 * @return
	 */
	public static Map<String, Object> makeUpLoadCarInvoiceParam(int id,// 发票id
			int traceid,// 跟进id
			String phone,// 手机号码
			String carnum,// 车架号
			String dealtime,// 成交时间
			int brandid,// 品牌ID
			String brandname,// 品牌名称
			int seriesid,// 二级品牌ID
			String seriersname,// 二级品牌名称
			int specid,// 车型ID
			String specname,// 车型名称
			String filestream// 图片
			){
		Map<String, Object> params = new HashMap<String, Object>();
		// The invoice ID is put as an Integer, while the other IDs are stringified.
		params.put("id", id);
		params.put("sid", "" + AccountDB.getInstance().getUserID());
		// The trailing "" adds nothing; the value is the same text as "" + traceid.
		params.put("traceid", "" + traceid + "");
		params.put("customerphone", phone);
		params.put("vin", carnum);
		params.put("dealtime", dealtime);
		params.put("brandid", "" + brandid);
		params.put("brandname", brandname);
		params.put("seriesid", "" + seriesid);
		params.put("seriesname", seriersname);
		params.put("specid", "" + specid);
		params.put("specname", specname);
		params.put("filestream", filestream);
		params.put("_appId", "app.android");
		return params;
	}
	
	/**
	 * 回馈消息通道
	 * @param pushId
	 * @param status
	 * Pushid 入参
	 * ResultStatus 处理结果
	 * @return
	 */
	public static Map<String, Object> makePushBackParam(int pushId,int status){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("BusinessAppId", "YOUR_BUSINESS_APP_ID");
		// The push feedback carries no account values; only the fixed business ID and the two
		// stringified numbers are sent.
		params.put("PushId", "" + pushId);
		params.put("ResultStatus", "" + status);
		return params;
	}
	
	
	/**
	 * 上传应用配置参数信息
	 * @param kvs
	 * @return
	 */
	public static Map<String, Object> makeAppConfParam(List<KV> kvs){
		Map<String, Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<>();
		
		// Each KV becomes a {"key","value"} map; a null list throws NullPointerException on
		// size().
		for (int j = 0; j < kvs.size(); j++){
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("key", kvs.get(j).getDataKey());
			temp.put("value", kvs.get(j).getDataValue());
			list.add(temp);
		}
		params.put("_appid", "app.android");	
		params.put("sid", "" + AccountDB.getInstance().getUserID());
		params.put("apptype", "ics");
		params.put("usertoken", AccountDB.getInstance().getUserToken());
		// The list is stored as a List of maps, so nesting is left to whatever serializes this
		// map.
		params.put("list", list);
		return params;
	}
	
}
