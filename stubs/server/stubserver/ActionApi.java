package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Area C: interactions (quizzes during a programme), their templates, rules, ranks, the pre-entry
 * form, play every day, the user's interaction points and votes.
 *
 * An interaction runs on a clock: from its start it shows its default screen (step 1), then for
 * each question the options (2), the wait (3), the result (4) and the statistics (5); after the
 * last question the rank (6). Before its start it shows its rule (0). What a user sees is computed
 * from the clock and the answers the store holds: an answered question shows as waiting (3) while
 * the others still choose; scores come from the answers once the right option is known.
 */
public final class ActionApi {
	private static final Map<StubServer, ActionApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

	private final StubServer server;
	private final JSONObject seed;
	private final Map<String, Interaction> interactions = new LinkedHashMap<>();
	/** Answers: interaction id -> link id -> user id -> answer. */
	private final Map<String, Map<String, Map<String, Answer>>> answers = new ConcurrentHashMap<>();
	/** Users who submitted an interaction's form: "activityId/userId". */
	private final Set<String> forms = ConcurrentHashMap.newKeySet();
	/** Votes: vote id -> user id -> option id. */
	private final Map<String, Map<String, String>> votes = new ConcurrentHashMap<>();
	private final Map<String, String> nicknames = new ConcurrentHashMap<>();

	static final class Answer {
		final String optionId;
		final boolean risk;

		Answer(String optionId, boolean risk) {
			this.optionId = optionId;
			this.risk = risk;
		}
	}

	/** One seeded interaction and its clock. */
	public final class Interaction {
		final JSONObject data;
		final String id;
		final List<JSONObject> questions = new ArrayList<>();
		volatile long startMillis;

		Interaction(JSONObject data) throws JSONException {
			this.data = data;
			this.id = data.getString("id");
			JSONArray qs = data.getJSONArray("questions");
			for (int i = 0; i < qs.length(); i++) questions.add(qs.getJSONObject(i));
			startMillis = System.currentTimeMillis() + data.optLong("start_minutes", 0) * 60000L;
		}

		long seconds(String phase) throws JSONException {
			return seed.getJSONObject("phase_seconds").getLong(phase);
		}

		/** The phases in order: step, question index (-1 for none), length in ms. */
		List<long[]> phases() throws JSONException {
			List<long[]> list = new ArrayList<>();
			list.add(new long[] {1, -1, seconds("default") * 1000});
			for (int q = 0; q < questions.size(); q++) {
				list.add(new long[] {2, q, seconds("question") * 1000});
				list.add(new long[] {3, q, seconds("wait") * 1000});
				list.add(new long[] {4, q, seconds("result") * 1000});
				list.add(new long[] {5, q, seconds("statistics") * 1000});
			}
			return list;
		}

		/** Current {step, question index, ms left in the phase}; step 6 after the last phase. */
		long[] now() throws JSONException {
			long t = System.currentTimeMillis() - startMillis;
			if (t < 0) return new long[] {0, -1, -t};
			for (long[] p : phases()) {
				if (t < p[2]) return new long[] {p[0], p[1], p[2] - t};
				t -= p[2];
			}
			return new long[] {6, questions.size() - 1, Long.MAX_VALUE};
		}

		/** Moves the clock so that the interaction is at the start of this step of question q. */
		public void goTo(int step, int q) throws JSONException {
			long offset = 0;
			if (step == 0) {
				startMillis = System.currentTimeMillis() + 60000L;
				return;
			}
			boolean found = false;
			for (long[] p : phases()) {
				if (p[0] == step && (p[1] == q || p[1] < 0)) {
					found = true;
					break;
				}
				offset += p[2];
			}
			if (!found && step != 6) throw new IllegalArgumentException("no step " + step + " for question " + q);
			startMillis = System.currentTimeMillis() - offset - 1;
		}

		String status() throws JSONException {
			long step = now()[0];
			return step == 0 ? "1" : step == 6 ? "3" : "2";
		}

		JSONObject answerOption(JSONObject question) throws JSONException {
			for (JSONObject o : options(question)) if (o.optBoolean("answer")) return o;
			return null;
		}
	}

	private ActionApi(StubServer server) throws JSONException {
		this.server = server;
		this.seed = server.store.seed.getJSONObject("C");
		JSONArray list = seed.getJSONArray("interactions");
		for (int i = 0; i < list.length(); i++) {
			Interaction in = new Interaction(list.getJSONObject(i));
			interactions.put(in.id, in);
		}
		JSONObject names = seed.getJSONObject("nicknames");
		for (java.util.Iterator<String> it = names.keys(); it.hasNext(); ) {
			String k = it.next();
			nicknames.put(k, names.getString(k));
		}
		JSONArray seeded = seed.getJSONArray("answers");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject a = seeded.getJSONObject(i);
			answersOf(a.getString("activity_id"), a.getString("link_id"))
					.put(a.getString("user_id"), new Answer(a.getString("option_id"), "1".equals(a.optString("risk"))));
		}
	}

	static void register(StubServer s) {
		ActionApi api;
		try {
			api = new ActionApi(s);
		} catch (JSONException e) {
			throw new IllegalStateException("seed C", e);
		}
		INSTANCES.put(s, api);
		s.on("activity/getUState", api::state);
		s.on("activity/getActivityRule", api::rule);
		s.on("activity/getRank", api::rank);
		s.on("activity/getTemplet", api::templet);
		s.on("getTvColumnInfo", api::columnInfo);
		s.on("user/isCommitTable", api::isCommitTable);
		s.on("userShare/get_activity_share_content", api::shareContent);
		s.on("playEveryday/get_activity_rule", api::playRule);
		s.on("vote/join", api::joinVote);
		s.on("activity/getUserTotalScore", api::userTotalScore);
		s.onPath("/tv_api/templet/", api::templetZip);
		s.onPath("/sportsgoweb/nbaform", api::formPage);
		s.onPath("/sportsgoweb/playeveryday.html", api::playPage);
		s.onPath("/tv_api/interaction.html", api::interactionPage);
	}

	/** The area's state behind a running server, for tests. */
	public static ActionApi of(StubServer s) {
		return INSTANCES.get(s);
	}

	public Interaction interaction(String id) {
		return interactions.get(id);
	}

	/** The option the user chose for a question, or null. */
	public String answerOf(String activityId, String linkId, String userId) {
		Answer a = answersOf(activityId, linkId).get(userId);
		return a == null ? null : a.optionId;
	}

	public boolean formCommitted(String activityId, String userId) {
		return forms.contains(activityId + "/" + userId);
	}

	/**
	 * A user's points over every interaction whose results are out.
	 */
	public int points(String userId) {
		try {
			return totalScore(userId, "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The option a user voted for, or null. */
	public String voteOf(String voteId, String userId) {
		Map<String, String> v = votes.get(voteId);
		return v == null ? null : v.get(userId);
	}

	// ---- the interaction state -------------------------------------------------------------

	private Map<String, Answer> answersOf(String activityId, String linkId) {
		return answers.computeIfAbsent(activityId, k -> new ConcurrentHashMap<>())
				.computeIfAbsent(linkId, k -> new ConcurrentHashMap<>());
	}

	private static List<JSONObject> options(JSONObject question) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = question.getJSONArray("options");
		for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
		return list;
	}

	private static JSONObject option(JSONObject question, String optionId) throws JSONException {
		for (JSONObject o : options(question)) if (o.getString("option_id").equals(optionId)) return o;
		return null;
	}

	/**
	 * Points of one answer once the question's result is out: its option's points when right
	 * (twice as many with risk), when wrong nothing, or the option's points taken away with risk.
	 */
	private static int points(JSONObject question, Answer a) throws JSONException {
		JSONObject chosen = option(question, a.optionId);
		if (chosen == null) return 0;
		int p = Integer.parseInt(chosen.getString("score"));
		if (chosen.optBoolean("answer")) return a.risk ? 2 * p : p;
		return a.risk ? -p : 0;
	}

	/** Whether the result of question q is already out. */
	private static boolean resultOut(Interaction in, int q) throws JSONException {
		long[] now = in.now();
		return now[1] > q || (now[1] == q && now[0] >= 4);
	}

	/** A user's points in one interaction, from the questions whose result is out. */
	private int activityScore(Interaction in, String user) throws JSONException {
		int sum = 0;
		for (int q = 0; q < in.questions.size(); q++) {
			if (!resultOut(in, q)) continue;
			JSONObject question = in.questions.get(q);
			Answer a = answersOf(in.id, question.getString("link_id")).get(user);
			if (a != null) sum += points(question, a);
		}
		return sum;
	}

	/** A user's points over every interaction of a column ("" = every interaction). */
	private int totalScore(String user, String columnId) throws JSONException {
		int sum = 0;
		for (Interaction in : interactions.values()) {
			if (columnId.isEmpty() || columnId.equals(in.data.optString("column_id"))) sum += activityScore(in, user);
		}
		return sum;
	}

	/** Users who answered in the interaction, best first. */
	private List<Map.Entry<String, Integer>> ranking(Interaction in) throws JSONException {
		Map<String, Integer> scores = new LinkedHashMap<>();
		for (JSONObject question : in.questions) {
			for (String user : answersOf(in.id, question.getString("link_id")).keySet()) {
				scores.put(user, activityScore(in, user));
			}
		}
		List<Map.Entry<String, Integer>> list = new ArrayList<>(scores.entrySet());
		list.sort((a, b) -> b.getValue() - a.getValue());
		return list;
	}

	private void fillRank(Interaction in, String user, JSONObject resp) throws JSONException {
		List<Map.Entry<String, Integer>> ranking = ranking(in);
		int mine = activityScore(in, user);
		int below = 0;
		JSONArray top = new JSONArray();
		for (int i = 0; i < ranking.size(); i++) {
			Map.Entry<String, Integer> e = ranking.get(i);
			if (!e.getKey().equals(user) && e.getValue() < mine) below++;
			if (i < 10) {
				top.put(new JSONObject().put("user_id", e.getKey()).put("nickname", nickname(e.getKey()))
						.put("score", String.valueOf(e.getValue())).put("rank_name", String.valueOf(i + 1)));
			}
		}
		int others = ranking.size() - (ranking.stream().anyMatch(e -> e.getKey().equals(user)) ? 1 : 0);
		resp.put("activity_score", String.valueOf(mine));
		resp.put("item_score", String.valueOf(totalScore(user, in.data.optString("column_id"))));
		resp.put("rate", String.valueOf(others == 0 ? 100 : below * 100 / others));
		resp.put("avatar", "");
		resp.put("top", top);
	}

	private String nickname(String user) {
		JSONObject account = AccountApi.account(user);
		String n = account != null && !account.optString("nick_name").isEmpty() ? account.optString("nick_name") : nicknames.get(user);
		return n != null ? n : "用户" + user;
	}

	private Interaction find(StubServer.Request req, String key) {
		return interactions.get(req.p(key));
	}

	/** activity/getUState: the user's view of the interaction now; act=7 answers the question. */
	private Object state(StubServer.Request req, JSONObject resp) throws JSONException {
		Interaction in = find(req, "id");
		if (in == null) return "1";
		String user = req.user();
		long[] now = in.now();
		if ("7".equals(req.p("act"))) {
			if (now[0] != 2) return "1";
			JSONObject question = in.questions.get((int) now[1]);
			if (!question.getString("link_id").equals(req.p("link_id")) || option(question, req.p("option_id")) == null) {
				return "1";
			}
			answersOf(in.id, req.p("link_id")).putIfAbsent(user, new Answer(req.p("option_id"), "1".equals(req.p("risk"))));
		}
		JSONObject d = in.data;
		resp.put("activity_name", d.getString("activity_name"));
		resp.put("description", d.getString("description"));
		resp.put("show_desc", d.getString("show_desc"));
		resp.put("real_time", d.optString("real_time"));
		resp.put("type", d.getString("type"));
		resp.put("display", d.optString("display", "0"));
		resp.put("notice_time", "2");
		resp.put("activity_status", in.status());
		long step = now[0];
		if (step == 0 || step == 1) {
			resp.put("step", String.valueOf(step));
			return null;
		}
		if (step == 6) {
			resp.put("step", "6");
			fillRank(in, user, resp);
			return null;
		}
		JSONObject question = in.questions.get((int) now[1]);
		String linkId = question.getString("link_id");
		Answer mine = answersOf(in.id, linkId).get(user);
		List<JSONObject> opts = options(question);
		resp.put("link_id", linkId);
		resp.put("title", question.getString("title"));
		resp.put("option_num", String.valueOf(opts.size()));
		resp.put("limit_num", mine == null ? "1" : "0");
		if (question.has("score_list")) resp.put("score_list", question.getJSONArray("score_list"));
		if (mine != null) {
			JSONObject chosen = option(question, mine.optionId);
			resp.put("user_option_id", mine.optionId);
			resp.put("user_option_content", chosen.getString("content"));
			resp.put("user_option_score", chosen.getString("score"));
		}
		if (step == 2 && mine != null) step = 3;
		resp.put("step", String.valueOf(step));
		if (step >= 3) resp.put("comment", "已有" + answersOf(in.id, linkId).size() + "人参与本题竞猜");
		if (step == 2) {
			JSONArray list = new JSONArray();
			for (JSONObject o : opts) {
				list.put(new JSONObject().put("option_id", o.getString("option_id")).put("content", o.getString("content"))
						.put("score", o.getString("score")));
			}
			resp.put("option_list", list);
		} else if (step == 3) {
			resp.put("duration", String.valueOf(Math.max(0, now[2] / 1000)));
		} else {
			JSONObject right = in.answerOption(question);
			boolean correct = mine != null && right != null && right.getString("option_id").equals(mine.optionId);
			resp.put("isAnswer", mine == null ? "" : correct ? "1" : "-1");
			resp.put("score", String.valueOf(mine == null ? 0 : Math.abs(points(question, mine))));
			resp.put("total_score", String.valueOf(totalScore(user, "")));
			if (step == 5) {
				Map<String, Answer> all = answersOf(in.id, linkId);
				JSONArray stats = new JSONArray();
				int rightCount = 0;
				for (JSONObject o : opts) {
					int n = 0;
					for (Answer a : all.values()) if (a.optionId.equals(o.getString("option_id"))) n++;
					if (o.optBoolean("answer")) rightCount = n;
					stats.put(new JSONObject().put("option_id", o.getString("option_id")).put("content", o.getString("content"))
							.put("rate", String.valueOf(all.isEmpty() ? 0 : n * 100 / all.size()))
							.put("answer", o.optBoolean("answer") ? "1" : "0"));
				}
				resp.put("stat_list", stats);
				resp.put("percent", "答对的用户占" + (all.isEmpty() ? 0 : rightCount * 100 / all.size()) + "%");
			}
		}
		return null;
	}

	/** activity/getActivityRule */
	private Object rule(StubServer.Request req, JSONObject resp) throws JSONException {
		Interaction in = find(req, "id");
		if (in == null) return "1";
		resp.put("activity_status", in.status());
		resp.put("description", in.data.getString("description"));
		return null;
	}

	/** activity/getRank */
	private Object rank(StubServer.Request req, JSONObject resp) throws JSONException {
		Interaction in = find(req, "id");
		if (in == null) return "1";
		resp.put("activity_status", in.status());
		fillRank(in, req.user(), resp);
		return null;
	}

	/** activity/getTemplet: the template and where its zip is. */
	private Object templet(StubServer.Request req, JSONObject resp) throws JSONException {
		Interaction in = find(req, "id");
		if (in == null || !in.data.has("templet")) return "1";
		JSONObject t = in.data.getJSONObject("templet");
		resp.put("templet_id", t.getString("templet_id"));
		resp.put("file_name", t.getString("file_name"));
		resp.put("zip_url", "http://tvapi.vendor.example/tv_api/templet/" + t.getString("templet_id") + ".zip");
		return null;
	}

	/** The template's zip: its four pictures, each a plain colour. */
	private void templetZip(StubServer.Request req, com.sun.net.httpserver.HttpExchange ex) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (String name : new String[] {"templet_icon.png", "templet_tile.png", "templet_circle.png", "templet_rectangle.png"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Store.png(req.path + name));
				zip.closeEntry();
			}
		}
		StubServer.send(ex, 200, "application/zip", out.toByteArray());
	}

	/**
	 * activity/getUserTotalScore: the user's points over every interaction. Area D answers this
	 * request with the score it keeps of the user and adds these points through StubServer.route.
	 */
	private Object userTotalScore(StubServer.Request req, JSONObject resp) throws JSONException {
		if (req.user().isEmpty()) return "1";
		resp.put("score", String.valueOf(totalScore(req.user(), "")));
		return null;
	}

	/** getTvColumnInfo: the column (programme) an interaction belongs to. */
	private Object columnInfo(StubServer.Request req, JSONObject resp) throws JSONException {
		Interaction in = find(req, "activity_id");
		if (in == null) return "1";
		resp.put("column_name", in.data.getString("column_name"));
		resp.put("start_time", Store.time(in.data.optLong("start_minutes", 0)));
		return null;
	}

	/** user/isCommitTable: "1" while the interaction wants a form this user has not sent yet. */
	private Object isCommitTable(StubServer.Request req, JSONObject resp) throws JSONException {
		Interaction in = find(req, "activity_id");
		if (in == null) return "1";
		boolean wants = in.data.optBoolean("form") && !formCommitted(in.id, req.user());
		resp.put("isCommit", wants ? "1" : "0");
		return null;
	}

	/** The form page, and its submission (a POST to nbaform_submit with user_id and activity_id). */
	private void formPage(StubServer.Request req, com.sun.net.httpserver.HttpExchange ex) throws Exception {
		if (req.path.endsWith("_submit")) {
			if (req.p("user_id").isEmpty() || !interactions.containsKey(req.p("activity_id")) || req.p("name").isEmpty()) {
				StubServer.send(ex, 400, "text/plain", "missing field".getBytes(StandardCharsets.UTF_8));
				return;
			}
			forms.add(req.p("activity_id") + "/" + req.p("user_id"));
			html(ex, "<p>ok</p><script>AndroidSportsGo.formSubmitOk();</script>");
			return;
		}
		html(ex, "<form method='post' action='nbaform_submit'>"
				+ "<input type='hidden' name='user_id' value='" + esc(req.p("user_id")) + "'>"
				+ "<input type='hidden' name='activity_id' value='" + esc(req.p("activity_id")) + "'>"
				+ "<input name='name'><input name='phone'><button>提交</button></form>");
	}

	/** userShare/get_activity_share_content: a text about the user's result for the question. */
	private Object shareContent(StubServer.Request req, JSONObject resp) throws JSONException {
		String linkId = req.p("link_id");
		for (Interaction in : interactions.values()) {
			for (int q = 0; q < in.questions.size(); q++) {
				JSONObject question = in.questions.get(q);
				if (!question.getString("link_id").equals(linkId)) continue;
				Answer a = answersOf(in.id, linkId).get(req.user());
				String text = "我在《" + in.data.getString("activity_name") + "》里竞猜「" + question.getString("title") + "」";
				if (a != null && resultOut(in, q)) {
					int p = points(question, a);
					text += p > 0 ? "，猜对了，获得" + p + "积分！" : "，可惜没猜中。";
				}
				resp.put("content", text + "一起来玩吧");
				return null;
			}
		}
		return "1";
	}

	/** playEveryday/get_activity_rule */
	private Object playRule(StubServer.Request req, JSONObject resp) throws JSONException {
		JSONObject rules = seed.getJSONObject("play_everyday_rules");
		if (!rules.has(req.p("activity_id"))) return "1";
		resp.put("rule", rules.getString(req.p("activity_id")));
		return null;
	}

	/** The play-every-day page: today's quiz, which calls back into the app through AndroidSportsGo. */
	private void playPage(StubServer.Request req, com.sun.net.httpserver.HttpExchange ex) throws Exception {
		String id = seed.getJSONObject("play_everyday_rules").keys().next();
		html(ex, "<h3>每天玩</h3><p>用户 " + esc(req.p("user_id")) + "</p>"
				+ "<button onclick='AndroidSportsGo.showActivityRule(JSON.stringify({activityId:\"" + id + "\"}))'>规则</button>"
				+ "<button onclick='AndroidSportsGo.answerBegin()'>开始答题</button>"
				+ "<button onclick='AndroidSportsGo.shareToShow(JSON.stringify({content:\"我在每天玩答题\"}))'>分享</button>"
				+ "<script>var DailyAnswer={webApi:{pauseTimer:function(){},resumeTimer:function(){}}};</script>");
	}

	/** The web interaction page of InterActionActivity: the interaction as it stands for the user. */
	private void interactionPage(StubServer.Request req, com.sun.net.httpserver.HttpExchange ex) throws Exception {
		Interaction in = find(req, "id");
		if (in == null) {
			StubServer.send(ex, 404, "text/plain", "no interaction".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long[] now = in.now();
		StringBuilder b = new StringBuilder("<h3>" + esc(in.data.getString("activity_name")) + "</h3>");
		if (now[1] >= 0) {
			JSONObject question = in.questions.get((int) now[1]);
			b.append("<p>").append(esc(question.getString("title"))).append("</p>");
			for (JSONObject o : options(question)) b.append("<button>").append(esc(o.getString("content"))).append("</button>");
		} else {
			b.append("<p>").append(esc(in.data.getString("show_desc"))).append("</p>");
		}
		b.append("<button onclick='AndroidSportsGo.closeInteraction()'>关闭</button>");
		html(ex, b.toString());
	}

	/** vote/join: one vote per user and vote; "2024" when the user has already voted. */
	private Object joinVote(StubServer.Request req, JSONObject resp) throws JSONException {
		String voteId = req.p("id");
		String optionId = req.p("option_id");
		if (voteId.isEmpty() || optionId.isEmpty() || req.user().isEmpty()) return "1";
		JSONObject known = seed.getJSONObject("votes").optJSONObject(voteId);
		if (known != null && !known.getJSONArray("option_ids").toString().contains("\"" + optionId + "\"")) return "1";
		String before = votes.computeIfAbsent(voteId, k -> new ConcurrentHashMap<>()).putIfAbsent(req.user(), optionId);
		return before == null ? null : "2024";
	}

	private static void html(com.sun.net.httpserver.HttpExchange ex, String body) throws Exception {
		StubServer.send(ex, 200, "text/html; charset=utf-8",
				("<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + body + "</body></html>")
						.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
