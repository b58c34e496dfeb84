/*
 * Turns a server reply into a list of Customer records for the pending list, and hands a parsed
 * list to the PendingCacheDB singleton for caching. parseResult reads the "list" array only when
 * the return code is 0. It fills each Customer from the JSON fields and derives pinyin search keys
 * from the name and, when it is valid, from the alias. Empty spec and trace fields are replaced
 * with placeholder texts.
 */
package com.calbedor.dealers.ui.tabs.pending.entity;

import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.AppHelper;
import com.calbedor.dealers.util.PinyinUtil;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.volley.parser.JsonLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerJsonLoader extends JsonLoader<List<Customer>> {

    @Override
    protected List<Customer> parseResult(int returnCode, String resultJson) throws Exception {
	// Any nonzero return code yields this empty list, never null, so callers can iterate without a
	// check.
	List<Customer> pendingCustomers = new ArrayList<Customer>();
	if (returnCode == 0) {
	    JSONObject json = new JSONObject(resultJson);
	    JSONArray list = json.getJSONArray("list");
	    int size = list.length();
	    for (int i = 0; i < size; i++) {
		JSONObject jobj = list.getJSONObject(i);
		Customer pending = new Customer();
		// org.json getInt and getString throw JSONException when a key is missing, which ends
		// parseResult and drops the whole list.
		pending.setCustomerId(jobj.getInt("cid"));
		String cname = jobj.getString("name");
		pending.setCustomerName(cname);
		String pinyinad = PinyinUtil.toPinyinAd(cname);
		String pinyinall = PinyinUtil.toPinyinAll(cname);
		String pinyinfirst = PinyinUtil.toPinyinFirst(cname);
		pending.setPinyinad(pinyinad);
		pending.setPinyinall(pinyinall);
		pending.setPinyinfirt(pinyinfirst);
		// The note keys start as copies of the name keys, so a customer without an alias still
		// matches note-based searches by name.
		pending.setNotepinyinad(pinyinad);
		pending.setNotepinyinall(pinyinall);
		pending.setNotepinyinfirt(pinyinfirst);
		String notename = jobj.getString("alias");
		pending.setCustomerNoteName(notename);
		// When the alias passes StringHelper.isValid, the note keys are recomputed from it and
		// replace the name-based defaults.
		if (StringHelper.isValid(notename)) {
		    pending.setNotepinyinad(PinyinUtil.toPinyinAd(notename));
		    pending.setNotepinyinall(PinyinUtil.toPinyinAll(notename));
		    pending.setNotepinyinfirt(PinyinUtil.toPinyinFirst(notename));
		}
		pending.setPhoneAttribute(jobj.getString("mobilelocation"));
		if (jobj.getString("specname").isEmpty() || jobj.getString("specname").equals("")) {
		    pending.setSpec("意向车型未知");
		}
		else {
		    pending.setSpec(jobj.getString("specname"));
		}
		
		long datetime = jobj.getLong("handletime");
		pending.setContacttime(datetime);
		//当天  代办组 误差处理
		long day = (datetime / AppHelper.OneDay) * AppHelper.OneDay;
		pending.setContactday(day);
		
		pending.setCustomerPhone(jobj.getString("phone"));
		pending.setCustomerType(jobj.getInt("isnewclient"));
		pending.setMarklevel(jobj.getInt("marklevel"));
		pending.setForecastlevel(jobj.getInt("forecastlevel"));
		pending.setState(jobj.getInt("tracestate"));
		if (jobj.getString("lasttracerecord").isEmpty() || jobj.getString("lasttracerecord").equals("")) {
		    pending.setLastFollowup("尚无记录");
		}
		else {
		    pending.setLastFollowup(jobj.getString("lasttracerecord"));
		}
		pending.setSex(jobj.getInt("sex"));
		pendingCustomers.add(pending);
	    }
	    return pendingCustomers;
	}
	return pendingCustomers;
    }

    @Override
    protected void save2DB(List<Customer> datas) {
	// The parsed list goes unchanged to the shared PendingCacheDB instance.
	PendingCacheDB.getInstance().add(datas);
    }

}
