/*
 * Exercises InformationStream drawing into two DownAnimationLinearLayout columns inside an
 * AdWebActivity host, and the column's own animated insert. The group test draws a tag, a news and
 * a goods card and follows each card's tap to the activity it starts. The favourites test checks
 * that the heart moves an item's ids into and out of the caller's delete lists. The last test adds
 * two views before one slide-down ends. Cards come from item, which gives each one an image URL
 * built from its id.
 */
package com.ralrebex.hdty.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.AdWebActivity;
import com.ralrebex.hdty.activity.TagContentActivity;
import com.ralrebex.hdty.activity.TagInfoActivity;
import com.ralrebex.hdty.model.Advertising;
import com.ralrebex.hdty.model.FavoriteItem;
import com.ralrebex.hdty.model.FavoriteItems;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.InformationStreamModel;
import com.ralrebex.hdty.model.TVColumnInfoTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The card stream in its group mode, and where its cards lead. */
@RunWith(RobolectricTestRunner.class)
public class InformationStreamTest {

	private static TVColumnInfoTag item(String id, int type, String name) {
		TVColumnInfoTag tag = new TVColumnInfoTag();
		tag.id = id;
		tag.type = type;
		tag.name = name;
		tag.img = "http://img.vendor.example/stream/" + id + ".png";
		return tag;
	}

	@Test
	public void cardsBalanceTwoColumnsAndOpenTheirScreens() {
		Intent hostIntent = new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class);
		// The host's own extra; the goods card's AdWebActivity is later expected to carry the same
		// flag value, 1.
		hostIntent.putExtra("intent_name_adv_flag", 1);
		AdWebActivity host = Robolectric.buildActivity(AdWebActivity.class, hostIntent).setup().get();
		GroupColumnInfoTagIntent group = new GroupColumnInfoTagIntent();
		group.columnId = "101";
		TVColumnInfoTag tag = item("1", 1, "中超");
		tag.tagId = "201";
		tag.tagName = "中超";
		TVColumnInfoTag news = item("2", 12, "国安新援首秀破门");
		// Channel and feed ids joined by "#####": 201 and f3 are expected as the channel and feed
		// extras below.
		news.multipart = "201#####f3";
		TVColumnInfoTag goods = item("3", 2, "球衣");
		// goods_type 2 with an advLink is expected to give a card with a visible price whose image
		// opens the ad page.
		goods.goods_type = 2;
		goods.advLink = "http://ad.vendor.example/jersey";
		group.items.add(tag);
		group.items.add(news);
		group.items.add(goods);
		DownAnimationLinearLayout left = new DownAnimationLinearLayout(host);
		DownAnimationLinearLayout right = new DownAnimationLinearLayout(host);

		InformationStream stream = new InformationStream(host, host.handler);
		assertTrue(stream.drawInfoStreamGroup(group, left, right));
		// Drawn last to first, each card into the shorter column, each on top: the tall goods card
		// left, then news and tag right (each column ends with its blank placeholder).
		assertEquals(2, left.getChildCount());
		assertEquals(3, right.getChildCount());

		// Child 0 of the right column is the tag card, drawn last and so on top; a tap on the card
		// opens the tag page with the whole tag serialized under "intent_url".
		right.getChildAt(0).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(TagInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("201", ((TVColumnInfoTag) started.getExtras().getSerializable("intent_url")).tagId);

		// Tapping the news card's image passes the channel and feed ids split out of its
		// multipart.
		right.getChildAt(1).findViewById(R.id.imageview_column_live_image).performClick();
		started = shadowOf(host).getNextStartedActivity();
		assertEquals(TagContentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("201", started.getStringExtra("intent_name_channel_id"));
		assertEquals("f3", started.getStringExtra("intent_name_feed_id"));

		View goodsCard = left.getChildAt(0);
		assertEquals(View.VISIBLE, goodsCard.findViewById(R.id.textview_column_live_item_price).getVisibility());
		goodsCard.findViewById(R.id.imageview_column_live_image).performClick();
		started = shadowOf(host).getNextStartedActivity();
		assertEquals(AdWebActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("intent_name_adv_flag", 0));
		// The ad link travels inside an Advertising object under "intent_name_identify".
		assertEquals("http://ad.vendor.example/jersey", ((Advertising) started.getSerializableExtra("intent_name_identify")).advLink);
	}

	@Test
	public void favouritesModeMarksDeletionsWithoutRequest() {
		Intent hostIntent = new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class);
		hostIntent.putExtra("intent_name_adv_flag", 1);
		AdWebActivity host = Robolectric.buildActivity(AdWebActivity.class, hostIntent).setup().get();
		FavoriteItems favourites = new FavoriteItems();
		FavoriteItem picture = new FavoriteItem();
		picture.id = "77";
		// Type 8 with a goodsGiftId: one tap must record both the item id and the gift id.
		picture.type = 8;
		picture.name = "进球瞬间";
		picture.goodsGiftId = "g77";
		favourites.favList.add(picture);
		List<String> deleteIds = new ArrayList<String>();
		List<String> deleteGiftIds = new ArrayList<String>();
		DownAnimationLinearLayout left = new DownAnimationLinearLayout(host);
		DownAnimationLinearLayout right = new DownAnimationLinearLayout(host);

		InformationStream stream = new InformationStream(host, host.handler);
		// The delete lists belong to the test and are filled by the card's tap handler, so they
		// can be read right after each click.
		assertTrue(stream.drawInfoStreamFav(favourites, left, right, deleteIds, deleteGiftIds, new InformationStreamModel()));
		View heart = left.getChildAt(0).findViewById(R.id.relativelayout_column_live_image);
		heart.performClick();
		assertEquals(Arrays.asList("77"), deleteIds);
		assertEquals(Arrays.asList("g77"), deleteGiftIds);
		// A second tap keeps the favourite after all.
		heart.performClick();
		assertTrue(deleteIds.isEmpty());
		assertTrue(deleteGiftIds.isEmpty());
	}

	@Test
	public void twoCardsAddedInQuickSuccessionBothLandOnTop() {
		Intent hostIntent = new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class);
		hostIntent.putExtra("intent_name_adv_flag", 1);
		AdWebActivity host = Robolectric.buildActivity(AdWebActivity.class, hostIntent).setup().get();
		DownAnimationLinearLayout column = new DownAnimationLinearLayout(host);
		View first = new View(host);
		View second = new View(host);

		// Both views are queued before any slide-down has ended; the second insert must not drop
		// or reorder the first.
		column.addViewInTopWithAnimation(first, 200, 100, 10, new LinearLayout.LayoutParams(200, 100));
		column.addViewInTopWithAnimation(second, 200, 100, 10, new LinearLayout.LayoutParams(200, 100));
		// the slide down ends
		column.getLayoutAnimationListener().onAnimationEnd(null);

		// Two added views plus the column's blank placeholder make 3, and the view added last sits
		// at index 0.
		assertEquals(3, column.getChildCount());
		assertSame(second, column.getChildAt(0));
		assertSame(first, column.getChildAt(1));
	}
}
