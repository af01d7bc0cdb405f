package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.runnable.GetColumnShareRunnable;
import com.ralrebex.hdty.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The column page turns its share text (305) into the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainShareTest extends ContentTestSupport {

	@Test
	public void columnShareTextOpensTheShareDialog() throws Exception {
		assertEquals("我正在看《中超 北京-上海》，快来一起边看边聊！", shareText("101"));
		// a Home programme that seed B does not hold shares with its own name too
		assertEquals("我正在看《英超 曼联-切尔西》，快来一起边看边聊！", shareText("104"));
	}

	/** The text of the share dialog that the programme's page opens. */
	private String shareText(String columnId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("tvId", "5");
		intent.putExtra("columnId", columnId);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity activity = controller.get();
		try {
			ShadowDialog.reset();
			new Thread(new GetColumnShareRunnable(activity, activity.handler, columnId)).start();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
			ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			return ((EditText) dialog.findViewById(R.id.edit_input)).getText().toString();
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
