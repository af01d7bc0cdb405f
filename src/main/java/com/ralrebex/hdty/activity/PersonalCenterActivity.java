/*
 * Shows two paged lists in one ListView and swaps the adapter and item listener by tab. Each list
 * keeps its own page count in mPages and its own loader thread in mLoadThreads.
 * GetAttentionRunnable and GetOrderRunnable post 24 or 25 with a page, or 12 on failure, and
 * runInUI appends the page and advances the count. Order cancellations also report here, as 11 or
 * 12 with arg1 1002. mType, the tab shown, decides where a retry goes and whether a failure shows
 * the error view.
 */
package com.ralrebex.hdty.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.UserAttentionAdapter;
import com.ralrebex.hdty.adapter.UserOrderAdapter;
import com.ralrebex.hdty.model.Attentions;
import com.ralrebex.hdty.model.Orders;
import com.ralrebex.hdty.runnable.GetAttentionRunnable;
import com.ralrebex.hdty.runnable.GetOrderRunnable;
import com.ralrebex.hdty.widget.RalrebexToast;

/**
 * Personal centre: the columns the user follows and the columns the user ordered, one tab each.
 * A row returns its column to MainActivity (result 3002); an order can be cancelled in its row.
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
	public static final int TYPE_ATTENTION = 0;
	public static final int TYPE_ORDER = 1;

	private View mBack;
	private RadioGroup mRadioGroup;
	private ListView mListView;
	private View mViewWaiting;
	private View mViewErrorInfo;
	private RalrebexToast mToast;

	private UserAttentionAdapter mAttentionAdapter;
	private UserOrderAdapter mOrderAdapter;
	/** the last page loaded of each list */
	private int[] mPages = new int[2];
	private int mType = TYPE_ATTENTION;
	/** the running load of each list */
	private Thread[] mLoadThreads = new Thread[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mBack = findViewById(R.id.personal_center_back);
		mRadioGroup = (RadioGroup) findViewById(R.id.personal_center_radiogroup);
		mListView = (ListView) findViewById(R.id.personal_center_layout);
		mViewWaiting = findViewById(R.id.view_personal_center_waiting);
		mViewErrorInfo = findViewById(R.id.view_personal_center_error_info);
	}

	@Override
	public void setListener() {
		mBack.setOnClickListener(this);
		mViewErrorInfo.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showList(checkedId == R.id.personal_center_tab_order ? TYPE_ORDER : TYPE_ATTENTION);
			}
		});
	}

	@Override
	public void init() {
		mToast = new RalrebexToast(this);
		mAttentionAdapter = new UserAttentionAdapter(this);
		mOrderAdapter = new UserOrderAdapter(this);
		showList(TYPE_ATTENTION);
	}

	private void showList(int type) {
		mType = type;
		mViewErrorInfo.setVisibility(View.GONE);
		if (type == TYPE_ATTENTION) {
			mListView.setAdapter(mAttentionAdapter);
			mListView.setOnItemClickListener(mAttentionAdapter);
			// A list is fetched only the first time its tab is shown; later switches reuse the
			// rows already loaded.
			if (mPages[type] == 0) {
				mViewWaiting.setVisibility(View.VISIBLE);
				initPageDate(type);
			}
		} else {
			mListView.setAdapter(mOrderAdapter);
			mListView.setOnItemClickListener(mOrderAdapter);
			if (mPages[type] == 0) {
				mViewWaiting.setVisibility(View.VISIBLE);
				initPageDate(type);
			}
		}
	}

	/** Loads the next page of the followed (0) or ordered (1) columns. */
	public void initPageDate(int type) {
		// Each list has at most one load at a time. A call while that list's thread is running is
		// dropped, so repeated taps cannot fetch the same page twice.
		if (mLoadThreads[type] != null && mLoadThreads[type].isAlive()) {
			return;
		}
		// The next page is one past the last page received: with mPages at 0, the first request
		// asks for page 1.
		int page = mPages[type] + 1;
		if (type == TYPE_ATTENTION) {
			mLoadThreads[type] = new Thread(new GetAttentionRunnable(this, page));
		} else {
			mLoadThreads[type] = new Thread(new GetOrderRunnable(this, page));
		}
		mLoadThreads[type].start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_center_back:
			finish();
			break;
		case R.id.view_personal_center_error_info:
			mViewErrorInfo.setVisibility(View.GONE);
			mViewWaiting.setVisibility(View.VISIBLE);
			// A retry reloads the list of the tab shown. Its page count has not moved, so the same
			// page is asked for again.
			initPageDate(mType);
			break;
		default:
			break;
		}
	}

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		case 24: {
			Attentions attentions = (Attentions) msg.obj;
			mViewWaiting.setVisibility(View.GONE);
			// The count moves only when a page arrives, so a failed page is requested again with
			// the same number.
			mPages[TYPE_ATTENTION]++;
			mAttentionAdapter.addAllItem(attentions.attentionList);
			if (attentions.hasMore) {
				mAttentionAdapter.addMore();
			} else {
				mAttentionAdapter.removeMore();
			}
			mAttentionAdapter.bAdding = false;
			mAttentionAdapter.notifyDataSetChanged();
			break;
		}
		case 25: {
			Orders orders = (Orders) msg.obj;
			mViewWaiting.setVisibility(View.GONE);
			mPages[TYPE_ORDER]++;
			mOrderAdapter.addAllItem(orders.orderList);
			if (orders.hasMore) {
				mOrderAdapter.addMore();
			} else {
				mOrderAdapter.removeMore();
			}
			mOrderAdapter.bAdding = false;
			mOrderAdapter.notifyDataSetChanged();
			break;
		}
		case 11:
			// an order was cancelled
			if (msg.arg1 == 1002) {
				// arg2 is the row that removeItem takes out of the order list.
				mOrderAdapter.removeItem(msg.arg2);
			}
			break;
		case 12:
			switch (msg.arg1) {
			case 1002:
				mToast.cancel();
				mToast.showToast(getString(R.string.b_order_cancel_failed));
				break;
			default: {
				// a page of followed (arg1 0) or ordered (arg1 1) columns failed
				mViewWaiting.setVisibility(View.GONE);
				// Any arg1 other than 1 is treated as the followed list.
				int type = msg.arg1 == TYPE_ORDER ? TYPE_ORDER : TYPE_ATTENTION;
				if (type == TYPE_ORDER) {
					mOrderAdapter.bAdding = false;
					mOrderAdapter.notifyDataSetChanged();
				} else {
					mAttentionAdapter.bAdding = false;
					mAttentionAdapter.notifyDataSetChanged();
				}
				// The error view appears only when the failed list has no rows yet and is the tab
				// shown; a failed later page keeps the rows already loaded.
				if (mPages[type] == 0 && type == mType) {
					mViewErrorInfo.setVisibility(View.VISIBLE);
				}
				break;
			}
			}
			break;
		default:
			break;
		}
	}
}
