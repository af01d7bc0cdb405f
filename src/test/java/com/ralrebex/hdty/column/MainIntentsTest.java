/*
 * Opens screens with intents built the way other parts of the app build them. An advertisement for
 * column 102 puts its goods tag at the top of the stream. A notice whose action points at column
 * 101 opens that column and is kept on the activity's account. GroupActivity keeps a favourite for
 * one grouped item and returns the updated group with result code 3013.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.GroupActivity;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.model.AdvMessage;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An advertisement or a notice opens the column; the group of goods. */
@RunWith(RobolectricTestRunner.class)
public class MainIntentsTest extends ColumnTestSupport {

	@Test
	public void advertisementOpensColumnWithItsTagOnTop() throws Exception {
		TVColumnInfoTag goods = new TVColumnInfoTag();
		goods.id = "ad1";
		goods.name = "识别到的广告";
		goods.type = 2;
		goods.goodGiftId = "gad1";
		AdvMessage adv = new AdvMessage();
		// The advertisement's type, column id and goods tag are all it needs to open column 102.
		adv.type = AdvMessage.TYPE_COLUMN_ADV;
		adv.columnId = "102";
		adv.tagGoods = goods;
		// as EPGResultsActivity sends it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("intent_name_adv", adv);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		final MainActivity activity = c.get();
		waitFor(() -> MainColumnTest.shown(activity).id != null);
		// The advertised tag ad1 sits at index 0 of the stream, ahead of the seeded tags.
		assertEquals("ad1", MainColumnTest.shown(activity).infoItems.tags.infoList.get(0).id);
		c.destroy();
	}

	@Test
	public void noticeOfAColumnOpensIt() throws Exception {
		SysMessage notice = new SysMessage();
		notice.noticeId = "7";
		// actionType 1, together with actionId "101", names the column to open. The notice is
		// passed under the extra name "key".
		notice.actionType = 1;
		notice.actionId = "101";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("key", notice);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		final MainActivity activity = c.get();
		waitFor(() -> "中超 北京-上海".equals(MainColumnTest.text(activity, R.id.textview_main_column_name)));
		// The notice id ends up on the activity's account as "7".
		assertEquals("7", activity.getAccount().noticeId);
		c.destroy();
	}

	@Test
	public void groupKeepsAFavouriteAndHandsTheGroupBack() throws Exception {
		// Favourites in this test are kept under user 100003.
		URLHelper.USER_ID = "100003";
		GroupColumnInfoTagIntent ggi = new GroupColumnInfoTagIntent();
		ggi.columnId = "102";
		// Two tags of type 3 with is_group 1. Their goodGiftIds are built as "g" plus the id,
		// giving g1024 and g1025.
		for (String id : new String[] {"1024", "1025"}) {
			TVColumnInfoTag tag = new TVColumnInfoTag();
			tag.id = id;
			tag.type = 3;
			tag.is_group = 1;
			tag.goodGiftId = "g" + id;
			ggi.items.add(tag);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class);
		intent.putExtra("intent_name_group_goods", ggi);
		final GroupActivity activity = Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_goods);
		// Position 1 is the second grouped tag, 1025. The same position is read back with getItem.
		View row = list.getAdapter().getView(1, null, list);

		row.findViewById(R.id.textView_infoitem_fav).performClick();

		waitFor(() -> ((TVColumnInfoTag) list.getAdapter().getItem(1)).isFav);
		// The stored favourites are matched by the goodGiftId g1025.
		assertTrue(UserService.getService().getMyFavorite(activity, null).contains("g1025"));
		activity.finish();
		assertEquals(3013, shadowOf(activity).getResultCode());
		GroupColumnInfoTagIntent back = (GroupColumnInfoTagIntent) shadowOf(activity).getResultIntent()
				.getSerializableExtra("intent_name_group_goods");
		// The returned group is checked at the same index 1 that was favourited.
		assertTrue(back.items.get(1).isFav);
	}
}
