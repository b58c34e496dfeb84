/*
 * Parses a single-customer detail response into a CustomerDetail and stores it. For each entry in
 * "list" it copies the profile fields and pinyin keys, then flattens four nested arrays into one
 * Followup list. The four arrays are trace records, contact transfers, orders and turnovers, each
 * tagged with its own numeric type range. save2DB then writes the base info to two databases and
 * the follow-ups to a third.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.util.PinyinUtil;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.volley.parser.JsonLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDetailJsonLoader extends JsonLoader<CustomerDetail> {
	@Override
	protected CustomerDetail parseResult(int returncode, String resultJson) throws Exception {
		// The detail is created before the return code check, so a non-zero code returns an empty
		// detail, not null, with no follow-up list set.
		CustomerDetail detail = new CustomerDetail();

		if (returncode == 0) {
			JSONObject json = new JSONObject(resultJson);

			JSONArray list = json.getJSONArray("list");

			List<Followup> datas = new ArrayList<Followup>();
			int size = list.length();
			// Scalar profile fields are overwritten on each pass, so with several entries the last
			// one's profile wins, while follow-ups from all entries accumulate in one list.
			for (int i = 0; i < size; i++) {
				JSONObject jobj = list.getJSONObject(i);
				int cid = jobj.getInt("cid");
				detail.setCustomerId(cid);
				detail.setSex(jobj.getInt("sex"));
				String cname = jobj.getString("name");
				detail.setCustomerName(cname);

				String pinyinad = PinyinUtil.toPinyinAd(cname);
				String pinyinall = PinyinUtil.toPinyinAll(cname);
				String pinyinfirst = PinyinUtil.toPinyinFirst(cname);
				detail.setPinyinad(pinyinad);
				detail.setPinyinall(pinyinall);
				detail.setPinyinfirt(pinyinfirst);

				detail.setNotepinyinad(pinyinad);
				detail.setNotepinyinall(pinyinall);
				detail.setNotepinyinfirt(pinyinfirst);
				// Here the alias is read straight from JSON and stored as is; unlike the list
				// parser, a null note name is not normalised.
				String notename = jobj.getString("alias");
				detail.setCustomerNoteName(notename);
				if (StringHelper.isValid(notename)) {
					detail.setNotepinyinad(PinyinUtil.toPinyinAd(notename));
					detail.setNotepinyinall(PinyinUtil.toPinyinAll(notename));
					detail.setNotepinyinfirt(PinyinUtil.toPinyinFirst(notename));
				}

				detail.setCustomerPhone(jobj.getString("phone"));
				// The location is stored raw here, while the list parser passes it through
				// ZhixiashiCheckUtil first.
				detail.setPhoneAttribute(jobj.getString("mobilelocation"));

				detail.setMarklevel(jobj.getInt("marklevel"));
				detail.setForecastlevel(jobj.getInt("forecastlevel"));
				detail.setState(jobj.getInt("tracestate"));

				detail.setCustomerHomeTel(jobj.getString("telphone"));// 家庭电话

				detail.setCustomerQQ(jobj.getString("qq"));// qq号码

				detail.setCustomerwenxin(jobj.getString("wechat"));// 微信号码

				// The number is kept as Java's double text form; for example, a budget of 15
				// becomes "15.0".
				detail.setBudget(String.valueOf(jobj.getDouble("budget")));// 购车预算

				detail.setCarhavestate(jobj.getInt("scarbuystate"));// 拥有车辆状态

				detail.setCarnumstate(jobj.getInt("haslicence"));// 是否有驾照

				detail.setCartypesate(jobj.getInt("scarfondtype"));// 车型选购状态

				detail.setDrivingstate(jobj.getInt("drivingyearstate"));// 驾车年龄状态

				// 处理跟进记录
				JSONArray clienttracedetail = jobj.getJSONArray("clienttracedetail");
				// Trace records all share type 3000 and carry their own level and state.
				for (int x = 0; x < clienttracedetail.length(); x++) {
					Followup followup = new Followup();
					JSONObject item = clienttracedetail.getJSONObject(x);
					followup.setCid(cid);
					followup.setRemoteid(item.getInt("id"));
					followup.setSourcesid(item.getInt("salesid"));
					followup.setOperator(item.getString("salesname"));
					followup.setDatetime(item.getLong("time"));
					followup.setLevel(item.getInt("marklevel"));
					followup.setState(item.getInt("tracestate"));
					followup.setData(item.getString("content"));
					followup.setType(3000);
					followup.setBackflag(0);
					datas.add(followup);
				}
				JSONArray contactdetail = jobj.getJSONArray("contactdetail");
				for (int y = 0; y < contactdetail.length(); y++) {
					Followup followup = new Followup();
					JSONObject item = contactdetail.getJSONObject(y);
					followup.setCid(cid);
					followup.setRemoteid(item.getInt("id"));
					followup.setDatetime(item.getLong("time"));
					// Contact records are offset into the 2000 range; for example, server type 3
					// becomes 2003.
					followup.setType(2000 + item.getInt("type"));
					followup.setSourcesid(item.getInt("sourcesalesid"));
					followup.setOperator(item.getString("sourcesalesname"));
					followup.setTargetsid(item.getInt("targetsalesid"));
					followup.setTname(item.getString("targetsalesname"));
					followup.setData(item.getString("desc"));
					followup.setBackflag(0);
					datas.add(followup);
				}
				JSONArray orderdetail = jobj.getJSONArray("orderdetail");
				for (int z = 0; z < orderdetail.length(); z++) {
					Followup followup = new Followup();
					JSONObject item = orderdetail.getJSONObject(z);
					followup.setCid(cid);
					followup.setOperator(cname);
					followup.setRemoteid(item.getInt("id"));
					followup.setDatetime(item.getLong("time"));
					// Order records use the 1000 range, with the customer's own name as operator
					// and the spec name as data.
					followup.setType(1000 + item.getInt("type"));
					followup.setData(item.getString("specname"));
					followup.setBackflag(0);
					datas.add(followup);
				}

				// 处理送单中的成交
				JSONArray tradedetail = jobj.getJSONArray("turnoverdetail");
				// Turnover records use type 4000 and state 2, the code getShowState labels "成交".
				for (int k = 0; k < tradedetail.length(); k++) {
					Followup followup = new Followup();
					JSONObject item = tradedetail.getJSONObject(k);
					followup.setCid(cid);
					followup.setOperator(cname);
					followup.setRemoteid(item.getInt("id"));
					followup.setSourcesid(item.getInt("salesid"));
					followup.setDatetime(item.getLong("uploadtime"));
					followup.setData(item.getString("specname"));
					followup.setType(4000);
					followup.setState(2);
					followup.setBackflag(0);
					datas.add(followup);
				}
			}
			// The list is set even when every nested array was empty, so a successful parse never
			// leaves it null.
			detail.setFollowupList(datas);
		}
		return detail;
	}

	@Override
	protected void save2DB(CustomerDetail t) {
		ContactDb.getInstance().updateBaseInfo(t, false);
		PendingCacheDB.getInstance().updateBaseInfo(t, false);
		FollowupDB.getInstance().addFollowup(t.getFollowupList());
	}
}
