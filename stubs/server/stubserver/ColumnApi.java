package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Area B: the column page. Columns with their tags, votes, notices and interaction state; the
 * user's follows, favourites and orders; weibo person pages; comments; the 365 zone. Votes are
 * joined through area C's "vote/join", the official weibo is followed through area E's.
 */
final class ColumnApi {
	private static final Map<StubServer, ColumnApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());
	static final int PAGE = 50;
	static final int FAV_PAGE = 10;

	final StubServer server;
	final JSONObject seed;
	/** column id -> column as the seed has it, tags newest first, each tag with its play_time. */
	final Map<String, JSONObject> columns = new LinkedHashMap<>();
	/** user -> followed column ids */
	final Map<String, List<String>> follows = new HashMap<>();
	/** user -> ordered column ids */
	final Map<String, List<String>> orders = new HashMap<>();
	/** user -> favourites, newest last: {user_fav_id, tv_column_id, goods_gift_id, type} */
	final Map<String, List<JSONObject>> favs = new HashMap<>();
	/** weibo id -> weibo person with its posts */
	final Map<String, JSONObject> weibos = new HashMap<>();

	private ColumnApi(StubServer server) throws Exception {
		this.server = server;
		this.seed = server.store.seed.getJSONObject("B");
		// every programme of Home (A.events) and the guide (F.schedule) has a page: its name, channel and
		// times, no stream; its B entry, where there is one, comes last and stands for it with the rest
		JSONArray ja = new JSONArray();
		JSONObject f = server.store.seed.getJSONObject("F");
		for (Object o : GuideApi.items(f.getJSONArray("schedule"))) {
			JSONObject c = new JSONObject(o.toString()).put("tags", new JSONArray());
			for (Object ch : GuideApi.items(f.getJSONArray("channels"))) {
				if (((JSONObject) ch).getString("id").equals(c.getString("tv_id"))) c.put("tv_name", ((JSONObject) ch).getString("name"));
			}
			ja.put(c);
		}
		for (Object o : GuideApi.items(server.store.seed.getJSONObject("A").getJSONArray("events"))) {
			JSONObject e = (JSONObject) o;
			ja.put(new JSONObject().put("id", e.getString("columnId")).put("tv_id", e.getString("tvId")).put("tv_name", e.getString("tvName"))
					.put("name", e.getString("columnName")).put("offset", e.getLong("offset")).put("length", e.getLong("length")).put("tags", new JSONArray()));
		}
		JSONArray b = seed.optJSONArray("columns");
		for (int i = 0; b != null && i < b.length(); i++) {
			ja.put(b.get(i));
		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject c = new JSONObject(ja.getJSONObject(i).toString());
			c.put("begin", Store.time(c.optLong("offset")));
			c.put("end", Store.time(c.optLong("offset") + c.optLong("length")));
			JSONArray tags = c.optJSONArray("tags");
			// older_news: that many plain news items older than the seeded tags
			for (int n = 0; tags != null && n < c.optInt("older_news"); n++) {
				String id = c.getString("id") + "n" + n;
				tags.put(new JSONObject().put("id", id).put("name", "新闻 " + (n + 1)).put("type", 12)
						.put("seconds_ago", 3600 + n * 60).put("multipart_type", 4)
						.put("multipart", "http://news.vendor.example/" + id).put("goods_gift_id", "g" + id)
						.put("img", "http://img.vendor.example/tag/" + id + ".png"));
			}
			for (int t = 0; tags != null && t < tags.length(); t++) {
				JSONObject tag = tags.getJSONObject(t);
				tag.put("play_time", at(-tag.optLong("seconds_ago")));
			}
			columns.put(c.getString("id"), c);
		}
		seedLists(seed.optJSONObject("follows"), follows);
		seedLists(seed.optJSONObject("orders"), orders);
		JSONObject seedFavs = seed.optJSONObject("favs");
		for (java.util.Iterator<String> it = seedFavs == null ? null : seedFavs.keys(); it != null && it.hasNext();) {
			String user = it.next();
			JSONArray gids = seedFavs.getJSONArray(user);
			for (int i = 0; i < gids.length(); i++) {
				favs.computeIfAbsent(user, k -> new ArrayList<>()).add(new JSONObject().put("user_fav_id", server.store.nextId())
						.put("tv_column_id", "").put("goods_gift_id", gids.getString(i)));
			}
		}
		JSONArray ws = seed.optJSONArray("weibos");
		for (int i = 0; ws != null && i < ws.length(); i++) {
			weibos.put(ws.getJSONObject(i).getString("id"), ws.getJSONObject(i));
		}
	}

	/** The name of a programme that has a page on this server, or null (share and invite texts). */
	static String name(StubServer s, String columnId) {
		ColumnApi api = INSTANCES.get(s);
		JSONObject c = api == null ? null : api.columns.get(columnId);
		return c == null ? null : c.optString("name");
	}

	/** The time now moved by seconds, as the app's servers write it. */
	static String at(long secondsFromNow) {
		return new java.text.SimpleDateFormat(Store.TIME).format(new java.util.Date(System.currentTimeMillis() + secondsFromNow * 1000L));
	}

	static void register(StubServer s) {
		final ColumnApi api;
		try {
			api = new ColumnApi(s);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		INSTANCES.put(s, api);
		s.on("column/main", api::main);
		s.on("column/recommend", api::recommend);
		s.on("notice/latest", api::latestNotices);
		s.on("userAttention/add", (req, resp) -> api.changeList(api.follows, req, true));
		s.on("userAttention/del", (req, resp) -> api.changeList(api.follows, req, false));
		s.on("userAttention/get", (req, resp) -> api.columnList(api.follows, req, resp, "attention_list"));
		s.on("userOrder/add", (req, resp) -> api.changeList(api.orders, req, true));
		s.on("userOrder/del", (req, resp) -> api.changeList(api.orders, req, false));
		s.on("userOrder/get", (req, resp) -> api.columnList(api.orders, req, resp, "order_list"));
		s.on("userFav/add", api::favAdd);
		s.on("userFav/del", api::favDel);
		s.on("userFav/batch_del", api::favBatchDel);
		s.on("userFav/get", api::favGet);
		s.on("tvColumnComments", api::comments);
		s.on("go365User/get_index", (req, resp) -> {
			if (req.user().isEmpty()) {
				return "3174";
			}
			resp.put("url", api.seed.getString("url365") + "?user_id=" + req.user());
			return null;
		});
		s.on("weiboInfo", api::weiboInfo);
		s.on("userWeibo/comment", (req, resp) -> api.weiboPost(req, "comment"));
		s.on("userWeibo/repost", (req, resp) -> api.weiboPost(req, "repost"));
	}

	private static void seedLists(JSONObject from, Map<String, List<String>> to) throws Exception {
		for (java.util.Iterator<String> it = from == null ? null : from.keys(); it != null && it.hasNext();) {
			String user = it.next();
			JSONArray ids = from.getJSONArray(user);
			for (int i = 0; i < ids.length(); i++) {
				list(to, user).add(ids.getString(i));
			}
		}
	}

	private static void copy(JSONObject from, JSONObject to) throws Exception {
		for (java.util.Iterator<String> it = from.keys(); it.hasNext();) {
			String key = it.next();
			to.put(key, from.get(key));
		}
	}

	private static List<String> list(Map<String, List<String>> map, String user) {
		return map.computeIfAbsent(user, k -> new ArrayList<>());
	}

	/** A column for the reply: header, votes with the user's choice, groups and one page of tags. */
	private JSONObject column(JSONObject c, String user, List<JSONObject> tags) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : new String[] { "id", "tv_id", "name", "tv_name", "begin", "end", "image_url", "bg_img_url",
				"video_url", "video_copy_right", "adv_img", "adv_name", "adv_url", "pre_data", "score", "chat_num",
				"play_data_list", "active_status" }) {
			if (c.has(key)) {
				out.put(key, c.get(key));
			}
		}
		out.put("timestamp", Store.time(0));
		out.put("notice_time", c.optString("notice_time", seed.optString("notice_time", "10")));
		out.put("attentionable", 1);
		out.put("is_attention", list(follows, user).contains(c.getString("id")) ? 1 : 0);
		out.put("is_order", list(orders, user).contains(c.getString("id")) ? 1 : 0);
		JSONArray vs = new JSONArray();
		JSONArray seedVotes = c.optJSONArray("vote_list");
		for (int i = 0; seedVotes != null && i < seedVotes.length(); i++) {
			JSONObject v = new JSONObject(seedVotes.getJSONObject(i).toString());
			// votes are joined through area C's "vote/join"
			ActionApi actions = ActionApi.of(server);
			String mine = actions == null || user.isEmpty() ? null : actions.voteOf(v.getString("vote_id"), user);
			v.put("user_vote", mine == null ? "" : mine);
			v.put("vote_limit", String.valueOf(Math.max(0, v.optInt("vote_limit", 1) - (mine == null ? 0 : 1))));
			vs.put(v);
		}
		out.put("vote_list", vs);
		JSONArray list = new JSONArray();
		Map<Integer, JSONArray> groups = new LinkedHashMap<>();
		for (JSONObject tag : tags) {
			JSONObject t = new JSONObject(tag.toString());
			t.put("is_fav", isFav(user, t.optString("goods_gift_id")) ? 1 : 0);
			list.put(t);
			int g = t.optInt("is_group");
			if (g != 0) {
				groups.computeIfAbsent(g, k -> new JSONArray()).put(t);
			}
		}
		JSONArray groupArray = new JSONArray();
		for (Map.Entry<Integer, JSONArray> e : groups.entrySet()) {
			groupArray.put(new JSONObject().put("group_id", e.getKey())
					.put("cover_id", e.getValue().getJSONObject(0).optString("id")).put("items", e.getValue()));
		}
		out.put("groups", groupArray);
		out.put("info_items", new JSONObject().put("timestamp", Store.time(0)).put("info_list", list));
		return out;
	}

	private boolean isFav(String user, String goodsGiftId) {
		for (JSONObject f : favs.getOrDefault(user, new ArrayList<>())) {
			if (f.optString("goods_gift_id").equals(goodsGiftId) && !goodsGiftId.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** page_type 1: the newest page (play_time -1) or the tags newer than play_time; 2: one page older than play_time. */
	private Object main(StubServer.Request req, JSONObject resp) throws Exception {
		JSONObject c = columns.get(req.p("column_id"));
		if (c == null) {
			return "2";
		}
		String since = req.p("play_time");
		boolean older = "2".equals(req.p("page_type"));
		List<JSONObject> page = new ArrayList<>();
		JSONArray tags = c.optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			JSONObject tag = tags.getJSONObject(i);
			String time = tag.getString("play_time");
			if (time.compareTo(at(0)) > 0) {
				// not published yet
				continue;
			}
			boolean take;
			if ("-1".equals(since) || since.isEmpty()) {
				take = !older;
			} else {
				take = older ? time.compareTo(since) < 0 : time.compareTo(since) > 0;
			}
			if (take && page.size() < PAGE) {
				page.add(tag);
			}
		}
		JSONObject out = column(c, req.user(), page);
		copy(out, resp);
		return null;
	}

	private Object recommend(StubServer.Request req, JSONObject resp) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : columns.values()) {
			if (c.optBoolean("recommend")) {
				list.put(column(c, req.user(), new ArrayList<>()));
			}
		}
		resp.put("TimeStamp", Store.time(0));
		resp.put("sleep_second", "60");
		resp.put("rtvc_list", list);
		return null;
	}

	/** The notices of the column newer than notice_id, and the state of its interaction. */
	private Object latestNotices(StubServer.Request req, JSONObject resp) throws Exception {
		JSONObject c = columns.get(req.p("column_id"));
		resp.put("TimeStamp", Store.time(0));
		resp.put("noticeTime", c == null ? seed.optString("notice_time", "10") : c.optString("notice_time", seed.optString("notice_time", "10")));
		JSONArray list = new JSONArray();
		int after = req.i("notice_id", 0);
		JSONArray notices = c == null ? null : c.optJSONArray("notices");
		for (int i = 0; notices != null && i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			if (n.getInt("noticeId") > after) {
				list.put(n);
			}
		}
		resp.put("count", String.valueOf(list.length()));
		resp.put("message_list", list);
		JSONObject active = c == null ? null : c.optJSONObject("active");
		resp.put("columnActivityId", active == null ? "" : active.optString("id"));
		resp.put("columnActivityStatus", active == null ? 0 : active.optInt("status"));
		resp.put("column_activity_type", active == null ? "" : active.optString("type"));
		resp.put("apiDomain", active == null ? "" : active.optString("domain"));
		resp.put("activity_enter", active == null ? "0" : active.optString("enter", "0"));
		return null;
	}

	private Object changeList(Map<String, List<String>> map, StubServer.Request req, boolean add) {
		String id = req.p("tv_column_id");
		if (!columns.containsKey(id)) {
			return "2";
		}
		List<String> l = list(map, req.user());
		l.remove(id);
		if (add) {
			l.add(0, id);
		}
		return null;
	}

	private Object columnList(Map<String, List<String>> map, StubServer.Request req, JSONObject resp, String key)
			throws Exception {
		List<String> l = list(map, req.user());
		int page = Math.max(req.i("page", 1), 1);
		JSONArray ja = new JSONArray();
		for (int i = (page - 1) * PAGE; i < l.size() && i < page * PAGE; i++) {
			JSONObject c = columns.get(l.get(i));
			ja.put(new JSONObject().put("tv_column_id", c.getString("id")).put("tv_column_img", c.optString("bg_img_url"))
					.put("tv_column_name", c.optString("name")).put("tv_name", c.optString("tv_name"))
					.put("begin", c.getString("begin")).put("end", c.getString("end")));
		}
		resp.put(key, ja);
		resp.put("page", page);
		resp.put("has_more", l.size() > page * PAGE ? 1 : 0);
		return null;
	}

	private JSONObject findTag(String goodsGiftId) throws Exception {
		for (JSONObject c : columns.values()) {
			JSONArray tags = c.optJSONArray("tags");
			for (int i = 0; tags != null && i < tags.length(); i++) {
				if (goodsGiftId.equals(tags.getJSONObject(i).optString("goods_gift_id"))) {
					return tags.getJSONObject(i);
				}
			}
		}
		return null;
	}

	private Object favAdd(StubServer.Request req, JSONObject resp) throws Exception {
		String gid = req.p("goods_gift_id");
		if (findTag(gid) == null) {
			return "2";
		}
		if (!isFav(req.user(), gid)) {
			favs.computeIfAbsent(req.user(), k -> new ArrayList<>()).add(new JSONObject()
					.put("user_fav_id", server.store.nextId()).put("tv_column_id", req.p("tv_column_id")).put("goods_gift_id", gid));
		}
		return null;
	}

	private Object favDel(StubServer.Request req, JSONObject resp) {
		String gid = req.p("goods_gift_id");
		return favs.getOrDefault(req.user(), new ArrayList<>()).removeIf(f -> f.optString("goods_gift_id").equals(gid)) ? null : "2";
	}

	private Object favBatchDel(StubServer.Request req, JSONObject resp) {
		List<String> ids = java.util.Arrays.asList(req.p("user_fav_ids").split(","));
		favs.getOrDefault(req.user(), new ArrayList<>()).removeIf(f -> ids.contains(f.optString("user_fav_id")));
		return null;
	}

	/** Newest first, the page after user_fav_id (from the start when it is absent). */
	private Object favGet(StubServer.Request req, JSONObject resp) throws Exception {
		List<JSONObject> l = new ArrayList<>(favs.getOrDefault(req.user(), new ArrayList<>()));
		java.util.Collections.reverse(l);
		String last = req.p("user_fav_id");
		int start = 0;
		for (int i = 0; !last.isEmpty() && i < l.size(); i++) {
			if (l.get(i).optString("user_fav_id").equals(last)) {
				start = i + 1;
			}
		}
		JSONArray ja = new JSONArray();
		for (int i = start; i < l.size() && i < start + FAV_PAGE; i++) {
			JSONObject tag = new JSONObject(findTag(l.get(i).getString("goods_gift_id")).toString());
			tag.put("user_fav_id", l.get(i).getString("user_fav_id"));
			ja.put(tag);
		}
		resp.put("fav_list", ja);
		resp.put("has_more", l.size() > start + FAV_PAGE ? 1 : 0);
		return null;
	}

	private Object comments(StubServer.Request req, JSONObject resp) throws Exception {
		JSONObject c = columns.get(req.p("tv_column_id"));
		if (c == null) {
			return "2";
		}
		resp.put("comment_list", c.optJSONArray("comments") == null ? new JSONArray() : c.getJSONArray("comments"));
		return null;
	}

	private Object weiboInfo(StubServer.Request req, JSONObject resp) throws Exception {
		JSONObject w = weibos.get(req.p("weibo_id"));
		if (w == null) {
			return "2";
		}
		copy(w, resp);
		return null;
	}

	/** A comment on or a repost of a weibo post: kept with the person's posts. */
	private Object weiboPost(StubServer.Request req, String kind) throws Exception {
		for (JSONObject w : weibos.values()) {
			JSONArray posts = w.getJSONArray("weibo_list");
			for (int i = 0; i < posts.length(); i++) {
				JSONObject post = posts.getJSONObject(i);
				if (post.getString("id").equals(req.p("weibo_id"))) {
					post.put(kind + "s", post.optInt(kind + "s") + 1);
					post.put("last_" + kind, req.p("content"));
					return null;
				}
			}
		}
		return "2";
	}
}
