/*
 * Serves the app's calls from lists of JSONObject records held in memory. handle merges the query
 * string with a url-encoded or multipart body into one parameter map, keeping file parts apart as
 * bytes. It runs route while holding the server's monitor, so calls see and change the lists one
 * at a time. It then answers 404 for null, raw bytes for stored uploads, HTML for strings and JSON
 * otherwise. A serverKey looked up in sessions picks the calling user. New orders, coupons,
 * addresses, comments and upload names all draw their ids from one counter.
 */
package server;

/*
 * A stand-in for the app's platform server and its location service, which are not served.
 * Plain JDK HttpServer on 127.0.0.1 with its own in-memory store; what platform staff do
 * elsewhere (goods, line prices, articles, drivers, order states, positions, real-name checks)
 * comes from a seed file (default: the class path resource /server/seed.json).
 *
 *   site_url = http://127.0.0.1:18080/wuliu/    img_url = .../wuliu/upload/<fileUrl>
 *   dw_url   = http://127.0.0.1:18080/dw/       (logistic/getLogisticInfo.json?orderno=<order id>)
 *
 * Start: WuliuServer.start(port, seedPath or null) / stop(); or
 *   java -cp <classes>:<fastjson jar> server.WuliuServer [seed.json]   (port 18080, or -Dwuliu.seed=...)
 * The SMS gateway is not rebuilt: each registration code is written to System.out and kept.
 *
 * Seeded accounts (password 123456 for all; username = phone):
 *   13800000001 张三  person,  ischeck 4 (person passed); all the orders (ids 1-8: under way, expired,
 *               waiting for truck, waiting pick-up, on the way, delivered, done, done and commented: six trucks, six comments),
 *               coupons (2 unused, 1 used, 1 expired), 2 common addresses, signed 9 days in a row
 *               up to yesterday (not today), presenter_code ZS0001
 *   13800000002 李四  person,  ischeck 0 (not submitted)
 *   13800000003 王五  company, ischeck 0 (not submitted)
 *   13800000004 赵六  company, ischeck 1 (passed); signed 15 days in a row including today
 *   13800000005 孙七  company, ischeck 2 (refused, company.msg says why)
 *   13800000006 周八  company, ischeck 3 (under review)
 *
 * Real-name forms (GET or url-encoded POST), answer d=Y (msg, data = the user) or d=N with msg:
 *   saveAuthPerson.json   serverKey, legal (name), legalIdNo (id number), legalUrl, legalBackUrl
 *                         (id photos, fileUrl of fileUploadOkJson.htm), attorneyfile (optional)
 *   saveAuthCompany.json  serverKey, comp, legal, legalIdNo, legalUrl, legalBackUrl, attorneyfile,
 *                         businesslicense, organizationFile, contractFile
 *   Required: legal, legalIdNo (and comp for a company); accepted in any state
 *   (the app offers 重新认证 on its passed and under-review screens); the fields are stored in
 *   the user's company, ischeck becomes "3" (under review) and msg is cleared.
 *
 * Rules decided here: a registration gives a 30-yuan coupon (msg "999"); a user's first inquiry
 * gives a 60-yuan coupon (zs=60); coupons last 30 days. Sign-in exchange: 10/30/60 yuan at 5/10/15
 * days in a row, each level once per run of days (a broken run starts afresh); nothing is reset.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WuliuServer implements HttpHandler {

	static final String[] USER_KEYS = {"username", "realname", "sex", "mobile", "email", "phone", "qq", "heador", "presenter_code", "usertype"};
	static final String[] COMPANY_KEYS = {"comp", "ischeck", "msg", "legal", "legalIdNo", "attorneyfile", "businesslicense", "legalUrl", "legalBackUrl", "contractFile", "organizationFile"};
	static final String[] AUTH_KEYS = {"comp", "legal", "legalIdNo", "attorneyfile", "businesslicense", "legalUrl", "legalBackUrl", "contractFile", "organizationFile"};
	static final String[] ORDER_HIDDEN = {"username", "tracking", "positions", "truepickimg", "liftfeeimg"};
	static final int ORDER_PAGE = 4, ADDR_PAGE = 5, ARTICLE_PAGE = 5, LINE_PAGE = 5;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private HttpServer http;
	private final List<JSONObject> users = new ArrayList<>(), coupons = new ArrayList<>(), orders = new ArrayList<>(),
			lines = new ArrayList<>(), goods = new ArrayList<>(), articles = new ArrayList<>(),
			addresses = new ArrayList<>(), comments = new ArrayList<>();
	private final Map<String, String> sessions = new HashMap<>(); // serverKey -> username
	private final Map<String, String> codes = new HashMap<>(); // tel -> code sent
	private final Set<String> verified = new HashSet<>(); // tels whose code was checked
	private final Map<String, byte[]> files = new HashMap<>(); // fileUrl -> bytes
	private final Random random = new Random();
	private String hotline = "", guide = "", notice = "";
	private int seq = 1000; // new ids; seeded ids stay below

	public static WuliuServer start(int port, String seedPath) {
		try {
			WuliuServer s = new WuliuServer();
			s.load(seedPath == null ? WuliuServer.class.getResourceAsStream("/server/seed.json")
					: Files.newInputStream(Paths.get(seedPath)));
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		String seed = args.length > 0 ? args[0] : System.getProperty("wuliu.seed");
		start(18080, seed);
		System.out.println("WuliuServer on http://127.0.0.1:18080/wuliu/ (seed " + (seed == null ? "/server/seed.json" : seed) + ")");
	}

	// ---- seed ----

	private void load(InputStream in) throws IOException {
		JSONObject seed;
		try (InputStream i = in) {
			seed = JSON.parseObject(new String(i.readAllBytes(), UTF_8));
		}
		hotline = str(seed.getString("hotline"));
		guide = str(seed.getString("guide"));
		notice = str(seed.getString("notice"));
		JSONObject f = seed.getJSONObject("files");
		if (f != null) {
			for (String k : f.keySet()) files.put(k, Base64.getDecoder().decode(f.getString(k)));
		}
		fill(seed, "goods", goods);
		fill(seed, "lines", lines);
		fill(seed, "articles", articles);
		fill(seed, "users", users);
		fill(seed, "coupons", coupons);
		fill(seed, "addresses", addresses);
		fill(seed, "orders", orders);
		fill(seed, "comments", comments);
		for (JSONObject u : users) {
			JSONObject c = u.containsKey("company") ? u.getJSONObject("company") : new JSONObject();
			for (String k : COMPANY_KEYS) c.putIfAbsent(k, k.equals("ischeck") ? "0" : "");
			u.put("company", c);
			JSONArray dates = new JSONArray();
			JSONArray ago = u.getJSONArray("signs");
			if (ago != null) {
				for (int i = 0; i < ago.size(); i++) dates.add(LocalDate.now().minusDays(ago.getIntValue(i)).toString());
			}
			u.put("signDates", dates);
			u.put("exchanged", new JSONArray());
		}
		for (JSONObject o : orders) complete(o);
	}

	private static void fill(JSONObject seed, String key, List<JSONObject> to) {
		JSONArray a = seed.getJSONArray(key);
		if (a != null) {
			for (int i = 0; i < a.size(); i++) to.add(a.getJSONObject(i));
		}
	}

	/** Gives an order the fields the app reads that the seed or the inquiry leaves out. */
	private void complete(JSONObject o) {
		Object[] defaults = {"zhxrequest", "", "remark", "", "isDeliverFee", 0, "isOneInvoice", 0, "otherfee", 0,
				"themoney", 0, "istax", 0, "isInsurance", 0, "truepick", "", "pickunit", "", "liftfee", 0,
				"iscomment", 0, "isTimeOut", 0, "hotline", hotline};
		for (int i = 0; i < defaults.length; i += 2) o.putIfAbsent((String) defaults[i], defaults[i + 1]);
		for (String k : new String[]{"onplaces", "downplaces", "drivers", "tracking", "positions", "truepickimg", "liftfeeimg"}) {
			o.putIfAbsent(k, new JSONArray());
		}
		JSONObject u = userByName(o.getString("username"));
		o.putIfAbsent("crtcomp", u == null ? "" : u.getJSONObject("company").getString("comp"));
		for (String k : new String[]{"onplaces", "downplaces"}) {
			for (Object x : o.getJSONArray(k)) {
				JSONObject pl = (JSONObject) x;
				for (String f : new String[]{"place", "addr", "contact", "phone"}) pl.putIfAbsent(f, "");
				pl.putIfAbsent(k.equals("onplaces") ? "loadDetails" : "downDetails", new JSONArray());
			}
		}
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> parts = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = str(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/form-data")) {
				multipart(body, ct, p, parts);
			} else if (body.length > 0) {
				parse(new String(body, UTF_8), p);
			}
			Object res;
			synchronized (this) {
				res = route(path, p, parts);
			}
			if (res == null) {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(UTF_8));
			} else if (res instanceof byte[]) {
				String type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g$") ? "image/jpeg" : "application/octet-stream";
				send(ex, 200, type, (byte[]) res);
			} else if (res instanceof String) {
				send(ex, 200, "text/html;charset=UTF-8", ((String) res).getBytes(UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
	}

	private static void parse(String q, Map<String, String> p) {
		if (q == null) return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> parts) {
		String b = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			Matcher m = PART_NAME.matcher(head);
			if (!m.find()) continue;
			if (head.contains("filename=")) parts.put(m.group(1), data.getBytes(ISO_8859_1));
			else p.put(m.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
		}
	}

	// ---- calls ----

	private Object route(String path, Map<String, String> p, Map<String, byte[]> parts) {
		if (path.equals("/dw/logistic/getLogisticInfo.json")) {
			JSONObject o = byId(orders, s(p, "orderno"));
			return res("lst", o == null ? new JSONArray() : o.getJSONArray("positions"));
		}
		if (!path.startsWith("/wuliu/")) return null;
		String call = path.substring(7);
		if (call.startsWith("upload/")) return files.get(call.substring(7));
		JSONObject u = userByName(sessions.get(s(p, "serverKey")));
		String key = u == null ? "" : s(p, "serverKey");
		switch (call) {
			// accounts
			case "sendValidationCodeNL.json": {
				String tel = s(p, "tel");
				if (!tel.matches("1\\d{10}")) return res("d", "N", "msg", "手机号格式不正确");
				if (userByName(tel) != null) return res("d", "N", "msg", "该手机号已注册");
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(tel, code);
				System.out.println("[WuliuServer SMS] " + tel + " 验证码 " + code);
				return res("d", "Y", "msg", "发送成功");
			}
			case "checkValidationCodeNL.json": {
				String tel = s(p, "tel");
				if (!codes.containsKey(tel)) return res("d", "N", "msg", "请先获取验证码");
				if (!codes.get(tel).equals(s(p, "verifycode"))) return res("d", "N", "msg", "验证码错误");
				verified.add(tel);
				return res("d", "Y", "msg", "");
			}
			case "registerNL.json":
				return register(p);
			case "loginValidateNL.json": {
				JSONObject x = userByName(s(p, "username"));
				if (x == null) return res("d", "N", "msg", "用户不存在");
				if (!x.getString("password").equals(s(p, "password"))) return res("d", "N", "msg", "密码错误");
				x.put("mobileid", s(p, "mobileid"));
				String k = UUID.randomUUID().toString().replace("-", "");
				sessions.put(k, x.getString("username"));
				return res("d", "Y", "msg", "登录成功", "serverKey", k, "data", userJson(x));
			}
			case "app/getUserDate.json":
				return u == null ? res("d", "n", "msg", "请先登录") : res("d", "y", "data", userJson(u));
			case "initUserCenter.json":
				return u == null ? login() : res("d", "Y", "serverKey", key, "user", userJson(u));
			case "saveInfo.json":
				if (u == null) return login();
				for (String k : new String[]{"realname", "sex", "mobile", "email", "phone", "qq"}) {
					if (p.containsKey(k)) u.put(k, s(p, k));
				}
				return res("d", "Y", "msg", "修改成功");
			case "editUserPwd.htm":
				if (u == null) return login();
				if (!u.getString("password").equals(s(p, "pwd"))) return res("d", "N", "msg", "原密码错误");
				if (s(p, "new_pwd").isEmpty()) return res("d", "N", "msg", "新密码不能为空");
				if (!s(p, "new_pwd").equals(s(p, "check_pwd"))) return res("d", "N", "msg", "两次输入的新密码不一致");
				u.put("password", s(p, "new_pwd"));
				return res("d", "Y", "msg", "修改成功");
			case "saveAuthPerson.json":
			case "saveAuthCompany.json":
				return saveAuth(u, p, call.equals("saveAuthCompany.json"));

			// sign-in and coupons
			case "isSign.json":
				if (u == null) return res("d", "N", "msg", "请先登录", "serverKey", "", "isQd", 0, "signCount", 0);
				return res("d", "Y", "serverKey", key, "isQd", signDates(u).contains(LocalDate.now().toString()) ? 1 : 0, "signCount", signCount(u));
			case "doSignCust.json": {
				if (u == null) return res("d", "N", "msg", "请先登录", "serverKey", "");
				if (signDates(u).contains(LocalDate.now().toString())) return res("d", "N", "msg", "今天已经签到过了", "serverKey", key);
				signDates(u).add(LocalDate.now().toString());
				return res("d", "Y", "msg", String.valueOf(signCount(u)), "serverKey", key);
			}
			case "CouponExchange.json":
				return exchange(u, key, p);
			case "selectLogisticCouponJson.json": {
				if (u == null) return login();
				JSONArray data = new JSONArray();
				for (JSONObject c : couponsOf(u, p)) {
					data.add(res("id", c.get("id"), "startdateStr", c.get("startdateStr"), "enddateStr", c.get("enddateStr"),
							"fullmoney", c.get("fullmoney"), "themoney", c.get("themoney")));
				}
				return res("d", "Y", "data", data);
			}
			case "selectLogisticCouponCountJson.json":
				return u == null ? login() : res("d", "Y", "data", couponsOf(u, p).size());

			// inquiries and orders
			case "selectLogisticGoodsJsonNL.json":
				return res("d", "Y", "data", goods);
			case "searchLogisticLineNL.htm": {
				JSONArray data = new JSONArray();
				for (JSONObject l : lines(p)) {
					if ((s(p, "goods").isEmpty() || s(p, "goods").equals(l.getString("goods")))
							&& (s(p, "transportType").isEmpty() || s(p, "transportType").equals(l.getString("transporttype")))) {
						data.add(l);
					}
				}
				return res("status", "Y", "data", data);
			}
			case "app/getLogisticLineListNL.json":
				return res("d", "y", "pageSize", LINE_PAGE, "data", page(lines(p), num(p, "currentPage"), LINE_PAGE));
			case "saveLogisticQuoteApp.htm":
				return saveQuote(u, p);
			case "selLogisticquote.json": {
				if (u == null) return login();
				JSONArray data = new JSONArray();
				for (JSONObject o : page(ordersOf(u, p), num(p, "page"), ORDER_PAGE)) data.add(visible(o));
				return res("d", "Y", "data", data);
			}
			case "getLogisticquoteCount.htm":
				return u == null ? login() : res("d", "Y", "data", ordersOf(u, p).size());
			case "upStatusLogisticQuote.json": {
				if (u == null) return res("d", "N", "msg", "请先登录", "serverKey", "");
				JSONObject o = order(u, p.get("id"));
				if (o == null) return res("d", "N", "msg", "订单不存在", "serverKey", key);
				if (!s(p, "statustrack").equals("3") || o.getIntValue("status") != 3
						|| o.getIntValue("statusconfirm") != 1 || o.getIntValue("statustrack") != 2) {
					return res("d", "N", "msg", "订单未送达，不能确认收货", "serverKey", key);
				}
				o.put("statustrack", 3);
				track(o, "客户已确认收货");
				return res("d", "Y", "msg", "操作成功", "serverKey", key);
			}
			case "getLogisticquoteDetailJson.json": {
				if (u == null) return login();
				JSONObject o = order(u, p.get("id"));
				if (o == null) return res("d", "N", "msg", "订单不存在");
				return res("d", "Y", "data", visible(o), "truepickimg", o.get("truepickimg"), "liftfeeimg", o.get("liftfeeimg"));
			}
			case "getLogisticTracking.json": {
				if (u == null) return login();
				JSONObject o = order(u, p.get("id"));
				return o == null ? res("d", "N", "msg", "订单不存在") : res("d", "Y", "data", o.get("tracking"));
			}
			case "getCommonAddressList.json": {
				if (u == null) return login();
				List<JSONObject> mine = new ArrayList<>();
				for (JSONObject a : addresses) {
					if (a.getString("username").equals(u.getString("username"))) mine.add(0, a);
				}
				return res("d", "Y", "data", page(mine, num(p, "page"), ADDR_PAGE));
			}
			case "deleteCommonAddress.json": {
				if (u == null) return login();
				JSONObject a = byId(addresses, s(p, "id"));
				if (a == null || !a.getString("username").equals(u.getString("username"))) return res("d", "N", "msg", "地址不存在");
				addresses.remove(a);
				return res("d", "Y", "msg", "删除成功");
			}

			// comments and files
			case "app/saveComment.json":
				return saveComment(u, key, p);
			case "app/getComment.json": {
				if (u == null) return res("d", "n", "msg", "请先登录");
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject c : comments) {
					if (c.getString("logisticquoteid").equals(s(p, "lid"))) list.add(c);
				}
				int size = p.containsKey("pagesize") ? num(p, "pagesize") : 10;
				return res("d", "y", "pageCount", (list.size() + size - 1) / size, "data", page(list, num(p, "currentPage"), size));
			}
			case "fileUploadOkJson.htm": {
				byte[] b = parts.get("fileUploade");
				if (b == null || b.length == 0) return res("d", "n", "msg", "没有上传文件");
				String name = s(p, "fileUploadeFileName").replaceAll("[^A-Za-z0-9._-]", "");
				String dir = s(p, "pathType").replaceAll("[^A-Za-z0-9_-]", "");
				String url = (dir.isEmpty() ? "file" : dir) + "/" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
						+ (++seq) + "_" + (name.isEmpty() ? "upload.png" : name);
				files.put(url, b);
				return res("d", "y", "fileUrl", url);
			}

			// articles
			case "articlelistNL.json": {
				JSONArray data = new JSONArray();
				for (JSONObject a : page(articles, num(p, "page"), ARTICLE_PAGE)) {
					data.add(res("id", a.get("id"), "crtdate", a.get("crtdate"), "title", a.get("title"), "thumburl", a.get("thumburl")));
				}
				return res("d", "Y", "data", data);
			}
			case "articledetailNL.htm": {
				String type = s(p, "type");
				if (type.equals("0")) return html("用户指南", guide);
				if (type.equals("1")) return html("通知设置", notice);
				JSONObject a = byId(articles, s(p, "id"));
				return a == null ? html("文章", "<p>文章不存在</p>")
						: html(a.getString("title"), "<p>" + a.getString("crtdate") + "</p>" + a.getString("content"));
			}
			default:
				return null;
		}
	}

	private Object register(Map<String, String> p) {
		String tel = s(p, "tel"), type = s(p, "type"), parent = s(p, "parent_code");
		if (!verified.contains(tel)) return res("d", "N", "msg", "请先验证手机号");
		if (userByName(tel) != null) return res("d", "N", "msg", "该手机号已注册");
		if (s(p, "pwd").isEmpty()) return res("d", "N", "msg", "密码不能为空");
		if (!s(p, "pwd").equals(s(p, "pwd2"))) return res("d", "N", "msg", "两次密码输入不一致");
		if (s(p, "realname").isEmpty()) return res("d", "N", "msg", "真实姓名必须填写");
		if (!type.equals("0") && !type.equals("1")) return res("d", "N", "msg", "请选择用户类型");
		if (!parent.isEmpty() && userBy("presenter_code", parent) == null) return res("d", "N", "msg", "邀请码不存在");
		JSONObject u = new JSONObject();
		for (String k : USER_KEYS) u.put(k, "");
		u.put("username", tel);
		u.put("password", s(p, "pwd"));
		u.put("realname", s(p, "realname"));
		u.put("mobile", s(p, "mobile"));
		u.put("email", s(p, "email"));
		u.put("usertype", type);
		u.put("parent_code", parent);
		String code;
		do {
			code = Integer.toString(60466176 + random.nextInt(2000000000), 36).toUpperCase(); // 6 characters
		} while (userBy("presenter_code", code) != null);
		u.put("presenter_code", code);
		JSONObject c = new JSONObject();
		for (String k : COMPANY_KEYS) c.put(k, "");
		c.put("comp", s(p, "comp"));
		c.put("ischeck", "0");
		u.put("company", c);
		u.put("signDates", new JSONArray());
		u.put("exchanged", new JSONArray());
		users.add(u);
		verified.remove(tel);
		codes.remove(tel);
		addCoupon(u, 30);
		return res("d", "Y", "msg", "999");
	}

	private Object saveAuth(JSONObject u, Map<String, String> p, boolean company) {
		if (u == null) return login();
		JSONObject c = u.getJSONObject("company");
		if (s(p, "legal").isEmpty() || s(p, "legalIdNo").isEmpty() || company && s(p, "comp").isEmpty()) {
			return res("d", "N", "msg", company ? "请填写公司名称、法人姓名和身份证号" : "请填写姓名和身份证号");
		}
		for (String k : AUTH_KEYS) {
			if (p.containsKey(k)) c.put(k, s(p, k));
		}
		c.put("ischeck", "3");
		c.put("msg", "");
		return res("d", "Y", "msg", "提交成功，请等待审核", "data", userJson(u));
	}

	private Object exchange(JSONObject u, String key, Map<String, String> p) {
		if (u == null) return res("d", "N", "msg", "请先登录", "serverKey", "");
		int money = (int) dbl(s(p, "themoney"));
		int need = money == 10 ? 5 : money == 30 ? 10 : money == 60 ? 15 : 0;
		if (need == 0) return res("d", "N", "msg", "兑换金额不正确", "serverKey", key);
		int n = signCount(u);
		if (n < need) return res("d", "N", "msg", "连续签到" + need + "天才能兑换" + money + "元抵用券", "serverKey", key);
		LocalDate last = signDates(u).contains(LocalDate.now().toString()) ? LocalDate.now() : LocalDate.now().minusDays(1);
		String mark = money + "@" + last.minusDays(n - 1);
		if (u.getJSONArray("exchanged").contains(mark)) return res("d", "N", "msg", "本轮连续签到已兑换过该抵用券", "serverKey", key);
		u.getJSONArray("exchanged").add(mark);
		addCoupon(u, money);
		return res("d", "Y", "msg", "兑换成功", "serverKey", key);
	}

	private Object saveQuote(JSONObject u, Map<String, String> p) {
		if (u == null) return res("status", "N", "info", "请先登录");
		for (String k : new String[]{"origin", "destination", "goods", "quantity", "fee", "contact", "mobile", "goodsdate"}) {
			if (s(p, k).isEmpty()) return res("status", "N", "info", "请填写完整的询价信息");
		}
		JSONObject coupon = null;
		if (!s(p, "couponid").isEmpty()) {
			coupon = byId(coupons, s(p, "couponid"));
			if (coupon == null || !coupon.getString("username").equals(u.getString("username")) || state(coupon) != 1) {
				return res("status", "N", "info", "优惠券不可用");
			}
		}
		boolean first = ordersOf(u, new HashMap<>()).isEmpty();
		JSONObject o = new JSONObject();
		o.put("id", ++seq);
		o.put("username", u.getString("username"));
		o.put("logisticno", "WL" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + seq);
		for (String k : new String[]{"origin", "destination", "goods", "goodsid", "quantity", "unit", "contact", "mobile",
				"transporttype", "ischarter"}) {
			o.put(k, s(p, k));
		}
		o.put("istax", (int) dbl(s(p, "istax")));
		o.put("isInsurance", (int) dbl(s(p, "isInsurance")));
		o.put("unitcustFee", s(p, "fee"));
		o.put("custFee", amount(dbl(s(p, "fee")) * dbl(s(p, "quantity"))));
		o.put("themoney", coupon == null ? 0 : coupon.get("themoney"));
		o.put("couponid", s(p, "couponid"));
		o.put("goodsdatestr", s(p, "goodsdate"));
		o.put("status", 1);
		o.put("statusconfirm", 0);
		o.put("statustrack", 0);
		JSONObject detail = res("proName", s(p, "goods"), "proSpec", "", "quantity", s(p, "quantity"), "unit", s(p, "unit"));
		o.put("onplaces", new JSONArray(Collections.singletonList(res("place", s(p, "origin"), "addr", s(p, "lpAddr"),
				"contact", s(p, "lpContact"), "phone", s(p, "lpPhone"), "loadDetails", new JSONArray(Collections.singletonList(detail))))));
		o.put("downplaces", new JSONArray(Collections.singletonList(res("place", s(p, "destination"), "addr", s(p, "downlpAddr"),
				"contact", s(p, "downlpContact"), "phone", s(p, "downlpPhone"), "downDetails", new JSONArray(Collections.singletonList(detail))))));
		complete(o);
		track(o, "询价单已提交，等待客服报价");
		orders.add(o);
		if (coupon != null) coupon.put("used", 1);
		JSONObject a = res("username", u.getString("username"), "origin", s(p, "origin"), "onaddress", s(p, "lpAddr"),
				"onlongitude", s(p, "on_longitude"), "onlatitude", s(p, "on_latitude"), "oncontact", s(p, "lpContact"), "onphone", s(p, "lpPhone"),
				"destination", s(p, "destination"), "downaddress", s(p, "downlpAddr"), "downlongitude", s(p, "down_longitude"),
				"downlatitude", s(p, "down_latitude"), "downcontact", s(p, "downlpContact"), "downphone", s(p, "downlpPhone"));
		boolean known = false;
		for (JSONObject x : addresses) {
			known |= x.getString("username").equals(a.getString("username")) && x.getString("origin").equals(a.getString("origin"))
					&& x.getString("onaddress").equals(a.getString("onaddress")) && x.getString("destination").equals(a.getString("destination"))
					&& x.getString("downaddress").equals(a.getString("downaddress"));
		}
		if (!known) {
			a.put("id", ++seq);
			addresses.add(a);
		}
		if (first) addCoupon(u, 60);
		return res("status", "Y", "info", "提交成功", "zs", first ? 60 : 0);
	}

	private Object saveComment(JSONObject u, String key, Map<String, String> p) {
		if (u == null) return res("d", "n", "msg", "请先登录");
		JSONObject o = order(u, p.get("logisticquoteid"));
		if (o == null) return res("d", "n", "msg", "订单不存在");
		if (o.getIntValue("status") != 3 || o.getIntValue("statustrack") != 3) return res("d", "n", "msg", "订单未完成，不能评价");
		if (o.getIntValue("iscomment") == 1) return res("d", "n", "msg", "该订单已评价");
		int grade = (int) dbl(s(p, "grade"));
		if (grade < 1 || grade > 3) return res("d", "n", "msg", "请选择满意程度");
		JSONArray imgs = new JSONArray();
		if (s(p, "imgs").startsWith("[")) {
			for (Object x : JSON.parseArray(s(p, "imgs"))) imgs.add(res("imgurl", String.valueOf(x)));
		}
		comments.add(res("id", ++seq, "logisticquoteid", o.get("id"), "driverid", s(p, "driverid"), "drivername", s(p, "drivername"),
				"carno", s(p, "carno"), "phone", s(p, "phone"), "grade", grade, "commentcontent", s(p, "commentcontent"),
				"logisticCommentImgList", imgs));
		o.put("iscomment", 1);
		return res("d", "y", "serverKey", key);
	}

	// ---- store helpers ----

	private JSONObject userByName(String name) {
		return name == null ? null : userBy("username", name);
	}

	private JSONObject userBy(String k, String v) {
		for (JSONObject u : users) {
			if (v.equals(u.getString(k))) return u;
		}
		return null;
	}

	private static JSONObject userJson(JSONObject u) {
		JSONObject j = new JSONObject();
		for (String k : USER_KEYS) j.put(k, str(u.getString(k)));
		j.put("company", u.getJSONObject("company").clone());
		return j;
	}

	private static JSONObject byId(List<JSONObject> list, String id) {
		for (JSONObject x : list) {
			if (x.getString("id").equals(id)) return x;
		}
		return null;
	}

	private JSONObject order(JSONObject u, String id) {
		JSONObject o = byId(orders, str(id));
		return o != null && o.getString("username").equals(u.getString("username")) ? o : null;
	}

	/** The user's orders, newest first; sc=1 keeps those of the given status, statusconfirm and statustrack. */
	private List<JSONObject> ordersOf(JSONObject u, Map<String, String> p) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : orders) {
			if (!o.getString("username").equals(u.getString("username"))) continue;
			if (s(p, "sc").equals("1") && !(o.getString("status").equals(s(p, "status"))
					&& o.getString("statusconfirm").equals(s(p, "statusconfirm")) && o.getString("statustrack").equals(s(p, "statustrack")))) {
				continue;
			}
			list.add(0, o);
		}
		return list;
	}

	private static JSONObject visible(JSONObject o) {
		JSONObject c = (JSONObject) o.clone();
		for (String k : ORDER_HIDDEN) c.remove(k);
		return c;
	}

	private static void track(JSONObject o, String state) {
		o.getJSONArray("tracking").add(res("crtDate", LocalDateTime.now().format(TIME), "stateName", state));
	}

	/** Lines whose origin and destination match the "省-市-区" strings sent (a line given at city level matches its districts). */
	private List<JSONObject> lines(Map<String, String> p) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject l : lines) {
			if (place(l.getString("origin"), s(p, "origin")) && place(l.getString("destination"), s(p, "destination"))) list.add(l);
		}
		return list;
	}

	private static boolean place(String line, String asked) {
		return asked.isEmpty() || asked.equals(line) || asked.startsWith(line + "-");
	}

	private JSONArray signDates(JSONObject u) {
		return u.getJSONArray("signDates");
	}

	/** Days in a row ending today (if signed today) or yesterday. */
	private int signCount(JSONObject u) {
		LocalDate d = LocalDate.now();
		if (!signDates(u).contains(d.toString())) d = d.minusDays(1);
		int n = 0;
		while (signDates(u).contains(d.toString())) {
			n++;
			d = d.minusDays(1);
		}
		return n;
	}

	private void addCoupon(JSONObject u, int money) {
		coupons.add(res("id", ++seq, "username", u.getString("username"), "themoney", money, "fullmoney", 0,
				"startdateStr", LocalDate.now().toString(), "enddateStr", LocalDate.now().plusDays(30).toString(), "used", 0));
	}

	/** 1 unused, 2 used, 3 expired (unused and past its end date). */
	private static int state(JSONObject c) {
		if (c.getIntValue("used") == 1) return 2;
		return LocalDate.parse(c.getString("enddateStr")).isBefore(LocalDate.now()) ? 3 : 1;
	}

	private List<JSONObject> couponsOf(JSONObject u, Map<String, String> p) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : coupons) {
			if (c.getString("username").equals(u.getString("username")) && String.valueOf(state(c)).equals(s(p, "type"))) list.add(c);
		}
		return list;
	}

	// ---- small helpers ----

	private static JSONObject res(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	private static JSONObject login() {
		return res("d", "N", "msg", "请先登录");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private static <T> List<T> page(List<T> list, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	/** A 1-based page number (1 when missing). */
	private static int num(Map<String, String> p, String k) {
		return Math.max(1, (int) dbl(s(p, k)));
	}

	private static double dbl(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Object amount(double d) {
		return d == Math.rint(d) ? (Object) (long) d : (Object) d;
	}
}
