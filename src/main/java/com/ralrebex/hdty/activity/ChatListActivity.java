/*
 * Shows the user's chat conversations in a list and lets a long press delete one. The list is
 * fetched on a worker thread that runs GetChatListRunnable with the activity's handler, on create
 * and again on every resume. doSucceed takes the result and either builds a fresh adapter or shows
 * the no-data view. A long press stores the row index and opens the delete menu; Delete sends that
 * row's id through DeleteChatRunnable, and runInUI handles codes 346 and 347. While the menu is
 * visible, taps and the back key only act on the menu.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.ChatListAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.UserChat;
import com.ralrebex.hdty.model.UserChats;
import com.ralrebex.hdty.runnable.DeleteChatRunnable;
import com.ralrebex.hdty.runnable.GetChatListRunnable;
import com.ralrebex.hdty.widget.RalrebexToast;

/**
 * 聊天列表页
 * 
 */
public class ChatListActivity extends BaseNetActivity {
	private static final String TAG = "ChatListActivity";

	private ImageButton mBack;
	private ImageButton mFriends;
	private ListView mListView;
	private RelativeLayout mRlMenu;
	private TextView mTvDelete;
	private TextView mTvCancel;
	private TextView mTvNickname;
	private RalrebexToast mToast;
	private UserChats mUserChats;
	private Thread mGetChatList, mDelChatThread;
	/**
	 * Position of the last long-pressed row, which deleteChat reads. It must be set by the
	 * long-press listener before Delete is tapped, and it indexes mUserChats as it stood when the
	 * menu opened.
	 */
	private int mDeleteIndex;

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		// On success the list is reloaded through refreshData, whose startLoading keeps the
		// indicator on until doSucceed stops it.
		case 346: // 删除聊天成功
			mToast.showToast(getString(R.string.delete_chat_success));
			mFriends = null;
			refreshData();
			break;

		case 347: // 删除聊天失败
			stopLoading();
			mToast.showToast(getString(R.string.delete_chat_failed));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		findView();
		setListener();
		init();

	}

	@Override
	public void findView() {
		super.findView();
		mBack = (ImageButton) findViewById(R.id.ib_chat_list_back);
		mFriends = (ImageButton) findViewById(R.id.ib_chat_list_friends);
		mListView = (ListView) findViewById(R.id.lv_chat_list);
		mRlMenu = (RelativeLayout) findViewById(R.id.rl_chat_list_menu);
		mTvDelete = (TextView) findViewById(R.id.tv_chat_list_delete);
		mTvCancel = (TextView) findViewById(R.id.tv_chat_list_cancel);
		mTvNickname = (TextView) findViewById(R.id.tv_chat_list_nickname);

	}

	@Override
	public void setListener() {
		super.setListener();
		mBack.setOnClickListener(this);
		mFriends.setOnClickListener(this);
		mTvDelete.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// While the delete menu is shown, the back and friends buttons do nothing, so the menu has
		// to be dismissed first.
		if (mRlMenu.getVisibility() == View.VISIBLE) {
			if (v.getId() == R.id.tv_chat_list_delete) {
				deleteChat();
				mRlMenu.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.tv_chat_list_cancel) {
				mRlMenu.setVisibility(View.GONE);
			}
		} else {
			switch (v.getId()) {
			case R.id.ib_chat_list_back:
				finish();
				break;

			case R.id.ib_chat_list_friends:
				startActivity(new Intent(this, MyFriendsActivity.class));
				break;

			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the menu if it is showing and otherwise finishes, and the super handler is
		// skipped for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mRlMenu != null && mRlMenu.isShown()) {
				mRlMenu.setVisibility(View.GONE);
			} else {
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode,
				event);

	}

	@Override
	public void init() {
		mToast = new RalrebexToast(this);
		getChatList();
	}

	@Override
	protected void onResume() {
		Console.d(TAG, "onResume");
		super.onResume();
		// The shown list stays in mUserChats while it reloads; doSucceed replaces it.
		refreshData();
	}

	@Override
	protected void doSucceed(Message msg) {
		stopLoading();
		mUserChats = (UserChats) msg.obj;
		// A null result, a null list or a list of size 0 hides the ListView and shows the no-data
		// view instead.
		if (mUserChats != null && mUserChats.userChats != null && mUserChats.userChats.size() > 0) {
			if (View.GONE == mListView.getVisibility()) {
				mListView.setVisibility(View.VISIBLE);
			}
			initUI();

		} else {
			if (mListView.getVisibility() == View.VISIBLE) {
				mListView.setVisibility(View.GONE);
			}
			setNoDataInfo(getString(R.string.chat_list_no_data));
			setNoDataViewVisible();
		}
	}

	@Override
	protected void refreshData() {
		getChatList();

	}

	private void getChatList() {
		startLoading();
		// A still-running fetch is interrupted before the field is replaced, so resume and
		// post-delete reloads start a fresh thread each time; interrupt only signals the old
		// thread.
		if (null != mGetChatList && mGetChatList.isAlive()) {
			mGetChatList.interrupt();
		}
		mGetChatList = new Thread(new GetChatListRunnable(this, this.handler));
		mGetChatList.start();
	}

	private void deleteChat() {
		startLoading();
		if (null != mDelChatThread && mDelChatThread.isAlive()) {
			mDelChatThread.interrupt();
		}
		// The id comes from the current list at mDeleteIndex; a long press on the third row sets
		// index 2, so the third chat's id is sent.
		mDelChatThread = new Thread(new DeleteChatRunnable(this, this.handler, mUserChats.userChats.get(mDeleteIndex).id));
		mDelChatThread.start();
	}

	private void initUI() {
		// A new adapter is built on every successful load, and it also handles ordinary item
		// clicks.
		ChatListAdapter adapter = new ChatListAdapter(this, mUserChats);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(adapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				mDeleteIndex = position;
				mRlMenu.setVisibility(View.VISIBLE);
				mTvNickname.setText(mUserChats.userChats.get(position).name);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

	}

	@SuppressWarnings("unused")
	private void makeFakeData() {
		mUserChats = new UserChats();
		UserChat u1 = new UserChat();
		u1.name = "demo.user";
		u1.avatar = "http://test.example/img/";
		u1.newChat = "1";
		u1.time = "2014-3-3 16:00";
		u1.content = "GO体育2.0是个坑，还不小。";
		u1.id = "1331762";
		UserChat u2 = new UserChat();
		u2.name = "demo.user";
		u2.avatar = "http://test.example/img/";
		u2.newChat = "0";
		u2.time = "2014-3-3 16:00";
		u2.content = "GO体育2.0是个坑，还不小。";
		u2.id = "1331762";
		mUserChats.userChats.add(u1);
		mUserChats.userChats.add(u1);
		mUserChats.userChats.add(u1);

		mUserChats.userChats.add(u2);
		mUserChats.userChats.add(u2);
		mUserChats.userChats.add(u2);
	}

}
