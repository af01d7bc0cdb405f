package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Area D: chat rooms and private chats. The state lives in the seed's "D" object itself (one copy
 * per server), so tests can read what the server holds: users without an area E account (nickname,
 * avatar, score), rooms (column, type, owner, members, messages, closed), the PK votes of a column,
 * the tool prices, friends, private messages and the chats each user has deleted from the list.
 * Requests are answered one at a time.
 */
final class ChatsApi {
	/** Message times as the app reads them. */
	static final String MSG_TIME = "yyyy-MM-dd HH:mm:ss:SSS";
	static final int PAGE = 20;
	static final int ROOM_COST = 1000;

	final StubServer server;
	/** The interactions area's count of a user's points, when it answers getUserTotalScore too. */
	StubServer.Handler interactionPoints;
	JSONObject d;
	private long lastStamp;

	private ChatsApi(StubServer server) {
		this.server = server;
		try {
			this.d = server.store.seed.getJSONObject("D");
			List<JSONObject> seeded = objects(d.getJSONArray("private_msgs"));
			for (JSONObject room : rooms()) {
				seeded.addAll(objects(room.getJSONArray("messages")));
			}
			for (JSONObject m : seeded) {
				SimpleDateFormat f = new SimpleDateFormat(MSG_TIME);
				m.put("create_time", f.format(new Date(System.currentTimeMillis() - m.optLong("minutes_ago") * 60000L)));
				m.put("user_id", m.optString("user_id", m.optString("from")));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void register(StubServer s) {
		ChatsApi api = new ChatsApi(s);
		StubServer.Handler columnVote = s.route("vote/join");
		on(s, api, "chat/list", api::list);
		on(s, api, "chat/join", api::join);
		on(s, api, "vote/join", (req, resp) -> api.pkVote(req) != null || columnVote == null ? api.vote(req)
				: columnVote.handle(req, resp));
		on(s, api, "chat/add", api::add);
		on(s, api, "chat/get", api::get);
		on(s, api, "chat/chat", api::send);
		on(s, api, "chat/leave", (req, resp) -> {
			JSONObject room = api.room(req.p("id"));
			if (room != null) {
				remove(room.getJSONArray("members"), req.user());
			}
			return null;
		});
		on(s, api, "chat/kick", api::kick);
		on(s, api, "chat/prop_list", (req, resp) -> {
			resp.put("prop_list", api.d.getJSONArray("props"));
			return null;
		});
		api.interactionPoints = s.route("activity/getUserTotalScore");
		on(s, api, "activity/getUserTotalScore", (req, resp) -> {
			resp.put("score", String.valueOf(api.score(req)));
			return null;
		});
		on(s, api, "advertisement/column_chat_room_adv", (req, resp) -> {
			resp.put("img", api.d.getJSONObject("room_ads").optString(req.p("tv_column_id")));
			return null;
		});
		on(s, api, "userChat/get_content", api::privateGet);
		on(s, api, "userChat/send_content", api::privateSend);
		on(s, api, "userChat/chat_list", api::chatList);
		on(s, api, "userChat/delete_chat", (req, resp) -> {
			api.d.getJSONObject("deleted_chats").put(req.user() + "/" + req.p("friend_id"), api.stamp());
			return null;
		});
		on(s, api, "friend/getFriends", api::friends);
		on(s, api, "friend/delete", (req, resp) -> {
			if (!api.isFriend(req.user(), req.p("target_user_id"))) {
				return "2";
			}
			remove(api.friendsOf(req.user()), req.p("target_user_id"));
			remove(api.friendsOf(req.p("target_user_id")), req.user());
			return null;
		});
	}

	private static void on(StubServer s, ChatsApi api, String key, StubServer.Handler handler) {
		s.on(key, (req, resp) -> {
			synchronized (api) {
				return handler.handle(req, resp);
			}
		});
	}

	// ---- rooms

	private Object list(StubServer.Request req, JSONObject resp) throws Exception {
		String column = req.p("tv_column_id");
		JSONArray rooms = new JSONArray();
		for (JSONObject room : rooms()) {
			if (room.optString("column").equals(column) && !room.optBoolean("closed")) {
				rooms.put(roomJson(room));
			}
		}
		JSONArray votes = new JSONArray();
		for (JSONObject vote : objects(d.getJSONArray("pk_votes"))) {
			if (vote.getString("column").equals(column)) {
				JSONObject v = new JSONObject(vote.toString());
				v.remove("voters");
				v.put("user_vote", vote.getJSONObject("voters").optString(req.user()));
				votes.put(v);
			}
		}
		JSONObject covers = d.getJSONObject("covers");
		resp.put("cover", covers.optString(column.isEmpty() ? "daily" : column));
		resp.put("data_url", column.isEmpty() ? "" : d.optString("data_url") + "?tv_column_id=" + column);
		resp.put("chatroom_list", rooms);
		resp.put("vote_list", votes);
		return null;
	}

	private JSONObject roomJson(JSONObject room) throws Exception {
		JSONObject r = new JSONObject();
		for (String key : new String[] {"id", "name", "type", "description", "create_user", "max_num"}) {
			r.put(key, room.optString(key));
		}
		r.put("online_num", String.valueOf(room.getJSONArray("members").length()));
		JSONArray pk = new JSONArray();
		JSONObject vote = columnVote(room.optString("column"));
		if ("1".equals(room.optString("type")) && vote != null) {
			for (JSONObject option : objects(vote.getJSONArray("option_list"))) {
				int num = 0;
				for (String voter : keys(vote.getJSONObject("voters"))) {
					num += vote.getJSONObject("voters").getString(voter).equals(option.getString("option_id")) ? 1 : 0;
				}
				pk.put(new JSONObject().put("option_id", option.getString("option_id"))
						.put("content", option.getString("content")).put("num", String.valueOf(num))
						.put("option_url", "http://img.vendor.example/pk/" + option.getString("option_id") + ".png"));
			}
		}
		r.put("pk_list", pk);
		return r;
	}

	private Object join(StubServer.Request req, JSONObject resp) throws Exception {
		JSONObject room = room(req.p("id"));
		if (room == null || room.optBoolean("closed")) {
			return "3156";
		}
		JSONArray members = room.getJSONArray("members");
		if (contains(members, req.user())) {
			return null;
		}
		if (members.length() >= room.optInt("max_num")) {
			return "3157";
		}
		JSONObject vote = columnVote(room.optString("column"));
		if ("1".equals(room.optString("type")) && vote != null && !vote.getJSONObject("voters").has(req.user())) {
			return "3158";
		}
		members.put(req.user());
		return null;
	}

	/** A PK vote of a column: one choice a user; a second one is answered "2024" (already voted). */
	private Object vote(StubServer.Request req) throws Exception {
		JSONObject vote = pkVote(req);
		if (vote == null) {
			return "2";
		}
		boolean known = false;
		for (JSONObject option : objects(vote.getJSONArray("option_list"))) {
			known |= option.getString("option_id").equals(req.p("option_id"));
		}
		if (!known) {
			return "2";
		}
		if (vote.getJSONObject("voters").has(req.user())) {
			return "2024";
		}
		vote.getJSONObject("voters").put(req.user(), req.p("option_id"));
		return null;
	}

	private JSONObject pkVote(StubServer.Request req) throws Exception {
		for (JSONObject vote : objects(d.getJSONArray("pk_votes"))) {
			if (vote.getString("vote_id").equals(req.p("id"))) {
				return vote;
			}
		}
		return null;
	}

	private Object add(StubServer.Request req, JSONObject resp) throws Exception {
		JSONObject user = user(req.user());
		if (req.user().isEmpty() || req.p("description").trim().isEmpty()) {
			return "2";
		}
		if (score(req) < ROOM_COST) {
			return "4113";
		}
		spend(req.user(), ROOM_COST);
		JSONObject room = new JSONObject().put("id", server.store.nextId()).put("column", req.p("tv_column_id"))
				.put("name", user.optString("nickname")).put("type", "0").put("description", req.p("description"))
				.put("create_user", req.user()).put("max_num", "100").put("members", new JSONArray())
				.put("messages", new JSONArray());
		d.getJSONArray("rooms").put(room);
		return null;
	}

	private Object get(StubServer.Request req, JSONObject resp) throws Exception {
		JSONObject room = room(req.p("id"));
		if (room == null || room.optBoolean("closed")) {
			return "3150";
		}
		resp.put("msg_list", page(objects(room.getJSONArray("messages")), req.p("last_time"), req.p("up")));
		resp.put("score", room.optString("score"));
		resp.put("activity_id", room.optString("activity_id"));
		resp.put("link_title", room.optString("link_title"));
		resp.put("api_domain", room.optString("api_domain"));
		return null;
	}

	private Object send(StubServer.Request req, JSONObject resp) throws Exception {
		JSONObject room = room(req.p("id"));
		if (room == null || room.optBoolean("closed")) {
			return "3150";
		}
		JSONObject msg = message(req);
		if (msg == null) {
			return "4113";
		}
		JSONObject vote = columnVote(room.optString("column"));
		if ("1".equals(room.optString("type")) && vote != null) {
			String optionId = vote.getJSONObject("voters").optString(req.user());
			msg.put("option_id", optionId);
			for (JSONObject option : objects(vote.getJSONArray("option_list"))) {
				if (option.getString("option_id").equals(optionId)) {
					msg.put("option_content", option.getString("content"));
				}
			}
		}
		room.getJSONArray("messages").put(msg);
		return null;
	}

	/** Only the owner kicks; the room gets a type "4" message naming the user kicked out. */
	private Object kick(StubServer.Request req, JSONObject resp) throws Exception {
		JSONObject room = room(req.p("id"));
		if (room == null || !room.optString("create_user").equals(req.user())) {
			return "2";
		}
		String kicked = req.p("kick_user");
		if (!contains(room.getJSONArray("members"), kicked)) {
			return "3166";
		}
		remove(room.getJSONArray("members"), kicked);
		JSONObject u = user(kicked);
		room.getJSONArray("messages").put(new JSONObject().put("type", "4").put("user_id", kicked)
				.put("nickname", u.optString("nickname")).put("content", u.optString("nickname") + " 被请出了聊天室")
				.put("create_time", stamp()));
		return null;
	}

	/** A new text ("1") or tool ("2") message of the request's user; null when the score is too low. */
	private JSONObject message(StubServer.Request req) throws Exception {
		JSONObject user = user(req.user());
		String prop = req.p("prop_id");
		JSONObject msg = new JSONObject().put("user_id", req.user()).put("nickname", user.optString("nickname"))
				.put("avatar", user.optString("avatar")).put("type", prop.isEmpty() ? "1" : "2")
				.put("content", req.p("content")).put("prop_id", prop);
		if (!prop.isEmpty()) {
			int cost = -1;
			for (JSONObject p : objects(d.getJSONArray("props"))) {
				cost = p.getString("prop_id").equals(prop) ? p.getInt("score") : cost;
			}
			if (cost < 0 || score(req) < cost) {
				return null;
			}
			spend(req.user(), cost);
		}
		msg.put("create_time", stamp());
		return msg;
	}

	// ---- private chats

	private Object privateGet(StubServer.Request req, JSONObject resp) throws Exception {
		String me = req.user();
		String friend = req.p("friend_id");
		List<JSONObject> msgs = new ArrayList<>();
		for (JSONObject m : objects(d.getJSONArray("private_msgs"))) {
			if (m.getString("from").equals(me) && m.getString("to").equals(friend)
					|| m.getString("from").equals(friend) && m.getString("to").equals(me)) {
				msgs.add(m);
				if (m.getString("to").equals(me)) {
					m.put("read", true);
				}
			}
		}
		resp.put("msg_list", page(msgs, req.p("last_time"), req.p("up")));
		return null;
	}

	private Object privateSend(StubServer.Request req, JSONObject resp) throws Exception {
		if (!isFriend(req.user(), req.p("friend_id"))) {
			return "2";
		}
		JSONObject msg = message(req);
		if (msg == null) {
			return "4113";
		}
		d.getJSONArray("private_msgs").put(msg.put("from", req.user()).put("to", req.p("friend_id")).put("read", false));
		return null;
	}

	/** One row a person the user has chatted with, newest first, unless deleted since the last message. */
	private Object chatList(StubServer.Request req, JSONObject resp) throws Exception {
		String me = req.user();
		List<String> seen = new ArrayList<>();
		JSONArray rows = new JSONArray();
		List<JSONObject> msgs = objects(d.getJSONArray("private_msgs"));
		for (int i = msgs.size() - 1; i >= 0; i--) {
			JSONObject m = msgs.get(i);
			String other = m.getString("from").equals(me) ? m.getString("to") : m.getString("from");
			if (!m.getString("from").equals(me) && !m.getString("to").equals(me) || seen.contains(other)) {
				continue;
			}
			seen.add(other);
			String deleted = d.getJSONObject("deleted_chats").optString(me + "/" + other);
			if (deleted.compareTo(m.getString("create_time")) >= 0) {
				continue;
			}
			boolean unread = false;
			for (JSONObject n : msgs) {
				unread |= n.getString("from").equals(other) && n.getString("to").equals(me) && !n.optBoolean("read");
			}
			JSONObject u = user(other);
			rows.put(new JSONObject().put("id", other).put("name", u.optString("nickname"))
					.put("avatar", u.optString("avatar")).put("new_chat", unread ? "1" : "0")
					.put("content", m.getString("content")).put("time", m.getString("create_time").substring(0, 19)));
		}
		resp.put("page", "1").put("total_page", "1").put("chat_list", rows);
		return null;
	}

	private Object friends(StubServer.Request req, JSONObject resp) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < friendsOf(req.user()).length(); i++) {
			String id = friendsOf(req.user()).getString(i);
			JSONObject u = user(id);
			list.put(new JSONObject().put("user_id", id).put("nickname", u.optString("nickname"))
					.put("autograph", u.optString("autograph")).put("avatar", u.optString("avatar"))
					.put("sex", u.optInt("sex")));
		}
		resp.put("friend_list", list);
		return null;
	}

	// ---- helpers

	/** Newest first: up "1" everything after lastTime (the newest page when there is none), "0" a page before it. */
	private JSONArray page(List<JSONObject> msgs, String lastTime, String up) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = msgs.size() - 1; i >= 0 && out.length() < PAGE; i--) {
			JSONObject m = msgs.get(i);
			String t = m.optString("create_time");
			if (lastTime.isEmpty() || ("0".equals(up) ? t.compareTo(lastTime) < 0 : t.compareTo(lastTime) > 0)) {
				// Seeded messages take their sender's name and picture when first sent out.
				if (!m.has("nickname") && !m.optString("user_id").isEmpty()) {
					JSONObject u = user(m.getString("user_id"));
					m.put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"));
				}
				out.put(m);
			}
		}
		return out;
	}

	/** A message time later than every one given before. */
	String stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return new SimpleDateFormat(MSG_TIME).format(new Date(lastStamp));
	}

	/** A user's name, picture, sex, signature and score: area E's account, else the seed's user. */
	JSONObject user(String id) throws Exception {
		JSONObject a = AccountApi.account(id);
		if (a != null) {
			return new JSONObject().put("nickname", a.optString("nick_name")).put("avatar", a.optString("avatar"))
					.put("sex", a.optInt("sex")).put("autograph", a.optString("autograph")).put("score", a.optInt("total_score"));
		}
		JSONObject users = d.getJSONObject("users");
		if (!users.has(id)) {
			users.put(id, new JSONObject().put("nickname", "用户" + id).put("score", 0));
		}
		return users.getJSONObject(id);
	}

	/** The score a user can spend: their own plus the points of the interactions they answered. */
	int score(StubServer.Request req) throws Exception {
		JSONObject points = new JSONObject();
		boolean counted = interactionPoints != null && interactionPoints.handle(req, points) == null;
		return user(req.user()).optInt("score") + (counted ? points.optInt("score") : 0);
	}

	/** Takes score from a user (their account's total score when they have one). */
	void spend(String id, int cost) throws Exception {
		JSONObject a = AccountApi.account(id);
		JSONObject holder = a != null ? a : user(id);
		String key = a != null ? "total_score" : "score";
		holder.put(key, holder.optInt(key) - cost);
	}

	private JSONArray friendsOf(String id) throws Exception {
		JSONObject friends = d.getJSONObject("friends");
		if (!friends.has(id)) {
			friends.put(id, new JSONArray());
		}
		return friends.getJSONArray(id);
	}

	private boolean isFriend(String a, String b) throws Exception {
		return contains(friendsOf(a), b);
	}

	private List<JSONObject> rooms() throws Exception {
		return objects(d.getJSONArray("rooms"));
	}

	private JSONObject room(String id) throws Exception {
		for (JSONObject room : rooms()) {
			if (room.getString("id").equals(id)) {
				return room;
			}
		}
		return null;
	}

	private JSONObject columnVote(String column) throws Exception {
		for (JSONObject vote : objects(d.getJSONArray("pk_votes"))) {
			if (vote.getString("column").equals(column)) {
				return vote;
			}
		}
		return null;
	}

	private static List<JSONObject> objects(JSONArray ja) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < ja.length(); i++) {
			out.add(ja.getJSONObject(i));
		}
		return out;
	}

	private static List<String> keys(JSONObject jo) {
		List<String> out = new ArrayList<>();
		jo.keys().forEachRemaining(out::add);
		return out;
	}

	private static boolean contains(JSONArray ja, String value) {
		for (int i = 0; i < ja.length(); i++) {
			if (ja.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray ja, String value) {
		for (int i = ja.length() - 1; i >= 0; i--) {
			if (ja.optString(i).equals(value)) {
				ja.remove(i);
			}
		}
	}
}
