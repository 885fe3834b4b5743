/*
 * Seeds products, users, orders, trades, projects, buy records, news, banks and pages from
 * /seed.json, then binds both listeners to ports the system picks; start() returns only after both
 * accept connections. Each request's query and POST form are merged into one map, with body keys
 * winning, and routed under the instance lock, so handlers never overlap. Handlers acting for a
 * user need a login token mapped to the given userId. Limit buys reserve cash and sells reserve
 * cards; the order then matches the other side by best price, then age, skipping the caller's own
 * orders, and settles each match in fill(). pushDepth() then sends only the price levels that
 * changed.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: an in-memory server for the tests and the
 * start example. HTTP (com.sun.net.httpserver) answers the paths of common.config.API with JSON
 * computed from state seeded from /seed.json (users, tokens, SMS codes, balances, crowdfunding,
 * order books with matching, trades, news, banks, pages); a Java-WebSocket server at
 * /ws/&lt;symbol&gt;.b10 pushes each book change (depthUpdate) and each fill (trade).
 * Money is held in cents, quantities in whole cards. One instance per JVM, on 127.0.0.1.
 */
public class StandInServer {

	private static final String JSON_TYPE = "application/json;charset=UTF-8";
	private static final String HTML_TYPE = "text/html;charset=UTF-8";
	private static final String EXPIRED = "登录已失效，请重新登录";
	private static final long MINUTE = 60000L, DAY = 86400000L;
	private static final int PAGE_SIZE = 10;
	private static StandInServer instance;

	static class Product { String symbol, name, intro, pic, scRevenue; long price, prevClose, circulateNum; boolean active, offMarket; int updateId = 1; }
	static class Holding { int free, freeze, locked; }
	static class User {
		String userId, password, agentId = "", deviceId = "", loginTime = "", clientName = "", certId = "";
		String bankNo = "", bankName = "", bankAccount = "", openBankNo = "", mobiNo = "";
		long createTime, free, freeze, locked;
		Map<String, Holding> positions = new TreeMap<String, Holding>();
	}
	static class Order { long id, time, price, amount; String userId, symbol, side, type, status = "NEW"; int origQty, executedQty;
		int rest() { return origQty - executedQty; }
		boolean open() { return "NEW".equals(status) || "PARTIALLY_FILLED".equals(status); } }
	static class Trade { String symbol, buyer, seller; long price, time; int qty; }
	static class Project { String id, name, productCode, status, desc, detail, ratio, cycle, distributeNum; long price, preheat, start, end, renewStart, renewEnd; int total, maxPerUser; }
	static class BuyRecord { String projectId, userId; int num; long time; }
	static class News { String id, productCode, nodeType, title, content; long time; }
	static class Bank { int code; String name; List<String[]> branches = new ArrayList<String[]>(); }
	static class Reply { int status; String type, body; Reply(int s, String t, String b) { status = s; type = t; body = b; } }

	private final Map<String, Product> products = new LinkedHashMap<String, Product>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Trade> trades = new ArrayList<Trade>();
	private final Map<String, Project> projects = new LinkedHashMap<String, Project>();
	private final List<BuyRecord> buyRecords = new ArrayList<BuyRecord>();
	private final List<News> news = new ArrayList<News>();
	private final Map<Integer, Bank> banks = new LinkedHashMap<Integer, Bank>();
	private JSONObject pages;
	private long nextOrderId = 1000;
	private long lastTime;
	private final SecureRandom random = new SecureRandom();
	private final Map<WebSocket, String> sockets = new ConcurrentHashMap<WebSocket, String>();
	private HttpServer http;
	private WebSocketServer ws;
	private int httpPort, wsPort;

	public static synchronized StandInServer start() {
		if (instance == null) {
			final StandInServer s = new StandInServer();
			s.seed();
			// started from a daemon thread so that the servers' own threads are daemons too
			final Exception[] failure = new Exception[1];
			Thread t = new Thread(new Runnable() {
				public void run() {
					try { s.listen(); } catch (Exception e) { failure[0] = e; }
				}
			});
			t.setDaemon(true);
			t.start();
			try { t.join(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
			if (failure[0] != null) throw new IllegalStateException("stand-in server failed to start", failure[0]);
			instance = s;
		}
		return instance;
	}

	public String httpBase() { return "http://127.0.0.1:" + httpPort; }
	public String wsBase() { return "ws://127.0.0.1:" + wsPort + "/ws/"; }
	public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

	// ------------------------------------------------------------------ start-up

	private void listen() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(local, 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		httpPort = http.getAddress().getPort();
		try (ServerSocket probe = new ServerSocket(0, 0, local)) { wsPort = probe.getLocalPort(); }
		ws = new WebSocketServer(new InetSocketAddress(local, wsPort)) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				String path = handshake.getResourceDescriptor();
				String name = path.substring(path.lastIndexOf('/') + 1);
				if (name.endsWith(".b10")) name = name.substring(0, name.length() - 4);
				sockets.put(conn, name.toLowerCase());
			}
			public void onClose(WebSocket conn, int code, String reason, boolean remote) { sockets.remove(conn); }
			public void onMessage(WebSocket conn, String message) { }
			public void onError(WebSocket conn, Exception ex) { if (conn != null) sockets.remove(conn); }
		};
		ws.start();
		long until = System.currentTimeMillis() + 5000;
		while (true) { // wait until the WebSocket server listens
			try { new Socket(local, wsPort).close(); break; } catch (Exception e) {
				if (System.currentTimeMillis() > until) throw e;
				Thread.sleep(20);
			}
		}
		System.out.println("[stand-in] HTTP " + httpBase() + "  WebSocket " + wsBase());
	}

	private void seed() {
		JSONObject d;
		try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
			if (in == null) throw new IllegalStateException("/seed.json not on the class path");
			d = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (java.io.IOException e) { throw new IllegalStateException(e); }
		long now = System.currentTimeMillis();
		for (Object o : d.getJSONArray("products")) {
			JSONObject j = (JSONObject) o; Product p = new Product();
			p.symbol = j.getString("symbol"); p.name = j.getString("name"); p.intro = j.getString("intro");
			p.pic = j.getString("pic"); p.scRevenue = j.getString("scRevenue");
			p.price = cents(j.getString("price")); p.prevClose = cents(j.getString("prevClose"));
			p.circulateNum = j.getLongValue("circulateNum");
			p.active = j.getBooleanValue("active"); p.offMarket = j.getBooleanValue("offMarket");
			products.put(p.symbol, p);
		}
		for (Object o : d.getJSONArray("users")) {
			JSONObject j = (JSONObject) o; User u = new User();
			u.userId = j.getString("userId"); u.password = j.getString("password"); u.agentId = j.getString("agentId");
			u.free = cents(j.getString("free")); u.createTime = now - j.getIntValue("createdDaysAgo") * DAY;
			JSONObject pos = j.getJSONObject("positions");
			for (String sym : pos.keySet()) holding(u, sym).free = pos.getIntValue(sym);
			users.put(u.userId, u);
		}
		for (Object o : d.getJSONArray("restingOrders")) { // frozen amounts come on top of the seeded free ones
			JSONObject j = (JSONObject) o; User u = users.get(j.getString("userId"));
			Order r = newOrder(u.userId, j.getString("symbol"), j.getString("side"), "LIMIT", cents(j.getString("price")),
					j.getIntValue("qty"), now - j.getIntValue("minutesAgo") * MINUTE);
			if ("BUY".equals(r.side)) u.freeze += r.price * r.origQty; else holding(u, r.symbol).freeze += r.origQty;
		}
		for (Object o : d.getJSONArray("finishedOrders")) {
			JSONObject j = (JSONObject) o;
			Order r = newOrder(j.getString("userId"), j.getString("symbol"), j.getString("side"), j.getString("type"),
					cents(j.getString("price")), j.getIntValue("origQty"), now - j.getIntValue("minutesAgo") * MINUTE);
			r.executedQty = j.getIntValue("executedQty"); r.amount = cents(j.getString("amount")); r.status = j.getString("status");
		}
		Collections.sort(orders, Comparator.comparingLong((Order r) -> r.time));
		for (Object o : d.getJSONArray("trades")) {
			JSONObject j = (JSONObject) o; Trade t = new Trade();
			t.symbol = j.getString("symbol"); t.buyer = j.getString("buyer"); t.seller = j.getString("seller");
			t.price = cents(j.getString("price")); t.qty = j.getIntValue("qty"); t.time = now - j.getIntValue("minutesAgo") * MINUTE;
			trades.add(t);
		}
		for (Object o : d.getJSONArray("projects")) {
			JSONObject j = (JSONObject) o; Project p = new Project();
			p.id = j.getString("projectId"); p.name = j.getString("projectName"); p.productCode = j.getString("productCode");
			p.status = j.getString("status"); p.desc = j.getString("desc"); p.detail = j.getString("detail");
			p.ratio = j.getString("sharingRatio"); p.cycle = j.getString("cycle"); p.distributeNum = j.getString("distributeNum");
			p.price = cents(j.getString("price")); p.total = j.getIntValue("total"); p.maxPerUser = j.getIntValue("maxPerUser");
			p.preheat = now + j.getIntValue("preheatDays") * DAY; p.start = now + j.getIntValue("startDays") * DAY;
			p.end = now + j.getIntValue("endDays") * DAY; p.renewStart = now + j.getIntValue("renewStartDays") * DAY;
			p.renewEnd = now + j.getIntValue("renewEndDays") * DAY;
			projects.put(p.id, p);
		}
		for (Object o : d.getJSONArray("buyRecords")) {
			JSONObject j = (JSONObject) o; BuyRecord b = new BuyRecord();
			b.projectId = j.getString("projectId"); b.userId = j.getString("userId"); b.num = j.getIntValue("num");
			b.time = now - j.getIntValue("minutesAgo") * MINUTE;
			buyRecords.add(b);
		}
		buyRecords.sort(Comparator.comparingLong((BuyRecord b) -> b.time));
		for (Object o : d.getJSONArray("news")) {
			JSONObject j = (JSONObject) o; News n = new News();
			n.id = j.getString("id"); n.productCode = j.getString("productCode"); n.nodeType = j.getString("nodeType");
			n.title = j.getString("title"); n.content = j.getString("content"); n.time = now - j.getIntValue("minutesAgo") * MINUTE;
			news.add(n);
		}
		for (Object o : d.getJSONArray("banks")) {
			JSONObject j = (JSONObject) o; Bank b = new Bank();
			b.code = j.getIntValue("code"); b.name = j.getString("name");
			for (Object x : j.getJSONArray("branches")) {
				JSONObject br = (JSONObject) x;
				b.branches.add(new String[] { br.getString("bankNo"), br.getString("bankName") });
			}
			banks.put(b.code, b);
		}
		pages = d.getJSONObject("pages");
	}

	// ------------------------------------------------------------------ HTTP plumbing

	private void handle(HttpExchange ex) {
		Reply r;
		try {
			Map<String, String> q = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), q);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
			synchronized (this) { r = route(ex.getRequestURI().getPath(), q); }
		} catch (Exception e) {
			e.printStackTrace();
			r = json(500, map("success", false, "msg", "服务器内部错误"));
		}
		try (OutputStream out = ex.getResponseBody()) {
			byte[] bytes = r.body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, bytes.length);
			out.write(bytes);
		} catch (Exception e) {
			ex.close();
		}
	}

	private static void parseForm(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			q.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private Reply route(String path, Map<String, String> q) {
		switch (path) {
		case "/user/checkPhoneExist": return checkPhoneExist(q);
		case "/user/checkPhoneNumber": return checkPhoneNumber(q);
		case "/sms/sendCode": return sendCode(q, false, false);
		case "/sms/findPasswordCode": return sendCode(q, true, false);
		case "/bank/sendCode": return sendCode(q, false, true);
		case "/sms/checkCode": return ok(codeMatches(q.get("userId"), q.get("verifyCode")), "验证码错误");
		case "/user/register": return register(q);
		case "/user/login": return login(q);
		case "/user/checkToken": return json(map("success", auth(q) != null));
		case "/user/logout": return logout(q);
		case "/user/detail": return detail(q);
		case "/user/money": return money(q);
		case "/user/updatePassword": return updatePassword(q);
		case "/user/findPassword": return findPassword(q);
		case "/user/raise": return userRaise(q);
		case "/user/trades": return userTrades(q);
		case "/user/positions": return positions(q);
		case "/user/commission": return commission(q);
		case "/bank/branch": return branches(q);
		case "/bank/bind": return bindBank(q);
		case "/product/allPrice": return allPrices();
		case "/raise/list": return raiseList();
		case "/raise/detail": return raiseDetail(q);
		case "/raise/buyRecord": return buyRecordList(q);
		case "/raise/maxBuy": return maxBuy(q);
		case "/raise/buy": return raiseBuy(q);
		case "/market/list": return marketList();
		case "/product/price": return productPrice(q);
		case "/trade/depth": return depth(q);
		case "/trade/order": return placeOrder(q);
		case "/trade/openOrders": return openOrders(q);
		case "/trade/cancel": return cancel(q);
		case "/trade/history": return orderHistory(q);
		case "/trade/asset": return asset(q);
		case "/news/list": return newsList(q);
		case "/product/earnings": return earnings(q);
		case "/page/registerAgreement": return agreementPage("registerAgreement");
		case "/page/managementAgreement": return agreementPage("managementAgreement");
		case "/page/buyAgreement": return agreementPage("buyAgreement");
		case "/page/projectDesc": return projectPage(q);
		case "/page/product": return productPage(q);
		case "/page/news": return newsPage(q);
		case "/page/kline": return klinePage(q);
		default: return json(404, map("success", false, "msg", "接口不存在: " + path));
		}
	}

	// ------------------------------------------------------------------ accounts

	private Reply checkPhoneExist(Map<String, String> q) {
		String phone = q.get("param");
		if (!isPhone(phone)) return json(map("status", "n", "info", "手机号码格式不正确"));
		if (users.containsKey(phone)) return json(map("status", "n", "info", "手机号码已注册"));
		return json(map("status", "y", "info", "手机号码可以注册"));
	}

	private Reply checkPhoneNumber(Map<String, String> q) {
		if (users.containsKey(q.get("param"))) return json(map("status", "y", "info", "用户存在"));
		return json(map("status", "n", "info", "用户不存在"));
	}

	private Reply sendCode(Map<String, String> q, boolean mustExist, boolean needLogin) {
		String phone = q.get("sendTarget");
		if (needLogin && auth(q) == null) return fail(EXPIRED);
		if (!isPhone(phone)) return fail("手机号码格式不正确");
		if (mustExist && !users.containsKey(phone)) return fail("该手机号码未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[stand-in] SMS code for " + phone + ": " + code);
		return json(map("success", true));
	}

	private boolean codeMatches(String phone, String code) {
		return phone != null && code != null && code.equals(smsCodes.get(phone));
	}

	private Reply register(Map<String, String> q) {
		String phone = q.get("userId"), pwd = q.get("password"), agent = q.get("agentId");
		if (!isPhone(phone)) return fail("手机号码格式不正确");
		if (users.containsKey(phone)) return fail("手机号码已注册");
		if (!isMd5(pwd)) return fail("密码格式不正确");
		if (!codeMatches(phone, q.get("verifyCode"))) return fail("验证码错误");
		if (agent != null && !agent.isEmpty() && !users.containsKey(agent)) return fail("推荐人不存在");
		smsCodes.remove(phone);
		User u = new User();
		u.userId = phone; u.password = pwd; u.agentId = agent == null ? "" : agent; u.createTime = now();
		users.put(phone, u);
		return json(map("success", true, "msg", "注册成功"));
	}

	private Reply login(Map<String, String> q) {
		User u = users.get(q.get("userId"));
		if (u == null || !u.password.equalsIgnoreCase(q.getOrDefault("password", "")))
			return json(map("success", false, "msg", "用户名或密码错误"));
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.userId);
		u.deviceId = q.getOrDefault("deviceId", "");
		u.loginTime = String.valueOf(now());
		return json(map("success", true, "token", token, "userId", u.userId, "msg", "登录成功"));
	}

	/** The user whose userId and token match, else null. */
	private User auth(Map<String, String> q) {
		String token = q.get("token"), userId = q.get("userId");
		if (token == null || userId == null || !userId.equals(tokens.get(token))) return null;
		return users.get(userId);
	}

	private Reply logout(Map<String, String> q) {
		if (auth(q) == null) return fail(EXPIRED);
		tokens.remove(q.get("token"));
		return json(map("success", true));
	}

	private Reply detail(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		return json(map("userId", u.userId, "mobile", u.userId, "clientName", u.clientName, "cetificateNo", u.certId,
				"bankNo", u.bankNo, "bankName", u.bankName, "bankAccount", u.bankAccount, "openBankNo", u.openBankNo,
				"mobiNo", u.mobiNo, "agentId", u.agentId, "city", "", "sex", "", "email", "", "desc", "", "createTime", String.valueOf(u.createTime),
				"loginTime", u.loginTime, "loginIp", "127.0.0.1", "loginInfo", u.deviceId));
	}

	private Reply money(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		return json(map("free", text(u.free), "freeze", text(u.freeze), "locked", text(u.locked)));
	}

	private Reply updatePassword(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return fail(EXPIRED);
		if (!u.password.equalsIgnoreCase(q.getOrDefault("oldPwd", ""))) return fail("原密码错误");
		if (!isMd5(q.get("newPwd"))) return fail("新密码格式不正确");
		u.password = q.get("newPwd");
		return json(map("success", true));
	}

	private Reply findPassword(Map<String, String> q) {
		User u = users.get(q.get("userId"));
		if (u == null) return fail("该手机号码未注册");
		if (!codeMatches(u.userId, q.get("verifyCode"))) return fail("验证码错误");
		if (!isMd5(q.get("pwd"))) return fail("密码格式不正确");
		smsCodes.remove(u.userId);
		u.password = q.get("pwd");
		return json(map("success", true));
	}

	// ------------------------------------------------------------------ banks

	private Reply branches(Map<String, String> q) {
		if (auth(q) == null) return fail(EXPIRED);
		Bank b = banks.get(toInt(q.get("bank")));
		if (b == null) return fail("请先选择银行");
		String part = q.getOrDefault("subbranch", "").trim();
		List<Object> result = new ArrayList<Object>();
		for (String[] br : b.branches)
			if (br[1].contains(part)) result.add(map("bankName", br[1], "bankNo", br[0]));
		return json(map("success", true, "result", result));
	}

	private Reply bindBank(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return fail(EXPIRED);
		Bank b = banks.get(toInt(q.get("bankNo")));
		String account = q.getOrDefault("bankAccount", "").trim(), branch = q.getOrDefault("openBankNO", "");
		if (q.getOrDefault("clientName", "").trim().isEmpty()) return fail("真实姓名不能为空");
		if (q.getOrDefault("certID", "").trim().isEmpty()) return fail("身份证号码不能为空");
		if (b == null) return fail("请选择银行");
		if (!account.matches("\\d{12,19}")) return fail("银行卡号不正确");
		if (!branch.isEmpty() && b.branches.stream().noneMatch(br -> br[0].equals(branch))) return fail("开户支行不属于所选银行");
		if (!codeMatches(q.get("mobiNo"), q.get("verifyCode"))) return fail("验证码错误");
		smsCodes.remove(q.get("mobiNo"));
		u.clientName = q.get("clientName").trim(); u.certId = q.get("certID").trim(); u.bankNo = String.valueOf(b.code);
		u.bankName = b.name; u.bankAccount = account; u.openBankNo = branch; u.mobiNo = q.get("mobiNo");
		return json(map("success", true, "msg", "绑定成功"));
	}


	// ------------------------------------------------------------------ crowdfunding

	private Reply allPrices() {
		List<Object> list = new ArrayList<Object>();
		for (Product p : products.values())
			list.add(map("symbol", p.symbol, "price", text(p.price), "prevClose", text(p.prevClose)));
		return json(list);
	}

	private int purchased(String projectId, String userId) {
		int n = 0;
		for (BuyRecord b : buyRecords)
			if (b.projectId.equals(projectId) && (userId == null || b.userId.equals(userId))) n += b.num;
		return n;
	}

	private Map<String, Object> projectJson(Project p) {
		String[] names = { "", "预热中", "认购中", "众筹成功", "众筹失败", "已上市", "可交易" };
		int bought = purchased(p.id, null);
		return map("projectId", p.id, "projectName", p.name, "projectCode", "P" + p.id, "projectStatus", p.status,
				"projectStatusName", names[Integer.parseInt(p.status)], "productCode", p.productCode,
				"ftCrowndfundNum", String.valueOf(p.total), "purchaseNum", String.valueOf(bought),
				"crowndfundedNum", String.valueOf(bought), "ftMaxSubscriptionNum", String.valueOf(p.maxPerUser),
				"ftDistributePrice", text(p.price), "preheatTime", String.valueOf(p.preheat),
				"ftStartDate", String.valueOf(p.start), "ftEndDate", String.valueOf(p.end),
				"scRenewStartDate", String.valueOf(p.renewStart), "scRenewEndDate", String.valueOf(p.renewEnd),
				"picPath", "", "projectDesc", p.desc, "projectDetailedDesc", p.detail,
				"scRevenueSharingRatio", p.ratio, "scRevenueDistributeCycle", p.cycle, "distributeNum", p.distributeNum);
	}

	private Reply raiseList() {
		List<Object> rows = new ArrayList<Object>();
		for (Project p : projects.values()) rows.add(projectJson(p));
		return json(map("rows", rows));
	}

	private Reply raiseDetail(Map<String, String> q) {
		Project p = projects.get(q.get("projectId"));
		return p == null ? json(404, map("success", false, "msg", "项目不存在")) : json(projectJson(p));
	}

	private Reply buyRecordList(Map<String, String> q) {
		List<BuyRecord> list = new ArrayList<BuyRecord>();
		for (BuyRecord b : buyRecords) if (b.projectId.equals(q.get("projectId"))) list.add(b);
		list.sort(Comparator.comparingLong((BuyRecord b) -> b.time).reversed());
		List<Object> rows = new ArrayList<Object>();
		for (BuyRecord b : list)
			rows.add(map("userId", b.userId, "purchaseNum", String.valueOf(b.num), "purchaseDate", String.valueOf(b.time)));
		return json(map("rows", rows));
	}

	private int maxFor(Project p, User u) {
		if (!"2".equals(p.status)) return 0;
		return Math.max(0, Math.min(p.maxPerUser - purchased(p.id, u.userId), p.total - purchased(p.id, null)));
	}

	private Reply maxBuy(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		Project p = projects.get(q.get("projectId"));
		return json(map("max", p == null ? 0 : maxFor(p, u)));
	}

	private Reply raiseBuy(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return json(map("success", false, "desc", EXPIRED));
		Project p = projects.get(q.get("projectId"));
		if (p == null) return json(map("success", false, "desc", "项目不存在"));
		if (!"2".equals(p.status)) return json(map("success", false, "desc", "该项目不在认购期"));
		int num = toInt(q.get("num"));
		Long price = cents(q.get("price"));
		if (num <= 0) return json(map("success", false, "desc", "请输入认购数量"));
		if (price == null || price != p.price) return json(map("success", false, "desc", "认购价格与项目价格不符"));
		if (num > maxFor(p, u)) return json(map("success", false, "desc", "最多只能认购" + maxFor(p, u) + "张"));
		long cost = p.price * num;
		if (u.free < cost) return json(map("success", false, "desc", "可用余额不足"));
		u.free -= cost;
		u.locked += cost; // held until the crowdfunding ends
		BuyRecord b = new BuyRecord();
		b.projectId = p.id; b.userId = u.userId; b.num = num; b.time = now();
		buyRecords.add(b);
		return json(map("success", true, "desc", "认购成功"));
	}

	private Reply userRaise(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		List<Object> data = new ArrayList<Object>();
		for (int i = buyRecords.size() - 1; i >= 0; i--) {
			BuyRecord b = buyRecords.get(i);
			Project p = projects.get(b.projectId);
			if (b.userId.equals(u.userId))
				data.add(map("projectId", p.id, "projectName", p.name, "ftDistributePrice", num(p.price), "purchaseNum", b.num,
						"projectStatus", p.status, "purchaseDate", String.valueOf(b.time)));
		}
		return json(map("total", data.size(), "data", data));
	}

	// ------------------------------------------------------------------ market and products

	private Reply marketList() {
		List<Object> data = new ArrayList<Object>();
		for (Product p : products.values())
			data.add(map("name", p.name, "symbol", p.symbol, "close", num(p.price), "prevClose", num(p.prevClose)));
		return json(map("data", data));
	}

	private static long maxPrice(Product p) { return Math.round(p.prevClose * 1.1); }
	private static long minPrice(Product p) { return Math.round(p.prevClose * 0.9); }

	private Reply productPrice(Map<String, String> q) {
		Product p = products.get(q.get("symbol"));
		if (p == null) return json(404, map("success", false, "msg", "产品不存在"));
		return json(map("symbol", p.symbol, "price", text(p.price), "prevClose", text(p.prevClose),
				"maxPrice", text(maxPrice(p)), "minPrice", text(minPrice(p))));
	}

	private Reply earnings(Map<String, String> q) {
		Product p = products.get(q.get("productCode"));
		if (p == null) return json(404, map("success", false, "msg", "产品不存在"));
		Project proj = null;
		for (Project x : projects.values()) if (x.productCode.equals(p.symbol)) proj = x;
		return json(map("productCode", p.symbol, "productName", p.name,
				"renewEndDate", String.valueOf(proj == null ? now() : proj.renewEnd),
				"sharingRatio", proj == null ? "0" : proj.ratio, "circulateNum", String.valueOf(p.circulateNum),
				"scRevenue", p.scRevenue, "productPic", p.pic));
	}

	private Reply newsList(Map<String, String> q) {
		List<News> list = new ArrayList<News>();
		for (News n : news)
			if (n.productCode.equals(q.get("productCode")) && n.nodeType.equals(q.get("nodeType"))) list.add(n);
		list.sort(Comparator.comparingLong((News n) -> n.time).reversed());
		List<Object> msg = new ArrayList<Object>();
		for (News n : list)
			msg.add(map("id", n.id, "nodeType", n.nodeType, "title", n.title, "publishTime", String.valueOf(n.time)));
		return json(map("msg", msg));
	}

	// ------------------------------------------------------------------ order books

	private Order newOrder(String userId, String symbol, String side, String type, long price, int qty, long time) {
		Order o = new Order();
		o.id = nextOrderId++; o.userId = userId; o.symbol = symbol; o.side = side; o.type = type;
		o.price = price; o.origQty = qty; o.time = time;
		orders.add(o);
		return o;
	}

	/** Resting orders of one side of a book, best first (price, then time). */
	private List<Order> book(String symbol, String side) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders) if (o.open() && o.symbol.equals(symbol) && o.side.equals(side)) list.add(o);
		Comparator<Order> byPrice = Comparator.comparingLong((Order o) -> o.price);
		if ("BUY".equals(side)) byPrice = byPrice.reversed();
		list.sort(byPrice.thenComparingLong(o -> o.time).thenComparingLong(o -> o.id));
		return list;
	}

	private TreeMap<Long, Integer> levels(String symbol, String side) {
		TreeMap<Long, Integer> m = new TreeMap<Long, Integer>();
		for (Order o : book(symbol, side)) m.merge(o.price, o.rest(), Integer::sum);
		return m;
	}

	private static List<Object> levelRows(Map<Long, Integer> m, boolean descending) {
		List<Object> rows = new ArrayList<Object>();
		List<Long> keys = new ArrayList<Long>(m.keySet());
		if (descending) Collections.reverse(keys);
		for (Long k : keys) rows.add(new Object[] { num(k), m.get(k) });
		return rows;
	}

	private Reply depth(Map<String, String> q) {
		Product p = products.get(q.get("symbol"));
		if (p == null) return json(404, map("success", false, "msg", "产品不存在"));
		return json(map("lastUpdateId", p.updateId, "bids", levelRows(levels(p.symbol, "BUY"), true),
				"asks", levelRows(levels(p.symbol, "SELL"), false)));
	}

	/** Pushes the levels that differ from the given earlier state, with the next updateId. */
	private void pushDepth(Product p, Map<Long, Integer> bidsBefore, Map<Long, Integer> asksBefore) {
		List<Object> bids = changed(bidsBefore, levels(p.symbol, "BUY")), asks = changed(asksBefore, levels(p.symbol, "SELL"));
		if (bids.isEmpty() && asks.isEmpty()) return;
		p.updateId++;
		push(p.symbol, map("eventType", "depthUpdate", "symbol", p.symbol, "updateId", p.updateId, "eventTime", now(),
				"bids", bids, "asks", asks));
	}

	private static List<Object> changed(Map<Long, Integer> before, Map<Long, Integer> after) {
		TreeSet<Long> keys = new TreeSet<Long>(before.keySet());
		keys.addAll(after.keySet());
		List<Object> rows = new ArrayList<Object>();
		for (Long k : keys) {
			int a = after.getOrDefault(k, 0);
			if (a != before.getOrDefault(k, 0)) rows.add(new Object[] { num(k), a });
		}
		return rows;
	}

	private void push(String symbol, Object event) {
		String text = JSON.toJSONString(event);
		for (Map.Entry<WebSocket, String> e : sockets.entrySet())
			if (e.getValue().equals(symbol.toLowerCase()) && e.getKey().isOpen()) {
				try { e.getKey().send(text); } catch (Exception ignored) { }
			}
	}

	private Reply refuseOrder(String msg) { return json(map("orderId", "", "msg", msg)); }

	private Reply placeOrder(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return refuseOrder(EXPIRED);
		Product p = products.get(q.get("symbol"));
		if (p == null) return refuseOrder("产品不存在");
		if (!p.active) return refuseOrder(p.offMarket ? "该产品已退市" : "该产品停牌中");
		String side = q.getOrDefault("side", ""), type = q.getOrDefault("type", "");
		if (!side.equals("BUY") && !side.equals("SELL") || !type.equals("LIMIT") && !type.equals("MARKET"))
			return refuseOrder("委托参数不正确");
		int qty = toInt(q.get("quantity"));
		if (qty <= 0) return refuseOrder("委托数量不正确");
		long price = 0;
		if (type.equals("LIMIT")) {
			Long c = cents(q.get("price"));
			if (c == null || c <= 0) return refuseOrder("委托价格不正确");
			if (c > maxPrice(p)) return refuseOrder("委托价格不能高于涨停价格" + text(maxPrice(p)));
			if (c < minPrice(p)) return refuseOrder("委托价格不能低于跌停价格" + text(minPrice(p)));
			price = c;
		}
		String other = side.equals("BUY") ? "SELL" : "BUY";
		int available = 0;
		long cost = 0; // what a market buy will pay
		for (Order m : book(p.symbol, other)) {
			if (m.userId.equals(u.userId) || available >= qty) continue;
			int take = Math.min(qty - available, m.rest());
			available += take; cost += take * m.price;
		}
		if (type.equals("MARKET") && available == 0) return refuseOrder("当前没有可成交的对手委托");
		Holding h = holding(u, p.symbol);
		if (side.equals("BUY")) {
			long need = type.equals("LIMIT") ? price * qty : cost;
			if (u.free < need) return refuseOrder("可用余额不足");
			if (type.equals("LIMIT")) { u.free -= need; u.freeze += need; }
		} else {
			if (h.free < qty) return refuseOrder("可用持仓不足");
			h.free -= qty; h.freeze += qty;
		}
		Map<Long, Integer> bidsBefore = levels(p.symbol, "BUY"), asksBefore = levels(p.symbol, "SELL");
		Order o = newOrder(u.userId, p.symbol, side, type, price, qty, now());
		for (Order m : book(p.symbol, other)) {
			if (o.rest() == 0) break;
			if (m.userId.equals(u.userId)) continue; // no trading with oneself
			if (type.equals("LIMIT") && (side.equals("BUY") ? m.price > price : m.price < price)) break;
			int take = Math.min(o.rest(), m.rest());
			if (side.equals("BUY")) fill(p, o, m, m.price, take); else fill(p, m, o, m.price, take);
		}
		if (type.equals("MARKET") && o.rest() > 0) { // the rest of a market order is canceled
			if (side.equals("SELL")) { h.freeze -= o.rest(); h.free += o.rest(); }
			o.status = "CANCELED";
		}
		pushDepth(p, bidsBefore, asksBefore);
		return json(map("orderId", String.valueOf(o.id), "symbol", p.symbol, "status", o.status,
				"executedQty", o.executedQty, "msg", "下单成功"));
	}

	private void fill(Product p, Order buy, Order sell, long px, int qty) {
		User b = users.get(buy.userId), s = users.get(sell.userId);
		if (buy.type.equals("MARKET")) b.free -= px * qty;
		else { b.freeze -= buy.price * qty; b.free += (buy.price - px) * qty; }
		holding(b, p.symbol).free += qty;
		holding(s, p.symbol).freeze -= qty;
		s.free += px * qty;
		for (Order o : new Order[] { buy, sell }) {
			o.executedQty += qty; o.amount += px * qty;
			o.status = o.rest() == 0 ? "FILLED" : "PARTIALLY_FILLED";
		}
		Trade t = new Trade();
		t.symbol = p.symbol; t.buyer = b.userId; t.seller = s.userId; t.price = px; t.qty = qty; t.time = now();
		trades.add(t);
		p.price = px;
		push(p.symbol, map("eventType", "trade", "symbol", p.symbol, "price", text(px), "quantity", String.valueOf(qty),
				"tradeTime", t.time));
	}

	private Reply cancel(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return json(map("msg", EXPIRED));
		Order o = null;
		for (Order x : orders) if (String.valueOf(x.id).equals(q.get("orderId"))) o = x;
		if (o == null || !o.userId.equals(u.userId) || !o.symbol.equals(q.get("symbol"))) return json(map("msg", "订单不存在"));
		if (!o.open()) return json(map("msg", "订单已完成，无法撤销"));
		Product p = products.get(o.symbol);
		Map<Long, Integer> bidsBefore = levels(p.symbol, "BUY"), asksBefore = levels(p.symbol, "SELL");
		if (o.side.equals("BUY")) { u.freeze -= o.price * o.rest(); u.free += o.price * o.rest(); }
		else { Holding h = holding(u, o.symbol); h.freeze -= o.rest(); h.free += o.rest(); }
		o.status = "CANCELED";
		pushDepth(p, bidsBefore, asksBefore);
		return json(map("msg", "Success"));
	}

	private Reply openOrders(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		List<Object> list = new ArrayList<Object>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.open() && o.userId.equals(u.userId))
				list.add(map("orderId", o.id, "symbol", o.symbol, "side", o.side, "type", o.type, "price", text(o.price),
						"origQty", o.origQty, "executedQty", o.executedQty, "status", o.status, "time", String.valueOf(o.time)));
		}
		return json(list);
	}

	private Reply orderHistory(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		long start = toLong(q.get("start"), 0), end = toLong(q.get("end"), Long.MAX_VALUE);
		List<Object> all = new ArrayList<Object>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (!o.userId.equals(u.userId) || o.time < start || o.time > end) continue;
			long shown = o.type.equals("MARKET") && o.executedQty > 0 ? Math.round((double) o.amount / o.executedQty) : o.price;
			all.add(map("orderId", o.id, "time", String.valueOf(o.time), "side", o.side, "type", o.type, "price", num(shown),
					"productName", products.get(o.symbol).name, "symbol", o.symbol, "executedQty", o.executedQty,
					"origQty", o.origQty, "status", o.status));
		}
		return json(map("total", all.size(), "data", page(all, toInt(q.get("page")))));
	}

	private static List<Object> page(List<Object> all, int page) {
		int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
		return from >= all.size() ? new ArrayList<Object>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	private Reply userTrades(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		long start = toLong(q.get("start"), 0), end = toLong(q.get("end"), Long.MAX_VALUE);
		List<Object> all = new ArrayList<Object>();
		for (int i = trades.size() - 1; i >= 0; i--) {
			Trade t = trades.get(i);
			if (t.time < start || t.time > end) continue;
			for (String side : new String[] { "BUY", "SELL" })
				if ((side.equals("BUY") ? t.buyer : t.seller).equals(u.userId))
					all.add(map("time", String.valueOf(t.time), "side", side, "price", text(t.price),
							"quantity", String.valueOf(t.qty), "productName", products.get(t.symbol).name, "symbol", t.symbol));
		}
		return json(map("total", all.size(), "data", page(all, toInt(q.get("page")))));
	}

	private Reply asset(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Holding> e : u.positions.entrySet())
			list.add(map("productSymbol", e.getKey(), "free", e.getValue().free, "price", num(products.get(e.getKey()).price)));
		return json(list);
	}

	private Reply positions(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Holding> e : u.positions.entrySet()) {
			Holding h = e.getValue();
			Product p = products.get(e.getKey());
			if (h.free + h.freeze + h.locked == 0) continue;
			list.add(map("productName", p.name, "productSymbol", p.symbol, "free", h.free, "freeze", h.freeze,
					"locked", h.locked, "price", num(p.price), "active", p.active, "offMarket", p.offMarket));
		}
		return json(list);
	}

	private Reply commission(Map<String, String> q) {
		User u = auth(q);
		if (u == null) return denied();
		long start = toLong(q.get("start"), 0), end = toLong(q.get("end"), Long.MAX_VALUE);
		int invited = 0;
		for (User x : users.values()) if (u.userId.equals(x.agentId)) invited++;
		long inRange = 0, allTime = 0; // traded amount of the invited users, in cents
		for (Trade t : trades) {
			for (String who : new String[] { t.buyer, t.seller }) {
				User x = users.get(who);
				if (x == null || !u.userId.equals(x.agentId)) continue;
				allTime += t.price * t.qty;
				if (t.time >= start && t.time <= end) inRange += t.price * t.qty;
			}
		}
		return json(map("inviteNum", String.valueOf(invited), "totalTrade", text(inRange),
				"totalCommission", text(Math.round(allTime * 0.001)), "commission", text(Math.round(inRange * 0.001))));
	}

	// ------------------------------------------------------------------ pages

	private Reply agreementPage(String key) {
		JSONObject a = pages.getJSONObject(key);
		StringBuilder b = new StringBuilder();
		for (Object para : a.getJSONArray("paragraphs")) b.append("<p>").append(esc(para.toString())).append("</p>");
		return html(200, a.getString("title"), b.toString());
	}

	private Reply projectPage(Map<String, String> q) {
		Project p = projects.get(q.get("projectId"));
		if (p == null) return html(404, "项目不存在", "<p>项目不存在</p>");
		return html(200, p.name, "<p>" + esc(p.detail) + "</p><table>"
				+ row("商品代码", p.productCode) + row("众筹价格", text(p.price)) + row("众筹数量", String.valueOf(p.total))
				+ row("已认购", String.valueOf(purchased(p.id, null))) + row("收益分成比例", p.ratio)
				+ row("收益分配周期", p.cycle + "期") + row("众筹时间", date(p.start) + " 至 " + date(p.end)) + "</table>");
	}

	private Reply productPage(Map<String, String> q) {
		Product p = products.get(q.get("symbol"));
		if (p == null) return html(404, "产品不存在", "<p>产品不存在</p>");
		return html(200, p.name + "（" + p.symbol + "）", "<p>" + esc(p.intro) + "</p><table>"
				+ row("最新价", text(p.price)) + row("昨收价", text(p.prevClose)) + row("流通数量", String.valueOf(p.circulateNum))
				+ row("每张收益", p.scRevenue) + row("状态", p.offMarket ? "退市" : p.active ? "交易中" : "停牌") + "</table>");
	}

	private Reply newsPage(Map<String, String> q) {
		for (News n : news)
			if (n.id.equals(q.get("id")) && (q.get("nodeType") == null || n.nodeType.equals(q.get("nodeType"))))
				return html(200, n.title, "<p>" + date(n.time) + "</p><p>" + esc(n.content) + "</p>");
		return html(404, "资讯不存在", "<p>资讯不存在</p>");
	}

	private Reply klinePage(Map<String, String> q) {
		Product p = products.get(q.get("symbol"));
		if (p == null) return html(404, "产品不存在", "<p>产品不存在</p>");
		StringBuilder b = new StringBuilder("<p>最新价 " + text(p.price) + "　昨收 " + text(p.prevClose) + "</p>");
		b.append("<table><tr><th>时间</th><th>价格</th><th>数量</th></tr>");
		int shown = 0;
		for (int i = trades.size() - 1; i >= 0 && shown < 20; i--) {
			Trade t = trades.get(i);
			if (!t.symbol.equals(p.symbol)) continue;
			b.append("<tr><td>").append(date(t.time)).append("</td><td>").append(text(t.price)).append("</td><td>")
					.append(t.qty).append("</td></tr>");
			shown++;
		}
		return html(200, p.name + "（" + p.symbol + "）成交走势", b.append("</table>").toString());
	}

	private static String row(String k, String v) { return "<tr><td>" + esc(k) + "</td><td>" + esc(v) + "</td></tr>"; }

	private static Reply html(int status, String title, String body) {
		return new Reply(status, HTML_TYPE, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t)); }

	// ------------------------------------------------------------------ helpers

	private Holding holding(User u, String symbol) { return u.positions.computeIfAbsent(symbol, k -> new Holding()); }

	/** A strictly rising clock, so that orders and trades made in the same millisecond keep their order. */
	private long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Reply json(Object o) { return json(200, o); }
	private static Reply json(int status, Object o) { return new Reply(status, JSON_TYPE, JSON.toJSONString(o)); }
	private static Reply fail(String msg) { return json(map("success", false, "msg", msg)); }
	private static Reply ok(boolean success, String msg) { return success ? json(map("success", true)) : fail(msg); }
	/** Data that needs a login: 401, so that the screens take their error path. */
	private static Reply denied() { return json(401, map("success", false, "msg", EXPIRED)); }
	/** Cents of a decimal text with at most two decimals, else null. */
	private static Long cents(String s) {
		try { return new BigDecimal(s.trim()).setScale(2, RoundingMode.UNNECESSARY).movePointRight(2).longValueExact(); }
		catch (Exception e) { return null; }
	}

	private static String text(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }
	private static BigDecimal num(long cents) { return BigDecimal.valueOf(cents, 2); }

	private static int toInt(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }

	private static long toLong(String s, long dflt) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return dflt; } }

	private static boolean isPhone(String s) { return s != null && s.matches("1\\d{10}"); }
	private static boolean isMd5(String s) { return s != null && s.matches("[0-9a-fA-F]{32}"); }
}
