/*
 * Lists the user's friends from GetFriendsRunnable and deletes one through DeleteFriendRunnable;
 * each runs on a thread that is replaced on every call. A long press stores the row position and
 * shows the delete menu with the friend's nickname. While that menu is visible, a click on delete
 * deletes the friend and any click closes the menu. List answers reach doSucceed through the base
 * class. runInUI handles the delete answers 334 and 335 and the request error 337, and a
 * successful delete reloads the whole list.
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
import com.ralrebex.hdty.adapter.MyFriendsAdapter;
import com.ralrebex.hdty.model.Friends;
import com.ralrebex.hdty.runnable.DeleteFriendRunnable;
import com.ralrebex.hdty.runnable.GetFriendsRunnable;
import com.ralrebex.hdty.widget.RalrebexToast;

/**
 * 我的好友: the friends list. A tap opens the friend's page (MyFriendsAdapter), a long press
 * offers to delete the friend, the add button opens AddFriendActivity.
 */
public class MyFriendsActivity extends BaseNetActivity {
	private ImageButton mBack;
	private ImageButton mAdd;
	private ListView mListView;
	private RelativeLayout mRlMenu;
	private TextView mTvNickname;
	private TextView mTvDelete;
	private TextView mTvCancel;
	private RalrebexToast mToast;
	/**
	 * The latest list; both the long press and the delete request read from it by position.
	 */
	private Friends mFriends;
	private Thread mGetFriendsThread, mDelFriendThread;
	/** Position of the long-pressed row in mFriends.friendList. */
	private int mDeleteIndex;

	@Override
	public void runInUI(Message msg) {
		// The base class handles the shared messages first, including the list answer that goes to
		// doSucceed.
		super.runInUI(msg);
		switch (msg.what) {
		case 334: // 删除好友成功
			mToast.showToast(getString(R.string.delete_friend_success));
			// The whole list is loaded again from the server instead of removing the row locally.
			refreshData();
			break;
		case 335: // 删除好友失败
			stopLoading();
			mToast.showToast(getString(R.string.delete_friend_failed));
			break;
		case 337: // 请求异常
			stopLoading();
			setErrorInfoViewVisible();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friends);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		super.findView();
		mBack = (ImageButton) findViewById(R.id.ib_my_friends_back);
		mAdd = (ImageButton) findViewById(R.id.ib_my_friends_add);
		mListView = (ListView) findViewById(R.id.lv_my_friends);
		mRlMenu = (RelativeLayout) findViewById(R.id.rl_my_friends_menu);
		mTvNickname = (TextView) findViewById(R.id.tv_my_friends_nickname);
		mTvDelete = (TextView) findViewById(R.id.tv_my_friends_delete);
		mTvCancel = (TextView) findViewById(R.id.tv_my_friends_cancel);
	}

	@Override
	public void setListener() {
		super.setListener();
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mTvDelete.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
	}

	@Override
	public void init() {
		mToast = new RalrebexToast(this);
		refreshData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Checked before the other buttons, so back and add do nothing while the menu is showing.
		if (mRlMenu.getVisibility() == View.VISIBLE) {
			if (v.getId() == R.id.tv_my_friends_delete) {
				deleteFriend();
			}
			// Cancel, delete and any other click all close the menu.
			mRlMenu.setVisibility(View.GONE);
		} else if (v.getId() == R.id.ib_my_friends_back) {
			finish();
		} else if (v.getId() == R.id.ib_my_friends_add) {
			startActivity(new Intent(this, AddFriendActivity.class));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the menu, and returns true so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mRlMenu.isShown()) {
			mRlMenu.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Visibility of the delete menu; the adapter opens a friend only while it is GONE. */
	public int getMenuVisibility() {
		return mRlMenu.getVisibility();
	}

	@Override
	protected void refreshData() {
		startLoading();
		if (null != mGetFriendsThread && mGetFriendsThread.isAlive()) {
			// Any load still running is interrupted, and the field then points at the new thread.
			mGetFriendsThread.interrupt();
		}
		mGetFriendsThread = new Thread(new GetFriendsRunnable(this, handler));
		mGetFriendsThread.start();
	}

	private void deleteFriend() {
		startLoading();
		if (null != mDelFriendThread && mDelFriendThread.isAlive()) {
			mDelFriendThread.interrupt();
		}
		// mDeleteIndex refers to mFriends as it was at the long press; only a new load replaces
		// that list.
		mDelFriendThread = new Thread(new DeleteFriendRunnable(this, handler, mFriends.friendList.get(mDeleteIndex).friendId));
		mDelFriendThread.start();
	}

	@Override
	protected void doSucceed(Message msg) {
		mFriends = (Friends) msg.obj;
		if (mFriends.friendList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			// A new adapter is made for each answer, and it also handles the item taps.
			MyFriendsAdapter adapter = new MyFriendsAdapter(this, mFriends);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(adapter);
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// position is used directly as the index into friendList.
					mDeleteIndex = position;
					mTvNickname.setText(mFriends.friendList.get(position).nickname);
					mRlMenu.setVisibility(View.VISIBLE);
					return true;
				}
			});
		} else {
			// With no friends, the list is hidden and the base no-data view shows the friends
			// text.
			mListView.setVisibility(View.GONE);
			setNoDataInfo(getString(R.string.friend_list_no_data));
			setNoDataViewVisible();
		}
	}
}
