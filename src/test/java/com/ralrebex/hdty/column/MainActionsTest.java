/*
 * Exercises the actions on an open column page in MainActivity. Each test opens a column through
 * MainColumnTest.open and waits until the shown page has a column id. It then clicks one control
 * and checks what followed: the intent the activity started, a result fed back to it, a view's
 * state, or what UserService or the stub server recorded. Stream rows are found by tag id through
 * row, which turns an index in the wrapped adapter into a list position. Every test destroys the
 * controller kept in the field before it ends.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.activity.MyFavoriteActivity;
import com.ralrebex.hdty.activity.TagContentActivity;
import com.ralrebex.hdty.activity.TagInfoActivity;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.GamePredictView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.ActionApi;

/** Follow, favourite, vote, open stream items (a news row opens its article, a tag label its feed), side menu, 365 zone, chat rooms. */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest extends ColumnTestSupport {

	/**
	 * Set by openLoaded and destroyed at the end of each test. A test that skips openLoaded would
	 * destroy a stale or null controller.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * Returns only after the shown column has an id, so clicks land on a page whose column is
	 * already set.
	 */
	private MainActivity openLoaded(String columnId) throws Exception {
		controller = MainColumnTest.open(columnId);
		final MainActivity activity = controller.get();
		waitFor(() -> MainColumnTest.shown(activity).id != null);
		return activity;
	}

	private static ListView list(MainActivity activity) {
		// Item 0 of the activity's adapter is the first page View, and the stream list sits inside
		// it.
		return (ListView) ((View) activity.mAdapter.getItem(0)).findViewById(R.id.listview_column);
	}

	/** The list position (after the header) of the row showing the tag. */
	private static int row(ListView list, String tagId) {
		// The list has header views, so its adapter is a HeaderViewListAdapter. The search runs
		// over the wrapped adapter, and the header count is added back. For example, wrapped index
		// 2 with one header gives list position 3.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		for (int k = 0; k < adapter.getWrappedAdapter().getCount(); k++) {
			if (tagId.equals(((TVColumnInfoTag) adapter.getWrappedAdapter().getItem(k)).id)) {
				return k + list.getHeaderViewsCount();
			}
		}
		// Failing here turns a missing seed tag into a clear assertion rather than a click on a
		// wrong row.
		throw new AssertionError("no row for " + tagId);
	}

	@Test
	public void followTheColumn() throws Exception {
		URLHelper.USER_ID = "100002";
		final MainActivity activity = openLoaded("102");
		// Before the click, the follow label shows the attention string. After the follow
		// succeeds, it switches to cancel_attention.
		assertEquals(activity.getString(R.string.attention), MainColumnTest.text(activity, R.id.textview_column_header_follow));

		activity.findViewById(R.id.textview_column_header_follow).performClick();

		waitFor(() -> activity.getString(R.string.cancel_attention).equals(
				MainColumnTest.text(activity, R.id.textview_column_header_follow)));
		// The id is matched together with its quotes, so "102" cannot match inside another id such
		// as "1020".
		assertTrue(UserService.getService().getUserAttention(activity, 1).contains("\"102\""));
		// The toast has a custom view, so its text is read from the toast_text view inside it.
		assertEquals("关注成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
		controller.destroy();
	}

	@Test
	public void tagLabelOpensItsFeed() throws Exception {
		MainActivity activity = openLoaded("101");
		View page = (View) activity.mAdapter.getItem(0);
		// The tag label strip becomes visible only after loading. Clicking its first child before
		// that could miss the label.
		waitFor(() -> page.findViewById(R.id.linearlayout_comlumn_tag).getVisibility() == View.VISIBLE);

		((ViewGroup) page.findViewById(R.id.relativelayout_comlumn_left)).getChildAt(0).performClick();

		Intent feed = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagInfoActivity.class.getName(), feed.getComponent().getClassName());
		// The whole tag is passed under "intent_url". The feed is identified by the tag's tagId,
		// 201, not by its id.
		assertEquals("201", ((TVColumnInfoTag) feed.getSerializableExtra("intent_url")).tagId);
		controller.destroy();
	}

	@Test
	public void favouriteAStreamItemAndVote() throws Exception {
		URLHelper.USER_ID = "100002";
		final MainActivity activity = openLoaded("102");
		ListView list = list(activity);
		// The row view is built by the adapter at the list position found by row, with the header
		// included.
		View rowView = list.getAdapter().getView(row(list, "1021"), null, list);

		rowView.findViewById(R.id.textView_infoitem_fav).performClick();

		waitFor(() -> UserService.getService().getMyFavorite(activity, null).contains("g1021"));

		GamePredictView predict = (GamePredictView) ((View) activity.mAdapter.getItem(0)).findViewById(R.id.gamepredictview);
		predict.findViewById(R.id.iv_p1_support).performClick();
		// The support count is checked straight after the click, with no wait, so the view updates
		// it before the server answers.
		assertEquals(11, predict.p1Support);
		// The stub server records option o102a for vote v102 under user 100002.
		waitFor(() -> "o102a".equals(ActionApi.of(server).voteOf("v102", "100002")));
		controller.destroy();
	}

	@Test
	public void streamItemsOpenTheirScreens() throws Exception {
		MainActivity activity = openLoaded("102");
		ListView list = list(activity);
		ShadowActivity shadow = shadowOf(activity);

		// performItemClick needs only the position here, so the view is null and the id is 0. Each
		// started intent is taken before the next click, so the screens cannot be mixed up.
		list.performItemClick(null, row(list, "1024"), 0);
		Intent group = shadow.getNextStartedActivity();
		assertEquals("com.ralrebex.hdty.activity.GroupActivity", group.getComponent().getClassName());
		// The group row sends the two grouped items together in one GroupColumnInfoTagIntent.
		assertEquals(2, ((GroupColumnInfoTagIntent) group.getSerializableExtra("intent_name_group_goods")).items.size());

		list.performItemClick(null, row(list, "1023"), 0);
		Intent weibo = shadow.getNextStartedActivity();
		assertEquals("w1", weibo.getStringExtra("intent_name_column_info_weibo_id"));

		list.performItemClick(null, row(list, "1026"), 0);
		assertEquals("com.ralrebex.hdty.activity.PeriodVideosActivity",
				shadow.getNextStartedActivity().getComponent().getClassName());

		// Goods (goods_type 1) open their shop page, marked as goods.
		list.performItemClick(null, row(list, "1021"), 0);
		Intent goods = shadow.getNextStartedActivity();
		assertEquals("http://shop.vendor.example/jersey", goods.getStringExtra("intent_url"));
		// url_from_type 1 marks the page as goods, and url_from_type_id carries the goods id.
		assertEquals(1, goods.getIntExtra("url_from_type", 0));
		assertEquals("g1021", goods.getStringExtra("url_from_type_id"));
		controller.destroy();
	}

	@Test
	public void newsRowOpensItsArticle() throws Exception {
		MainActivity activity = openLoaded("101");
		ListView list = list(activity);
		// A type 12 row's multipart is "channel#####feed".
		list.performItemClick(null, row(list, "1011"), 0);
		Intent news = shadowOf(activity).getNextStartedActivity();
		// The article intent was taken before the main controller is destroyed, so it can still be
		// used to build the article activity.
		controller.destroy();
		TagContentActivity article = Robolectric.buildActivity(TagContentActivity.class, news).setup().get();
		TextView title = article.findViewById(R.id.tag_content_title);
		// The title is filled only after the article loads, so it starts empty.
		waitFor(() -> title.getText().length() > 0);
		assertEquals("北京国安主场力克上海申花", title.getText().toString());
	}

	@Test
	public void headerOpensAdVideoAndPlayData() throws Exception {
		MainActivity activity = openLoaded("102");
		View page = (View) activity.mAdapter.getItem(0);
		ShadowActivity shadow = shadowOf(activity);

		page.findViewById(R.id.iv_column_header_ad).performClick();
		assertEquals("http://shop.vendor.example/shoes", shadow.getNextStartedActivity().getStringExtra("intent_url"));

		page.findViewById(R.id.imageview_column_header_poster_play).performClick();
		assertEquals("http://video.vendor.example/102.mp4", shadow.getNextStartedActivity().getStringExtra("intent_name_url_video"));

		android.view.ViewGroup labels = (android.view.ViewGroup) page.findViewById(R.id.linearlayout_column_header_play_data);
		View first = labels.getChildAt(0);
		// The play-data label may be wrapped in nested layouts. The loop follows first children
		// down until it reaches a view with a click listener or a view that is not a group.
		while (first instanceof android.view.ViewGroup && !first.hasOnClickListeners()) {
			first = ((android.view.ViewGroup) first).getChildAt(0);
		}
		first.performClick();
		assertEquals("http://data.vendor.example/102", shadow.getNextStartedActivity().getStringExtra("intent_url"));
		controller.destroy();
	}

	@Test
	public void sideMenuPersonalCentreBringsAColumn() throws Exception {
		final MainActivity activity = openLoaded("102");
		// onMenuOpened with the options panel feature opens the side menu. The visible mask shows
		// the menu is open.
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativelayout_main_menu_mask).getVisibility());

		activity.findViewById(R.id.textview_menu_item_personal_center).performClick();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.ralrebex.hdty.activity.PersonalCenterActivity", started.intent.getComponent().getClassName());
		assertEquals(1009, started.requestCode);
		// the personal centre hands back a followed column
		shadowOf(activity).receiveResult(started.intent, 3002, new Intent().putExtra("intent_name_column_id", "101"));
		waitFor(() -> "中超 北京-上海".equals(MainColumnTest.text(activity, R.id.textview_main_column_name)));
		controller.destroy();
	}

	@Test
	public void zone365AndChatRooms() throws Exception {
		MainActivity activity = openLoaded("102");
		View page = (View) activity.mAdapter.getItem(0);
		final ShadowActivity shadow = shadowOf(activity);

		page.findViewById(R.id.imageview_column_sporttery).performClick();
		// The zone intent is not started during the click itself, so the test waits until one is
		// queued.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		assertTrue(shadow.getNextStartedActivity().getStringExtra("intent_url").startsWith("http://365.vendor.example/zone"));

		page.findViewById(R.id.imageview_column_chatrooms).performClick();
		assertEquals("102", shadow.getNextStartedActivity().getStringExtra("intent_name_column_id"));

		URLHelper.USER_ID = "";
		// After USER_ID is cleared, the same click leads to LoginActivity instead of the zone.
		page.findViewById(R.id.imageview_column_sporttery).performClick();
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		assertEquals("com.ralrebex.hdty.activity.LoginActivity", shadow.getNextStartedActivity().getComponent().getClassName());
		controller.destroy();
	}

	@Test
	public void introductionUnfoldsBeforeTheProgramme() throws Exception {
		MainActivity activity = openLoaded("103");
		View page = (View) activity.mAdapter.getItem(0);
		View fold = page.findViewById(R.id.textview_column_header_introduction_fold);
		TextView unfold = (TextView) page.findViewById(R.id.textview_column_header_introduction_unfold);

		// Clicking the folded introduction hides it and shows the unfolded view with the full
		// text.
		fold.performClick();

		assertEquals(View.GONE, fold.getVisibility());
		assertEquals(View.VISIBLE, unfold.getVisibility());
		assertEquals("大师赛半决赛即将开始。", unfold.getText().toString());
		controller.destroy();
	}

	@Test
	public void columnNameDropsTheGuideWhosePickOpens() throws Exception {
		final MainActivity activity = openLoaded("102");
		activity.findViewById(R.id.textview_main_column_name).performClick();
		// The guide is a PopupWindow, so it is found through the application's shadow as the
		// latest popup.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		popup.getContentView().findViewById(R.id.textview_selectview2).performClick();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.ralrebex.hdty.activity.EPGSingleActivity", started.intent.getComponent().getClassName());
		// The guide passes the activity's systemTime on to EPGSingleActivity as a string extra.
		assertEquals(activity.systemTime, started.intent.getStringExtra("intent_name_system_time"));
		TVColumn picked = new TVColumn();
		picked.id = "101";
		// Result code 3008 with a TVColumn whose id is 101 makes the activity switch to that
		// column.
		shadowOf(activity).receiveResult(started.intent, 3008, new Intent().putExtra("intent_name_column_info_column", picked));
		waitFor(() -> "中超 北京-上海".equals(MainColumnTest.text(activity, R.id.textview_main_column_name)));
		controller.destroy();
	}

	@Test
	public void favouritesDeletedInMyFavouritesLoseTheirHeartOnTheStream() throws Exception {
		MainActivity activity = openLoaded("102");
		final ListView list = list(activity);
		// rows is the wrapped adapter, so the header count is taken off the list position to index
		// it.
		final int row = row(list, "1022") - list.getHeaderViewsCount();
		final android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Tag 1022 starts out marked as a favourite on the stream.
		assertTrue(((TVColumnInfoTag) rows.getItem(row)).isFav);
		// the side menu's "my favourite": the newest (g1022) is marked and deleted on leaving
		MyFavoriteActivity favourites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		final ListView favList = (ListView) favourites.findViewById(R.id.listview_my_fav);
		waitFor(() -> favList.getAdapter().getCount() == 2);
		favList.getAdapter().getView(0, null, favList).findViewById(R.id.textView_infoitem_fav).performClick();

		// Favourites are deleted on leaving, so finish comes before the wait.
		favourites.finish();

		// The same item object in the stream adapter is checked until its isFav is cleared.
		waitFor(() -> !((TVColumnInfoTag) rows.getItem(row)).isFav);
		controller.destroy();
	}

	@Test
	public void voteOptionOfTheHeaderIsSent() throws Exception {
		URLHelper.USER_ID = "100002";
		MainActivity activity = openLoaded("101");
		View page = (View) activity.mAdapter.getItem(0);
		// Clicking the vote area shows the options container, and each child of it holds a
		// button_vote_option.
		page.findViewById(R.id.linearLayout_column_header_vote).performClick();
		android.view.ViewGroup options = (android.view.ViewGroup) page.findViewById(R.id.linearLayout_vote_add_option);
		assertEquals(View.VISIBLE, options.getVisibility());

		// Child 1 is the second option, which the stub server then records as o101b.
		options.getChildAt(1).findViewById(R.id.button_vote_option).performClick();

		waitFor(() -> "o101b".equals(ActionApi.of(server).voteOf("v101", "100002")));
		controller.destroy();
	}
}
