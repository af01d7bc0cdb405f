/*
 * Lists the user's followed TV columns as date-grouped events in an expandable list. Pages of 15
 * are fetched by HomeRecommendRunnable, and each page arrives in runInUI with code 302. A floating
 * header above the list shows the date of the topmost visible group and is pushed up as the next
 * group approaches, while the list's own header for that group is hidden. Reaching the bottom or
 * tapping the footer requests the next page; page 1 replaces the adapter data and later pages
 * append. The last group and child before a load are reselected afterwards. Tapping an event opens
 * MainActivity with its tvId and columnId.
 */
package com.ralrebex.hdty.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.SportEventsAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.HomeDataModel;
import com.ralrebex.hdty.model.RecommendPageFormat;
import com.ralrebex.hdty.runnable.HomeRecommendRunnable;
import com.ralrebex.hdty.util.DensityUtil;

import java.util.ArrayList;

public class UserAttentionActivity extends BaseNetActivity {

	private static final String TAG = UserAttentionActivity.class.getName();


    private static final int DEFAULT_PAGE = 1;
    private static final int PAGE_SIZE = 15;// 默认分页条数
    private TextView mTextViewHeader;
	private ExpandableListView mEventListview;
	private ImageButton mBack;

	/**
	 * loadEventsData starts no new fetch while this thread is still alive.
	 */
	private Thread mloadAttentionThread;

	private View footerView; // 列表底部视图，包含加载更多的按钮
    private Button footerBtn;
	// 当前页
	private int currentPage = DEFAULT_PAGE;

	// listview 最后一个可见的组和子项
	private int lastGroupPosition;
	/**
	 * Recorded from the adapter just before a next-page request so updateData can scroll back to
	 * the last item that was listed.
	 */
	private int lastChildPosition;

	private HomeDataModel mDataModel;
	private RecommendPageFormat mPageFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_attention);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		super.findView();
		mTextViewHeader = (TextView) findViewById(R.id.attention_textview_header);
		mEventListview = (ExpandableListView) findViewById(R.id.expandableListview_attention_columns);
		mEventListview.setDrawingCacheEnabled(true);
		mBack = (ImageButton) findViewById(R.id.ib_attention_back);

		footerView = getLayoutInflater().inflate(R.layout.drop_down_list_footer, null);
		footerBtn = (Button) footerView.findViewById(R.id.drop_down_list_footer_button);
	}

	@Override
	public void setListener() {
		super.setListener();
		mBack.setOnClickListener(this);
		mEventListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				SportEventsAdapter adapter = (SportEventsAdapter) parent.getExpandableListAdapter();

                HomeDataModel.SportEventDataModel event = adapter.getChild(groupPosition, childPosition);
				openMainActivity(event);
				return true;
			}

		});

		mEventListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				ExpandableListAdapter expandableListAdapter = mEventListview.getExpandableListAdapter();

				int firstVisiblePosition = firstVisibleItem;
				long firstVisibleExpandablePosition = mEventListview
						.getExpandableListPosition(firstVisiblePosition);
				// Group of the first visible row. It is negative when that row is neither a group
				// nor a child, such as the footer, and the header is then left untouched.
				int gid = ExpandableListView.getPackedPositionGroup(firstVisibleExpandablePosition);
				if (expandableListAdapter != null && gid >= 0) {
					SportEventsAdapter adapter = (SportEventsAdapter) expandableListAdapter;
					String day = adapter.getGroupDate(gid);
					mTextViewHeader.setText(day);
					if (!mTextViewHeader.isShown() && mEventListview.isShown()) {
						mTextViewHeader.setVisibility(View.VISIBLE);
					}
					if (day.equals(getString(R.string.today_events))) {
						mTextViewHeader.setTextColor(getResources().getColor(R.color.text_white));
					} else {
						mTextViewHeader.setTextColor(getResources().getColor(
								R.color.home_group_text));
					}
					// hide the group item of the list view
					View realHeaderView = mEventListview.findViewWithTag(gid + "_0");
					if (realHeaderView != null) {
						realHeaderView.setVisibility(View.GONE);
					}

					// calculate last visible item position
					// 找到最后一个可见的item position的 long型data structure，包含group 和 child position
					// 从中取出group position，这样就可以看到底部的第一个组是哪一个。
					long lastChildPackedPosition = mEventListview
							.getExpandableListPosition(firstVisiblePosition + visibleItemCount - 1);
					int lastGID = ExpandableListView.getPackedPositionGroup(lastChildPackedPosition);
					// change others visibility
					for (int k = gid + 1; k <= lastGID; k++) {
						View nextHeaderView = mEventListview.findViewWithTag(k + "_0");
						if (nextHeaderView != null) {
							nextHeaderView.setVisibility(View.VISIBLE);
						}
					}

					// 那个组一滚动，就滚动大标题，让小标题移动。
					int defaultTopmargin = DensityUtil.dp2px(UserAttentionActivity.this, 5);
					int nextTopMargin = mTextViewHeader.getHeight() - defaultTopmargin;
					View nextHeaderView = mEventListview.findViewWithTag(gid + 1);
					if (nextHeaderView == null) {
						// 没有组View在底部可见了
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextViewHeader
								.getLayoutParams();
						if (params.topMargin != defaultTopmargin) {
							params.topMargin = defaultTopmargin;
							mTextViewHeader.setLayoutParams(params);
						}
					} else {
						// 有组在底部可见，这个组的顶部有时候滚动到那个高度了就要顶起。
						int nextHeaderTop = nextHeaderView.getTop();
						// For example, with a 40 px header and a 5 px default margin,
						// nextTopMargin is 35. A next group whose top is at 20 sets topMargin to
						// -15, lifting the header 15 px as if pushed. A top at or below 0, or at
						// 35 or more, restores the 5 px margin.
						if (nextHeaderTop > 0 && nextHeaderTop < nextTopMargin) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextViewHeader
									.getLayoutParams();
							params.topMargin = nextHeaderTop - nextTopMargin;
							mTextViewHeader.setLayoutParams(params);
						} else {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextViewHeader
									.getLayoutParams();
							if (params.topMargin != defaultTopmargin) {
								params.topMargin = defaultTopmargin;
								mTextViewHeader.setLayoutParams(params);
							}
						}
					}

					// Auto-paging: once the last row is visible, more pages exist and the footer
					// is attached, the footer tap is simulated.
					if (mEventListview.isShown() && firstVisibleItem + visibleItemCount == totalItemCount
							&& mDataModel.totalPage > currentPage
							&& mEventListview.getFooterViewsCount() > 0) {
						footerBtn.performClick();
					}
				}
			}
		});
		footerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
                SportEventsAdapter sea = null;
				ExpandableListAdapter ela = mEventListview.getExpandableListAdapter();
				if (ela != null && ela instanceof SportEventsAdapter) {
					sea = (SportEventsAdapter) ela;
				}
				lastGroupPosition = sea.getGroupCount() - 1;
				lastChildPosition = sea.getChildrenCount(lastGroupPosition) - 1;
				// 点击脚视图，要转圈，并且提示
                loadEventsData(currentPage + 1);
			}
		});
	}

	@Override
	public void init() {
		loadEventsData(DEFAULT_PAGE);
	}

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		case 302:

			stopLoading();
			mDataModel = (HomeDataModel) msg.obj;
			Console.d(TAG, "currentPage = "+currentPage+",newPage = "+msg.arg1);
			// Page 1 always applies. Later pages apply only if above currentPage, so a duplicate
			// or stale page is dropped; with currentPage 3, a response for page 3 is ignored and
			// one for page 4 is accepted.
			if(msg.arg1!=DEFAULT_PAGE && msg.arg1<=currentPage){
				break;
			}
			currentPage = msg.arg1;
			updateData();
			break;
		}
	}

	/**
	 * Builds a hidden, centered text view, adds it to the list's parent and registers it as the
	 * list's empty view, which the list shows when the adapter has no items.
	 */
	private void addEmptyView() {
		TextView mEmptyTextView = new TextView(this);
		mEmptyTextView.setText(R.string.info_no_data_attention);
		mEmptyTextView.setTextColor(getResources().getColor(R.color.bg_column_content_textcolor_near_white));
		mEmptyTextView.setTextSize(16);
		mEmptyTextView.setGravity(Gravity.CENTER);
		mEmptyTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mEmptyTextView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) mEventListview.getParent();
		parent.addView(mEmptyTextView);

		mEventListview.setEmptyView(mEmptyTextView);
	}



	@Override
	protected void doSucceed(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.ib_attention_back:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void openMainActivity(HomeDataModel.SportEventDataModel event) {
		openMainActivity(event.tvId,event.columnId);
	}

	public void openMainActivity(String tvId,String columnId) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("tvId", tvId);
		intent.putExtra("columnId",columnId);
		startActivity(intent);
	}

    private void loadEventsData(int loadPage) {
        startLoading();

		mTextViewHeader.setVisibility(View.GONE);

		// On a first-page load the list is hidden until data arrives; INVISIBLE keeps its place in
		// the layout.
		if (loadPage<=DEFAULT_PAGE) {
		    mEventListview.setVisibility(View.INVISIBLE);
		}

		if (mloadAttentionThread == null || !mloadAttentionThread.isAlive()) {
			mloadAttentionThread = new Thread(new HomeRecommendRunnable(this,
            "userFollowTvColumns", loadPage, PAGE_SIZE));
			mloadAttentionThread.start();
		}
        updateFooterViewText(loadPage, getString(R.string.drop_down_list_header_loading_text));
    }

	/**
	 * With no SportEventsAdapter yet, adds the footer if more pages exist and then sets a new
	 * adapter, or null when there is no list. Otherwise it removes the footer once the last page
	 * is reached. For page 1 it replaces the data and re-adds the footer, setting the adapter
	 * again after adding it. For later pages it appends.
	 */
	private void updateData() {

		mEventListview.setVisibility(View.VISIBLE);

		boolean isCurrentDate;
		ArrayList<HomeDataModel.SportEventsDataModel> list = null;
		if (mDataModel != null) {
			list = mDataModel.epgs;
		}

		addEmptyView();// ADD listview empty hint

		ExpandableListAdapter listAdapter = mEventListview.getExpandableListAdapter();
		if (listAdapter == null || !(listAdapter instanceof SportEventsAdapter)) {
			if (mDataModel != null && mDataModel.totalPage > currentPage && mEventListview.getFooterViewsCount() == 0) {
				mEventListview.addFooterView(footerView);
			}
			mEventListview.setAdapter(list == null ? null : new SportEventsAdapter(getActivity(), list, mPageFormat,
					HomeDataModel.timeStamp, true));
		} else {

			Console.d(TAG, "totalPage = " + mDataModel.totalPage+",currentPage = "+currentPage);
			if (mDataModel.totalPage <= currentPage && mEventListview.getFooterViewsCount() > 0) {
				mEventListview.removeFooterView(footerView);
			}
			SportEventsAdapter sa = (SportEventsAdapter) listAdapter;
			sa.setLayout(mPageFormat);
			isCurrentDate = currentPage == DEFAULT_PAGE;
			if (isCurrentDate) {
				sa.setData(list);
				if (mDataModel.totalPage > currentPage && mEventListview.getFooterViewsCount() < 1) {
					mEventListview.addFooterView(footerView);
					mEventListview.setAdapter(sa);
				}
			} else if (currentPage > DEFAULT_PAGE) {
				sa.addData(list);
			}
			sa.notifyDataSetChanged();
		}
        updateFooterViewText(currentPage, getString(R.string.drop_down_list_header_default_text));

		int listSize = 0;
		if (mEventListview.getExpandableListAdapter() != null) {
			listSize = mEventListview.getExpandableListAdapter().getGroupCount();
		}

		Console.d(TAG, "listview size = " + listSize);
		if (listSize > 0) {
			setExpandGroup(mEventListview);
		}

		Console.d(TAG, "when update , currentPage = " + currentPage);

		mEventListview.setDivider(null);

		// Posted so it runs after the list lays out the new data. For example, if group 4, child 2
		// was last before loading page 2, that child is selected after the append; when both
		// positions are 0 the list returns to the top.
		if (listSize > 0 && listSize >= lastGroupPosition) {
			Console.d(TAG, "post selected child = " + lastGroupPosition + "," + lastChildPosition);
			mEventListview.post(new Runnable() {
				@Override
				public void run() {

					if (lastGroupPosition + lastChildPosition > 0) {
						mEventListview.setSelectedChild(lastGroupPosition, lastChildPosition,
								true);
					} else {
						mEventListview.setSelection(0);
					}

				}
			});
		}
	}

    private void setExpandGroup(ExpandableListView listview) {
        // Here i just open the whole list
        int count = listview.getExpandableListAdapter().getGroupCount();
        for (int position = 0; position < count; position++) {
        	listview.expandGroup(position);
        }
    }


    @Override
    protected void refreshData() {
        loadEventsData(DEFAULT_PAGE);
    }

	/**
	 * The footer label changes only for pages beyond the first and only while the footer is
	 * attached.
	 */
	private void updateFooterViewText(int page, String footerViewText) {
	    if (page > DEFAULT_PAGE && mEventListview.getFooterViewsCount() > 0) {
            footerBtn.setText(footerViewText);
	    }
	}
}
