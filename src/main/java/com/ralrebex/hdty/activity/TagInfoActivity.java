package com.ralrebex.hdty.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.InfoListAdapter;
import com.ralrebex.hdty.model.ContentChannels;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.runnable.GetChannelRunnable;

/**
 * The news feed of a tag (Bundle "intent_url" = TVColumnInfoTag). Pages are fetched by
 * GetChannelRunnable, which posts 11 (ContentChannels) or 12 to handler; the adapter's "more"
 * row asks for the next page with timeStamp and page. A row opens TagContentActivity.
 */
public class TagInfoActivity extends BaseActivity implements View.OnClickListener {

	/** last_time of the last page received, sent with the next page's request. */
	public String timeStamp;
	/** Number of the next page to ask for. */
	public int page;
	private TVColumnInfoTag item;
	private InfoListAdapter adapter;
	private ListView listView;
	private ImageView back;
	private TextView title;
	private View viewWaiting, viewErrorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_info);
		findView();
		init();
		setListener();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.tag_info_back);
		title = (TextView) findViewById(R.id.tag_info_title);
		listView = (ListView) findViewById(R.id.ll_tag_infos);
		viewWaiting = findViewById(R.id.view_tag_info_waiting);
		viewErrorInfo = findViewById(R.id.view_tag_info_error_info);
	}

	@Override
	public void init() {
		item = (TVColumnInfoTag) getIntent().getExtras().getSerializable("intent_url");
		title.setText(item.tagName);
		adapter = new InfoListAdapter(this, false, item);
		listView.setAdapter(adapter);
		load();
	}

	@Override
	public void setListener() {
		back.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(this);
		listView.setOnItemClickListener(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				adapter.setScrollState(scrollState);
				// Pictures are requested only while the list rests, so the rows are bound again then.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** The first page: no cursor, no page number. */
	private void load() {
		viewErrorInfo.setVisibility(View.GONE);
		viewWaiting.setVisibility(View.VISIBLE);
		new Thread(new GetChannelRunnable(this, item.tagId, null, null)).start();
	}

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		case 11: {
			ContentChannels channels = (ContentChannels) msg.obj;
			viewWaiting.setVisibility(View.GONE);
			adapter.addAllItem(channels.channelList);
			timeStamp = channels.timeStamp;
			page = channels.page + 1;
			if (channels.hasMore) {
				adapter.addMore();
			} else {
				adapter.removeMore();
			}
			adapter.bAdding = false;
			adapter.notifyDataSetChanged();
			break;
		}
		case 12:
			viewWaiting.setVisibility(View.GONE);
			if (adapter.bAdding) {
				// A failed next page gives the "more" row back for another tap.
				adapter.bAdding = false;
				adapter.notifyDataSetChanged();
			} else if (adapter.getCount() == 0) {
				viewErrorInfo.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tag_info_back:
			finish();
			break;
		case R.id.view_tag_info_error_info:
			load();
			break;
		}
	}
}
