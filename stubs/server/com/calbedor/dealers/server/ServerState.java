/*
 * Backend replacement for tests: the in-memory state of StubServer, loaded from stubs/server/seed.json.
 * Start: StubServer.start() (once per JVM), StubServer.start().reset() per test; read it with StubServer.start().state().
 */
package com.calbedor.dealers.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory data for the stub backend: seed lists parsed by fastjson from JSON, plus collections
 * the handlers fill while the server runs. load sets every customer's updated field to the load
 * time, so a sync from any earlier time returns every listed seeded customer. Lookups are linear
 * scans under the instance lock, and StubServer holds that same lock around each routed request,
 * so handlers change these lists directly. newId takes numbers from one counter that sales,
 * customers, traces, contacts, deals, templates, tokens and image names all share.
 */
public class ServerState {

	public static class Dealer {
		public int did;
		public String name;
		public String shortName;
		public String address;
	}

	public static class Template {
		public int id;
		public int type;// 1 备忘, 2 短信
		public String content;
	}

	public static class Sales {
		public int sid;
		public String phone;
		public String password;// md5(md5(pw)) as sent
		public String name;
		public int sex;// 1 男, 2 女
		public String position;
		public String photo;
		public int did;
		public String token;// "" after Logout: the next login issues a new one
		public String appSettings;
		public String deviceToken;
		public List<Template> templates = new ArrayList<Template>();
		public Map<String, String> conf = new HashMap<String, String>();// apptype/key -> value
	}

	public static class Customer {
		public int cid;
		public int sid;// owner
		public int did;
		public String name;
		public String alias;
		public String phone;
		public String mobilelocation;
		public String specname;
		public int sex;// 0 男, 1 女
		public int marklevel;
		public int forecastlevel;
		public int tracestate;// 1 跟进中, 2 成交, 3 战败, 4 到店
		public String telphone;
		public String qq;
		public String wechat;
		public double budget;
		public int scarbuystate;
		public int haslicence;
		public int scarfondtype;
		public int drivingyearstate;
		public long contacttime;
		public String lasttracerecord;
		public boolean listed;// in the owner's customer list (sync); a new lead's customer joins it once handled
		public JSONArray evaluation = new JSONArray();
		public long updated;// last change, drives the incremental sync
	}

	public static class Lead {
		public int id;
		public int cid;
		public int type;// 1 询价, 2 试驾, 3 置换, 4 400
		public String specname;
		public long time;
		public boolean handled;
		public int isnewclient;
	}

	public static class Trace {
		public int id;
		public int cid;
		public int salesid;
		public String salesname;
		public long time;
		public int marklevel;
		public int tracestate;
		public String content;
	}

	public static class Contact {
		public int id;
		public int cid;
		public long time;
		public int type;// 1 电话, 2 短信, 7 转发给, 8 购车码验证
		public int sourcesalesid;
		public String sourcesalesname;
		public int targetsalesid;
		public String targetsalesname;
		public String desc;
	}

	public static class Deal {
		public int id;
		public int cid;
		public int sid;
		public String customerphone;
		public String vin;
		public String dealtime;
		public int brandid;
		public String brandname;
		public int seriesid;
		public String seriesname;
		public int specid;
		public String specname;
		public String photourl;
		public long uploadtime;
	}

	public static class Code {
		public String code;
		public int cid;
		public int did;
		public boolean used;
	}

	public static class Notice {
		public int aid;
		public String title;
		public long dates;
		public String content;
	}

	public static class Spec {
		public int id;
		public String name;
	}

	public static class Series {
		public int id;
		public String name;
		public List<Spec> specs = new ArrayList<Spec>();
	}

	public static class Brand {
		public int id;
		public String name;
		public List<Series> serieslist = new ArrayList<Series>();
	}

	public static class Tombstone {
		public int sid;
		public int cid;
		public long time;
	}

	// seed
	public List<Dealer> dealers = new ArrayList<Dealer>();
	public List<Sales> sales = new ArrayList<Sales>();
	public List<Customer> customers = new ArrayList<Customer>();
	public List<Lead> leads = new ArrayList<Lead>();
	public List<Trace> traces = new ArrayList<Trace>();
	public List<Contact> contacts = new ArrayList<Contact>();
	public List<Deal> deals = new ArrayList<Deal>();
	public List<Code> codes = new ArrayList<Code>();
	public List<Notice> notices = new ArrayList<Notice>();
	public List<Brand> brands = new ArrayList<Brand>();
	public int nextId;
	// the latest app that getappparam offers (appVersion null: the caller's own version, so no update)
	public String appVersion;
	public String appUrl = "http://downloads.example/android/app.apk";
	public String appInfo = "";
	public int appForce;

	// written while running
	public List<Tombstone> tombstones = new ArrayList<Tombstone>();
	public Map<String, String> registerCodes = new HashMap<String, String>();
	public Map<String, String> resetCodes = new HashMap<String, String>();
	public Set<String> resetVerified = new HashSet<String>();
	public Map<String, String> sentCodes = new HashMap<String, String>();// phone -> last code sent (register, reset, purchase)
	public List<String> pushBacks = new ArrayList<String>();
	public List<JSONObject> logs = new ArrayList<JSONObject>();
	public List<Map<String, String>> starts = new ArrayList<Map<String, String>>();
	public List<String> unregs = new ArrayList<String>();
	public Map<String, byte[]> images = new HashMap<String, byte[]>();// lower-case path -> bytes

	public static ServerState load(String json) {
		ServerState state = JSON.parseObject(json, ServerState.class);
		long now = System.currentTimeMillis();
		for (Customer c : state.customers) {
			c.updated = now;
		}
		return state;
	}

	public synchronized int newId() {
		return nextId++;
	}

	public synchronized Dealer dealer(int did) {
		for (Dealer d : dealers) {
			if (d.did == did) return d;
		}
		return null;
	}

	public synchronized Sales sales(int sid) {
		for (Sales s : sales) {
			if (s.sid == sid) return s;
		}
		return null;
	}

	public synchronized Sales salesByPhone(String phone) {
		for (Sales s : sales) {
			if (s.phone.equals(phone)) return s;
		}
		return null;
	}

	public synchronized Sales salesByToken(String token) {
		for (Sales s : sales) {
			// The length check means an empty token matches no account, because a logged-out
			// account's token is also "".
			if (s.token.length() > 0 && s.token.equals(token)) return s;
		}
		return null;
	}

	public synchronized Customer customer(int cid) {
		for (Customer c : customers) {
			if (c.cid == cid) return c;
		}
		return null;
	}

	// the customer of sid with this phone
	public synchronized Customer customerByPhone(int sid, String phone) {
		for (Customer c : customers) {
			if (c.sid == sid && c.phone.equals(phone)) return c;
		}
		return null;
	}

	// customers of sid with an unhandled lead
	public synchronized List<Customer> pending(int sid) {
		List<Customer> list = new ArrayList<Customer>();
		for (Customer c : customers) {
			if (c.sid == sid && latestLead(c.cid) != null) list.add(c);
		}
		return list;
	}

	// the latest unhandled lead of cid, or null
	public synchronized Lead latestLead(int cid) {
		Lead latest = null;
		for (Lead l : leads) {
			// The comparison is strictly greater, so when two leads have the same time the one
			// earlier in the list wins.
			if (l.cid == cid && !l.handled && (latest == null || l.time > latest.time)) latest = l;
		}
		return latest;
	}

	public synchronized List<Trace> traces(int cid) {
		List<Trace> list = new ArrayList<Trace>();
		for (Trace t : traces) {
			if (t.cid == cid) list.add(t);
		}
		return list;
	}

	public synchronized List<Contact> contacts(int cid) {
		List<Contact> list = new ArrayList<Contact>();
		for (Contact c : contacts) {
			if (c.cid == cid) list.add(c);
		}
		return list;
	}

	public synchronized Deal deal(int id) {
		for (Deal d : deals) {
			if (d.id == id) return d;
		}
		return null;
	}

	public synchronized String lastCode(String phone) {
		return sentCodes.get(phone);
	}
}
