/*
 * Tests PreviousColumnListActivity against a StubServer proxy. Started with the current time as
 * intent_name_system_time, it lists the seeded columns begun by then. A row click sets result 3007
 * with the chosen TVColumn serialized in the result intent. A second test opens the list from
 * MainActivity's side menu and checks the request code it is started with.
 */
package com.ralrebex.hdty.activity;

import static com.ralrebex.hdty.activity.GuideTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.TVColumn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

/** The previous columns list; a row returns its column to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PreviousColumnListActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theColumnsBegunByTheTimeAreListedAndARowGoesBack() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviousColumnListActivity.class);
		// The time uses the yyyy-MM-dd HH:mm:ss pattern; taking it from now means every seeded
		// column that has begun is included, five of them.
		intent.putExtra("intent_name_system_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		PreviousColumnListActivity activity = Robolectric.buildActivity(PreviousColumnListActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_previous_column_list);
		waitFor(() -> list.getAdapter() != null);

		assertEquals(5, list.getAdapter().getCount());
		assertEquals("中超 北京-上海", ((EPGColumn) list.getAdapter().getItem(0)).name);
		assertEquals("中超 集锦", ((EPGColumn) list.getAdapter().getItem(4)).name);
		// A null view at position 4 picks the fifth and last row, whose column is tv 7, id 203.
		list.performItemClick(null, 4, 4);

		assertEquals(3007, shadowOf(activity).getResultCode());
		TVColumn column = (TVColumn) shadowOf(activity).getResultIntent()
				.getSerializableExtra("intent_name_column_info_column");
		assertEquals("7", column.tvId);
		assertEquals("203", column.id);
	}

	@Test
	public void theSideMenuOfTheColumnPageOpensTheListForItsColumn() throws Exception {
		org.robolectric.android.controller.ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = page.get();
		// onMenuOpened is called by hand so the side menu is shown before its previous-columns
		// item is clicked.
		main.onMenuOpened(android.view.Window.FEATURE_OPTIONS_PANEL, null);
		main.findViewById(R.id.f_menu_item_previous_columns).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PreviousColumnListActivity.class.getName(), started.intent.getComponent().getClassName());
		// The list is started for a result, with request code 1000.
		assertEquals(1000, started.requestCode);
		// Running the controller down to destroy keeps the activity from outliving the test.
		page.pause().stop().destroy();
	}
}
