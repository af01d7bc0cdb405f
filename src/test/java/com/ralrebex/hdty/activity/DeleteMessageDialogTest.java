/*
 * Sends a friend request from 100002 to 100001, then, as 100001, opens the system messages, taps
 * the request's ignore button, ticks "ignore" in the dialog and confirms. The U seed must then
 * hold no message from 100002 for 100001 and must list 100002 as ignored.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.service.FriendService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Refusing a friend request, and ignoring its sender from then on. */
@RunWith(RobolectricTestRunner.class)
public class DeleteMessageDialogTest extends ChatsTestSupport {

	@Test
	public void refusesAndIgnoresTheSender() throws Exception {
		// Empty friend lists for both users mean the request is not made between existing friends.
		d.getJSONObject("friends").put("100001", new org.json.JSONArray());
		d.getJSONObject("friends").put("100002", new org.json.JSONArray());
		login("100002");
		FriendService.getService().inviteFriend(app(), "100001");
		login("100001");
		SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.listview_sys_message);
		// A one-slot array lets the lambda record the button it finds; every row is scanned on
		// each pass, and the last visible ignore button wins.
		final View[] ignore = new View[1];
		waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View b = list.getAdapter().getView(i, null, list).findViewById(R.id.btn_friend_msg_ignore);
				ignore[0] = b != null && b.getVisibility() == View.VISIBLE ? b : ignore[0];
			}
			return ignore[0] != null;
		});

		ignore[0].performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.cb_ignore)).setChecked(true);
		dialog.findViewById(R.id.btn_delete_msg_confirm).performClick();
		final JSONObject u = server.store.seed.getJSONObject("U");
		waitFor(() -> {
			try {
				// Exceptions from missing keys count as not done yet, so the wait keeps polling
				// instead of failing.
				return !u.getJSONObject("messages").getJSONArray("100001").toString().contains("\"100002\"");
			} catch (Exception e) {
				return false;
			}
		});

		assertFalse(dialog.isShowing());
		assertTrue(u.getJSONObject("ignored").getJSONArray("100001").toString().contains("100002"));
	}
}
