/*
 * Shows the detail screen for one column, whose id comes from the launching intent;
 * ColumnInfoRunnable runs on a background thread and is handed this activity. Every UI change goes
 * through the handler field, which acts as a small state machine: message 1 shows the waiting view
 * and starts a 20-second timer thread, 2 cancels it, 11 renders a ColumnInfo passed as msg.obj,
 * and 12 ends the wait and shows the error view if nothing has been shown yet. Up to ten weibo
 * character heads are laid out in rows of five; more than ten are split into pages of ten in a
 * PagedView with dot indicators. The error view retries the load, and the comment button and each
 * head open other activities carrying the relevant ids.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.ColumnInfoPreviousListAdapter;
import com.ralrebex.hdty.adapter.PagedAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ColumnInfo;
import com.ralrebex.hdty.model.ColumnInfoDetail;
import com.ralrebex.hdty.model.ColumnInfoWeibo;
import com.ralrebex.hdty.runnable.ColumnInfoRunnable;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.widget.NoScrollerList;
import com.ralrebex.hdty.widget.PagedView;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目详情
 */
public class ColumnInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imageviewBack;
	private ImageView imageviewColumnInfoPoster;
	private ImageView imageviewColumnInfoPosterMaster;
	private TextView textviewColumnInfoName;
	private TextView textviewColumnInfoActor;
	private TextView textviewColumnInfoTime;
	private TextView textviewColumnInfoCount;
	private TextView textviewColumnInfoClassification;
	private LinearLayout linearlayoutColumnInfoWeiboCharactor;
	private TextView textviewColumnIntroduction;
	private ImageView imageDividerIntroduction;
	private ImageView imageDividerWeiboTag;
	private NoScrollerList listColumnInfo;
	private PagedView pageview;
	private RelativeLayout relativeLayoutPageIndicator;
	private View viewWaiting;
	private View viewErrorInfo;
	
	/**
	 * Kept so loadColumnInfo can refuse to start a second request while one is still running.
	 */
	private Thread loadColumnInfoThread;

	/**
	 * Timeout thread from startLoadingChecker; stopLoadingChecker interrupts it to cancel the
	 * pending timeout.
	 */
	private Thread loadingCheckerThread;
	/**
	 * Set by the first successful display and never cleared, so a timeout that fires later cannot
	 * cover shown content with the error view.
	 */
	private boolean columnInfoLoaded;
	private String columnId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window feature requests made after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.column_info);
		// findView has to come first because setListener and init dereference the view fields it
		// assigns.
		findView();
		setListener();
		init();
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	public void findView() {
		imageviewBack = (ImageView) findViewById(R.id.imageview_column_info_back);
		imageviewColumnInfoPoster = (ImageView) findViewById(R.id.imageview_column_info_poster);
		textviewColumnInfoName = (TextView) findViewById(R.id.textView_column_info_name);
		textviewColumnInfoActor = (TextView) findViewById(R.id.textView_column_info_actor);
		textviewColumnInfoTime = (TextView) findViewById(R.id.textView_column_info_time);
		textviewColumnInfoCount = (TextView) findViewById(R.id.textView_column_info_count);
		textviewColumnInfoClassification = (TextView) findViewById(R.id.textView_column_info_classification);
		linearlayoutColumnInfoWeiboCharactor = (LinearLayout) findViewById(R.id.linearLayout_column_info_charactor);
		textviewColumnIntroduction = (TextView) findViewById(R.id.textView_column_info_introduce);
		imageDividerIntroduction = (ImageView) findViewById(R.id.imageview_introduce_bottom_line);
		imageDividerWeiboTag = (ImageView) findViewById(R.id.imgeview_bottom_line);
		listColumnInfo = (NoScrollerList) findViewById(R.id.noscrollerlist_column_info_list);
		pageview = (PagedView) findViewById(R.id.pageView_column_info_charactor_weibo);
		relativeLayoutPageIndicator = (RelativeLayout) findViewById(R.id.relativelayout_column_info_charactor_page_indicator);
		imageviewColumnInfoPosterMaster = (ImageView) findViewById(R.id.imageview_column_info_poster_master);

		viewWaiting = findViewById(R.id.view_column_info_waiting);
		viewErrorInfo = findViewById(R.id.view_column_info_error_info);
	}

	// 设置事件监听器
	@Override
	public void setListener() {
		imageviewBack.setOnClickListener(this);
		findViewById(R.id.f_column_info_comments).setOnClickListener(this);
		// The error view gets its own listener so a tap on it retries the load instead of going
		// through onClick.
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
	}

	@Override
	public void init() {
		// A missing or empty id finishes the activity instead of loading.
		columnId = getIntent().getStringExtra(
				"intent_name_comment_column_id");
		// Posted before the id check, so the waiting view and timer are queued even when the
		// activity then finishes.
		this.startLoading();
		if (columnId != null && columnId.length() > 0) {
			loadColumnInfo(false, columnId);
		} else {
			this.finish();
		}
	}

	private void loadColumnInfo(boolean fromLocal, String columnID) {
		// If a load thread is still alive the call is ignored, so repeated retry taps cannot start
		// parallel requests.
		if (loadColumnInfoThread == null || !loadColumnInfoThread.isAlive()) {
			loadColumnInfoThread = new Thread(new ColumnInfoRunnable(
					ColumnInfoActivity.this, false, columnID));
			loadColumnInfoThread.start();
		}
	}

	/**
	 * Maps detail entries by position: index 0 to actor, 1 to first airing time, 2 to lesson
	 * count, 3 to classification. A missing entry, or one with null or empty text, hides its view;
	 * for example, a two-entry list fills actor and time and hides count and classification.
	 */
	private void doDetailList(ColumnInfo info) {
		List<ColumnInfoDetail> detailList = info.detailList;
		int size = info.detailList.size();

		// 主演
		if (size > 0) {
			if (detailList.get(0).text == null
					|| detailList.get(0).text.equals(""))
				textviewColumnInfoActor.setVisibility(View.GONE);
			else
				textviewColumnInfoActor.setText(detailList.get(0).text);
		} else {
			textviewColumnInfoActor.setVisibility(View.GONE);
		}

		// 首播时间
		if (size > 1) {
			if (detailList.get(1).text == null
					|| detailList.get(1).text.equals(""))
				textviewColumnInfoTime.setVisibility(View.GONE);
			else
				textviewColumnInfoTime.setText(detailList.get(1).text);
		} else {
			textviewColumnInfoTime.setVisibility(View.GONE);
		}

		// 课时
		if (size > 2) {
			if (detailList.get(2).text == null
					|| detailList.get(2).text.equals(""))
				textviewColumnInfoCount.setVisibility(View.GONE);
			else
				textviewColumnInfoCount.setText(detailList.get(2).text);
		} else {
			textviewColumnInfoCount.setVisibility(View.GONE);
		}

		// 分类
		if (size > 3) {
			if (detailList.get(3).text == null
					|| detailList.get(3).text.equals(""))
				textviewColumnInfoClassification.setVisibility(View.GONE);
			else
				textviewColumnInfoClassification.setText(detailList.get(3).text);
		} else {
			textviewColumnInfoClassification.setVisibility(View.GONE);
		}
	}

	private void doCharactorView(ColumnInfo info) {
		int screenWidth = ContextUtil.getDisplayWidth(this);
		int interval = getResources().getDimensionPixelSize(
				R.dimen.column_info_charactor_interval);
		// Five heads share the width left after twelve intervals of spacing: with screenWidth 720
		// and interval 10, (720 - 120) / 5 = 120 pixels per head, also used as the height.
		int imgWidth = (screenWidth - interval * (5 + 7)) / 5;
		Console.print("sw:" + screenWidth);
		Console.print("interval:" + interval);
		Console.print("imgWidth:" + imgWidth);
		// Removes rows added by an earlier display, so a reload after a retry does not stack
		// duplicate heads; viewList is emptied before a new page adapter fills it again.
		for (View row : charactorRows)
			linearlayoutColumnInfoWeiboCharactor.removeView(row);
		charactorRows.clear();
		viewList.clear();
		if (info.weiboList != null && info.weiboList.size() > 0) {
			imageDividerWeiboTag.setVisibility(View.VISIBLE);
			pageview.setVisibility(View.GONE);
			relativeLayoutPageIndicator.setVisibility(View.GONE);
			int size = info.weiboList.size();
			// Up to five entries fill one row (indexes 0 to size-1); six to ten fill a row of 0 to
			// 4 and a second row of 5 to size-1.
			if (size <= 5) {
				LinearLayout linearlayout1 = getLinearLayoutHead(
						info.weiboList, 0, size - 1, imgWidth, imgWidth);
				linearlayoutColumnInfoWeiboCharactor.addView(linearlayout1);
				charactorRows.add(linearlayout1);
			} else if (size <= 10) {
				LinearLayout linearlayout1 = getLinearLayoutHead(
						info.weiboList, 0, 4, imgWidth, imgWidth);
				linearlayoutColumnInfoWeiboCharactor.addView(linearlayout1);
				charactorRows.add(linearlayout1);
				LinearLayout linearlayout2 = getLinearLayoutHead(
						info.weiboList, 5, size - 1, imgWidth, imgWidth);
				linearlayoutColumnInfoWeiboCharactor.addView(linearlayout2);
				charactorRows.add(linearlayout2);
			} else {
				// More than ten entries switch to the pager, for example 23 entries give three
				// pages of ten, ten and three.
				pageview.setVisibility(View.VISIBLE);
				relativeLayoutPageIndicator.setVisibility(View.VISIBLE);
				ColumnInfoWeiboPageAdapter pageadapter = new ColumnInfoWeiboPageAdapter(
						info.weiboList, imgWidth);
				pageview.setAdapter(pageadapter);
				List<ImageView> points = initPageIndicator(pageadapter);
				pageview.setOnPageChangeListener(new WeiboCharactorOnPageChangeListener(points));
			}
		} else {
			// Message 11 makes this container visible again before calling here, so a later load
			// with heads can show it.
			linearlayoutColumnInfoWeiboCharactor.setVisibility(View.GONE);
			imageDividerWeiboTag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化页面标示器
	 * @param pageadapter
	 * @return
	 */
	private List<ImageView> initPageIndicator(ColumnInfoWeiboPageAdapter pageadapter) {
    	List<ImageView> points = new ArrayList<ImageView>();
		View oldPoint;
		// Dots use consecutive ids from 103; earlier dots are removed by walking those ids until
		// one is missing, so rebuilding the pager does not leave stale dots.
		for (int i = 103; (oldPoint = relativeLayoutPageIndicator.findViewById(i)) != null; i++)
			relativeLayoutPageIndicator.removeView(oldPoint);
		for (int i = 0; i < pageadapter.getCount(); i++) {
			ImageView indexImageView = new ImageView(this);
			indexImageView.setId(i + 103);
			indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Each dot is placed to the right of the one with the previous id, lining them up in a
			// row.
			lp.addRule(RelativeLayout.RIGHT_OF, i + 103 - 1);
			lp.setMargins(10, 0, 0, 0);
			relativeLayoutPageIndicator.addView(indexImageView, lp);
			points.add(indexImageView);
		}
		// The pager is only built for more than ten entries, so there are at least two dots and
		// index 0 exists; the first page starts selected.
		points.get(0).setImageResource(R.drawable.bt_page_indicator_selected);
		return points;
    }
	
	/**
	 * Builds one horizontal row with a head for each entry from start to end inclusive, padded by
	 * one interval on each side. Each head gets a w by h image loaded through ImageUtil with this
	 * activity's handler, the weibo name, a type badge ("1" and "2" select the two badge
	 * drawables, other values leave the layout's default) and a click listener.
	 */
	private LinearLayout getLinearLayoutHead(final List<ColumnInfoWeibo> list, int start, int end, int w, int h) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		LinearLayout linearlayout1 = new LinearLayout(this);
		linearlayout1.setPadding(getResources().getDimensionPixelSize(R.dimen.column_info_charactor_interval), 0,
				getResources().getDimensionPixelSize(R.dimen.column_info_charactor_interval), 0);
		for (int i = start; i <= end; i++) {
			View viewHead = mInflater.inflate(R.layout.column_info_charactor_head, null);
			ImageView imageviewHead = (ImageView) viewHead
					.findViewById(R.id.imageView_column_info_charactor_head);
			ViewGroup.LayoutParams params = imageviewHead.getLayoutParams();
			params.width = w;
			params.height = h;
			imageviewHead.setLayoutParams(params);
			ImageView weiboType = (ImageView) viewHead
			 		.findViewById(R.id.imageView_weibo_type);
			final ColumnInfoWeibo tempInfo = list.get(i);
			TextView textviewHead = (TextView) viewHead
					.findViewById(R.id.textView_column_info_charactor_head_name);
			ImageUtil.getInstance().setImage(
					this, handler,
					imageviewHead, tempInfo.weiboImg, w, h);
			textviewHead.setText(tempInfo.weiboName);
			if ("1".equals(tempInfo.weiboType)) {
		 		weiboType.setImageResource(R.drawable.bg_detail_sina);
		 	} else if ("2".equals(tempInfo.weiboType)) {
		 		weiboType.setImageResource(R.drawable.bg_detail_tencent);
		 	}
			// Id and type are copied into the listener per head, so each head opens its own weibo.
			viewHead.setOnClickListener(new weiboHeadOnClickListener(this, tempInfo.weiboId, tempInfo.weiboType));
			linearlayout1.addView(viewHead);
		}
		return linearlayout1;
	}
	
	/**
	 * Builds page number position, covering entries position*10 onward, as a vertical pair of
	 * rows. For 23 entries, page 1 starts at 10 with 13 left and gets rows 10 to 14 and 15 to 19;
	 * page 2 starts at 20 with 3 left and takes the first branch.
	 */
	private View getPageView(List<ColumnInfoWeibo> weiboList, int position, int imgWidth) {
		LinearLayout linearlayout = new LinearLayout(this);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		int start = position * 10;
		int num = weiboList.size() - start;
		if (num <= 5) {
			LinearLayout linearlayout1 = getLinearLayoutHead(weiboList, start, weiboList.size()-1, imgWidth, imgWidth);
			linearlayout.addView(linearlayout1);
			LinearLayout linearlayout2 = getLinearLayoutHead(weiboList, start, weiboList.size()-1, imgWidth, imgWidth);
			// The duplicate row is INVISIBLE rather than GONE, so it still takes up space and a
			// short last page keeps the height of a two-row page.
			linearlayout2.setVisibility(View.INVISIBLE);
			linearlayout.addView(linearlayout2);
		} else if (num <= 10) {
			LinearLayout linearlayout1 = getLinearLayoutHead(weiboList, start, start + 5 - 1, imgWidth, imgWidth);
			linearlayout.addView(linearlayout1);
			LinearLayout linearlayout2 = getLinearLayoutHead(weiboList, start + 5, weiboList.size() - 1, imgWidth, imgWidth);
			linearlayout.addView(linearlayout2);
		} else {
			LinearLayout linearlayout1 = getLinearLayoutHead(weiboList, start, start + 5 - 1, imgWidth, imgWidth);
			linearlayout.addView(linearlayout1);
			LinearLayout linearlayout2 = getLinearLayoutHead(weiboList, start + 5, start + 10 - 1, imgWidth, imgWidth);
			linearlayout.addView(linearlayout2);
		}
		return linearlayout;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageview_column_info_back:
			finish();
			break;
		case R.id.f_column_info_comments:
			// The comments on this column (CommentActivity reads the same extra).
			Intent comments = new Intent(this, CommentActivity.class);
			comments.putExtra("intent_name_comment_column_id", columnId);
			startActivity(comments);
			break;
		}
	}

	/**
	 * Message codes: 1 shows the waiting view and starts the timeout, 2 stops it, 11 carries a
	 * ColumnInfo to display, 12 shows the error view unless a ColumnInfo has been displayed.
	 */
	public Handler handler = new Handler() {
		// Created as a field during activity construction, so messages are handled on the main
		// thread even when posted from the load or timer threads.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 显示等待
				viewErrorInfo.setVisibility(View.GONE);
				viewWaiting.setVisibility(View.VISIBLE);
				// 开始计时
				startLoadingChecker(20 * 1000);
				break;
			case 2: // 停止等待
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			// 课程详情请求成功时处理
			case 11:
				columnInfoLoaded = true;
				viewErrorInfo.setVisibility(View.GONE);
				imageviewColumnInfoPosterMaster.setVisibility(View.VISIBLE);
				linearlayoutColumnInfoWeiboCharactor.setVisibility(View.VISIBLE);
				// 赋值
				ColumnInfo info = (ColumnInfo) msg.obj;
				// The poster is requested at full display width and the height given by the
				// column_poster_height dimension.
				ImageUtil.getInstance().setImage(
						ColumnInfoActivity.this, handler,
						imageviewColumnInfoPoster, info.img,
						getWindowManager().getDefaultDisplay().getWidth(),
						getResources().getDimensionPixelSize(R.dimen.column_poster_height));
				textviewColumnInfoName.setText(info.title);
				doDetailList(info);
				doCharactorView(info);
				if (info.info != null && info.info.length() > 0) {
					textviewColumnIntroduction.setText(info.info);
					imageDividerIntroduction.setVisibility(View.VISIBLE);
				} else {
					textviewColumnIntroduction.setVisibility(View.GONE);
					imageDividerIntroduction.setVisibility(View.GONE);
				}
				
				// With no previous items the list shows a single non-clickable row holding the
				// no-data string instead of the item adapter.
				if (info.oldList.size() == 0) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							ColumnInfoActivity.this,
							R.layout.info_no_data_textview,
							new String[] { getResources().getString(R.string.info_no_data_old_column)});
					listColumnInfo.setAdapter(adapter);
					listColumnInfo.setClickable(false);
				} else {
					// 相关列表适配器
					ColumnInfoPreviousListAdapter adapter = new ColumnInfoPreviousListAdapter(
							ColumnInfoActivity.this,
							R.layout.column_info_list_item, info.oldList);
					listColumnInfo.setAdapter(adapter);
					listColumnInfo.setOnItemClickListener(adapter);
				}
				// Posts message 2, which interrupts the timer, so a successful display normally
				// cancels the pending timeout; columnInfoLoaded covers the case where message 12
				// is already queued.
				stopLoading();
				break;
			case 12:
				// Message 12 is posted by the timer thread after its full sleep.
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				if (!columnInfoLoaded)
					viewErrorInfo.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	// 栏目详情请求出错或请求时间过长时显示的错误信息界面点击事件处理类
	class ErrorInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Message 1 also hides the error view and restarts the timer, so a retry looks the
			// same as the first load.
			startLoading();
			if (columnId != null && columnId.length() > 0) {
				loadColumnInfo(false, columnId);
			} else {
				finish();
			}
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示错误信息
	 */
	protected void showErrorInfo() {
		handler.sendEmptyMessage(40);
	}

	/**
	 * 隐藏错误信息
	 */
	protected void hideErrorInfo() {
		handler.sendEmptyMessage(41);
	}
	
	/**
	 * 显示等待界面
	 */
	protected void startLoading() {
		// These helpers only post messages, so they can be called from worker threads such as the
		// timer.
		handler.sendEmptyMessage(1);
	}

	/**
	 * 隐藏等待界面
	 */
	protected void stopLoading() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * 启动界面等待计时器
	 * 
	 * @param time
	 */
	private void startLoadingChecker(final long time) {
		// After sleeping the full time the thread posts message 2 and then 12, ending the wait as
		// a failure; if interrupted by stopLoadingChecker it posts only message 2.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(time);
					stopLoading();
					android.os.Message msg = new android.os.Message();
					msg.what = 12;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					stopLoading();
				}
			}
		};
		// Only one timer runs at a time; starting while one is alive keeps the earlier deadline
		// rather than resetting it.
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}
	
	/**
	 * 停止界面等侍计时器
	 */
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}
	
	/**
	 * Builds every page view eagerly in the constructor, storing them in the activity's viewList,
	 * and hands them out from getView.
	 */
	class ColumnInfoWeiboPageAdapter extends PagedAdapter {

		List<ColumnInfoWeibo> weiboList;
		int imgWidth;

		public ColumnInfoWeiboPageAdapter(List<ColumnInfoWeibo> weiboList,
				int imgWidth) {
			this.weiboList = weiboList;
			this.imgWidth = imgWidth;
			// The fields must be set before this call, because getCount reads weiboList and would
			// return 0 while it is null.
			int count = getCount();
			Console.print("count:" + count);
			for (int i = 0; i < count; i++) {
				Console.print("i:" + i);
				viewList.add(getPageView(weiboList, i, imgWidth));
			}
		}
		
		@Override
		public int getCount() {
			int count = 0;
			if (weiboList != null) {
				// Rounds up to whole pages of ten: 23 entries give 2 full pages plus 1 partial, 3
				// in all.
				count = weiboList.size() / 10;
				if (weiboList.size() % 10 != 0)
					count++;
			}
			return count;
		}
		
		@Override
		public Object getItem(int position) {
			if (viewList == null || viewList.size() == 0)
				return null;
			else
				return viewList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * A position with no prebuilt page gets a blank View, so the pager never receives null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Console.print(position + "!@#$%");
			if (viewList == null || viewList.size() == 0
					|| position >= viewList.size())
				convertView = new View(ColumnInfoActivity.this);
			else {
				// 如果viewList中position位置的view已经在其他viewgroup中，需要先把这个view移除
				if (convertView == null
						|| !convertView.equals(viewList.get(position))) {
					parent.removeView(viewList.get(position));
					convertView = viewList.get(position);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Shared between doCharactorView, which clears it, and the page adapter, which fills it with
	 * one view per page.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Rows added directly to the character container, tracked so the next display can remove them.
	 */
	private List<View> charactorRows = new ArrayList<View>();
	
	class WeiboCharactorOnPageChangeListener implements PagedView.OnPagedViewChangeListener {
		List<ImageView> points;

		public WeiboCharactorOnPageChangeListener(List<ImageView> points) {
			this.points = points;
		}

		@Override
		public void onStopTracking(PagedView pagedView) {

		}

		@Override
		public void onStartTracking(PagedView pagedView) {

		}

		/**
		 * Marks only the dot at newPageNum as selected and resets the rest.
		 */
		@Override
		public void onPageChanged(PagedView pagedView, int oldPageNum,
				int newPageNum) {
			int pageNum = points.size();
			for (int i = 0; i < pageNum; i++) {
				if (i == newPageNum)
					points.get(i).setImageResource(R.drawable.bt_page_indicator_selected);
				else
					points.get(i).setImageResource(R.drawable.bt_page_indicator_unselected);
			}
		}
	}
	
	private final int MAX = 5;
	
	/**
	 * Opens WeiboCharactorInfoActivity for one head, passing its weibo id and type as intent
	 * extras.
	 */
	class weiboHeadOnClickListener implements View.OnClickListener
	{
		ColumnInfoActivity activity;
		String weiboID;
		String weiboType;
		public weiboHeadOnClickListener(ColumnInfoActivity activity, String weiboID, String weiboType) 
		{
			this.activity = activity;	
			this.weiboID = weiboID;
			this.weiboType = weiboType;
		}
		
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent(activity, WeiboCharactorInfoActivity.class);
			intent.putExtra("intent_name_column_info_weibo_id", weiboID);
			intent.putExtra("intent_name_column_info_weibo_type", weiboType);
			activity.startActivity(intent);
		}
	}
}
