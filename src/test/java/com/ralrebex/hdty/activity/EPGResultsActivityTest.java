/*
 * Builds an EPGIdentify from a real identify request to the server, opens the results screen with
 * it as EPGIdentifyActivity would, and checks that a row starts MainActivity with an AdvMessage.
 * The message has type 0 when the column has no ad. After the F seed marks column 102 with_adv,
 * the message has type 2 and carries the ad's tag goods.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.AdvMessage;
import com.ralrebex.hdty.model.EPGIdentify;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.record.WAVEManager;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The identify results list; a row opens its column, with the ad's tag when the result has an ad. */
@RunWith(RobolectricTestRunner.class)
public class EPGResultsActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** What IdentifyThread gets for one chunk of a 500 Hz tone. */
	private static EPGIdentify identify() throws Exception {
		// 16 KiB of 16-bit little-endian samples is 8192 samples. At 8000 samples a second, a 500
		// Hz sine takes 16 samples a cycle, so the chunk holds 512 cycles, about 1.02 s, peaking
		// at 6000.
		byte[] pcm = new byte[16 * 1024];
		for (int i = 0; i < pcm.length; i += 2) {
			short v = (short) (6000 * Math.sin(2 * Math.PI * 500 * (i / 2) / 8000.0));
			pcm[i] = (byte) v;
			pcm[i + 1] = (byte) (v >> 8);
		}
		Map<String, String> params = new HashMap<>();
		params.put("user_id", URLHelper.USER_ID);
		params.put("new_query", "1");
		// The PCM gets a WAV header and is posted with user_id and new_query=1; the reply's
		// "Response" object is parsed with a null first argument.
		String reply = new HttpClient().requestPost(URLHelper.HOST_EPG_IDENTIFY, params, WAVEManager.addWAVEHead(pcm));
		return EPGIdentify.json2EPGIdentify(null, new JSONObject(reply).getJSONObject("Response"));
	}

	/** As EPGIdentifyActivity opens it. */
	private static EPGResultsActivity open(EPGIdentify identify) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EPGResultsActivity.class);
		intent.putExtra("intent_name_identify", identify);
		// The reply's timeStamp is also passed as the system time extra.
		intent.putExtra("intent_name_system_time", identify.timeStamp);
		return Robolectric.buildActivity(EPGResultsActivity.class, intent).setup().get();
	}

	@Test
	public void eachChannelShowsItsProgrammeAndARowOpensTheColumn() throws Exception {
		EPGResultsActivity activity = open(identify());
		ListView list = (ListView) activity.findViewById(R.id.lv_epg_results);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("体育新闻",
				((TextView) row.findViewById(R.id.textview_column_list_item_name_interaction_no)).getText().toString());

		// Row 1 is column 201; without an ad, its message has type 0.
		list.performItemClick(row, 1, 1);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		AdvMessage message = (AdvMessage) main.getSerializableExtra("intent_name_adv");
		assertEquals(0, message.type);
		assertEquals("201", message.columnId);
	}

	@Test
	public void withAnAdTheColumnOpensWithTheAdTag() throws Exception {
		JSONArray schedule = server.store.seed.getJSONObject("F").getJSONArray("schedule");
		for (int i = 0; i < schedule.length(); i++) {
			// with_adv is set before identify() runs, so the server's reply for column 102
			// includes the ad.
			if ("102".equals(schedule.getJSONObject(i).getString("id"))) schedule.getJSONObject(i).put("with_adv", true);
		}
		EPGResultsActivity activity = open(identify());
		ListView list = (ListView) activity.findViewById(R.id.lv_epg_results);
		// Row 0 is column 102, clicked with a null view; its message has type 2 and carries the
		// ad's link and tag type.
		list.performItemClick(null, 0, 0);

		AdvMessage message = (AdvMessage) shadowOf(activity).getNextStartedActivity().getSerializableExtra("intent_name_adv");
		assertEquals(2, message.type);
		assertEquals("102", message.columnId);
		assertEquals("http://tvapi.vendor.example/sportsgoweb/shirt.html", message.tagGoods.advLink);
		assertEquals(2, message.tagGoods.type);
	}
}
