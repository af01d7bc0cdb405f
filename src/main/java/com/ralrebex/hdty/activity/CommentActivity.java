/*
 * Loads the comments of one column with a background CommentRunnable and shows them in a list,
 * switching between the waiting, error and empty views around the request. The column id is read
 * from the starting intent in init, which runs after findView and setListener so that load can use
 * the views. The runnable answers through runInUI: 11 carries a Comments object for the adapter
 * and 12 shows the error view, and tapping that view calls load again.
 */
package com.ralrebex.hdty.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.CommentAdapter;
import com.ralrebex.hdty.model.Comments;
import com.ralrebex.hdty.runnable.CommentRunnable;

/** The comments on a column ("intent_name_comment_column_id"). */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private View mBack;
	private ListView mListView;
	private View mViewWaiting;
	private View mViewErrorInfo;
	private View mViewNoData;
	private String mColumnId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mBack = findViewById(R.id.imageview_comment_back);
		mListView = (ListView) findViewById(R.id.listview_comment);
		mViewWaiting = findViewById(R.id.view_comment_waiting);
		mViewErrorInfo = findViewById(R.id.view_comment_error_info);
		mViewNoData = findViewById(R.id.view_comment_no_data);
	}

	@Override
	public void setListener() {
		mBack.setOnClickListener(this);
		mViewErrorInfo.setOnClickListener(this);
	}

	@Override
	public void init() {
		mColumnId = getIntent().getStringExtra("intent_name_comment_column_id");
		load();
	}

	private void load() {
		// Hides any earlier error before a retry, so only the waiting view is visible while the
		// request runs.
		mViewErrorInfo.setVisibility(View.GONE);
		mViewWaiting.setVisibility(View.VISIBLE);
		// Each call starts a new thread, and the answer comes back later as message 11 or 12.
		new Thread(new CommentRunnable(this, false, mColumnId)).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_comment_back:
			finish();
			break;
		case R.id.view_comment_error_info:
			load();
			break;
		default:
			break;
		}
	}

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		case 11: {
			Comments comments = (Comments) msg.obj;
			mViewWaiting.setVisibility(View.GONE);
			mListView.setAdapter(new CommentAdapter(this, handler, comments));
			// The adapter is set even for an empty result, so the no-data view appears over an
			// empty list.
			mViewNoData.setVisibility(comments.commentList.isEmpty() ? View.VISIBLE : View.GONE);
			break;
		}
		case 12:
			mViewWaiting.setVisibility(View.GONE);
			mViewErrorInfo.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
