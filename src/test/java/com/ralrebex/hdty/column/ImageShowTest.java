/*
 * Builds the image viewer with a tag intent shaped like the one the stream sends, then taps its
 * heart. It checks two effects: the tag's goodGiftId appears in the user's stored favourites, and
 * on finishing the viewer returns the tag with isFav set and result code 3010. The user id is set
 * before the activity is built, so the favourite is kept under user 100002.
 */
package com.ralrebex.hdty.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ImageShowActivity;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.util.URLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picture of the stream opens the viewer, whose heart keeps it as a favourite. */
@RunWith(RobolectricTestRunner.class)
public class ImageShowTest extends ColumnTestSupport {

	@Test
	public void heartAddsTheFavouriteAndHandsItBack() throws Exception {
		// USER_ID is static, so this value stays in place for any code in the same process that
		// reads it later.
		URLHelper.USER_ID = "100002";
		TVColumnInfoTag tag = new TVColumnInfoTag();
		tag.id = "1022";
		tag.type = 8;
		tag.goodGiftId = "g1022";
		// goodGiftId, not id, is the key the favourite is later looked up by.
		tag.img = "http://img.vendor.example/tag/1022.png";
		// as InformationStreamAdapter opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class);
		intent.putExtra("intent_name_tag_info_item", tag);
		intent.putExtra("intent_name_column_id", "102");
		intent.putExtra("intent_name_fav_with_network", true);
		final ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();

		activity.findViewById(R.id.image_show_favstate).performClick();

		// getMyFavorite returns a string, and the favourite is matched by its goodGiftId g1022
		// inside it.
		waitFor(() -> UserService.getService().getMyFavorite(activity, null).contains("g1022"));
		// finish is called on every check and the result intent is read right after it. The wait
		// ends only once the returned tag has isFav true.
		waitFor(() -> {
			activity.finish();
			TVColumnInfoTag back = (TVColumnInfoTag) shadowOf(activity).getResultIntent()
					.getSerializableExtra("intent_name_tag_info_item");
			return back.isFav;
		});
		// 3010 is the result code the viewer sets when it hands the tag back.
		assertEquals(3010, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
