package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Area G: a tag's news feed and its articles (HOST_CHANNEL resourcelist / resource), the Letv
 * videos by type and page, the share text of a column and the weibo share posts. Posts are kept
 * in the seed's "G" object under "shared".
 */
final class ContentApi {

	static void register(StubServer s) {
		JSONObject g = s.store.seed.optJSONObject("G");
		JSONArray shared = new JSONArray();
		try {
			g.put("shared", shared);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}

		// A tag's feed, newest first, a page at a time; last_time is the time of the page's last item.
		s.on("resourcelist", (req, resp) -> {
			JSONObject tag = g.getJSONObject("tags").optJSONObject(req.p("channel_id"));
			if (tag == null) {
				return "1";
			}
			JSONArray feeds = tag.getJSONArray("feeds");
			int size = g.getInt("feed_page_size");
			int page = Math.max(1, req.i("page", 1));
			JSONArray list = new JSONArray();
			String lastTime = "";
			for (int i = (page - 1) * size; i < Math.min(feeds.length(), page * size); i++) {
				JSONObject item = feed(feeds.getJSONObject(i));
				lastTime = item.getString("time");
				list.put(item);
			}
			resp.put("channel_id", req.p("channel_id"));
			resp.put("resource_list", list);
			resp.put("last_time", lastTime);
			resp.put("page", page);
			resp.put("has_more", page * size < feeds.length() ? "1" : "0");
			return null;
		});

		// One article of a tag's feed; an unknown one is gone (2006).
		s.on("resource", (req, resp) -> {
			JSONObject tag = g.getJSONObject("tags").optJSONObject(req.p("channel_id"));
			JSONArray feeds = tag == null ? new JSONArray() : tag.getJSONArray("feeds");
			for (int i = 0; i < feeds.length(); i++) {
				if (feeds.getJSONObject(i).getString("feed_id").equals(req.p("feed_id"))) {
					resp.put("feed_info", feed(feeds.getJSONObject(i)));
					return null;
				}
			}
			return "2006";
		});

		// Letv videos of a video type and a match type ("" for all), a page at a time.
		s.on("letv/video_list", (req, resp) -> {
			JSONArray videos = g.getJSONArray("videos");
			JSONArray matching = new JSONArray();
			for (int i = 0; i < videos.length(); i++) {
				JSONObject v = videos.getJSONObject(i);
				if ((req.p("video_type").isEmpty() || req.p("video_type").equals(v.getString("video_type")))
						&& (req.p("match_type").isEmpty() || req.p("match_type").equals(v.getString("match_type")))) {
					matching.put(v);
				}
			}
			int size = g.getInt("video_page_size");
			int page = Math.max(1, req.i("page", 1));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(matching.length(), page * size); i++) {
				JSONObject v = matching.getJSONObject(i);
				list.put(new JSONObject().put("title", v.getString("title")).put("duration", v.getString("duration"))
						.put("img", v.getString("img")).put("url", v.getString("url")));
			}
			resp.put("video_list", list);
			resp.put("total_page", (matching.length() + size - 1) / size);
			return null;
		});

		// The share text of a programme that has a page (area B).
		s.on("userShare/get_column_share_content", (req, resp) -> {
			String name = ColumnApi.name(s, req.p("tv_column_id"));
			if (name == null) return "1";
			resp.put("content", String.format(g.getString("column_share"), name));
			return null;
		});

		// A post to a weibo (weibo_type 1 Sina, 2 Tencent) of a signed-in user (area E's accounts);
		// is_out=1 when the account has no binding of that type any more.
		s.on("userWeibo/share", (req, resp) -> {
			JSONObject account = AccountApi.account(req.user());
			if (account == null || req.p("content").isEmpty()) {
				return "1";
			}
			if (!"1".equals(account.optString(AccountApi.flag(req.p("weibo_type"))))) {
				resp.put("is_out", "1");
				return "3119";
			}
			resp.put("is_out", "0");
			shared.put(new JSONObject().put("user_id", req.user()).put("weibo_type", req.p("weibo_type"))
					.put("content", req.p("content")).put("has_img", req.p("has_img"))
					.put("img_url", req.p("img_url")).put("time", Store.time(0)));
			return null;
		});
	}

	/** A feed item as the app reads it, its time placed around now. */
	private static JSONObject feed(JSONObject seed) throws JSONException {
		JSONObject item = new JSONObject(seed.toString());
		item.remove("minutes");
		item.put("time", Store.time(seed.getLong("minutes")));
		return item;
	}
}
