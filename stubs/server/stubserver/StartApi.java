package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Area A: Home's banner ads and events by page, the followed programmes, the unread count, the
 * off-app notices, the Letv filters and the rank lists.
 */
final class StartApi {
	static final int RANK_PAGE_SIZE = 10;

	/** Follows per user (column ids), seeded from A.follows. */
	static final Map<String, Set<String>> follows = new LinkedHashMap<>();
	/** Notices per user already shown in the status bar, and those seen in the app. */
	static final Map<String, Set<String>> delivered = new LinkedHashMap<>();
	static final Map<String, Set<String>> seen = new LinkedHashMap<>();

	private StartApi() {
	}

	static void register(StubServer s) {
		try {
			routes(s);
		} catch (Exception e) {
			throw new IllegalStateException("seed A", e);
		}
	}

	private static void routes(StubServer s) throws Exception {
		JSONObject seed = s.store.seed.getJSONObject("A");
		// A new server starts from the seed.
		follows.clear();
		delivered.clear();
		seen.clear();
		JSONObject seeded = seed.getJSONObject("follows");
		for (String user : seeded.keySet()) {
			Set<String> ids = follows.computeIfAbsent(user, k -> new HashSet<>());
			JSONArray list = seeded.getJSONArray(user);
			for (int i = 0; i < list.length(); i++) ids.add(list.getString(i));
		}

		s.on("column/index_advs", (req, resp) -> {
			resp.put("advs", seed.getJSONArray("advs"));
			return null;
		});

		s.on("recommendSportsGoal", (req, resp) -> {
			page(seed, events(seed, null), req, resp);
			return null;
		});

		s.on("userFollowTvColumns", (req, resp) -> {
			page(seed, events(seed, followed(s, req)), req, resp);
			return null;
		});

		s.on("pageFormat", (req, resp) -> {
			resp.put("id", "1");
			return null;
		});

		s.on("notice/unread_count", (req, resp) -> {
			int count = 0;
			for (JSONObject n : inbox(s, req.user())) {
				if (!seen(req.user()).contains(n.getString("noticeId"))) count++;
			}
			resp.put("count", String.valueOf(count));
			resp.put("isMessageRead", count > 0 ? 1 : 0);
			resp.put("isMallUpdate", 0);
			resp.put("user_id", req.user());
			resp.put("TimeStamp", Store.time(0));
			return null;
		});

		s.on("notice/out_notices", (req, resp) -> {
			JSONArray list = new JSONArray();
			Set<String> sent = delivered.computeIfAbsent(req.user(), k -> new HashSet<>());
			for (JSONObject n : notices(seed, req.user())) {
				if (sent.add(n.getString("noticeId"))) list.put(n);
			}
			resp.put("noticeTime", seed.getLong("noticeTime"));
			resp.put("message_list", list);
			return null;
		});

		// The splash LoadingActivity saves for the next start (StartPageManager).
		s.on("startPage", (req, resp) -> {
			resp.put("img", seed.getString("start_page"));
			return null;
		});

		s.on("letv/type_list", (req, resp) -> {
			JSONObject letv = seed.getJSONObject("letv");
			resp.put("match_type", letv.getString("match_type"));
			resp.put("video_type", letv.getString("video_type"));
			return null;
		});

		s.on("userRanking", (req, resp) -> {
			int type = req.i("ranking_type", 0);
			int cycle = req.i("cycle_type", 0);
			int page = Math.max(1, req.i("page", 1));
			String key = type == 0 ? "champion" : "nabob";
			List<JSONObject> users = sorted(seed, u -> u.getJSONArray(key).getInt(cycle == 0 ? 0 : 1));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * RANK_PAGE_SIZE; i < Math.min(users.size(), page * RANK_PAGE_SIZE); i++) {
				JSONObject u = users.get(i);
				list.put(new JSONObject().put("user_id", u.getString("user_id")).put("nickname", u.getString("nickname"))
						.put("avatar", "http://img.vendor.example/avatar/" + u.getString("user_id") + ".png")
						.put("week", u.getJSONArray(key).getInt(cycle == 0 ? 0 : 1)));
			}
			resp.put("ranking_type", type).put("cycle_type", cycle).put("user_id", req.user());
			resp.put("totalPage", (users.size() + RANK_PAGE_SIZE - 1) / RANK_PAGE_SIZE);
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getString("user_id").equals(req.user())) {
					resp.put("order", i + 1).put("value", users.get(i).getJSONArray(key).getInt(cycle == 0 ? 0 : 1));
				}
			}
			resp.put("ranking_list", list);
			return null;
		});

		s.on("userTopList/activity_list", (req, resp) -> {
			List<JSONObject> users = sorted(seed, u -> u.getInt("right_all"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < users.size(); i++) {
				JSONObject u = users.get(i);
				JSONObject row = new JSONObject().put("user_id", u.getString("user_id"))
						.put("nickname", u.getString("nickname"))
						.put("avatar", "http://img.vendor.example/avatar/" + u.getString("user_id") + ".png")
						.put("order", i + 1).put("right_today", u.getInt("right_today"))
						.put("right_all", u.getInt("right_all")).put("rate_all", rate(u)).put("award", u.getString("award"));
				list.put(row);
				if (u.getString("user_id").equals(req.user())) {
					resp.put("nickname", u.getString("nickname")).put("avatar", row.getString("avatar")).put("order", i + 1)
							.put("right_today", u.getInt("right_today")).put("right_all", u.getInt("right_all"))
							.put("rate_all", rate(u));
				}
			}
			resp.put("act_id", "1").put("act_name", "每天玩");
			resp.put("ranking_list", list);
			return null;
		});
	}

	/**
	 * The columns the user follows: those the column page's follow button keeps (area B's
	 * userAttention/get, read page by page) when it is there, else this area's seeded follows.
	 */
	private static Set<String> followed(StubServer s, StubServer.Request req) throws Exception {
		StubServer.Handler columnPage = s.route("userAttention/get");
		if (columnPage == null) {
			Set<String> ids = follows.get(req.user());
			return ids == null ? new HashSet<>() : ids;
		}
		Set<String> ids = new HashSet<>();
		String page = req.params.get("page");
		try {
			for (int p = 1; p < 100; p++) {
				req.params.put("page", String.valueOf(p));
				JSONObject list = new JSONObject();
				columnPage.handle(req, list);
				JSONArray columns = list.getJSONArray("attention_list");
				for (int i = 0; i < columns.length(); i++) ids.add(columns.getJSONObject(i).getString("tv_column_id"));
				if (list.optInt("has_more") != 1) break;
			}
		} finally {
			req.params.put("page", page);
		}
		return ids;
	}

	/** The user follows or stops following a column (for the column page's follow button). */
	static synchronized void follow(String user, String columnId, boolean on) {
		Set<String> ids = follows.computeIfAbsent(user, k -> new HashSet<>());
		if (on) ids.add(columnId); else ids.remove(columnId);
	}

	/** The user has seen the notice list: nothing is unread any more. */
	static synchronized void markSeen(StubServer s, String user) throws Exception {
		for (JSONObject n : inbox(s, user)) seen(user).add(n.getString("noticeId"));
	}

	/**
	 * The user's messages: those area U keeps (seed U.messages, with friend requests) once it has
	 * them, else this area's notices for the user.
	 */
	private static List<JSONObject> inbox(StubServer s, String user) throws Exception {
		JSONObject u = s.store.seed.optJSONObject("U");
		JSONObject all = u == null ? null : u.optJSONObject("messages");
		if (all == null || !all.has(user)) return notices(s.store.seed.getJSONObject("A"), user);
		List<JSONObject> out = new ArrayList<>();
		JSONArray list = all.getJSONArray(user);
		for (int i = 0; i < list.length(); i++) out.add(list.getJSONObject(i));
		return out;
	}

	private static Set<String> seen(String user) {
		return seen.computeIfAbsent(user, k -> new HashSet<>());
	}

	private static List<JSONObject> notices(JSONObject seed, String user) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = seed.getJSONArray("notices");
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			String to = n.getString("user_id");
			if (to.isEmpty() || to.equals(user)) out.add(n);
		}
		return out;
	}

	private static String rate(JSONObject u) throws Exception {
		int all = u.getInt("right_all");
		return all == 0 ? "0%" : (100 * all / (all + 20)) + "%";
	}

	private interface Score {
		int of(JSONObject user) throws Exception;
	}

	private static List<JSONObject> sorted(JSONObject seed, Score score) throws Exception {
		List<JSONObject> users = new ArrayList<>();
		Map<JSONObject, Integer> scores = new java.util.HashMap<>();
		JSONArray all = seed.getJSONArray("rank_users");
		for (int i = 0; i < all.length(); i++) {
			users.add(all.getJSONObject(i));
			scores.put(all.getJSONObject(i), score.of(all.getJSONObject(i)));
		}
		users.sort((a, b) -> scores.get(b) - scores.get(a));
		return users;
	}

	/** The seeded events placed around now, in time order; only the given columns when ids is set. */
	static List<JSONObject> events(JSONObject seed, Set<String> ids) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = seed.getJSONArray("events");
		long now = System.currentTimeMillis();
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (ids != null && !ids.contains(e.getString("columnId"))) continue;
			long offset = e.getLong("offset");
			long length = e.getLong("length");
			long begin = now + offset * 60000L;
			long end = begin + length * 60000L;
			JSONObject ev = new JSONObject();
			for (String k : new String[] {"columnId", "tvId", "tvName", "columnName", "columnType", "chatroom", "nickName",
					"chatContent"}) {
				ev.put(k, e.getString(k));
			}
			ev.put("columnImage", "http://img.vendor.example/column/" + e.getString("columnId") + ".png");
			ev.put("columnBackgroundImage", "http://img.vendor.example/column/bg" + e.getString("columnId") + ".png");
			ev.put("begin", Store.time(offset));
			ev.put("end", Store.time(offset + length));
			ev.put("state", now < begin ? 0 : now < end ? 1 : 2);
			ev.put("t", begin);
			out.add(ev);
		}
		out.sort((a, b) -> Long.compare(a.optLong("t"), b.optLong("t")));
		return out;
	}

	/** One page of the events, grouped by day, with the subjects and the page count. */
	private static void page(JSONObject seed, List<JSONObject> events, StubServer.Request req, JSONObject resp)
			throws Exception {
		int page = Math.max(1, req.i("page", 1));
		int size = Math.max(1, req.i("page_size", 15));
		Map<String, JSONArray> days = new LinkedHashMap<>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = (page - 1) * size; i < Math.min(events.size(), page * size); i++) {
			JSONObject e = events.get(i);
			days.computeIfAbsent(day.format(new Date(e.getLong("t"))), k -> new JSONArray()).put(e);
			e.remove("t");
		}
		JSONArray groups = new JSONArray();
		for (Map.Entry<String, JSONArray> d : days.entrySet()) {
			groups.put(new JSONObject().put("day", d.getKey()).put("events", d.getValue()));
		}
		resp.put("totalPage", Math.max(1, (events.size() + size - 1) / size));
		resp.put("TimeStamp", Store.time(0));
		resp.put("subject_list", seed.getJSONArray("subjects"));
		resp.put("epg_list", groups);
	}
}
