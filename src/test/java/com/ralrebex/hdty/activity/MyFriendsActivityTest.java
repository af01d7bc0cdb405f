/*
 * Checks MyFriendsActivity against the ChatsTestSupport fixture, whose d JSON holds the friends
 * the list loads. A tap on a row opens UserInfoActivity for that friend. A long press shows a menu
 * whose delete removes the friend from the list and from d. Each test opens the activity and waits
 * until the list holds exactly two rows.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friends list, a friend's page, deleting a friend. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsActivityTest extends ChatsTestSupport {

	/**
	 * The fixture gives the signed-in user two friends, so a count of 2 marks the list as loaded;
	 * a different seed would keep this wait from succeeding.
	 */
	private MyFriendsActivity open() throws Exception {
		MyFriendsActivity activity = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.lv_my_friends);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return activity;
	}

	@Test
	public void listsFriendsAndOpensOne() throws Exception {
		MyFriendsActivity activity = open();
		ListView list = activity.findViewById(R.id.lv_my_friends);
		assertTrue(rowsText(list), rowsText(list).contains("小明") && rowsText(list).contains("只看不说") && rowsText(list).contains("阿明"));

		// Row 0 is bound fresh through getView and clicked; it opens the friend with id 100002.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("100002", started.getStringExtra("intent_target_user_id"));
	}

	@Test
	public void deletesAFriend() throws Exception {
		MyFriendsActivity activity = open();
		final ListView list = activity.findViewById(R.id.lv_my_friends);

		// Calls the long-click listener directly for position 1, the second friend, which fills
		// the menu's nickname field.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("阿明", ((TextView) activity.findViewById(R.id.tv_my_friends_nickname)).getText().toString());
		// While the menu is up a tap opens nobody.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.tv_my_friends_delete).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);

		assertEquals(activity.getString(R.string.delete_friend_success), latestToast());
		// The delete reaches the fixture: user 100001's friend array no longer holds 100003, and
		// the menu is hidden again.
		assertFalse(d.getJSONObject("friends").getJSONArray("100001").toString().contains("100003"));
		assertEquals(View.GONE, activity.getMenuVisibility());
	}
}
