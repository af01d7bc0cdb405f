/*
 * Shows a weibo person's profile. load starts a WeiboInfoRunnable on a new thread with the shared
 * handler, and runInUI then acts on msg.what: 11 carries the WeiboCharactorInfo that showInfo puts
 * into the list header and rows, and 12 reports a failed load. Tapping a post row opens a dialog
 * whose two buttons start a comment or a repost runnable on the same handler, and their results
 * come back as toasts. The error view reloads the profile and the back button finishes the screen.
 */
package com.ralrebex.hdty.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.CommentAdapter;
import com.ralrebex.hdty.model.Comment;
import com.ralrebex.hdty.model.WeiboCharactorInfo;
import com.ralrebex.hdty.runnable.UserCommentWeiboRunnable;
import com.ralrebex.hdty.runnable.UserTransferWeiBoRunnable;
import com.ralrebex.hdty.runnable.WeiboInfoRunnable;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.widget.RalrebexToast;

/**
 * A weibo person of a stream item: head, counts, introduction and latest posts. A post can be
 * commented on or reposted.
 */
public class WeiboCharactorInfoActivity extends BaseActivity implements View.OnClickListener {
	private View mBack;
	private ListView mListView;
	private View mViewWaiting;
	private View mViewErrorInfo;
	private View mHeader;
	private RalrebexToast mToast;
	private String mWeiboId;
	private String mWeiboType;
	private WeiboCharactorInfo mInfo;
	/**
	 * Replaced on each showSendDialog call; the button listeners read this field when clicked, so
	 * they dismiss the dialog created last.
	 */
	Dialog mSendDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_charactor_info);
		// findView must run first, because setListener and init (through load) use the views it
		// sets.
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mBack = findViewById(R.id.imageview_weibo_charactor_info_back);
		mListView = (ListView) findViewById(R.id.listview_weibo_charactor_info_list);
		mViewWaiting = findViewById(R.id.view_weibo_charactor_info_waiting);
		mViewErrorInfo = findViewById(R.id.view_weibo_charactor_info_error_info);
		mHeader = LayoutInflater.from(this).inflate(R.layout.weibo_charactor_info_header, null);
		// Added before showInfo sets the adapter and marked not selectable, so the header takes no
		// item clicks; it also shifts the row positions by one.
		mListView.addHeaderView(mHeader, null, false);
	}

	@Override
	public void setListener() {
		mBack.setOnClickListener(this);
		mViewErrorInfo.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition already accounts for the header, and the instanceof check
				// skips anything that isn't a Comment, such as the header's null data.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Comment) {
					showSendDialog((Comment) item);
				}
			}
		});
	}

	@Override
	public void init() {
		mToast = new RalrebexToast(this);
		// Either extra may be null; it is passed on as is, and weiboType turns a null or
		// non-numeric type into 1.
		mWeiboId = getIntent().getStringExtra("intent_name_column_info_weibo_id");
		mWeiboType = getIntent().getStringExtra("intent_name_column_info_weibo_type");
		load();
	}

	private void load() {
		mViewErrorInfo.setVisibility(View.GONE);
		mViewWaiting.setVisibility(View.VISIBLE);
		// The waiting view stays visible until runInUI receives 11 or 12.
		new Thread(new WeiboInfoRunnable(this, handler, false, mWeiboId, mWeiboType)).start();
	}

	/**
	 * Parses the type for the send runnables: "2" gives 2, while null or "abc" makes parseInt
	 * throw and gives 1.
	 */
	private int weiboType() {
		try {
			return Integer.parseInt(mWeiboType);
		} catch (Exception e) {
			return 1;
		}
	}

	/** Comment on or repost a post with the text written in the dialog. */
	void showSendDialog(final Comment post) {
		View view = LayoutInflater.from(this).inflate(R.layout.comment_send, null);
		final EditText text = (EditText) view.findViewById(R.id.et_comment);
		mSendDialog = new Dialog(this);
		mSendDialog.setContentView(view);
		view.findViewById(R.id.button_comment_send_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSendDialog.dismiss();
				// The text is read when a button is clicked, not when the dialog opens, and each
				// click starts its own thread.
				new Thread(new UserCommentWeiboRunnable(WeiboCharactorInfoActivity.this, handler,
						text.getText().toString(), post.id, weiboType())).start();
			}
		});
		view.findViewById(R.id.button_comment_send_repost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSendDialog.dismiss();
				new Thread(new UserTransferWeiBoRunnable(WeiboCharactorInfoActivity.this, handler,
						text.getText().toString(), post.id, weiboType())).start();
			}
		});
		mSendDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_weibo_charactor_info_back:
			finish();
			break;
		case R.id.view_weibo_charactor_info_error_info:
			load();
			break;
		default:
			break;
		}
	}

	private void showInfo() {
		// Needs mInfo to be set, as runInUI does just before the call; the header's views are
		// looked up again on each call.
		ImageUtil.getInstance().setImage(this, handler,
				(ImageView) mHeader.findViewById(R.id.imageview_weibo_charactor_info_header_head_large), mInfo.img);
		((TextView) mHeader.findViewById(R.id.textview_weibo_charactor_info_header_name)).setText(mInfo.name);
		((TextView) mHeader.findViewById(R.id.textview_weibo_charactor_info_header_fan_num))
				.setText(getString(R.string.b_weibo_fans, mInfo.followers));
		((TextView) mHeader.findViewById(R.id.textview_weibo_charactor_info_header_follow_num))
				.setText(getString(R.string.b_weibo_follows, mInfo.friends));
		((TextView) mHeader.findViewById(R.id.textview_weibo_charactor_info_header_weibo_num))
				.setText(getString(R.string.b_weibo_posts, mInfo.weiboNum));
		((TextView) mHeader.findViewById(R.id.textview_weibo_charactor_info_header_introduction_content))
				.setText(mInfo.info + "  " + mInfo.intro);
		// Each successful load replaces the adapter with a new one over mInfo.comments.
		mListView.setAdapter(new CommentAdapter(this, handler, mInfo.comments));
	}

	@Override
	public void runInUI(Message msg) {
		// The base class sees every message first.
		super.runInUI(msg);
		switch (msg.what) {
		case 11:
			mViewWaiting.setVisibility(View.GONE);
			mInfo = (WeiboCharactorInfo) msg.obj;
			showInfo();
			break;
		case 12:
			// Acts only when nothing has been shown yet, so a failure after a profile is on screen
			// leaves that profile as it is.
			if (mInfo == null) {
				mViewWaiting.setVisibility(View.GONE);
				mViewErrorInfo.setVisibility(View.VISIBLE);
			}
			break;
		// 21 and 45 report a comment, 300 and 301 a repost, and 60 an expired authorization; each
		// is shown as a toast after the current one is cancelled.
		case 21:
			mToast.cancel();
			mToast.showToast(getString(R.string.info_comment_sucess));
			break;
		case 45:
			mToast.cancel();
			mToast.showToast(getString(R.string.info_comment_failed));
			break;
		case 300:
			mToast.cancel();
			mToast.showToast(getString(R.string.info_repost_sucess));
			break;
		case 301:
			mToast.cancel();
			mToast.showToast(getString(R.string.info_repost_failed));
			break;
		case 60:
			mToast.cancel();
			mToast.showToast(getString(R.string.auth_out_of_time));
			break;
		default:
			break;
		}
	}
}
