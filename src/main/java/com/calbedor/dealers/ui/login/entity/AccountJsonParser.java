/*
 * Builds an Account from a login response when the return code is 0, reading the "UserInfo" object
 * of the first "list" entry plus its message templates; any other code yields null. Missing keys
 * or non-numeric IDs throw out of parseResult.
 */
package com.calbedor.dealers.ui.login.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountJsonParser extends JsonParser<Account> {
	@Override
	protected Account parseResult(int returncode, String resultJson) throws Exception {
		Account account=null;
		// Any nonzero code skips parsing entirely and returns null.
		if(returncode == 0){
			account=new Account();
			JSONObject jobj=new JSONObject(resultJson);
			JSONArray jar=jobj.getJSONArray("list");
			// Only the first entry of "list" is used; an empty array makes getJSONObject(0) throw.
			jobj=jar.getJSONObject(0);
			jobj=jobj.getJSONObject("UserInfo");
			// SID and CompanyID are read as strings, so Integer.valueOf throws
			// NumberFormatException if they are not numeric.
			account.setSid(Integer.valueOf(jobj.getString("SID")));
			account.setSname(jobj.getString("Name"));
			account.setSphone(jobj.getString("Phone"));
			account.setCompanyID(Integer.valueOf(jobj.getString("CompanyID")));
			account.setSphoto(jobj.getString("PhotoUrl"));
			account.setSposition(jobj.getString("Position"));
			account.setDname(jobj.getString("Company"));
			account.setDshortname(jobj.getString("CompanySimple"));
			account.setStoken(jobj.getString("UserToken"));
			account.setStemplate(jobj.getString("SalesTemplateList"));
			account.setAddress(jobj.getString("Address"));
			account.setAppSettings(jobj.getString("AppSettings"));
			account.setSsex(jobj.getInt("Sex"));

			// The key already stored through setStemplate is read again as an array; each element
			// becomes one MsgMemoEntity, added in array order.
			JSONArray templates = jobj.getJSONArray("SalesTemplateList");
			account.setMsgMemos(new ArrayList<MsgMemoEntity>());
			for(int i = 0; i < templates.length(); i ++){
				JSONObject templateJson = templates.getJSONObject(i);
				MsgMemoEntity msgEntity = new MsgMemoEntity();
				msgEntity.setId(templateJson.getInt("TemplateId"));
				msgEntity.setContent(templateJson.getString("TemplateContent"));
				msgEntity.setType(templateJson.getInt("TemplateType"));
				account.getMsgMemos().add(msgEntity);
			}
		}
		return account;
	}
}
