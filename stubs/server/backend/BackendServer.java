// Stand-in for the app's back end (host-side, not part of the app): a small HTTP server on com.sun.net.httpserver
// answering the app's requests from state kept in memory: register, login, start, recommend, update, qrcode
// (m.php/nocheck/*); getmycard, savecard, valid, edit_pass, theme, set_setting, share, upload_head, upload_logo,
// uploadcount (m.php/user/*, by token), all in the JSON the app parses; the card page (index.php), the activity
// page (card.php/index/gj), the welcome pages, the edit_mobile and edit_email pages, and the files these name.
// Address and port come from its arguments: java ... backend.BackendServer [host] [port] (default 127.0.0.1 8787).
// It also serves the Weibo upload API (POST /2/statuses/upload.json) over HTTPS on port 443 when it can bind it,
// with the self-signed certificate in stubs/server/weibo.p12 (store and key password "changeit").
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request to the main server goes through handle. It collapses repeated slashes and merges
 * query, form and multipart text fields into one map. It then runs dispatch while holding the
 * server's lock, so the account maps, files and records change one request at a time. The token
 * parameter picks the account; without one, m.php/user requests other than uploadcount get the
 * relogin message. Register makes a random six-digit password and keeps only its MD5 hex, which
 * valid and edit_pass compare case-insensitively. Uploaded images stay in memory under files/,
 * while theme, welcome, start and avatar images are solid-colour PNGs drawn per request.
 */
public class BackendServer {

	static final String[] CARD_KEYS = { "realname", "u_account", "jobs", "company_name", "email", "mobile", "pic_url",
			"company_address", "company_phone", "company_homepage", "company_fax", "company_logourl" };
	// theme value and colour
	static final Object[][] THEMES = { { "theme1", 0x2f6fb5 }, { "theme2", 0x333333 }, { "theme3", 0xf08c1e },
			{ "theme4", 0x3aa757 }, { "theme5", 0x7b4fa0 }, { "theme6", 0xc8282d }, { "theme7", 0x1ea5b4 } };
	static final String[] SHARE_TYPES = { "weibo", "weixin", "pengyou" };
	static final String RELOGIN = "请重新登录";

	private static int versionCode = 1;
	private static String versionName = "1.0";

	static class Account {
		int uid;
		String account, md5, token, theme = (String) THEMES[0][0], sendVcard = "";
		final Map<String, String> card = new LinkedHashMap<String, String>();
		final Map<String, Integer> shares = new LinkedHashMap<String, Integer>();
	}

	static class Part {
		String name, filename;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> byAccount = new LinkedHashMap<String, Account>();
	private final Map<String, Account> byToken = new HashMap<String, Account>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<JsonElement> records = new ArrayList<JsonElement>();
	private final List<String> weiboPosts = new ArrayList<String>();
	private int nextUid = 10000;
	private long nextWeiboId = 3500000000000000L;
	private String host;
	private HttpServer server;
	private HttpsServer weibo;

	public static BackendServer start(String host, int port) throws IOException {
		BackendServer b = new BackendServer();
		b.host = host;
		b.server = HttpServer.create(new InetSocketAddress(host, port), 0);
		b.server.createContext("/", b::handle);
		b.server.setExecutor(Executors.newCachedThreadPool());
		// placeholder package offered by nocheck/update
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("vcard placeholder package".getBytes(StandardCharsets.UTF_8));
		}
		b.files.put("files/vcard.apk", apk.toByteArray());
		b.server.start();
		return b;
	}

	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8787;
		BackendServer b = start(host, port);
		System.out.println("back end at " + b.getBaseUrl());
		try {
			System.out.println("Weibo upload API at https://" + host + ":" + b.startWeibo(443) + "/2/statuses/upload.json");
		} catch (Exception e) {
			System.out.println("Weibo upload API not started: " + e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://" + host + ":" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
		if (weibo != null) {
			weibo.stop(0);
			((java.util.concurrent.ExecutorService) weibo.getExecutor()).shutdownNow();
		}
	}

	/** Sets the version that nocheck/update offers. */
	public static void setUpdateVersion(int code, String name) {
		versionCode = code;
		versionName = name;
	}

	/** The operation records received by uploadcount, oldest first. */
	public synchronized List<JsonElement> getRecords() {
		return new ArrayList<JsonElement>(records);
	}

	/** The decoded status texts posted to the Weibo upload API, oldest first. */
	public synchronized List<String> getWeiboPosts() {
		return new ArrayList<String>(weiboPosts);
	}

	/** Serves POST /2/statuses/upload.json over HTTPS on this server's host; returns the bound port. */
	public int startWeibo(int httpsPort) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		File f = new File("stubs/server/weibo.p12");
		try (InputStream in = f.exists() ? new FileInputStream(f) : BackendServer.class.getResourceAsStream("/weibo.p12")) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		weibo = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
		weibo.setHttpsConfigurator(new HttpsConfigurator(ssl));
		weibo.createContext("/2/statuses/upload.json", this::weiboUpload);
		weibo.setExecutor(Executors.newCachedThreadPool());
		weibo.start();
		return weibo.getAddress().getPort();
	}

	private void weiboUpload(HttpExchange ex) throws IOException {
		try {
			Map<String, Part> parts = multipart(ex);
			JsonObject o = new JsonObject();
			Part token = parts.get("access_token"), status = parts.get("status"), pic = parts.get("pic");
			if (!"POST".equals(ex.getRequestMethod()) || token == null || token.text().trim().isEmpty()) {
				o.addProperty("error", "invalid_access_token");
				o.addProperty("error_code", 21332);
			} else if (status == null || pic == null || pic.data.length == 0) {
				o.addProperty("error", "miss required parameter (status, pic)");
				o.addProperty("error_code", 10016);
			} else {
				String text = decode(status.text());
				synchronized (this) {
					weiboPosts.add(text);
					o.addProperty("created_at",
							new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
					o.addProperty("id", nextWeiboId++);
				}
				o.addProperty("text", text);
			}
			if (o.has("error"))
				o.addProperty("request", "/2/statuses/upload.json");
			send(ex, o.has("error") ? 400 : 200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
			Map<String, String> q = params(uri.getRawQuery());
			Map<String, Part> parts = new HashMap<String, Part>();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				parts = multipart(ex);
				for (Part p : parts.values())
					if (p.filename == null)
						q.put(p.name, p.text());
			} else if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			synchronized (this) {
				dispatch(ex, path, q, parts);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void dispatch(HttpExchange ex, String path, Map<String, String> q, Map<String, Part> parts) throws Exception {
		String base = base(ex);
		Account me = byToken.get(q.get("token"));
		switch (path) {
		case "m.php/nocheck/register":
			register(ex, base, q);
			return;
		case "m.php/nocheck/login":
			login(ex, q);
			return;
		case "m.php/nocheck/recommend": {
			JsonArray a = new JsonArray();
			for (int i = 1; i <= 3; i++)
				a.add(base + "welcome/" + i + ".html");
			JsonObject o = reply("1", "");
			o.add("result", a);
			json(ex, o);
			return;
		}
		case "m.php/nocheck/start": {
			JsonObject o = reply("1", ""), r = new JsonObject();
			r.addProperty("image", base + "images/start.png");
			r.addProperty("expire", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
			o.add("result", r);
			json(ex, o);
			return;
		}
		case "m.php/nocheck/update": {
			JsonObject o = reply("1", ""), r = new JsonObject();
			r.addProperty("versionCode", versionCode);
			r.addProperty("versionName", versionName);
			r.addProperty("url", base + "files/vcard.apk");
			r.addProperty("content", "微名片 " + versionName + " 版本更新");
			o.add("result", r);
			json(ex, o);
			return;
		}
		case "m.php/nocheck/qrcode": {
			Account a = byAccount.get(q.get("a"));
			if (a == null) {
				notFound(ex);
				return;
			}
			BitMatrix m = new QRCodeWriter().encode("http://" + a.account + ".card.example", BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			send(ex, 200, "image/png", png(img));
			return;
		}
		case "index.php":
			if ("u".equals(q.get("t")) && "info".equals(q.get("a")) && byAccount.containsKey(q.get("n"))) {
				html(ex, cardPage(byAccount.get(q.get("n")), base));
				return;
			}
			break;
		case "card.php/index/gj":
			html(ex, activityPage(me));
			return;
		case "m.php/user/edit_mobile":
			html(ex, editPage(ex, me, q, base, "mobile", "手机", "修改手机"));
			return;
		case "m.php/user/edit_email":
			html(ex, editPage(ex, me, q, base, "email", "邮箱", "修改邮箱"));
			return;
		}
		if (path.startsWith("m.php/user/")) {
			if (me == null && !path.equals("m.php/user/uploadcount")) {
				json(ex, reply("0", RELOGIN));
				return;
			}
			user(ex, path.substring("m.php/user/".length()), me, q, parts, base);
			return;
		}
		if (files.containsKey(path)) {
			byte[] b = files.get(path);
			boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
			send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : png ? "image/png" : "image/jpeg", b);
			return;
		}
		if (path.matches("welcome/[1-3]\\.html")) {
			String n = path.substring(8, 9);
			html(ex, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
					+ "<title>欢迎使用微名片</title></head><body style=\"margin:0;text-align:center\"><img src=\"" + base + "welcome/"
					+ n + ".png\" style=\"width:100%\"><p>欢迎使用微名片 (" + n + "/3)</p></body></html>");
			return;
		}
		int colour = -1;
		if (path.matches("welcome/[1-3]\\.png"))
			colour = new int[] { 0x2f6fb5, 0x3aa757, 0xf08c1e }[path.charAt(8) - '1'];
		else if (path.equals("images/start.png"))
			colour = 0x1ea5b4;
		else if (path.equals("images/avatar.png") || path.equals("images/avatar.web.small.png"))
			colour = 0x999999;
		else if (path.startsWith("images/theme/") && path.endsWith(".png") && theme(path.substring(13, path.length() - 4)) != null)
			colour = (Integer) theme(path.substring(13, path.length() - 4))[1];
		if (colour >= 0) {
			BufferedImage img = new BufferedImage(160, 240, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					img.setRGB(x, y, colour);
			send(ex, 200, "image/png", png(img));
			return;
		}
		notFound(ex);
	}

	private void register(HttpExchange ex, String base, Map<String, String> q) throws IOException {
		String mobile = q.getOrDefault("mobile", "").trim();
		if (mobile.isEmpty() || mobile.equals("null")) {
			json(ex, reply("0", "请填写手机号"));
			return;
		}
		if (findByMobile(mobile) != null) {
			json(ex, reply("0", "该手机号已注册"));
			return;
		}
		Account a = new Account();
		a.uid = ++nextUid;
		a.account = "v" + a.uid;
		String pwd = String.format("%06d", random.nextInt(1000000));
		a.md5 = md5(pwd);
		a.token = UUID.randomUUID().toString().replace("-", "");
		for (String k : CARD_KEYS)
			a.card.put(k, "");
		a.card.put("realname", q.getOrDefault("realname", ""));
		a.card.put("u_account", a.account);
		a.card.put("jobs", q.getOrDefault("jobs", ""));
		a.card.put("company_name", q.getOrDefault("company_name", ""));
		a.card.put("email", q.getOrDefault("email", ""));
		a.card.put("mobile", mobile);
		a.card.put("pic_url", base + "images/avatar.web.small.png");
		a.card.put("company_address", q.getOrDefault("address", ""));
		a.card.put("company_phone", q.getOrDefault("phone", ""));
		a.card.put("company_homepage", q.getOrDefault("homepage", ""));
		for (String t : SHARE_TYPES)
			a.shares.put(t, 0);
		byAccount.put(a.account, a);
		byToken.put(a.token, a);
		json(ex, userReply(a, pwd));
	}

	private void login(HttpExchange ex, Map<String, String> q) throws IOException {
		String account = q.getOrDefault("account", "");
		Account a = byAccount.containsKey(account) ? byAccount.get(account) : findByMobile(account);
		String pwd = q.getOrDefault("password", "");
		if (a == null || !md5(pwd).equals(a.md5)) {
			json(ex, reply("0", "用户名或密码错误"));
			return;
		}
		json(ex, userReply(a, pwd));
	}

	private void user(HttpExchange ex, String action, Account me, Map<String, String> q, Map<String, Part> parts, String base)
			throws IOException {
		switch (action) {
		case "getmycard": {
			Account a = q.containsKey("account") ? byAccount.get(q.get("account")) : me;
			json(ex, a == null ? reply("0", "名片不存在") : cardReply(a));
			return;
		}
		case "savecard": {
			String[][] map = { { "realname", "realname" }, { "jobs", "jobs" }, { "company_name", "company_name" },
					{ "phone", "company_phone" }, { "homepage", "company_homepage" }, { "fax", "company_fax" },
					{ "address", "company_address" } };
			for (String[] m : map)
				if (q.containsKey(m[0]))
					me.card.put(m[1], q.get(m[0]));
			if (q.containsKey("send_vcard"))
				me.sendVcard = q.get("send_vcard");
			json(ex, cardReply(me));
			return;
		}
		case "valid":
			json(ex, q.getOrDefault("password", "").equalsIgnoreCase(me.md5) ? reply("1", "") : reply("0", "密码错误"));
			return;
		case "edit_pass": {
			String oldpass = q.getOrDefault("oldpass", ""), newpass = q.getOrDefault("newpass", "");
			if (!oldpass.equalsIgnoreCase(me.md5))
				json(ex, reply("0", "密码错误"));
			else if (newpass.equalsIgnoreCase(me.md5))
				json(ex, reply("0", "新密码与原密码一致"));
			else if (!newpass.matches("[0-9a-fA-F]{32}"))
				json(ex, reply("0", "新密码格式不正确"));
			else {
				me.md5 = newpass.toLowerCase(Locale.ROOT);
				json(ex, reply("1", ""));
			}
			return;
		}
		case "theme": {
			int size = Math.max(1, parseInt(q.get("pagesize"), 6));
			int pagecount = (THEMES.length + size - 1) / size;
			int page = Math.max(1, parseInt(q.get("page"), 1));
			JsonObject o = reply("1", ""), r = new JsonObject();
			o.addProperty("page", page);
			o.addProperty("pagecount", pagecount);
			o.addProperty("count", THEMES.length);
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(THEMES.length, page * size); i++) {
				JsonObject t = new JsonObject();
				t.addProperty("value", (String) THEMES[i][0]);
				t.addProperty("image", base + "images/theme/" + THEMES[i][0] + ".png");
				list.add(t);
			}
			r.addProperty("theme", me.theme);
			r.add("list", list);
			o.add("result", r);
			json(ex, o);
			return;
		}
		case "set_setting":
			if (!"user_theme".equals(q.get("setting")) || theme(q.get("value")) == null) {
				json(ex, reply("0", "模板不存在"));
				return;
			}
			me.theme = q.get("value");
			json(ex, reply("1", ""));
			return;
		case "share": {
			String type = q.getOrDefault("type", "");
			if (!me.shares.containsKey(type)) {
				json(ex, reply("0", "分享类型错误"));
				return;
			}
			me.shares.put(type, me.shares.get(type) + 1);
			JsonObject o = reply("1", ""), r = new JsonObject();
			r.addProperty("count", me.shares.get(type));
			o.add("result", r);
			json(ex, o);
			return;
		}
		case "upload_head":
		case "upload_logo": {
			boolean head = action.equals("upload_head");
			Part f = parts.get(head ? "uploadfilename" : "uploadfile");
			if (f == null || f.data.length == 0) {
				json(ex, reply("0", "请选择图片"));
				return;
			}
			String name = "files/" + (head ? "head_" : "logo_") + me.uid + "_" + System.currentTimeMillis();
			files.put(name + ".jpg", f.data);
			files.put(name + ".web.small.jpg", f.data);
			me.card.put(head ? "pic_url" : "company_logourl", base + name + ".web.small.jpg");
			json(ex, reply("1", ""));
			return;
		}
		case "uploadcount": {
			Part f = parts.get("uploadfile");
			JsonElement e = null;
			try {
				e = f == null ? null : JsonParser.parseString(f.text());
			} catch (RuntimeException ignored) {
			}
			if (e == null || !e.isJsonArray()) {
				json(ex, reply("0", "数据格式错误"));
				return;
			}
			for (JsonElement r : e.getAsJsonArray()) {
				if (r.isJsonObject() && me != null)
					r.getAsJsonObject().addProperty("u_account", me.account);
				records.add(r);
			}
			json(ex, reply("1", ""));
			return;
		}
		}
		notFound(ex);
	}

	private String cardPage(Account a, String base) {
		Map<String, String> c = a.card;
		String colour = String.format("#%06x", (Integer) theme(a.theme)[1]);
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
		sb.append("<title>").append(esc(c.get("realname"))).append("的微名片</title></head>");
		sb.append("<body style=\"margin:0;font-family:sans-serif\"><div style=\"background:").append(colour)
				.append(";color:#fff;padding:16px\">");
		if (!c.get("pic_url").isEmpty())
			sb.append("<img src=\"").append(esc(c.get("pic_url"))).append("\" style=\"width:80px;height:80px;float:right\">");
		sb.append("<h1>").append(esc(c.get("realname"))).append("</h1><p>").append(esc(c.get("jobs"))).append("</p>");
		sb.append("<p>").append(esc(c.get("company_name"))).append("</p><div style=\"clear:both\"></div></div><div style=\"padding:16px\">");
		if (!c.get("company_logourl").isEmpty())
			sb.append("<img src=\"").append(esc(c.get("company_logourl"))).append("\" style=\"height:48px\">");
		String[][] rows = { { "手机", "mobile", "tel:" }, { "电话", "company_phone", "tel:" }, { "传真", "company_fax", "" },
				{ "邮箱", "email", "mailto:" }, { "网址", "company_homepage", "" }, { "地址", "company_address", "" } };
		for (String[] r : rows) {
			String v = c.get(r[1]);
			if (v.isEmpty())
				continue;
			sb.append("<p>").append(r[0]).append("：");
			if (r[2].isEmpty())
				sb.append(esc(v));
			else
				sb.append("<a href=\"").append(r[2]).append(esc(v)).append("\">").append(esc(v)).append("</a>");
			sb.append("</p>");
		}
		sb.append("<p>微名片：http://").append(esc(a.account)).append(".card.example</p>");
		sb.append("<img src=\"").append(base).append("m.php/nocheck/qrcode?t=1&amp;a=").append(esc(a.account))
				.append("\" style=\"width:150px\"></div></body></html>");
		return sb.toString();
	}

	private String activityPage(Account a) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
		sb.append("<title>秀名片，赢豪礼</title></head><body style=\"font-family:sans-serif;text-align:center\"><h2>秀名片，赢豪礼</h2>");
		if (a == null) {
			sb.append("<p>").append(RELOGIN).append("</p></body></html>");
			return sb.toString();
		}
		int total = 0;
		for (int n : a.shares.values())
			total += n;
		sb.append("<p>").append(esc(a.card.get("realname"))).append("，您已分享名片 <b id=\"count\">").append(total)
				.append("</b> 次</p>");
		sb.append("<p>微博 ").append(a.shares.get("weibo")).append(" 次，微信 ").append(a.shares.get("weixin"))
				.append(" 次，朋友圈 ").append(a.shares.get("pengyou")).append(" 次</p>");
		sb.append("<button id=\"share\" onclick=\"window.qycc.share()\">分享名片</button></body></html>");
		return sb.toString();
	}

	private String editPage(HttpExchange ex, Account a, Map<String, String> q, String base, String key, String label, String title) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
		sb.append("<title>").append(title).append("</title></head><body style=\"font-family:sans-serif\">");
		if (a == null)
			return sb.append("<p>").append(RELOGIN).append("</p></body></html>").toString();
		String msg = "";
		if ("POST".equals(ex.getRequestMethod())) {
			String v = q.getOrDefault(key, "").trim();
			if (key.equals("mobile") ? !v.matches("1[0-9]{10}") : !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				msg = label + "格式不正确";
			else if (v.equals(a.card.get(key)))
				msg = "新" + label + "与原" + label + "一致";
			else if (key.equals("mobile") && findByMobile(v) != null)
				msg = "该手机号已被使用";
			else {
				a.card.put(key, v);
				msg = "修改成功";
			}
		}
		sb.append("<p>当前").append(label).append("：<span id=\"current\">").append(esc(a.card.get(key))).append("</span></p>");
		sb.append("<form method=\"post\" action=\"").append(base).append("m.php/user/edit_").append(key).append("\">");
		sb.append("<input type=\"hidden\" name=\"token\" value=\"").append(esc(a.token)).append("\">");
		sb.append("<p>新").append(label).append("：<input name=\"").append(key).append("\" type=\"")
				.append(key.equals("mobile") ? "tel" : "email").append("\"></p><button type=\"submit\">保存</button></form>");
		sb.append("<p id=\"msg\">").append(msg).append("</p></body></html>");
		return sb.toString();
	}

	private JsonObject userReply(Account a, String pwd) {
		JsonObject o = reply("1", ""), r = new JsonObject(), u = new JsonObject();
		u.addProperty("uid", a.uid);
		u.addProperty("mobile", a.card.get("mobile"));
		u.addProperty("pwd", pwd);
		u.addProperty("useraccount", a.account);
		u.addProperty("token", a.token);
		r.add("user", u);
		o.add("result", r);
		return o;
	}

	private JsonObject cardReply(Account a) {
		JsonObject o = reply("1", ""), r = new JsonObject(), c = new JsonObject();
		for (Map.Entry<String, String> e : a.card.entrySet())
			c.addProperty(e.getKey(), e.getValue());
		r.add("card", c);
		o.add("result", r);
		return o;
	}

	private static JsonObject reply(String status, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("error", error);
		return o;
	}

	private Account findByMobile(String mobile) {
		for (Account a : byAccount.values())
			if (a.card.get("mobile").equals(mobile))
				return a;
		return null;
	}

	private static Object[] theme(String value) {
		for (Object[] t : THEMES)
			if (t[0].equals(value))
				return t;
		return null;
	}

	private String base(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h == null ? getBaseUrl() : "http://" + h + "/";
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty())
				m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Parses a multipart/form-data body; parts by name. */
	private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
		Map<String, Part> parts = new HashMap<String, Part>();
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		java.util.regex.Matcher bm = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
		if (!bm.find())
			return parts;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n')
				start += 2;
			int end = indexOf(body, next, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (end < 0 || headEnd < 0 || headEnd > end)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
			p.name = m.find() ? m.group(1) : "";
			m = java.util.regex.Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			p.filename = m.find() ? m.group(1) : null;
			p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			parts.put(p.name, p);
			pos = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, String page) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
