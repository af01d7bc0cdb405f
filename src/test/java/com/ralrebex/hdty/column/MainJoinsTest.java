/*
 * Covers two actions on an open column. The share button opens a ShareDialog whose input is
 * prefilled with text naming the column. An AdvMessage delivered through newIntent to the open
 * column 103 is drawn at once as a card in the left tag strip. That card's favourite image carries
 * the advertised tag as its view tag.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.model.AdvMessage;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.widget.DownAnimationLinearLayout;
import com.ralrebex.hdty.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The title bar's share button, and an advertised tag drawn as a card (column 103 has not started, so the
 * card goes in at once, without the slide of a live column). */
@RunWith(RobolectricTestRunner.class)
public class MainJoinsTest extends ColumnTestSupport {

	@Test
	public void shareButtonOpensTheColumnsShareText() throws Exception {
		ActivityController<MainActivity> c = MainColumnTest.open("101");
		final MainActivity activity = c.get();
		// The test waits until column 101 is shown before clicking share, so the column is set
		// when the share text is built.
		waitFor(() -> "101".equals(MainColumnTest.shown(activity).id));

		activity.findViewById(R.id.iv_share).performClick();

		// The dialog appears after the click, so the test waits until the latest dialog is a
		// ShareDialog before casting it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("我正在看《中超 北京-上海》，快来一起边看边聊！",
				((EditText) dialog.findViewById(R.id.edit_input)).getText().toString());
		c.destroy();
	}

	@Test
	public void advertisedTagIsDrawnAsACardOnTheOpenColumn() throws Exception {
		ActivityController<MainActivity> c = MainColumnTest.open("103");
		final MainActivity activity = c.get();
		waitFor(() -> "103".equals(MainColumnTest.shown(activity).id));
		TVColumnInfoTag goods = new TVColumnInfoTag();
		goods.id = "ad2";
		goods.name = "识别到的球衣";
		goods.type = 2;
		goods.goodGiftId = "gad2";
		AdvMessage adv = new AdvMessage();
		adv.type = 1;
		adv.columnId = "103";
		adv.tagGoods = goods;

		// newIntent delivers the advertisement to the running activity. The checks after it do not
		// wait, because for column 103 the card goes in at once.
		c.newIntent(new Intent(activity, MainActivity.class).putExtra("intent_name_adv", adv));

		View page = (View) activity.mAdapter.getItem(0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearlayout_comlumn_tag).getVisibility());
		DownAnimationLinearLayout left = (DownAnimationLinearLayout) page.findViewById(R.id.relativelayout_comlumn_left);
		// The card is the first child of the left strip.
		View card = left.getChildAt(0);
		assertEquals("识别到的球衣",
				((TextView) card.findViewById(R.id.textview_column_live_image_name)).getText().toString());
		// The favourite image's view tag is compared with the advertised tag using
		// TVColumnInfoTag's equals.
		assertEquals(goods, card.findViewById(R.id.imageview_column_live_image_favorite).getTag());
		c.destroy();
	}
}
