package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Area F: the TV guide (every channel's programmes from a time's day on, by category), column details,
 * audio identification (silence matches nothing; sound matches the programmes on air now), the
 * identify log and the identify history.
 */
public final class GuideApi {
	/** Identify logs received: {result, count, times, user_id}. */
	public static final List<JSONObject> identifyLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Mean absolute sample value under which a chunk counts as silence. */
	static final int SILENCE = 64;

	static void register(StubServer s) {
		try {
			routes(s);
		} catch (Exception e) {
			throw new IllegalStateException("seed F", e);
		}
	}

	private static void routes(StubServer s) throws Exception {
		JSONObject f = s.store.seed.getJSONObject("F");
		Map<String, JSONArray> histories = new HashMap<>();
		JSONObject seeded = f.optJSONObject("histories");
		if (seeded != null) {
			for (java.util.Iterator<String> it = seeded.keys(); it.hasNext(); ) {
				String user = it.next();
				histories.put(user, new JSONArray(seeded.getJSONArray(user).toString()));
			}
		}

		s.on("EPG", (req, resp) -> {
			long at = req.p("time").isEmpty() ? System.currentTimeMillis() : millis(req.p("time"));
			String type = req.p("column_type_id");
			String tvId = req.p("tv_id");
			JSONArray epgs = new JSONArray();
			for (Object o : items(f.getJSONArray("channels"))) {
				JSONObject ch = (JSONObject) o;
				if (!tvId.isEmpty() && !tvId.equals(ch.getString("id"))) continue;
				JSONArray epg = new JSONArray();
				for (JSONObject c : columnsOf(f, ch.getString("id"))) {
					// the day's programmes, the ended ones too: those ending in the 24 hours before the time or later
					if (end(c) <= at - 24 * 3600000L) continue;
					if (!type.isEmpty() && !c.optString("type").contains("," + type + ",")) continue;
					epg.put(column(c));
				}
				if (epg.length() > 0) epgs.put(channel(ch, epg));
			}
			resp.put("TimeStamp", Store.time(0));
			resp.put("epgs", epgs);
			resp.put("column_types", f.getJSONArray("column_types"));
			return null;
		});

		s.on("tvColumnInfo", (req, resp) -> {
			JSONObject c = find(f, req.p("tv_column_id"));
			if (c == null) return "2";
			JSONObject more = f.getJSONObject("column_info").optJSONObject(c.getString("id"));
			if (more == null) more = new JSONObject();
			JSONObject info = new JSONObject();
			info.put("img", img(c));
			info.put("title", c.getString("name"));
			info.put("info", more.optString("info", ""));
			JSONArray details = new JSONArray();
			for (String k : new String[] {"actor", "first_air", "count", "category"}) details.put(more.optString(k, ""));
			info.put("detail_list", details);
			JSONArray weibos = more.optJSONArray("weibos");
			info.put("weibo_list", weibos == null ? new JSONArray() : weibos);
			JSONArray olds = new JSONArray();
			long now = System.currentTimeMillis();
			for (Object o : items(f.getJSONArray("schedule"))) {
				JSONObject old = (JSONObject) o;
				if (old == c || !old.optString("series").equals(c.optString("series")) || end(old) > now) continue;
				olds.put(new JSONObject().put("id", old.getString("id")).put("begin", Store.time(old.getLong("offset")))
						.put("title", old.getString("name")));
			}
			info.put("old_list", olds);
			resp.put("column_info", info);
			return null;
		});

		s.on("userAudioHistory/get", (req, resp) -> {
			JSONArray list = histories.get(req.user());
			resp.put("history_list", list == null ? new JSONArray() : list);
			return null;
		});

		s.onPath("/tv_audio/audioIdentify", (req, exchange) -> {
			Map<String, byte[]> parts = multipart(req);
			String user = text(parts.get("user_id"));
			JSONObject resp = new JSONObject();
			resp.put("TimeStamp", Store.time(0));
			resp.put("max_time", 20000);
			resp.put("confirm", "1");
			JSONArray epgs = new JSONArray();
			JSONObject adv = null;
			if (!silent(parts.get("file"))) {
				long now = System.currentTimeMillis();
				for (Object o : items(f.getJSONArray("channels"))) {
					JSONObject ch = (JSONObject) o;
					JSONArray epg = new JSONArray();
					boolean onAir = false;
					for (JSONObject c : columnsOf(f, ch.getString("id"))) {
						if (end(c) <= now) continue;
						if (epg.length() == 0) onAir = begin(c) <= now;
						epg.put(column(c));
						if (onAir && c.optBoolean("with_adv") && epg.length() == 1) adv = f.getJSONObject("adv");
					}
					if (onAir) epgs.put(channel(ch, epg));
				}
			}
			resp.put("epgs", epgs);
			if (adv != null) {
				resp.put("adv", adv);
				synchronized (histories) {
					JSONArray list = histories.computeIfAbsent(user, k -> new JSONArray());
					JSONArray updated = new JSONArray().put(adv);
					for (Object o : items(list)) updated.put(o);
					histories.put(user, updated);
				}
			}
			resp.put("result-code", "0");
			reply(exchange, resp);
		});

		s.onPath("/tv_audio/identifyResult", (req, exchange) -> {
			identifyLogs.add(new JSONObject().put("result", req.p("result")).put("count", req.p("count"))
					.put("times", req.p("times")).put("user_id", req.user()));
			reply(exchange, new JSONObject().put("result_code", "0").put("result-code", "0"));
		});
	}

	/** The elements of a JSON array. */
	static List<Object> items(JSONArray array) throws Exception {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.get(i));
		return list;
	}

	private static void reply(HttpExchange exchange, JSONObject response) throws Exception {
		StubServer.send(exchange, 200, "application/json; charset=utf-8",
				new JSONObject().put("Response", response).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The programmes of a channel in time order. */
	static List<JSONObject> columnsOf(JSONObject f, String tvId) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : items(f.getJSONArray("schedule"))) {
			JSONObject c = (JSONObject) o;
			if (tvId.equals(c.getString("tv_id"))) list.add(c);
		}
		list.sort((a, b) -> Long.compare(a.optLong("offset"), b.optLong("offset")));
		return list;
	}

	static JSONObject find(JSONObject f, String id) throws Exception {
		for (Object o : items(f.getJSONArray("schedule"))) {
			if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
		}
		return null;
	}

	private static JSONObject channel(JSONObject ch, JSONArray epg) throws Exception {
		return new JSONObject().put("id", ch.getString("id")).put("name", ch.getString("name"))
				.put("img", ch.getString("img")).put("epg", epg);
	}

	private static JSONObject column(JSONObject c) throws Exception {
		return new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("img", img(c))
				.put("type", c.optString("type")).put("begin", Store.time(c.getLong("offset")))
				.put("end", Store.time(c.getLong("offset") + c.getLong("length")))
				.put("active_status", String.valueOf(c.optInt("active_status")))
				.put("active_id", c.optString("active_id")).put("active_domain", c.optString("active_domain"))
				.put("active_type", c.optString("active_type"));
	}

	private static String img(JSONObject c) throws Exception {
		return "http://img.vendor.example/column/" + c.getString("id") + ".jpg";
	}

	private static long begin(JSONObject c) throws Exception {
		return System.currentTimeMillis() + c.getLong("offset") * 60000L;
	}

	private static long end(JSONObject c) throws Exception {
		return begin(c) + c.getLong("length") * 60000L;
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat(Store.TIME).parse(time).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	/** A WAV chunk whose 16-bit samples stay near zero (or no chunk at all). */
	static boolean silent(byte[] wav) {
		if (wav == null || wav.length <= 44) return true;
		long sum = 0;
		int n = 0;
		for (int i = 44; i + 1 < wav.length; i += 2) {
			short sample = (short) ((wav[i] & 0xff) | (wav[i + 1] << 8));
			sum += Math.abs(sample);
			n++;
		}
		return n == 0 || sum / n < SILENCE;
	}

	private static String text(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(StubServer.Request req) {
		Map<String, byte[]> parts = new HashMap<>();
		String type = req.headers.get("content-type");
		if (type == null || !type.contains("boundary=")) return parts;
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = req.body;
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int headStart = at + boundary.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0) break;
			int next = indexOf(body, boundary, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
			int n = head.indexOf("name=\"");
			if (n >= 0) {
				String name = head.substring(n + 6, head.indexOf('"', n + 6));
				int from = headEnd + 4, to = next - 2;
				byte[] data = new byte[Math.max(0, to - from)];
				System.arraycopy(body, from, data, 0, data.length);
				parts.put(name, data);
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
