/*
 * Turns a paged JSON response into a BaseDataResult of ContactDataResult batches, each holding
 * Customer objects. The outer object supplies paging fields and a "list" array; each entry carries
 * an update type and a "data" array of customers. For each customer the parser fills the raw
 * fields, derives a day value and pinyin search keys from the name and note name, and substitutes
 * fixed placeholder text for an empty spec or last trace record. Every field is read with a strict
 * org.json getter, so a missing key throws a JSONException out of parseResult.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.entity.ContactDataResult;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.PinyinUtil;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.ZhixiashiCheckUtil;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactCustomerJsonParser extends JsonParser<BaseDataResult<ContactDataResult<Customer>>> {

	@Override
	protected BaseDataResult<ContactDataResult<Customer>> parseResult(int returncode, String resultJson) throws Exception {

		// Any non-zero return code yields null rather than an empty result, so callers must check
		// for null.
		if (returncode == 0) {
			long start = System.currentTimeMillis();
			BaseDataResult<ContactDataResult<Customer>> data = new BaseDataResult<ContactDataResult<Customer>>();
			JSONObject job = new JSONObject(resultJson);
			data.setRowcount(job.getInt("rowcount"));
			data.setPagecount(job.getInt("pagecount"));
			data.setPageindex(job.getInt("pageindex"));
			data.setLastupdatetime(job.getLong("lastupdatetime"));

			data.setResourceList(new ArrayList<ContactDataResult<Customer>>());

			JSONArray listJosn = job.getJSONArray("list");
			for (int i = 0; i < listJosn.length(); i++) {
				ContactDataResult<Customer> contactResult = new ContactDataResult<Customer>();
				JSONObject result = listJosn.getJSONObject(i);
				contactResult.setUpdatatype(result.getInt("updatetype"));
				contactResult.setDataList(new ArrayList<Customer>());
				JSONArray dataList = result.getJSONArray("data");
				for (int j = 0; j < dataList.length(); j++) {
					Customer customer = new Customer();
					JSONObject cJson = dataList.getJSONObject(j);
					customer.setCustomerId(cJson.getInt("cid"));
					long lastcontacttime = cJson.getLong("contacttime");
					customer.setContacttime(lastcontacttime);
					// truncate the contact time to the start of its day
					long day = (lastcontacttime / 86400000L) * 86400000L;
					// Division by 86400000 (milliseconds per day) floors the epoch time to
					// midnight UTC. For example, 90000000 becomes 86400000.
					customer.setContactday(day);
					String cname = cJson.getString("name");
					customer.setCustomerName(cname);
					customer.setCustomerNoteName(cJson.getString("alias"));
					customer.setCustomerPhone(cJson.getString("phone"));
					customer.setPhoneAttribute(ZhixiashiCheckUtil.checkZhixiashi(cJson.getString("mobilelocation")));
					// An empty spec name is replaced by a fixed placeholder string, so the stored
					// spec is never blank.
					if (cJson.getString("specname").isEmpty() || cJson.getString("specname").equals("")) {
						customer.setSpec("意向车型未知");
					} else {
						customer.setSpec(cJson.getString("specname"));
					}

					// Pinyin keys come from the raw JSON name, not the stored name. An empty name
					// is stored as the setter's default but still produces pinyin of the empty
					// string.
					String pinyinad = PinyinUtil.toPinyinAd(cname);
					String pinyinall = PinyinUtil.toPinyinAll(cname);
					String pinyinfirst = PinyinUtil.toPinyinFirst(cname);
					customer.setPinyinad(pinyinad);
					customer.setPinyinall(pinyinall);
					customer.setPinyinfirt(pinyinfirst);

					// Note-name pinyin starts as a copy of the name pinyin. It is replaced only
					// when the alias is valid, so a search on note pinyin falls back to the real
					// name.
					customer.setNotepinyinad(pinyinad);
					customer.setNotepinyinall(pinyinall);
					customer.setNotepinyinfirt(pinyinfirst);
					// Reading through the getter and storing the result back turns a null note
					// name into "".
					String notename = customer.getCustomerNoteName();
					customer.setCustomerNoteName(notename);
					if (StringHelper.isValid(notename)) {
						customer.setNotepinyinad(PinyinUtil.toPinyinAd(notename));
						customer.setNotepinyinall(PinyinUtil.toPinyinAll(notename));
						customer.setNotepinyinfirt(PinyinUtil.toPinyinFirst(notename));
					}
					customer.setSex(cJson.getInt("sex"));
					customer.setMarklevel(cJson.getInt("marklevel"));
					customer.setForecastlevel(cJson.getInt("forecastlevel"));
					customer.setState(cJson.getInt("tracestate"));

					// An empty last trace record becomes a fixed placeholder text.
					if (cJson.getString("lasttracerecord").isEmpty() || cJson.getString("lasttracerecord").equals("")) {
						customer.setLastFollowup("尚无记录");
					} else {
						customer.setLastFollowup(cJson.getString("lasttracerecord"));
					}

					contactResult.getDataList().add(customer);
				}

				data.getResourceList().add(contactResult);
			}
			// The elapsed milliseconds cover the whole parse, including every pinyin conversion.
			long end = System.currentTimeMillis();
			Logger.i(this, "json parse use time:" + (end - start));
			return data;
		} else {
			return null;
		}

	}
}
