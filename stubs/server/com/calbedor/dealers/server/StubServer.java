/*
 * Backend replacement for tests: a com.sun.net.httpserver server on 127.0.0.1:80 answering the
 * ics.carsales.example and push.carsales.example endpoints the app calls, from the
 * state in memory loaded from stubs/server/seed.json (stubs/hosts points the app's hosts here).
 * Start: StubServer.start() (once per JVM, idempotent), then reset() before each test.
 */
package com.calbedor.dealers.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

/**
 * Answers every request through one "/" context. handle lowercases the path and returns stored
 * bytes for /img/ paths. For any other path it parses a Req and calls route while holding the
 * ServerState lock, then sends the returncode/message/result envelope as ASCII JSON, gzipped when
 * the client asks for it. route answers account-free paths first. Every other path resolves the
 * caller through auth, and a failed lookup gets returncode -200. Handlers change the shared state
 * directly. sync reads Customer.updated and the tombstones that removeCustomer and forward leave
 * behind.
 */
public class StubServer implements HttpHandler {

	private static final String SERVER_KEY = "com.calbedor.dealers.server.StubServer";
	private static final String HOST = "http://ics.carsales.example";
	private static final String MSG_REMOTE = "您的账号已在其他设备登录，请重新登录";

	private static StubServer sInstance;

	private ServerState st;
	private final Random random = new Random();
	// sid|lastUpdateTime -> lastupdatetime answered on page 1, so every page of one sync carries the same value
	private final Map<String, Long> syncTimes = new HashMap<String, Long>();
	/** While true the server can't be reached: every request's connection is closed unanswered (a network failure to the app). reset() clears it. */
	public volatile boolean down;

	/**
	 * Binds port 80 of the address stubs/hosts gives the app's hosts (127.0.0.1) once per JVM. Robolectric loads this class again in each sandbox, so the bound
	 * HttpServer (a JDK class, shared by all sandboxes) is kept in the system properties and handed to the
	 * instance of the sandbox that last called start() (tests with another @Config run in another sandbox, and may come between).
	 */
	public static synchronized StubServer start() {
		// The early return happens only when this class's instance is still the registered
		// handler. Otherwise the code below points the existing "/" context at this sandbox's
		// instance instead of binding the port a second time.
		if (sInstance != null && System.getProperties().get(SERVER_KEY + ".handler") == sInstance) {
			return sInstance;
		}
		try {
			StubServer server = sInstance != null ? sInstance : new StubServer();
			server.reset();
			System.getProperties().put(SERVER_KEY + ".handler", server);
			HttpServer http = (HttpServer) System.getProperties().get(SERVER_KEY);
			if (http == null) {
				http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("ics.carsales.example"), 80), 0);
				http.createContext("/", server);
				http.start();
				System.getProperties().put(SERVER_KEY, http);
			} else {
				http.removeContext("/");
				http.createContext("/", server);
			}
			sInstance = server;
			return server;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reloads the seed state. */
	public synchronized void reset() {
		try {
			File seed = new File(System.getProperty("basedir", "."), "stubs/server/seed.json");
			st = ServerState.load(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
			syncTimes.clear();
			down = false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized ServerState state() {
		return st;
	}

	// ---------------------------------------------------------------- transport

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// The exchange is closed with no status line, so the client sees a dropped connection
		// rather than an error reply.
		if (down) {
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath().toLowerCase();
		byte[] out;
		String type;
		ServerState state = state();
		if (path.startsWith("/img/")) {
			byte[] img;
			synchronized (state) {
				img = state.images.get(path);
			}
			out = img == null ? new byte[0] : img;
			type = "image/jpeg";
		} else {
			JSONObject env;
			try {
				Req r = new Req(ex);
				synchronized (state) {
					env = route(state, path, r);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				env = env(1, "服务器错误：" + t, new JSONObject());
			}
			out = JSON.toJSONString(env, SerializerFeature.BrowserCompatible, SerializerFeature.WriteMapNullValue,
					SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.US_ASCII);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip") && out.length > 0) {// compressed as asked, like a real server
			ByteArrayOutputStream gz = new ByteArrayOutputStream();
			try (GZIPOutputStream zip = new GZIPOutputStream(gz)) {
				zip.write(out);
			}
			out = gz.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		// A length of -1 tells the JDK server that there is no body, for example an unknown image
		// path.
		ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The request's parameters: the query, then the JSON (or form) body on top. */
	static class Req {
		final Map<String, Object> p = new LinkedHashMap<String, Object>();

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			String body = new String(bos.toByteArray(), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{")) {
				// Body keys are put after the query keys, so a key that appears in both takes its
				// value from the body.
				p.putAll(JSON.parseObject(body));
			} else {
				form(body);
			}
		}

		private void form(String q) throws IOException {
			if (q == null) return;
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) continue;
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}

		String s(String key) {
			Object v = p.get(key);
			return v == null ? "" : String.valueOf(v);
		}

		double d(String key) {
			String v = s(key).trim();
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		}

		int i(String key) {
			return (int) d(key);
		}

		JSONArray list(String key) {
			Object v = p.get(key);
			return v instanceof JSONArray ? (JSONArray) v : new JSONArray();
		}
	}

	static JSONObject env(int code, String message, Object result) {
		JSONObject o = new JSONObject(true);
		o.put("returncode", code);
		o.put("message", message);
		o.put("result", result);
		return o;
	}

	static JSONObject ok(String message, Object result) {
		return env(0, message, result);
	}

	static JSONObject fail(String message) {
		return env(1, message, new JSONObject());
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject list(List<?> items) {
		return obj("list", items);
	}

	// ---------------------------------------------------------------- routing

	private JSONObject route(ServerState s, String path, Req r) {
		switch (path) {
		// no account needed
		case "/ics/1.0/login":
			return login(s, r);
		case "/ics/1.0/getverificationcode":
			return registerCode(s, r);
		case "/ics/1.0/verifyregisterstatus":
			return s.salesByPhone(r.s("phone")) == null ? ok("成功", new JSONObject()) : fail("该手机号已注册");
		case "/ics/1.0/searchdealers":
			return searchDealers(s, r);
		case "/ics/1.0/register":
			return register(s, r);
		case "/ics/1.0/getforgetpwdseccode":
			return resetCode(s, r);
		case "/ics/1.0/verifyforgetpasswordcode":
			return verifyResetCode(s, r);
		case "/ics/1.0/forgetpassword":
			return forgetPassword(s, r);
		case "/ics/1.0/logout":
			return logout(s, r);
		case "/user/unreg":
			s.unregs.add(r.s("deviceToken"));
			return ok("成功", new JSONObject());
		case "/user/reg":
			return ok("成功", new JSONObject());
		}
		ServerState.Sales me = auth(s, r);
		if (me == null) {
			return env(-200, MSG_REMOTE, new JSONObject());
		}
		switch (path) {
		case "/ics/1.0/changepasswordext":
			return changePassword(me, r);
		case "/ics/1.0/getappparam":
			return ok("成功", list(Collections.singletonList(obj("applastversion", s.appVersion == null ? r.s("appversion") : s.appVersion,
					"appupaddress", s.appUrl, "info", s.appInfo, "isforce", s.appForce))));
		case "/ics/1.0/start":
			Map<String, String> start = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> e : r.p.entrySet()) {
				start.put(e.getKey(), String.valueOf(e.getValue()));
			}
			s.starts.add(start);
			return ok("成功", new JSONObject());
		case "/ics/1.0/getappconf":
			return getAppConf(me, r);
		case "/ics/1.0/setappconf":
			return setAppConf(me, r);
		case "/ics/1.0/getnoticelastidisnew":
			return noticeIsNew(s, r);
		case "/ics/1.0/getnoticelistforpage":
			return noticeList(s, r);
		case "/ics/1.0/getnoticebyid":
			return noticeById(s, r);
		case "/ics/1.0/getuntreatedclientlist":
			return pendingList(s, me);
		case "/ics/1.0/getclientsbyincrementalupdate":
			return sync(s, me, r);
		case "/ics/1.0/getclientinfocps":
			return detail(s, r);
		case "/ics/1.0/getclientanalysedata":
			return evaluation(s, r);
		case "/ics/1.0/updateorinsertclientinfo":
			return editCustomer(s, me, r);
		case "/ics/1.0/removeclient":
			return removeCustomer(s, me, r);
		case "/ics/1.0/handleorder":
			return handleOrder(s, me, r);
		case "/ics/1.0/updatetracerecord":
			return updateTrace(s, me, r);
		case "/ics/1.0/getlist":
			return colleagues(s, me);
		case "/ics/1.0/forwardclient":
			return forward(s, me, r);
		case "/ics/1.0/getdealerslist":
			return shops(s, me);
		case "/ics/1.0/verifyclientcodecps":
			return verifyCode(s, me, r);
		case "/ics/1.0/resendclientcodecps":
			return resendCode(s, r);
		case "/ics/1.0/gettransactionhistory":
			return dealHistory(s, me, r);
		case "/ics/1.0/getdealinfo":
			return dealInfo(s, r);
		case "/ics/1.0/updateorinserttracerecord":
			return uploadDeal(s, me, r);
		case "/ics/1.0/getbrandandseries":
			return brands(s);
		case "/ics/1.0/getspecmodels":
			return specs(s, r);
		case "/ics/1.0/editdealersalesinfo":
			return editSales(s, me, r);
		case "/ics/1.0/addtemplate":
			return addTemplate(s, me, r);
		case "/ics/1.0/deletetemplate":
			return deleteTemplate(me, r);
		case "/ics/1.0/uploadlog":
			for (Object o : r.list("data")) {
				s.logs.add((JSONObject) o);
			}
			return ok("成功", new JSONObject());
		case "/ics/1.0/updatedevicetoken":
			me.deviceToken = r.s("deviceToken");
			return ok("成功", new JSONObject());
		case "/ics/1.0/pushback":
			s.pushBacks.add(r.s("pushid"));
			return ok("成功", new JSONObject());
		}
		return fail("接口不存在");
	}

	/** The caller: by usertoken when one is sent (unknown or revoked: null), else by sid/userid. */
	private ServerState.Sales auth(ServerState s, Req r) {
		String token = r.s("usertoken");
		if (!token.isEmpty()) {
			return s.salesByToken(token);
		}
		// sid takes priority over userid. When neither is sent, the lookup is for sid 0.
		return s.sales(r.p.containsKey("sid") ? r.i("sid") : r.i("userid"));
	}

	private String newCode() {
		// Always six digits, from 100000 to 999999.
		return String.valueOf(100000 + random.nextInt(900000));
	}

	private static void touch(ServerState.Customer c) {
		c.updated = System.currentTimeMillis();
	}

	// the customer's leads are handled and it joins the owner's customer list
	private static void handled(ServerState s, ServerState.Customer c) {
		for (ServerState.Lead l : s.leads) {
			if (l.cid == c.cid) l.handled = true;
		}
		c.listed = true;
		touch(c);
	}

	private static String showState(int state) {
		switch (state) {
		case 2:
			return "成交";
		case 3:
			return "战败";
		case 4:
			return "到店";
		default:
			return "跟进中";
		}
	}

	private static String showLevel(int level) {
		switch (level) {
		case 1:
			return "H级";
		case 2:
			return "A级";
		case 3:
			return "B级";
		case 4:
			return "C级";
		default:
			return "#级";
		}
	}

	// ---------------------------------------------------------------- login, registration, password

	private JSONObject login(ServerState s, Req r) {
		ServerState.Sales me = s.salesByPhone(r.s("mobile"));
		if (me == null) {
			return fail("该手机号未注册");
		}
		if (!me.password.equalsIgnoreCase(r.s("password"))) {
			return fail("密码错误");
		}
		if (me.token.isEmpty()) {
			me.token = "tk" + me.sid + "-" + s.newId();
		}
		ServerState.Dealer dealer = s.dealer(me.did);
		List<JSONObject> templates = new ArrayList<JSONObject>();
		for (ServerState.Template t : me.templates) {
			templates.add(obj("TemplateId", t.id, "TemplateContent", t.content, "TemplateType", t.type));
		}
		JSONObject info = obj("SID", String.valueOf(me.sid), "Name", me.name, "Phone", me.phone,
				"CompanyID", String.valueOf(me.did), "PhotoUrl", me.photo, "Position", me.position,
				"Company", dealer.name, "CompanySimple", dealer.shortName, "UserToken", me.token,
				"Address", dealer.address, "AppSettings", me.appSettings, "Sex", me.sex,
				"SalesTemplateList", templates);
		return ok("登录成功", list(Collections.singletonList(obj("UserInfo", info))));
	}

	private JSONObject registerCode(ServerState s, Req r) {
		String phone = r.s("phone");
		if (s.salesByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		String code = newCode();
		s.registerCodes.put(phone, code);
		s.sentCodes.put(phone, code);
		System.out.println("StubServer: register code for " + phone + " is " + code);
		return ok("验证码已发送", new JSONObject());
	}

	private JSONObject searchDealers(ServerState s, Req r) {
		String keywords = r.s("keywords");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (ServerState.Dealer d : s.dealers) {
			if (d.name.contains(keywords) || d.shortName.contains(keywords)) {
				found.add(obj("did", d.did, "dname", d.name));
			}
		}
		return ok("成功", list(Collections.singletonList(obj("dealerinfos", found))));
	}

	private JSONObject register(ServerState s, Req r) {
		String phone = r.s("phone");
		String code = s.registerCodes.get(phone);
		if (code == null || !code.equals(r.s("code"))) {
			return fail("验证码错误");
		}
		if (s.salesByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if (s.dealer(r.i("companyid")) == null) {
			return fail("经销商不存在");
		}
		s.registerCodes.remove(phone);
		ServerState.Sales me = new ServerState.Sales();
		me.sid = s.newId();
		me.phone = phone;
		me.password = r.s("password");
		me.name = r.s("name");
		me.sex = 1;
		me.position = "";
		me.photo = "";
		me.did = r.i("companyid");
		me.token = "";
		me.appSettings = "1111111111111";
		me.deviceToken = "";
		s.sales.add(me);
		return ok("注册成功", new JSONObject());
	}

	private JSONObject resetCode(ServerState s, Req r) {
		String phone = r.s("phone");
		if (s.salesByPhone(phone) == null) {
			return fail("该手机号未注册");
		}
		String code = newCode();
		s.resetCodes.put(phone, code);
		s.sentCodes.put(phone, code);
		System.out.println("StubServer: reset code for " + phone + " is " + code);
		return ok("验证码已发送", new JSONObject());
	}

	private JSONObject verifyResetCode(ServerState s, Req r) {
		String phone = r.s("phone");
		String code = s.resetCodes.get(phone);
		if (code == null || !code.equals(r.s("code"))) {
			return fail("验证码错误");
		}
		s.resetCodes.remove(phone);
		s.resetVerified.add(phone);
		return ok("验证成功", new JSONObject());
	}

	private JSONObject forgetPassword(ServerState s, Req r) {
		String phone = r.s("phone");
		ServerState.Sales me = s.salesByPhone(phone);
		if (me == null || !s.resetVerified.remove(phone)) {
			return fail("请先验证手机号");
		}
		me.password = r.s("password");
		me.token = "";
		return ok("修改成功", new JSONObject());
	}

	private JSONObject changePassword(ServerState.Sales me, Req r) {
		if (!me.password.equalsIgnoreCase(r.s("password"))) {
			return fail("原密码错误");
		}
		me.password = r.s("newPassword");
		return ok("修改成功", new JSONObject());
	}

	private JSONObject logout(ServerState s, Req r) {
		ServerState.Sales me = s.salesByToken(r.s("usertoken"));
		if (me != null) {
			me.token = "";
		}
		return ok("成功", new JSONObject());
	}

	// ---------------------------------------------------------------- settings, notices

	private JSONObject getAppConf(ServerState.Sales me, Req r) {
		String key = r.s("key");
		String value = me.conf.get(r.s("apptype") + "/" + key);
		List<JSONObject> items = new ArrayList<JSONObject>();
		if (value != null) {
			items.add(obj("key", key, "value", value));
		}
		return ok("成功", list(items));
	}

	private JSONObject setAppConf(ServerState.Sales me, Req r) {
		for (Object o : r.list("list")) {
			JSONObject kv = (JSONObject) o;
			me.conf.put(r.s("apptype") + "/" + kv.getString("key"), kv.getString("value"));
		}
		return ok("成功", new JSONObject());
	}

	private JSONObject noticeIsNew(ServerState s, Req r) {
		int lastid = r.i("lastid");
		for (ServerState.Notice n : s.notices) {
			if (n.aid > lastid) return ok("有新公告", new JSONObject());
		}
		return ok("系统公告没有更新", new JSONObject());
	}

	private static JSONObject notice(ServerState.Notice n) {
		return obj("aid", n.aid, "title", n.title, "dates", n.dates, "content", n.content);
	}

	private JSONObject noticeList(ServerState s, Req r) {
		int last = r.i("lastnoticeid");
		List<ServerState.Notice> sorted = new ArrayList<ServerState.Notice>(s.notices);
		Collections.sort(sorted, new Comparator<ServerState.Notice>() {
			public int compare(ServerState.Notice a, ServerState.Notice b) {
				return b.aid - a.aid;
			}
		});
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (ServerState.Notice n : sorted) {
			if (last <= 0 || n.aid > last) items.add(notice(n));
		}
		return ok("成功", obj("pagecount", 1, "pageindex", 1, "rowcount", items.size(),
				"lastupdatetime", System.currentTimeMillis(), "list", items));
	}

	private JSONObject noticeById(ServerState s, Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (ServerState.Notice n : s.notices) {
			if (n.aid == r.i("aid")) items.add(notice(n));
		}
		return ok("成功", list(items));
	}

	// ---------------------------------------------------------------- pending, customers, sync

	private JSONObject pendingList(ServerState s, ServerState.Sales me) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (ServerState.Customer c : s.pending(me.sid)) {
			ServerState.Lead lead = s.latestLead(c.cid);
			items.add(obj("cid", c.cid, "name", c.name, "alias", c.alias, "phone", c.phone,
					"mobilelocation", c.mobilelocation, "specname", lead.specname.isEmpty() ? c.specname : lead.specname,
					"handletime", lead.time, "isnewclient", lead.isnewclient, "marklevel", c.marklevel,
					"forecastlevel", c.forecastlevel, "tracestate", c.tracestate, "lasttracerecord", c.lasttracerecord,
					"sex", c.sex));
		}
		Collections.sort(items, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("handletime"), a.getLongValue("handletime"));
			}
		});
		return ok("成功", list(items));
	}

	private static JSONObject syncItem(ServerState.Customer c) {
		return obj("cid", c.cid, "contacttime", c.contacttime, "name", c.name, "alias", c.alias, "phone", c.phone,
				"mobilelocation", c.mobilelocation, "specname", c.specname, "sex", c.sex, "marklevel", c.marklevel,
				"forecastlevel", c.forecastlevel, "tracestate", c.tracestate, "lasttracerecord", c.lasttracerecord);
	}

	private JSONObject sync(ServerState s, ServerState.Sales me, Req r) {
		String last = r.s("lastUpdateTime");
		long since;
		try {
			// the client formats it in the device's time zone, which is this JVM's
			since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(last).getTime();
		} catch (ParseException e) {
			since = 0;
		}
		int pageindex = Math.max(1, r.i("pageindex"));
		int pagesize = r.i("pagesize") > 0 ? r.i("pagesize") : 200;
		String key = me.sid + "|" + last;
		Long now = syncTimes.get(key);
		// Page 1, or a key never seen before, stores a fresh time. For example, page 1 at T stores
		// T, so pages 2 and 3 of the same lastUpdateTime also answer T, and changes made between
		// the pages are not skipped by the next sync.
		if (pageindex == 1 || now == null) {
			now = System.currentTimeMillis();
			syncTimes.put(key, now);
		}

		// deletions first, so a customer that came back is upserted after
		List<JSONObject> changes = new ArrayList<JSONObject>();
		if (since > 0) {
			for (ServerState.Tombstone t : s.tombstones) {
				if (t.sid == me.sid && t.time >= since) {
					ServerState.Customer c = s.customer(t.cid);
					JSONObject item = c != null ? syncItem(c) : obj("cid", t.cid, "contacttime", 0L, "name", "",
							"alias", "", "phone", "", "mobilelocation", "", "specname", "", "sex", 0, "marklevel", 0,
							"forecastlevel", 0, "tracestate", 1, "lasttracerecord", "");
					changes.add(obj("updatetype", 0, "item", item));
				}
			}
		}
		for (ServerState.Customer c : s.customers) {
			if (c.sid == me.sid && c.listed && (since <= 0 || c.updated >= since)) {
				changes.add(obj("updatetype", 1, "item", syncItem(c)));
			}
		}

		// Ceiling division: 450 changes at pagesize 200 give 3 pages, and 0 changes still give 1
		// page.
		int pagecount = Math.max(1, (changes.size() + pagesize - 1) / pagesize);
		List<JSONObject> groups = new ArrayList<JSONObject>();
		JSONObject group = null;
		for (int i = (pageindex - 1) * pagesize; i < Math.min(changes.size(), pageindex * pagesize); i++) {
			JSONObject change = changes.get(i);
			// A new group starts whenever the updatetype changes. Deletions come before upserts in
			// the changes list, so a page holds at most a type-0 group followed by a type-1 group.
			if (group == null || group.getIntValue("updatetype") != change.getIntValue("updatetype")) {
				group = obj("updatetype", change.getIntValue("updatetype"), "data", new JSONArray());
				groups.add(group);
			}
			group.getJSONArray("data").add(change.getJSONObject("item"));
		}
		return ok("成功", obj("rowcount", changes.size(), "pagecount", pagecount, "pageindex", pageindex,
				"lastupdatetime", now, "list", groups));
	}

	private JSONObject detail(ServerState s, Req r) {
		ServerState.Customer c = s.customer(r.i("cid"));
		if (c == null) {
			return fail("客户不存在");
		}
		List<JSONObject> traces = new ArrayList<JSONObject>();
		for (ServerState.Trace t : s.traces(c.cid)) {
			traces.add(obj("id", t.id, "salesid", t.salesid, "salesname", t.salesname, "time", t.time,
					"marklevel", t.marklevel, "tracestate", t.tracestate, "content", t.content));
		}
		List<JSONObject> contacts = new ArrayList<JSONObject>();
		for (ServerState.Contact t : s.contacts(c.cid)) {
			contacts.add(obj("id", t.id, "time", t.time, "type", t.type, "sourcesalesid", t.sourcesalesid,
					"sourcesalesname", t.sourcesalesname, "targetsalesid", t.targetsalesid,
					"targetsalesname", t.targetsalesname, "desc", t.desc));
		}
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (ServerState.Lead l : s.leads) {
			if (l.cid == c.cid) {
				orders.add(obj("id", l.id, "time", l.time, "type", l.type, "specname", l.specname));
			}
		}
		List<JSONObject> turnovers = new ArrayList<JSONObject>();
		for (ServerState.Deal d : s.deals) {
			if (d.cid == c.cid) {
				turnovers.add(obj("id", d.id, "salesid", d.sid, "uploadtime", d.uploadtime, "specname", d.specname));
			}
		}
		JSONObject item = obj("cid", c.cid, "sex", c.sex, "name", c.name, "alias", c.alias, "phone", c.phone,
				"mobilelocation", c.mobilelocation, "marklevel", c.marklevel, "forecastlevel", c.forecastlevel,
				"tracestate", c.tracestate, "telphone", c.telphone, "qq", c.qq, "wechat", c.wechat,
				"budget", c.budget, "scarbuystate", c.scarbuystate, "haslicence", c.haslicence,
				"scarfondtype", c.scarfondtype, "drivingyearstate", c.drivingyearstate,
				"clienttracedetail", traces, "contactdetail", contacts, "orderdetail", orders,
				"turnoverdetail", turnovers);
		return ok("成功", list(Collections.singletonList(item)));
	}

	private JSONObject evaluation(ServerState s, Req r) {
		ServerState.Customer c = s.customer(r.i("cid"));
		return ok("成功", obj("list", c == null ? new JSONArray() : c.evaluation));
	}

	private JSONObject editCustomer(ServerState s, ServerState.Sales me, Req r) {
		ServerState.Customer c = s.customer(r.i("cid"));
		if (r.i("cid") == 0) {
			// cid 0: a new customer of the caller (TabMenu's add), named by customername, in the list from now on
			if (s.customerByPhone(me.sid, r.s("customerphone")) != null) {
				return fail("该客户已存在");
			}
			c = new ServerState.Customer();
			c.cid = s.newId();
			c.sid = me.sid;
			c.did = me.did;
			c.name = r.s("customername");
			c.alias = "";
			c.mobilelocation = "";
			c.specname = "";
			c.tracestate = 1;
			c.contacttime = System.currentTimeMillis();
			c.lasttracerecord = "";
			c.listed = true;
			s.customers.add(c);
		}
		if (c == null) {
			return fail("客户不存在");
		}
		if (r.i("cid") != 0) {
			c.alias = r.s("customername");
		}
		c.sex = r.i("customersex");
		c.phone = r.s("customerphone");
		c.telphone = r.s("telphone");
		c.qq = r.s("qq");
		c.wechat = r.s("wechat");
		c.budget = r.d("budget");
		c.scarbuystate = r.i("scarbuystate");
		c.haslicence = r.i("haslicence");
		c.scarfondtype = r.i("scarfondtype");
		c.drivingyearstate = r.i("drivingyearstate");
		touch(c);
		return ok("保存成功", new JSONObject());
	}

	private JSONObject removeCustomer(ServerState s, ServerState.Sales me, Req r) {
		ServerState.Customer c = s.customer(r.i("cid"));
		if (c == null || c.sid != me.sid) {
			return fail("客户不存在");
		}
		s.customers.remove(c);
		ServerState.Tombstone t = new ServerState.Tombstone();
		t.sid = me.sid;
		t.cid = c.cid;
		t.time = System.currentTimeMillis();
		s.tombstones.add(t);
		return ok("删除成功", new JSONObject());
	}

	// ---------------------------------------------------------------- contacts and follow-ups

	private ServerState.Contact addContact(ServerState s, int cid, long time, int type, ServerState.Sales from,
			ServerState.Sales to, String desc) {
		ServerState.Contact ct = new ServerState.Contact();
		ct.id = s.newId();
		ct.cid = cid;
		ct.time = time;
		ct.type = type;
		ct.sourcesalesid = from.sid;
		ct.sourcesalesname = from.name;
		ct.targetsalesid = to == null ? 0 : to.sid;
		ct.targetsalesname = to == null ? "" : to.name;
		ct.desc = desc;
		s.contacts.add(ct);
		return ct;
	}

	private JSONObject handleOrder(ServerState s, ServerState.Sales me, Req r) {
		// always 0: the app replays the event until it gets 0
		ServerState.Customer c = s.customer(r.i("cid"));
		if (c != null) {
			int type = r.i("contacttype");
			// interval is in seconds, so the contact is dated that far back. lasttracerecord
			// changes only if the contact is not older than the customer's current contacttime.
			long time = System.currentTimeMillis() - r.i("interval") * 1000L;
			addContact(s, c.cid, time, type, me, null, "");
			if (time >= c.contacttime) {
				c.contacttime = time;
				c.lasttracerecord = type == 1 ? "电话联系过" : "短信联系过";
			}
			handled(s, c);
		}
		return ok("成功", new JSONObject());
	}

	private JSONObject updateTrace(ServerState s, ServerState.Sales me, Req r) {
		ServerState.Customer c = s.customer(r.i("cid"));
		if (c == null) {
			return fail("客户不存在");
		}
		int traceid = r.i("traceid");
		ServerState.Trace t = null;
		for (ServerState.Trace x : s.traces) {
			if (traceid > 0 && x.id == traceid) t = x;
		}
		if (t == null) {
			t = new ServerState.Trace();
			t.id = s.newId();
			t.cid = c.cid;
			t.salesid = me.sid;
			t.salesname = me.name;
			s.traces.add(t);
		}
		// An existing trace found by traceid is overwritten in place. The customer's level and
		// state follow it only when its time is the newest contact.
		t.time = System.currentTimeMillis() - r.i("interval") * 1000L;
		t.marklevel = r.i("marklevel");
		t.tracestate = r.i("tracestate");
		t.content = r.s("content");
		if (t.time >= c.contacttime) {
			c.contacttime = t.time;
			c.marklevel = t.marklevel;
			c.tracestate = t.tracestate;
			c.lasttracerecord = t.content + " 状态改为" + showState(t.tracestate) + " 等级改为" + showLevel(t.marklevel);
		}
		handled(s, c);
		return ok("成功", list(Collections.singletonList(obj("Id", t.id))));
	}

	// ---------------------------------------------------------------- forward

	private JSONObject colleagues(ServerState s, ServerState.Sales me) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (ServerState.Sales x : s.sales) {
			if (x.did == me.did && x.sid != me.sid) {
				items.add(obj("sid", x.sid, "sname", x.name, "sex", x.sex));
			}
		}
		return ok("成功", list(items));
	}

	private JSONObject forward(ServerState s, ServerState.Sales me, Req r) {
		ServerState.Customer c = s.customer(r.i("cid"));
		if (c == null || c.sid != me.sid) {
			return fail("客户不存在");
		}
		ServerState.Sales to = s.sales(r.i("tosid"));
		if (to == null || to.did != me.did) {
			return fail("该顾问不存在");
		}
		long now = System.currentTimeMillis();
		addContact(s, c.cid, now, 7, me, to, "");
		c.sid = to.sid;
		c.listed = true;
		// Any tombstone the target holds for this customer is removed, so the target's next sync
		// will not delete it. The sender then gets a new tombstone, so the customer drops out of
		// the sender's list.
		for (int i = s.tombstones.size() - 1; i >= 0; i--) {
			if (s.tombstones.get(i).sid == to.sid && s.tombstones.get(i).cid == c.cid) s.tombstones.remove(i);
		}
		ServerState.Tombstone t = new ServerState.Tombstone();
		t.sid = me.sid;
		t.cid = c.cid;
		t.time = now;
		s.tombstones.add(t);
		touch(c);
		return ok("转发成功", new JSONObject());
	}

	// ---------------------------------------------------------------- purchase codes

	private JSONObject shops(ServerState s, ServerState.Sales me) {
		ServerState.Dealer d = s.dealer(me.did);
		List<JSONObject> items = new ArrayList<JSONObject>();
		items.add(obj("dealerid", d.did, "name", d.name));
		return ok("成功", obj("pagecount", 1, "pageindex", 1, "rowcount", items.size(), "list", items));
	}

	private JSONObject verifyCode(ServerState s, ServerState.Sales me, Req r) {
		ServerState.Code code = null;
		for (ServerState.Code x : s.codes) {
			// The last matching code in the list wins. Matching ignores case.
			if (x.code.equalsIgnoreCase(r.s("code"))) code = x;
		}
		if (code == null) {
			return fail("购车码无效");
		}
		if (code.used) {
			return fail("购车码已使用");
		}
		if (code.did != r.i("dealerid")) {
			return fail("购车码不属于该店铺");
		}
		ServerState.Customer c = s.customer(code.cid);
		if (c == null) {
			return fail("客户不存在");
		}
		code.used = true;
		long now = System.currentTimeMillis();
		addContact(s, c.cid, now, 8, me, null, "购车码验证完成 客户已到店");
		c.tracestate = 4;
		c.contacttime = now;
		c.lasttracerecord = "购车码验证完成 客户已到店";
		handled(s, c);
		return ok("验证成功", list(Collections.singletonList(obj("sid", c.sid, "customerphone", c.phone))));
	}

	private JSONObject resendCode(ServerState s, Req r) {
		String phone = r.s("phone");
		for (ServerState.Code x : s.codes) {
			ServerState.Customer c = s.customer(x.cid);
			if (!x.used && c != null && c.phone.equals(phone)) {
				s.sentCodes.put(phone, x.code);
				return ok("购车码已发送至客户手机", new JSONObject());
			}
		}
		return fail("该手机号没有可用的购车码");
	}

	// ---------------------------------------------------------------- deals

	private JSONObject dealHistory(ServerState s, ServerState.Sales me, Req r) {
		List<ServerState.Deal> mine = new ArrayList<ServerState.Deal>();
		for (ServerState.Deal d : s.deals) {
			if (d.sid == me.sid) mine.add(d);
		}
		Collections.sort(mine, new Comparator<ServerState.Deal>() {
			public int compare(ServerState.Deal a, ServerState.Deal b) {
				return Long.compare(b.uploadtime, a.uploadtime);
			}
		});
		int pageindex = Math.max(1, r.i("pageindex"));
		int pagesize = r.i("pagesize") > 0 ? r.i("pagesize") : 20;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = (pageindex - 1) * pagesize; i < Math.min(mine.size(), pageindex * pagesize); i++) {
			ServerState.Deal d = mine.get(i);
			ServerState.Customer c = s.customer(d.cid);
			items.add(obj("name", c == null ? "" : c.name, "uploadtime", format.format(d.uploadtime),
					"specname", d.specname, "dealtime", d.dealtime, "totalcount", mine.size()));
		}
		return ok("成功", obj("rowcount", mine.size(), "pagecount", Math.max(1, (mine.size() + pagesize - 1) / pagesize),
				"pageindex", pageindex, "list", items));
	}

	private JSONObject dealInfo(ServerState s, Req r) {
		ServerState.Deal d = s.deal(r.i("contactid"));
		if (d == null) {
			return fail("成交记录不存在");
		}
		ServerState.Customer c = s.customer(d.cid);
		return ok("成功", list(Collections.singletonList(obj("id", d.id, "cid", d.cid,
				"customerphone", d.customerphone, "name", c == null ? "" : c.name, "vin", d.vin,
				"specname", d.specname, "dealtime", d.dealtime, "photourl", d.photourl, "brandid", d.brandid,
				"brandname", d.brandname, "seriesid", d.seriesid, "seriesname", d.seriesname, "specid", d.specid))));
	}

	private String saveImage(ServerState s, String prefix, String base64) {
		String path = "/img/" + prefix + "_" + s.newId() + ".jpg";
		s.images.put(path, Base64.getMimeDecoder().decode(base64));
		return HOST + path;
	}

	private JSONObject uploadDeal(ServerState s, ServerState.Sales me, Req r) {
		ServerState.Customer c = s.customerByPhone(me.sid, r.s("customerphone"));
		if (c == null) {
			return fail("客户不存在");
		}
		// id takes priority over traceid. When neither names an existing deal, a new deal is
		// created with an empty photourl.
		int id = r.i("id") > 0 ? r.i("id") : r.i("traceid");
		ServerState.Deal d = s.deal(id);
		if (d == null) {
			d = new ServerState.Deal();
			d.id = s.newId();
			d.photourl = "";
			s.deals.add(d);
		}
		d.cid = c.cid;
		d.sid = me.sid;
		d.customerphone = c.phone;
		d.vin = r.s("vin");
		d.dealtime = r.s("dealtime");
		d.brandid = r.i("brandid");
		d.brandname = r.s("brandname");
		d.seriesid = r.i("seriesid");
		d.seriesname = r.s("seriesname");
		d.specid = r.i("specid");
		d.specname = r.s("specname");
		d.uploadtime = System.currentTimeMillis();
		if (!r.s("filestream").isEmpty()) {
			d.photourl = saveImage(s, "inv_" + d.id, r.s("filestream"));
		}
		// State 2 is set directly, without a trace record or a contacttime update.
		c.tracestate = 2;
		handled(s, c);
		return ok("上传成功", new JSONObject());
	}

	// ---------------------------------------------------------------- car catalog

	private JSONObject brands(ServerState s) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (ServerState.Brand b : s.brands) {
			List<JSONObject> series = new ArrayList<JSONObject>();
			for (ServerState.Series x : b.serieslist) {
				series.add(obj("id", x.id, "name", x.name));
			}
			items.add(obj("id", b.id, "name", b.name, "serieslist", series));
		}
		return ok("成功", list(items));
	}

	private JSONObject specs(ServerState s, Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (ServerState.Brand b : s.brands) {
			for (ServerState.Series x : b.serieslist) {
				if (x.id != r.i("seriesid")) continue;
				for (ServerState.Spec spec : x.specs) {
					items.add(obj("id", spec.id, "name", spec.name));
				}
			}
		}
		return ok("成功", list(items));
	}

	// ---------------------------------------------------------------- profile and templates

	private JSONObject editSales(ServerState s, ServerState.Sales me, Req r) {
		me.name = r.s("name");
		me.sex = r.i("sex");
		List<String> items = new ArrayList<String>();
		if (!r.s("filestream").isEmpty()) {
			me.photo = saveImage(s, "s" + me.sid, r.s("filestream"));
			items.add(me.photo);
		}
		return ok("修改成功", list(items));
	}

	private JSONObject addTemplate(ServerState s, ServerState.Sales me, Req r) {
		ServerState.Template t = null;
		for (ServerState.Template x : me.templates) {
			if (x.id == r.i("templateid")) t = x;
		}
		if (t == null) {
			t = new ServerState.Template();
			t.id = s.newId();
			me.templates.add(t);
		}
		t.type = r.i("type");
		t.content = r.s("content");
		return ok("保存成功", list(Collections.singletonList(obj("id", t.id))));
	}

	private JSONObject deleteTemplate(ServerState.Sales me, Req r) {
		for (int i = me.templates.size() - 1; i >= 0; i--) {
			if (me.templates.get(i).id == r.i("templateid")) me.templates.remove(i);
		}
		return ok("删除成功", new JSONObject());
	}
}
