/*
 * Checks IdentifyHistoriesActivity for two users set through URLHelper.USER_ID. For one user the
 * history holds a single ad, and its row opens AdWebActivity with that Advertising; for the other
 * there are no entries, and the no-data text is shown. A third test opens the history from
 * MainActivity's side menu. tearDown resets the static USER_ID, so the id set here does not carry
 * into other tests.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Advertising;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The identify history lists the ads met through identification; a row opens the ad. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyHistoriesActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		URLHelper.USER_ID = "";
		server.stop();
	}

	@Test
	public void theHistoryListsTheAdsAndARowOpensTheAdPage() throws Exception {
		URLHelper.USER_ID = "100001";
		IdentifyHistoriesActivity activity = Robolectric.buildActivity(IdentifyHistoriesActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_sys_message);
		// The adapter is null until it is set, so it is checked before its count is read.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("NBA 球鞋", ((TextView) row.findViewById(R.id.textview_sys_msg_item_content)).getText().toString());
		// The click goes to the row view built from the adapter, not to one attached to the list.
		row.performClick();
		Intent ad = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdWebActivity.class.getName(), ad.getComponent().getClassName());
		// The intent marks the ad with flag 1. The default of 0 would be read if the extra were
		// absent.
		assertEquals(1, ad.getIntExtra("intent_name_adv_flag", 0));
		Advertising adv = (Advertising) ad.getSerializableExtra("intent_name_identify");
		assertEquals("http://tvapi.vendor.example/sportsgoweb/shoes.html", adv.advLink);
	}

	@Test
	public void theSideMenuOfTheColumnPageOpensTheHistory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Calls onMenuOpened directly to open the options panel, whose identify history item is
		// then tapped.
		main.onMenuOpened(android.view.Window.FEATURE_OPTIONS_PANEL, null);
		main.findViewById(R.id.f_menu_item_identify_history).performClick();
		assertEquals(IdentifyHistoriesActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noHistoryShowsTheNoDataText() throws Exception {
		URLHelper.USER_ID = "100002";
		IdentifyHistoriesActivity activity = Robolectric.buildActivity(IdentifyHistoriesActivity.class).setup().get();
		final TextView noData = (TextView) activity.findViewById(R.id.view_main_no_data_info);
		// Waits until the no-data view is shown, then checks its text.
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.info_no_data_identify_info), noData.getText().toString());
	}
}
