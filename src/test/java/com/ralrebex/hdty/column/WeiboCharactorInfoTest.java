/*
 * Opens WeiboCharactorInfoActivity with a weibo id and type as extras and checks it against the
 * test server. A known person fills a header and a post list, and tapping a post opens a comment
 * dialog whose text is sent to the server. An unknown id leaves the error view up and the waiting
 * view hidden.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.WeiboCharactorInfoActivity;
import com.ralrebex.hdty.service.WeiboInfoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A weibo stream item opens the person's page; a post can be commented on. */
@RunWith(RobolectricTestRunner.class)
public class WeiboCharactorInfoTest extends ColumnTestSupport {

	private WeiboCharactorInfoActivity open(String weiboId) {
		// as InformationStreamAdapter sends it for multipart "1#####w1"
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboCharactorInfoActivity.class);
		intent.putExtra("intent_name_column_info_weibo_id", weiboId);
		intent.putExtra("intent_name_column_info_weibo_type", "1");
		// setup() runs the activity through create, start and resume, so loading has begun when
		// this returns.
		return Robolectric.buildActivity(WeiboCharactorInfoActivity.class, intent).setup().get();
	}

	@Test
	public void showsPersonAndCommentsOnAPost() throws Exception {
		final WeiboCharactorInfoActivity activity = open("w1");
		final ListView list = (ListView) activity.findViewById(R.id.listview_weibo_charactor_info_list);
		// the header row plus two posts
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("詹姆斯", ((TextView) activity.findViewById(R.id.textview_weibo_charactor_info_header_name)).getText().toString());

		// Position 1 is the first post, right after the header row; tapping it is expected to open
		// the comment dialog.
		list.performItemClick(null, 1, 1);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_comment)).setText("说得好");
		dialog.findViewById(R.id.button_comment_send_submit).performClick();

		// Reads the person's page back from the service until the new comment appears, which shows
		// the send reached the server.
		waitFor(() -> WeiboInfoService.getService().getWeiboInfo(activity, "w1", "1").contains("说得好"));
	}

	@Test
	public void unknownPersonShowsRetry() throws Exception {
		final WeiboCharactorInfoActivity activity = open("nobody");
		waitFor(() -> activity.findViewById(R.id.view_weibo_charactor_info_error_info).isShown());
		assertTrue(!activity.findViewById(R.id.view_weibo_charactor_info_waiting).isShown());
	}
}
