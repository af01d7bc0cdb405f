package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Area U: user search and recommendations, friend requests (an invite puts a request among the other
 * user's messages; accepting it makes both friends), the weibo friends to invite to a chat room, the
 * invitation text, and each user's system and friend messages by page (delete one, delete all).
 * The state lives in the seed's "U" object (messages and ignored senders per user); friendships are
 * kept where the chats area keeps them (seed "D": friends, users), and accounts are area E's.
 */
final class UsersApi {
	static final int QUERY_PAGE = 10;
	static final int MSG_PAGE = 30;
	static final int WEIBO_PAGE = 10;

	private final StubServer s;
	private final JSONObject u;

	private UsersApi(StubServer s) {
		this.s = s;
		try {
			this.u = s.store.seed.getJSONObject("U");
			for (String k : new String[] { "messages", "ignored" }) {
				if (!u.has(k)) u.put(k, new JSONObject());
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException("seed U", e);
		}
	}

	static void register(StubServer s) {
		UsersApi api = new UsersApi(s);

		s.on("user/query_user", api::query);
		s.on("recommendFriends/recommend_friend", api::recommend);
		s.on("friend/invite", api::invite);
		s.on("friend/add", api::add);
		s.on("userShare/get_friend_share_content", api::inviteContent);
		s.on("userWeibo/friend_list", api::weiboFriends);
		s.on("notice/list", api::list);
		s.on("notice/delete", api::delete);
		s.on("notice/delete_all", (req, resp) -> {
			if (req.user().isEmpty()) return "3001";
			synchronized (api) {
				api.u.getJSONObject("messages").put(req.user(), new JSONArray());
			}
			return null;
		});

		// The profile of another user (area E) tells whether the caller is already a friend.
		StubServer.Handler profile = s.route("user/get");
		if (profile != null) {
			s.on("user/get", (req, resp) -> {
				Object code = profile.handle(req, resp);
				if (code != null) code = api.chatUser(req.p("target_user_id"), resp) ? null : code;
				JSONObject info = resp.optJSONObject("info");
				if (code == null && info != null) {
					info.put("is_friend", api.isFriend(req.user(), req.p("target_user_id")) ? "1" : "0");
				}
				return code;
			});
		}
	}

	// ---- users

	/**
	 * The profile of a user who has no account but chats (seed "D" users) or is ranked (seed "A"
	 * rank_users), as user/get gives it; false when there is none.
	 */
	private boolean chatUser(String id, JSONObject resp) throws Exception {
		JSONObject d = s.store.seed.getJSONObject("D").optJSONObject("users");
		JSONObject user = d == null ? null : d.optJSONObject(id);
		JSONArray ranked = s.store.seed.getJSONObject("A").optJSONArray("rank_users");
		for (int i = 0; user == null && ranked != null && i < ranked.length(); i++) {
			if (ranked.getJSONObject(i).optString("user_id").equals(id)) user = ranked.getJSONObject(i);
		}
		if (user == null) return false;
		JSONObject info = new JSONObject();
		for (String k : AccountApi.INFO) info.put(k, "");
		info.put("target_user_id", id).put("nick_name", user.optString("nickname")).put("avatar", user.optString("avatar"))
				.put("autograph", user.optString("autograph")).put("sex", String.valueOf(user.optInt("sex")))
				.put("card_type", "0").put("total_score", user.optInt("score")).put("act_rank", "0")
				.put("answer_rank", "0").put("prop_rank", "0");
		resp.put("info", info);
		return true;
	}

	/** Users whose nickname holds the key, or whose id is the key; 10 a page. */
	private Object query(StubServer.Request req, JSONObject resp) throws Exception {
		String key = req.p("nick_name").trim();
		if (key.isEmpty()) return "3120";
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject a : accounts()) {
			String id = a.optString("user_id");
			if (!id.equals(req.user()) && (a.optString("nick_name").contains(key) || id.equals(key))) found.add(a);
		}
		int page = Math.max(1, req.i("page", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * QUERY_PAGE; i < Math.min(found.size(), page * QUERY_PAGE); i++) {
			list.put(row(req.user(), found.get(i)));
		}
		resp.put("total_page", Math.max(1, (found.size() + QUERY_PAGE - 1) / QUERY_PAGE));
		resp.put("user_list", list);
		return null;
	}

	/** Up to 10 users who are neither the caller nor a friend, highest score first. */
	private Object recommend(StubServer.Request req, JSONObject resp) throws Exception {
		List<JSONObject> users = new ArrayList<>();
		for (JSONObject a : accounts()) {
			String id = a.optString("user_id");
			if (!id.equals(req.user()) && !isFriend(req.user(), id)) users.add(a);
		}
		users.sort((a, b) -> b.optInt("total_score") - a.optInt("total_score"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < Math.min(users.size(), QUERY_PAGE); i++) {
			list.put(row(req.user(), users.get(i)));
		}
		resp.put("total_page", 1);
		resp.put("user_list", list);
		return null;
	}

	private JSONObject row(String me, JSONObject a) throws Exception {
		String id = a.optString("user_id");
		int state = isFriend(me, id) ? 1 : request(id, me) != null ? 2 : 0;
		return new JSONObject().put("user_id", id).put("nick_name", a.optString("nick_name"))
				.put("autograph", a.optString("autograph")).put("avatar", a.optString("avatar"))
				.put("sex", a.optInt("sex", 0)).put("is_friend", state);
	}

	// ---- friends

	/** A friend request: a message of type 5 for the target, unless it ignores the caller. */
	private synchronized Object invite(StubServer.Request req, JSONObject resp) throws Exception {
		String me = req.user();
		String target = req.p("target_user_id");
		JSONObject from = account(me);
		if (from == null) return "3001";
		if (account(target) == null || target.equals(me)) return "3100";
		if (isFriend(me, target)) return "3121";
		if (request(target, me) == null && !contains(ignored(target), me)) {
			messages(target).put(message(5, from.optString("nick_name") + "申请成为你的好友", from));
		}
		return null;
	}

	/** Accepting the request of notice_id: both become friends and the requester is told. */
	private synchronized Object add(StubServer.Request req, JSONObject resp) throws Exception {
		String me = req.user();
		String target = req.p("target_user_id");
		JSONObject notice = find(messages(me), req.p("notice_id"));
		if (notice == null || notice.getInt("actionType") != 5 || !notice.getString("user_id").equals(target)) {
			return "3122";
		}
		befriend(me, target);
		befriend(target, me);
		notice.put("actionType", 6).put("content", notice.getString("userName") + "已成为你的好友");
		JSONObject mine = account(me);
		messages(target).put(message(6, mine.optString("nick_name") + "已成为你的好友", mine));
		return null;
	}

	private void befriend(String a, String b) throws Exception {
		JSONArray list = friends(a);
		if (!contains(list, b)) list.put(b);
		// The chats area lists friends from its users: give it the account's name and picture.
		JSONObject d = s.store.seed.getJSONObject("D");
		if (!d.has("users")) d.put("users", new JSONObject());
		JSONObject acc = account(a);
		if (acc != null && !d.getJSONObject("users").has(a)) {
			d.getJSONObject("users").put(a, new JSONObject().put("nickname", acc.optString("nick_name"))
					.put("avatar", acc.optString("avatar")).put("sex", acc.optInt("sex", 0))
					.put("autograph", acc.optString("autograph")).put("score", acc.optInt("total_score")));
		}
	}

	boolean isFriend(String a, String b) throws Exception {
		return !a.isEmpty() && contains(friends(a), b);
	}

	private JSONArray friends(String user) throws Exception {
		JSONObject d = s.store.seed.getJSONObject("D");
		if (!d.has("friends")) d.put("friends", new JSONObject());
		JSONObject all = d.getJSONObject("friends");
		if (!all.has(user)) all.put(user, new JSONArray());
		return all.getJSONArray(user);
	}

	/** The pending request from a user among the target's messages, or null. */
	private JSONObject request(String target, String from) throws Exception {
		if (from.isEmpty()) return null;
		JSONArray list = messages(target);
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			if (m.getInt("actionType") == 5 && m.getString("user_id").equals(from)) return m;
		}
		return null;
	}

	// ---- invitations to a chat room

	private Object inviteContent(StubServer.Request req, JSONObject resp) throws Exception {
		String column = req.p("tv_column_id");
		if (column.isEmpty()) return "3123";
		// the programme's name where it has a page (area B), else its id
		String name = ColumnApi.name(s, column);
		resp.put("content", String.format(u.getString("invite_content"), name == null ? column : name));
		return null;
	}

	/** The caller's friends on a bound weibo (1 Sina, 2 Tencent), 10 a page; is_out 1 when not bound. */
	private Object weiboFriends(StubServer.Request req, JSONObject resp) throws Exception {
		String type = req.p("weibo_type");
		JSONObject a = account(req.user());
		String flag = "1".equals(type) ? "is_sweibo_check" : "is_qweibo_check";
		if (a == null || !"1".equals(a.optString(flag))) {
			resp.put("is_out", 1);
			return "3119";
		}
		JSONArray all = u.getJSONObject("weibo_friends").optJSONArray(type);
		int size = all == null ? 0 : all.length();
		int page = Math.max(1, req.i("page", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * WEIBO_PAGE; i < Math.min(size, page * WEIBO_PAGE); i++) {
			list.put(all.getJSONObject(i));
		}
		resp.put("is_out", 0);
		resp.put("total_page", String.valueOf(Math.max(1, (size + WEIBO_PAGE - 1) / WEIBO_PAGE)));
		resp.put("friend_list", list);
		return null;
	}

	// ---- messages

	/** One page of the caller's messages, newest first, 30 a page. */
	private synchronized Object list(StubServer.Request req, JSONObject resp) throws Exception {
		if (req.user().isEmpty()) return "3001";
		JSONArray all = messages(req.user());
		int page = Math.max(1, req.i("page", 1));
		JSONArray list = new JSONArray();
		for (int i = all.length() - 1 - (page - 1) * MSG_PAGE; i >= 0 && list.length() < MSG_PAGE; i--) {
			list.put(all.getJSONObject(i));
		}
		resp.put("page", page).put("total_page", Math.max(1, (all.length() + MSG_PAGE - 1) / MSG_PAGE));
		resp.put("count", "0");
		resp.put("message_list", list);
		// The start area counts unread notices until the list has been seen.
		StartApi.markSeen(s, req.user());
		return null;
	}

	/** Deletes one message; is_accept "1" on a friend request also ignores its sender from now on. */
	private synchronized Object delete(StubServer.Request req, JSONObject resp) throws Exception {
		JSONArray all = messages(req.user());
		JSONObject m = find(all, req.p("notice_id"));
		if (req.user().isEmpty() || m == null) return "3124";
		if ("1".equals(req.p("is_accept")) && m.getInt("actionType") == 5) {
			ignored(req.user()).put(m.getString("user_id"));
		}
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i) == m) all.remove(i);
		}
		return null;
	}

	/** The user's messages, oldest first; the first time, the start area's notices for everyone and for the user. */
	private JSONArray messages(String user) throws Exception {
		JSONObject all = u.getJSONObject("messages");
		if (!all.has(user)) {
			JSONArray list = new JSONArray();
			JSONObject a = s.store.seed.optJSONObject("A");
			JSONArray notices = a == null ? null : a.optJSONArray("notices");
			for (int i = 0; notices != null && i < notices.length(); i++) {
				JSONObject n = notices.getJSONObject(i);
				String to = n.optString("user_id");
				if (to.isEmpty() || to.equals(user)) {
					list.put(new JSONObject().put("noticeId", n.getString("noticeId"))
							.put("actionType", n.optInt("actionType", n.optInt("act")))
							.put("content", n.optString("content")).put("actionId", n.optString("actionId"))
							.put("activity_type", n.optString("activity_type")).put("actionImg", n.optString("actionImg"))
							.put("apiDomain", n.optString("apiDomain")).put("time", Store.time(0)));
				}
			}
			all.put(user, list);
		}
		return all.getJSONArray(user);
	}

	private JSONObject message(int type, String content, JSONObject from) throws Exception {
		return new JSONObject().put("noticeId", s.store.nextId()).put("actionType", type).put("content", content)
				.put("user_id", from.optString("user_id")).put("userName", from.optString("nick_name"))
				.put("headImageId", from.optString("avatar")).put("time", Store.time(0));
	}

	private JSONArray ignored(String user) throws Exception {
		JSONObject all = u.getJSONObject("ignored");
		if (!all.has(user)) all.put(user, new JSONArray());
		return all.getJSONArray(user);
	}

	private static JSONObject find(JSONArray list, String noticeId) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString("noticeId").equals(noticeId)) return list.getJSONObject(i);
		}
		return null;
	}

	private static boolean contains(JSONArray list, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(value)) return true;
		}
		return false;
	}

	// ---- other areas' state

	/** Area E's account of a user, or null. */
	static JSONObject account(String id) {
		return AccountApi.account(id);
	}

	/** Area E's accounts. */
	static Collection<JSONObject> accounts() {
		synchronized (AccountApi.class) {
			return new ArrayList<>(AccountApi.accounts.values());
		}
	}
}
