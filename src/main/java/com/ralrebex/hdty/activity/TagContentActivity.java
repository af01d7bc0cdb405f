/*
 * Shows one feed item: title, time, source name and icon, and a body laid out by feed type. When
 * the launching intent carries a serialized channel, the views are filled at once. Otherwise a
 * GetResourceRunnable thread is started with the channel and feed ids and the activity's handler.
 * The handler's message codes then drive the waiting view, a 20-second timeout checker, the error
 * views and, on code 11, filling the views with the loaded channel. Leaving through the back
 * button or the back key writes a log record with whole seconds spent and the fraction scrolled
 * before the activity closes.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Content_Channel;
import com.ralrebex.hdty.runnable.GetResourceRunnable;
import com.ralrebex.hdty.util.Dates;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.widget.ScrollerControlScrollView;
import com.ralrebex.hdty.widget.TypeSettingRelativeLayout;

public class TagContentActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "TagContentActivity";
	/**
	 * Set in init and read by getReadTime; it is only read when channel is non-null, which is only
	 * after init has run.
	 */
	private long startTime = 0l;
	private TextView title, time, source;
	private ImageView back;
	private LinearLayout content;
	private TypeSettingRelativeLayout layout;
	private Content_Channel channel;
	private ScrollerControlScrollView scrollView;
	private View viewWaiting, viewErrorInfo;
	private RelativeLayout topLayout;
	private ImageView sourceIcon;
	private String tagName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_content);
		findView();
		setListener();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// A channel passed in directly skips the network fetch; tagName is only forwarded to
			// the read log.
			channel = (Content_Channel) bundle.getSerializable("intent_url");
			tagName = bundle.getString("intent_name_tag");
			if (channel != null) {
				init();
			} else {
				// Posts code 1, which shows the waiting view and arms the timeout checker before
				// the fetch thread starts.
				startLoading();
				String channelId = intent.getStringExtra("intent_name_channel_id");
				String feedId = intent.getStringExtra("intent_name_feed_id");
				loadThread = new Thread(new GetResourceRunnable(this, handler, channelId, feedId));
				loadThread.start();
			}
		}
	}
	
	/**
	 * Used when a failure message carries the result string "2006": shows the dedicated error text
	 * and hides the divider instead of the generic retry view.
	 */
	protected void showErrorView() {
		((TextView) findViewById(R.id.tag_content_error)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.tag_content_divider)).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void findView() {
		title = (TextView) findViewById(R.id.tag_content_title);
		time = (TextView) findViewById(R.id.tag_content_time);
		source = (TextView) findViewById(R.id.tag_content_source);
		back = (ImageView) findViewById(R.id.tag_content_back);
		content = (LinearLayout) findViewById(R.id.tag_content_layout);
		scrollView = (ScrollerControlScrollView) findViewById(R.id.tag_content_scrollview);
		
		topLayout = (RelativeLayout) findViewById(R.id.tag_content_top);
		sourceIcon = (ImageView) findViewById(R.id.tag_content_icon);
		viewWaiting = findViewById(R.id.view_tag_content_waiting);
		viewErrorInfo = findViewById(R.id.view_tag_content_error_info);
	}
	
	@Override
	public void setListener() {
		back.setOnClickListener(this);
		// Tapping the retry view repeats the fetch with the same ids from the original intent; the
		// new thread replaces the loadThread reference.
		viewErrorInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startLoading();
			    Intent intent = getIntent();
				String channelId = intent.getStringExtra("intent_name_channel_id");
				String feedId = intent.getStringExtra("intent_name_feed_id");
				loadThread = new Thread(new GetResourceRunnable(TagContentActivity.this, handler, channelId, feedId));
				loadThread.start();
            }
        });
	}

	@Override
	public void init() {
		// Reading time is measured from the moment content is shown, not from onCreate.
		startTime = System.currentTimeMillis();
		getContentViewByType(content, channel);
		title.setText(channel.title);
		Dates.setTimeType(time, channel.time, null);
		source.setText(channel.source_name);
		ImageUtil.getInstance().setImage(this, null, sourceIcon, channel.source_image_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tag_content_back:
			// Nothing is logged if no channel was loaded or its feed id is empty.
			if (channel != null && !"".equals(channel.feed_id)) {
				LogRecord.getInstance(this).setLogData(this, "9", "", String.valueOf(getReadTime()), channel.feed_id, "", "", "", String.valueOf(getReadPer()), tagName);
			}
			finish();
			break;
		}
	}
	
	private void getContentViewByType(ViewGroup viewGroup, Content_Channel content) {
		// Clears the container, then adds the TypeSettingRelativeLayout only for feed types "0"
		// and "5", reusing one instance across calls; other types leave the container empty. The
		// scroll listener is installed for every type but acts only for "0": while scrolling it
		// passes the position, redraws and pauses picture loading, and when scrolling stops it
		// resumes picture loading.
		viewGroup.removeAllViews();
		final String type = content.feed_type;
		if ("0".equals(type) || "5".equals(type)) {
			if (layout == null) {
				layout = new TypeSettingRelativeLayout(this);
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			viewGroup.addView(layout, params);
			// The top bar may not be laid out yet, so it is measured explicitly to give the
			// content layout its height as a top offset.
			measureView(topLayout);
			layout.setTopOffset(topLayout.getMeasuredHeight());
			layout.setScrollY(scrollView.getScrollY());
			layout.setContent(content);
		}
		ScrollerControlScrollView scrollerControlScrollView =  scrollView;
		scrollerControlScrollView.setOnScrollerListener(new ScrollerControlScrollView.OnScrollerListener() {
			
			@Override
			public void stopScroll(int y) {
				if ("0".equals(type)) {
					Console.e(TAG, "stopScroll: " + y);
					layout.setPausePicLoad(false);
				}
			}
			
			@Override
			public void scroll(int y) {
				if ("0".equals(type)) {
					Console.e(TAG, "scroll: " + y);
					layout.setScrollY(y);
					layout.refreshView();
					layout.setPausePicLoad(true);
				}
			}
		});
	}

	private void measureView(View v) {
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width spec comes from getChildMeasureSpec with zero size and padding. Height is EXACTLY
		// for a positive fixed height, otherwise UNSPECIFIED so the view reports its natural
		// height; for example WRAP_CONTENT (-2) is not above 0 and takes UNSPECIFIED.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		int tempHeight = p.height;
		if (tempHeight > 0) {
			height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
		} else {
			height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		v.measure(width, height);
	}
	
	private float getReadPer() {
		View view = scrollView.getChildAt(0);
		// Scrollable range is child height minus viewport height; for example a 3000 px child in a
		// 1000 px viewport scrolled to 1000 gives 1000 / 2000 = 0.5. Without a child it falls back
		// to the scroll view's own measured height.
		int heigh = (view != null ? view.getMeasuredHeight() - scrollView.getHeight() : scrollView.getMeasuredHeight());
		if (heigh <= 0) {
			// Nothing to scroll: the whole content fits in the viewport.
			return 1f;
		}
		return (float) scrollView.getScrollY() / heigh;
	}
	
	private long getReadTime() {
		long tempTime = System.currentTimeMillis();
		// Integer division truncates to whole seconds, for example 12,900 ms gives 12.
		return (tempTime - startTime) / 1000;
	}
	
	@Override
	public void onBackPressed() {
		if (channel != null && !"".equals(channel.feed_id)) {
			LogRecord.getInstance(this).setLogData(this, "9", "", String.valueOf(getReadTime()), channel.feed_id, "", "", "", String.valueOf(getReadPer()), tagName);
		}
		super.onBackPressed();
	}
	
	/**
	 * Created on the thread building the activity, so its cases run there. Code 1 shows waiting
	 * and starts the checker. Code 2 stops the checker and hides waiting. Code 12 also hides
	 * waiting, then shows the "2006" error text for that string, the retry view for a null or
	 * non-string object, and nothing for any other string. Code 11 carries the loaded channel,
	 * fills the views and then posts 2.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					viewErrorInfo.setVisibility(View.GONE);
			        viewWaiting.setVisibility(View.VISIBLE);
			        startLoadingChecker(20000L);
			        break;
				case 2:
					stopLoadingChecker();
					viewWaiting.setVisibility(View.GONE);
					break;
				case 12:
					stopLoadingChecker();
					viewWaiting.setVisibility(View.GONE);
					Object arg = msg.obj;
					if (arg != null && arg instanceof String) {
						String reqResult = (String) arg;
						if ("2006".equals(reqResult)) {
							showErrorView();
						}
					} else {
						viewErrorInfo.setVisibility(View.VISIBLE);
					}
					break;
				case 11:
					viewErrorInfo.setVisibility(View.GONE);
					channel = (Content_Channel) msg.obj;
					init();
					stopLoading();
					break;
			}
		}
	};
	
	protected void showErrorInfo() {
		handler.sendEmptyMessage(40);
	}

	protected void hideErrorInfo() {
		handler.sendEmptyMessage(41);
	}

	protected void startLoading() {
		handler.sendEmptyMessage(1);
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(2);
	}
	
    private Thread loadThread;
    private Thread loadingCheckerThread;
    
    // Waiting checker thread
    private void startLoadingChecker(final long time) {
        // If the sleep completes, posts 2 and then 12, so a timeout is handled as a failure. An
        // interrupt from stopLoadingChecker posts only 2.
        Runnable loadingThr = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    stopLoading();
                    Message message = new Message();
                    message.what = 12;
                    TagContentActivity.this.handler.sendMessage(message);
                } catch (InterruptedException e) {
                    stopLoading();
                }
            }
        };
        // Only one checker runs at a time; a start while one is alive is ignored and does not
        // restart the timer.
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(loadingThr);
            loadingCheckerThread.start();
        }
    }
    
    // Waiting checker stop
    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    // Error info button click listener
    class ErrorInfoListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = getIntent();
            startLoading();
			String channelId = intent.getStringExtra("intent_name_channel_id");
			String feedId = intent.getStringExtra("intent_name_feed_id");
			loadThread = new Thread(new GetResourceRunnable(TagContentActivity.this, handler, channelId, feedId));
			loadThread.start();
            view.setVisibility(View.GONE);
        }
    }
	
}
