/*
 * Opens ActionRuleActivity and CurrentRankActivity directly with the id and name extras
 * ActionActivity gives them. It checks that the rule screen fetches its text from the server when
 * the rule extra is empty. It also checks that the rank screen shows the user's score, standing
 * and a best-first list.
 */
package com.ralrebex.hdty.action;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ActionRuleActivity;
import com.ralrebex.hdty.activity.CurrentRankActivity;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ActionApi;
import stubserver.StubServer;

/** The rule screen and the ranking screen of one interaction, as ActionActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class RuleAndRankTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.startProxy();
		URLHelper.USER_ID = "u1";
	}

	@After
	public void tearDown() {
		server.stop();
		URLHelper.USER_ID = "";
	}

	/**
	 * Throws if the view is absent; each id used here belongs to the screen's own layout.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Intent intent(Class<?> screen) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		i.putExtra("id", "501");
		i.putExtra("name", "湖人vs勇士 竞猜");
		return i;
	}

	@Test
	public void ruleScreenFetchesTheRuleWhenNoneIsGiven() throws Exception {
		// An empty "rule" extra makes the screen ask the server for the rule instead of showing
		// the extra.
		ActionRuleActivity activity = Robolectric.buildActivity(ActionRuleActivity.class, intent(ActionRuleActivity.class).putExtra("rule", "")).setup().get();
		assertEquals("湖人vs勇士 竞猜", text(activity.getWindow().getDecorView(), R.id.activity_tv_title));
		Wait.until("the rule", 10000, () -> text(activity.getWindow().getDecorView(), R.id.rule_text).startsWith("每题选择一个答案"));
		activity.findViewById(R.id.activity_ib_back).performClick();
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void rankScreenListsTheUsersBestFirst() throws Exception {
		// Step 6 is the one at which the stub has ranks to give.
		ActionApi.of(server).interaction("501").goTo(6, 1);
		CurrentRankActivity activity = Robolectric.buildActivity(CurrentRankActivity.class, intent(CurrentRankActivity.class)).setup().get();
		// The rank text stays empty until the server reply arrives, which makes it a usable wait
		// condition.
		Wait.until("the rank", 10000, () -> text(activity.getWindow().getDecorView(), R.id.current_rank).length() > 0);
		assertEquals("本场积分：0", text(activity.getWindow().getDecorView(), R.id.score_thistime));
		assertEquals("领先全国33%的用户", text(activity.getWindow().getDecorView(), R.id.current_rank));
		ListView list = (ListView) activity.findViewById(R.id.listView_current_rank);
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Position headerViewsCount is the first data row, the best-ranked user.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("1", text(first, R.id.top_index));
		assertEquals("篮球迷小王", text(first, R.id.top_name));
		assertEquals("30", text(first, R.id.top_total));
	}
}
