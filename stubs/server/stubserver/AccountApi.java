package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Area E: Weibo/QQ login and binding (and the web login pages that hand the user back), the account
 * (profile, portrait, phone binding by verification code), push settings, feedback and partner apps.
 * Accounts are kept by user id; other areas may read them through account(userId).
 */
public final class AccountApi {
	/** Accounts by user id; each holds the "info" keys of user/get plus the three bind flags. */
	public static final Map<String, JSONObject> accounts = new LinkedHashMap<>();
	/** Weibo identities ("type:id") to user ids. */
	public static final Map<String, String> identities = new LinkedHashMap<>();
	/** Verification codes sent, by "user:phone". */
	public static final Map<String, String> codes = new LinkedHashMap<>();
	/** Portraits uploaded, by file name. */
	static final Map<String, byte[]> portraits = new LinkedHashMap<>();
	/** Feedback received: {user_id, content}. */
	public static final List<JSONObject> feedback = new ArrayList<>();
	/** Official accounts each user follows, by "user:weibo_type". */
	public static final List<String> following = new ArrayList<>();

	static final String[] INFO = { "nick_name", "email", "mobile", "sex", "birthday", "province", "city",
			"card_number", "card_type", "postalcode", "address", "real_name", "avatar", "autograph", "clothes_size",
			"shoe_size", "total_score", "avatar_original", "act_rank", "answer_rank", "prop_rank" };
	static final String[] FLAGS = { "is_sweibo_check", "is_qweibo_check", "is_qzweibo_check" };
	/** Profile keys user/upd may change. */
	static final String[] EDITABLE = { "nick_name", "real_name", "sex", "birthday", "province", "city", "card_type",
			"card_number", "address", "postalcode", "email", "clothes_size", "shoe_size", "autograph" };
	public static final String PORTRAIT_URL = "http://tvapi.vendor.example/tv_api/portrait/";

	private static final Random random = new Random();

	private AccountApi() {
	}

	/** The account of a user id, or null. */
	public static synchronized JSONObject account(String userId) {
		return accounts.get(userId);
	}

	/** A new account with an empty profile. */
	static synchronized JSONObject create(StubServer s, String nickName) throws JSONException {
		String id = String.valueOf(200000 + accounts.size() + Integer.parseInt(s.store.nextId()));
		JSONObject a = new JSONObject();
		for (String k : INFO) a.put(k, "");
		a.put("user_id", id).put("nick_name", nickName).put("sex", "0").put("card_type", "0").put("total_score", 0)
				.put("act_rank", "0").put("answer_rank", "0").put("prop_rank", "0");
		for (String f : FLAGS) a.put(f, "0");
		a.put("settings", new JSONObject().put("1", "1").put("2", "1"));
		accounts.put(id, a);
		return a;
	}

	static void register(StubServer s) {
		try {
			load(s.store.seed.getJSONObject("E"));
		} catch (JSONException e) {
			throw new IllegalStateException("seed E", e);
		}
		handlers(s);
	}

	/** A new server starts from the seed. */
	private static void load(JSONObject seed) throws JSONException {
		accounts.clear();
		identities.clear();
		codes.clear();
		portraits.clear();
		feedback.clear();
		following.clear();
		JSONArray seeded = seed.getJSONArray("accounts");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject a = new JSONObject(seeded.getJSONObject(i).toString());
			for (String k : INFO) if (!a.has(k)) a.put(k, "");
			for (String f : FLAGS) if (!a.has(f)) a.put(f, "0");
			if (!a.has("settings")) a.put("settings", new JSONObject().put("1", "1").put("2", "1"));
			accounts.put(a.getString("user_id"), a);
			JSONObject ids = a.optJSONObject("identities");
			if (ids != null) for (String k : ids.keySet()) identities.put(k + ":" + ids.getString(k), a.getString("user_id"));
		}
	}

	private static void handlers(StubServer s) {

		// Login with a Weibo credential: the identity's account, or the caller's unbound (guest) account, or a new one.
		s.on("user/login_weibo", (req, resp) -> {
			String identity = identity(req);
			if (identity == null) return "3001";
			synchronized (AccountApi.class) {
				JSONObject a = account(identities.get(identity));
				if (a == null) {
					JSONObject guest = account(req.user());
					a = guest != null && !bound(guest) ? guest : create(s, nickName(req));
					if ("".equals(a.getString("nick_name"))) a.put("nick_name", nickName(req));
					identities.put(identity, a.getString("user_id"));
				}
				a.put(flag(req.p("weibo_type")), "1");
				resp.put("user_id", a.getString("user_id")).put("nick_name", a.getString("nick_name"));
				for (String f : FLAGS) resp.put(f, a.getString(f));
			}
			return null;
		});

		// Bind a Weibo credential to the caller; 3118 when it belongs to another account.
		s.on("userWeibo/weibo_check", (req, resp) -> {
			String identity = identity(req);
			JSONObject a = account(req.user());
			if (identity == null || a == null) return "3001";
			synchronized (AccountApi.class) {
				String owner = identities.get(identity);
				if (owner != null && !owner.equals(req.user())) return "3118";
				identities.put(identity, req.user());
				a.put(flag(req.p("weibo_type")), "1");
			}
			return null;
		});

		// Follow the official Weibo account; is_out=1 when the caller has no binding of that type.
		// The column page's record of follows (area B), when there is one, is kept too.
		StubServer.Handler columnFollow = s.route("userWeibo/following");
		s.on("userWeibo/following", (req, resp) -> {
			JSONObject a = account(req.user());
			if (a == null) return "3001";
			if (!"1".equals(a.getString(flag(req.p("weibo_type"))))) {
				resp.put("is_out", "1");
				return "3119";
			}
			resp.put("is_out", "0");
			String key = req.user() + ":" + req.p("weibo_type");
			synchronized (following) {
				if (!following.contains(key)) following.add(key);
			}
			return columnFollow == null ? null : columnFollow.handle(req, resp);
		});

		s.on("user/get", (req, resp) -> {
			JSONObject a = account(req.p("target_user_id"));
			if (a == null) return "3100";
			JSONObject info = new JSONObject().put("target_user_id", a.getString("user_id")).put("is_friend", "0");
			for (String k : INFO) info.put(k, a.get(k));
			resp.put("info", info);
			return null;
		});

		s.on("user/upd", (req, resp) -> {
			JSONObject a = account(req.user());
			if (a == null || req.p("nick_name").trim().isEmpty()) return "3101";
			for (String k : EDITABLE) {
				if (req.params.containsKey(k)) a.put(k, req.p(k));
			}
			return null;
		});

		// Portrait upload: multipart POST with the JPEG in part "img"; no cmd.
		s.on("user", (req, resp) -> {
			JSONObject a = account(req.user());
			byte[] img = part(req, "img");
			if (a == null || img == null || img.length < 3 || (img[0] & 0xff) != 0xFF || (img[1] & 0xff) != 0xD8) return "3102";
			String name = req.user() + "_" + s.store.nextId() + ".jpg";
			portraits.put(name, img);
			a.put("avatar", PORTRAIT_URL + name).put("avatar_original", PORTRAIT_URL + name);
			resp.put("avatar", PORTRAIT_URL + name);
			return null;
		});
		s.onPath("/tv_api/portrait/", (req, exchange) -> {
			byte[] img = portraits.get(req.path.substring(req.path.lastIndexOf('/') + 1));
			if (img == null) StubServer.send(exchange, 404, "text/plain", new byte[0]);
			else StubServer.send(exchange, 200, "image/jpeg", img);
		});

		// The update package that clientVerify's updateURL names (settings, About, check for updates).
		s.onPath("/download/", (req, exchange) -> StubServer.send(exchange, 200,
				"application/vnd.android.package-archive", ("PK update " + req.path).getBytes(StandardCharsets.UTF_8)));

		// A verification code for a phone number; the stand-in keeps it instead of sending an SMS.
		s.on("user/verify_code", (req, resp) -> {
			String phone = req.p("phone");
			if (account(req.user()) == null || !phone.matches("1\\d{10}")) return "3103";
			for (JSONObject a : accounts.values()) {
				if (phone.equals(a.getString("mobile")) && !a.getString("user_id").equals(req.user())) return "3104";
			}
			codes.put(req.user() + ":" + phone, String.format("%06d", random.nextInt(1000000)));
			return null;
		});

		s.on("user/mobile_check", (req, resp) -> {
			JSONObject a = account(req.user());
			String phone = req.p("mobile");
			String code = codes.get(req.user() + ":" + phone);
			if (a == null || code == null || !code.equals(req.p("verify_code"))) return "3105";
			codes.remove(req.user() + ":" + phone);
			a.put("mobile", phone);
			return null;
		});

		s.on("user/del_mobile", (req, resp) -> {
			JSONObject a = account(req.user());
			if (a == null || "".equals(req.p("phone")) || !req.p("phone").equals(a.getString("mobile"))) return "3106";
			a.put("mobile", "");
			return null;
		});

		// Push settings: act 1 notifications, act 2 orders; status "1" on, "0" off.
		s.on("userSetting/get", (req, resp) -> {
			JSONObject a = account(req.user());
			if (a == null) return "3001";
			JSONObject settings = a.getJSONObject("settings");
			JSONArray list = new JSONArray();
			for (String act : settings.keySet()) {
				list.put(new JSONObject().put("user_id", req.user()).put("act", act).put("status", settings.getString(act)));
			}
			resp.put("setting_list", list);
			return null;
		});

		s.on("userSetting/update", (req, resp) -> {
			JSONObject a = account(req.user());
			String[] setting = req.p("setting").split("_");
			if (a == null || setting.length != 2 || !setting[0].matches("[12]") || !setting[1].matches("[01]")) return "3107";
			a.getJSONObject("settings").put(setting[0], setting[1]);
			return null;
		});

		s.on("userAdvice", (req, resp) -> {
			if (req.p("content").trim().isEmpty()) return "3108";
			synchronized (feedback) {
				feedback.add(new JSONObject().put("user_id", req.user()).put("content", req.p("content")));
			}
			return null;
		});

		// Partner apps; 3127 when there are none.
		s.on("partnerApp", (req, resp) -> {
			JSONArray apps = s.store.seed.getJSONObject("E").getJSONArray("partner_apps");
			resp.put("app_list", apps);
			return apps.length() == 0 ? "3127" : null;
		});

		// The web login pages (loginSina, loginQ, loginQQ): a sign-in form, whose answer hands the
		// user back on a "ralrebex:" URL with the credential of the chosen service.
		s.onPath("/tv_api/login", (req, exchange) -> {
			String page = req.path.substring("/tv_api/".length());
			String service = page.contains("/") ? page.substring(0, page.indexOf('/')) : page;
			int type = "loginSina".equals(service) ? 1 : "loginQ".equals(service) ? 2 : "loginQQ".equals(service) ? 5 : 0;
			if (type == 0) {
				StubServer.send(exchange, 404, "text/plain", new byte[0]);
			} else if (page.endsWith("/authorize")) {
				String name = req.p("name").trim();
				String back;
				if (name.isEmpty()) {
					back = "ralrebex:auth?resultcode=1&type=" + type;
				} else {
					String id = Integer.toHexString(name.hashCode());
					back = "ralrebex:auth?resultcode=0&type=" + type + (type == 1 ? "&weibo_token=web." + id
							: type == 2 ? "&oauth_id=" + id : "&weibo_token=qz." + id + "&weibo_tokenSecret=" + s.store.nextId());
					names.put(type + ":" + (type == 5 ? "qz." : "") + id, name);
				}
				exchange.getResponseHeaders().set("Location", back);
				StubServer.send(exchange, 302, "text/plain", new byte[0]);
			} else {
				String html = "<html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
						+ "<form id=\"signin\" method=\"get\" action=\"/tv_api/" + service + "/authorize\">"
						+ "<input type=\"hidden\" name=\"copyRightId\" value=\"" + req.p("copyRightId") + "\"/>"
						+ "<input type=\"text\" name=\"name\" value=\"\"/><input type=\"submit\" value=\"登录\"/>"
						+ "</form></body></html>";
				StubServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** Names typed on the web login pages, by identity. */
	static final Map<String, String> names = new LinkedHashMap<>();

	static boolean bound(JSONObject a) throws JSONException {
		for (String f : FLAGS) if ("1".equals(a.getString(f))) return true;
		return false;
	}

	static String flag(String weiboType) {
		return "2".equals(weiboType) ? FLAGS[1] : "5".equals(weiboType) ? FLAGS[2] : FLAGS[0];
	}

	/**
	 * The identity of a Weibo credential: Sina by token (the SDK stand-in's "local.<uid>.<key>" gives
	 * its uid), Tencent by oauth_id, QZone by token; null when it is missing.
	 */
	static String identity(StubServer.Request req) {
		String type = req.p("weibo_type");
		String token = req.p("weibo_token");
		if ("2".equals(type)) return req.p("oauth_id").isEmpty() ? null : "2:" + req.p("oauth_id");
		if (token.isEmpty() || !("1".equals(type) || "5".equals(type))) return null;
		if (token.startsWith("local.")) return "1:" + token.split("\\.")[1];
		if (token.startsWith("web.")) return "1:" + token.substring(4);
		return type + ":" + token;
	}

	static String nickName(StubServer.Request req) {
		String identity = identity(req);
		String name = names.get(identity);
		if (name != null) return name;
		String id = identity.substring(2);
		return ("2".equals(req.p("weibo_type")) ? "腾讯用户" : "5".equals(req.p("weibo_type")) ? "QQ用户" : "微博用户")
				+ id.substring(Math.max(0, id.length() - 4));
	}

	/** The bytes of a part of a multipart/form-data body, or null. */
	static byte[] part(StubServer.Request req, String name) {
		String type = req.headers.get("content-type");
		if (type == null || !type.contains("boundary=")) return null;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		for (String p : body.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = p.indexOf("\r\n\r\n");
			if (headEnd < 0 || !p.substring(0, headEnd).contains("name=\"" + name + "\"")) continue;
			String data = p.substring(headEnd + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			return data.getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}
}
