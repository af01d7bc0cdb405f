/*
 * Two Robolectric tests of the request layer. The first builds a query with
 * URLHelper.getParamsString and checks the base parameters, the pending log carried in signflag,
 * the name order and the SHA-1 Sign. The second runs clientVerify through StubServer's proxy and
 * reads the update fields, first for a current Client-Agent version and then for an older one.
 * tearDown stops any server and clears the static USER_ID so that later tests start with no user.
 */
package com.ralrebex.hdty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;


import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.service.ClientService;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Request signing and one request end to end through HttpClient and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseTest {
	private StubServer server;

	@After
	public void tearDown() {
		// The signing test starts no server, so the field can still be null here.
		if (server != null) server.stop();
		URLHelper.USER_ID = "";
	}

	/**
	 * Keeps pairs in query order in a LinkedHashMap, so the test can check that Sign is the last
	 * name; values are URL-decoded and names are left as sent.
	 */
	private static Map<String, String> parse(String query) throws Exception {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return map;
	}

	@Test
	public void signCoversSortedParametersAndPendingLog() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		URLHelper.USER_ID = "100123";
		// Nine log fields with only the first two set, which is why signflag reads "71,55"
		// followed by seven commas.
		LogRecord.getInstance(context).setLogData(context, "71", "55", "", "", "", "", "", "", "");
		List<Parameter> params = new ArrayList<>();
		params.add(new Parameter("Action", "user"));
		params.add(new Parameter("cmd", "info"));
		params.add(new Parameter("nick_name", "球迷 A"));

		String query = URLHelper.getParamsString(context, params, true);

		Map<String, String> p = parse(query);
		for (String base : new String[] {"user_id", "IMEI", "APIVersion", "Client-Agent", "User-Agent", "Client-Type",
				"Client-Version-Type", "copyRightId", "Rtime", "Longitude", "Latitude", "NetState"}) {
			assertTrue(base, p.containsKey(base));
		}
		assertEquals("100123", p.get("user_id"));
		assertEquals("71,55,,,,,,,", p.get("signflag"));
		// Building the query takes the pending log, so none is left afterwards.
		assertEquals("", LogRecord.getInstance(context).getLogString());
		// Sign comes last, over the case-insensitively sorted name=value pairs before it plus the salt.
		List<String> names = new ArrayList<>(p.keySet());
		assertEquals("Sign", names.get(names.size() - 1));
		for (int i = 1; i < names.size() - 1; i++) {
			assertTrue(names.get(i - 1).compareToIgnoreCase(names.get(i)) <= 0);
		}
		// Sign is computed over the query text as sent, with its values still percent-encoded,
		// followed by the salt; its SHA-1 digest is written as lowercase two-digit hex and must
		// equal the Sign value.
		String signed = query.substring(0, query.lastIndexOf("&Sign=")) + "SIGN_SALT_PLACEHOLDER";
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(signed.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), p.get("Sign"));
		// The non-ASCII nickname is percent-encoded as UTF-8, and its space becomes %20 rather
		// than '+'.
		assertTrue(query.contains("nick_name=%E7%90%83%E8%BF%B7%20A"));
	}

	@Test
	public void clientVerifyOffersTheUpdateOfTheSeed() throws Exception {
		server = StubServer.startProxy();
		Context context = RuntimeEnvironment.getApplication();
		// The client version is the fifth slash-separated field of Client-Agent. With 2.1.1 the
		// seed offers 2.2.0 without forcing the update.
		URLHelper.ClIENT_AGENT = "Pixel/Android/15/1080*2400/2.1.1/498801";

		String ret = ClientService.getService().clientVerify(context);

		// Read as LoadingActivity's UpgradeTask reads it.
		assertNotNull(ret);
		JSONObject response = new JSONObject(ret).getJSONObject("Response");
		assertEquals("0", response.getString("result-code"));
		assertEquals("1", response.getString("newVersion"));
		assertEquals("2.2.0", response.getString("updateVersion"));
		assertTrue(response.getString("updateURL").endsWith("SportsGo-2.2.0.apk"));
		// mustUpdate arrives as a string and is parsed, so "0" and "1" are the values compared.
		assertEquals(0, (int) Integer.valueOf(response.getString("mustUpdate")));
		assertEquals("1", response.getString("score_new"));
		assertFalse(response.optString("TimeStamp").isEmpty());

		// A client older than the seed's minimum must update.
		URLHelper.ClIENT_AGENT = "Pixel/Android/15/1080*2400/1.9.0/498801";
		response = new JSONObject(ClientService.getService().clientVerify(context)).getJSONObject("Response");
		assertEquals(1, (int) Integer.valueOf(response.getString("mustUpdate")));
	}
}
