package stubserver;

import org.json.JSONObject;

/**
 * The client check (HOST_ADMIN Action=clientVerify). An update is offered when the version in
 * the request's Client-Agent (".../w*h/version/channel") is older than the seed's latestVersion,
 * and forced when it is older than minVersion (seed key "client").
 */
final class ClientApi {
	static void register(StubServer s) {
		s.on("clientVerify", (req, resp) -> {
			JSONObject client = s.store.seed.getJSONObject("client");
			String[] agent = req.p("Client-Agent").split("/");
			String version = agent.length >= 2 ? agent[agent.length - 2] : "";
			boolean old = compare(version, client.getString("latestVersion")) < 0;
			resp.put("newVersion", old ? "1" : "0");
			if (old) {
				resp.put("updateVersion", client.getString("latestVersion"));
				resp.put("updateURL", client.getString("updateURL"));
				resp.put("updateMessage", client.getString("updateMessage"));
				resp.put("mustUpdate", compare(version, client.getString("minVersion")) < 0 ? "1" : "0");
			}
			resp.put("appstoreURL", client.optString("appstoreURL"));
			resp.put("score_path", client.optString("score_path"));
			// The mall's "new" mark is shown to users not logged in yet.
			resp.put("score_new", req.user().isEmpty() ? "1" : "0");
			resp.put("user_id", req.user());
			resp.put("TimeStamp", Store.time(0));
			return null;
		});
	}

	/** Compares dotted versions part by part; an unreadable version is the oldest. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
