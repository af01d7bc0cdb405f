/*
 * Opens the tag screens with the Intents their callers build and checks what they show from the
 * seeded server. The tests cover an article fetched by channel and feed id, the inline error for
 * an unknown feed, and a tag feed that pages through a trailing more row. An article opened from
 * that feed already carries its data and needs no fetch. Each fetching test waits for a view to
 * change, since replies arrive from a background thread.
 */
package com.ralrebex.hdty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Content_Channel;
import com.ralrebex.hdty.model.TVColumnInfoTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tag's news feed and its articles. */
@RunWith(RobolectricTestRunner.class)
public class TagContentActivityTest extends ContentTestSupport {

	/**
	 * Gives only tag, channel id and feed id extras, so the activity must fetch the article
	 * itself; the tag name is the same for every call.
	 */
	private TagContentActivity openArticle(String channelId, String feedId) {
		// As a stream card of type 12 opens it (InformationStream, multipart "channel#####feed").
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagContentActivity.class);
		intent.putExtra("intent_name_tag", "中超");
		intent.putExtra("intent_name_channel_id", channelId);
		intent.putExtra("intent_name_feed_id", feedId);
		return Robolectric.buildActivity(TagContentActivity.class, intent).setup().get();
	}

	@Test
	public void articleFetchedByFeedIdShowsHeadAndBody() throws Exception {
		TagContentActivity activity = openArticle("201", "f1");
		TextView title = activity.findViewById(R.id.tag_content_title);
		// The title fills only after the fetch, so non-empty text marks the reply's arrival.
		waitFor(() -> title.getText().length() > 0);

		assertEquals("北京国安主场力克上海申花", title.getText().toString());
		assertEquals("体育快讯", ((TextView) activity.findViewById(R.id.tag_content_source)).getText().toString());
		// The article body: text, picture, text, laid out by TypeSettingRelativeLayout.
		LinearLayout content = activity.findViewById(R.id.tag_content_layout);
		// The first child of the content layout holds the laid-out body; its three parts match the
		// seeded article.
		assertEquals(3, ((android.view.ViewGroup) content.getChildAt(0)).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.view_tag_content_waiting).getVisibility());
	}

	@Test
	public void goneArticleShowsInlineError() throws Exception {
		TagContentActivity activity = openArticle("201", "no-such-feed");
		View error = activity.findViewById(R.id.tag_content_error);
		// An unknown feed id ends in the visible error view, and the waiting view is hidden as
		// well, so no spinner is left.
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.view_tag_content_waiting).getVisibility());
	}

	@Test
	public void tagFeedPagesWithMoreRowAndOpensArticle() throws Exception {
		TVColumnInfoTag tag = new TVColumnInfoTag();
		tag.tagId = "201";
		tag.tagName = "中超";
		// As InformationStream.tagOnClick opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagInfoActivity.class);
		Bundle bundle = new Bundle();
		// The TVColumnInfoTag travels as a Serializable under intent_url.
		bundle.putSerializable("intent_url", tag);
		intent.putExtras(bundle);
		TagInfoActivity activity = Robolectric.buildActivity(TagInfoActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.ll_tag_infos);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// A page of 5 and the "more" row.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("中超", ((TextView) activity.findViewById(R.id.tag_info_title)).getText().toString());

		// Position 5 is the more row; tapping it fetches the next page and appends it, giving
		// seven entries.
		list.performItemClick(null, 5, 5);
		waitFor(() -> list.getAdapter().getCount() == 7);
		// After one tap on the more row, the page counter reads 3.
		assertEquals(3, activity.page);

		// Position 6 now holds an article; tapping it starts TagContentActivity with that
		// article's Content_Channel, feed id f7, under intent_url and the tag name.
		list.performItemClick(null, 6, 6);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagContentActivity.class.getName(), started.getComponent().getClassName());
		Content_Channel channel = (Content_Channel) started.getExtras().getSerializable("intent_url");
		assertEquals("f7", channel.feed_id);
		assertEquals("中超", started.getStringExtra("intent_name_tag"));

		// Opened with the item, the article shows at once.
		TagContentActivity article = Robolectric.buildActivity(TagContentActivity.class, started).setup().get();
		// The title comes straight from the passed channel, so it is asserted without waiting.
		assertEquals(channel.title, ((TextView) article.findViewById(R.id.tag_content_title)).getText().toString());
		assertEquals(1, ((LinearLayout) article.findViewById(R.id.tag_content_layout)).getChildCount());
	}
}
