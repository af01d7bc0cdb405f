/*
 * Lists the chat rooms of one column named by intent extras and joins the room the user taps,
 * going through a vote first when the join reply asks for one. The room list is fetched on a
 * worker thread on every resume, and doSucceed swaps in new data only when it differs. A tap
 * records its row in onItemClickIndex and starts JoinChatRoomRunnable; runInUI opens ChatsActivity
 * on code 206, refetches on most 207 failures, or shows VoteDialog for 3158. Vote outcomes 210 and
 * 217 retry the join for the same stored index. The index also acts as a lock: further taps are
 * ignored until it is back at -1.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.ChatRoomsListAdapter;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ChatRoom;
import com.ralrebex.hdty.model.ChatRooms;
import com.ralrebex.hdty.runnable.GetChatRoomsListRunnable;
import com.ralrebex.hdty.runnable.JoinChatRoomRunnable;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.ralrebex.hdty.widget.NoBackListView;
import com.ralrebex.hdty.widget.VoteDialog;

/**
 * 聊天室行动列表界面
 * 
 */
public class ChatRoomsListActivity extends BaseNetActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ChatRoomsListActivity";
	private String mColumnID;
	private String mColumnName;
	private String mActiveId;
	private String mColumnImageUrl;
	private ImageView mButtonBack;
	private TextView mTextTitle;
	private ImageView bg;
	private TextView createChatRoom;
	private NoBackListView mChatRoomsListView;
	private ChatRoomsListAdapter mAdapter;

	private Thread getChatRoomsThread, joinChatRoomThread;

	private RalrebexToast mToast;
	/*
	 * 保存被点击的聊天室下标，-1 表示尚未点击；需要投票时，投票成功后再通过此值加入聊天室
	 */
	private int onItemClickIndex = -1;
	/**
	 * Last list handed to the adapter; onItemClickIndex and the vote handlers index into it, so it
	 * must be the list the user tapped.
	 */
	private ChatRooms mChatRooms;
	private VoteDialog mVoteDialog;

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		case 206: // 加入聊天室成功
			stopLoading();
			startChatsActivity();
			break;
		case 207: // 加入聊天室失败
			stopLoading();
			if (msg.obj != null) {
				String returnCode = (String) msg.obj;
				// The failure payload is a numeric string. Every code except 3158 refetches the
				// list, and the pending index is cleared only when that fetch returns rooms in
				// doSucceed, so taps stay blocked until then.
				switch (Integer.parseInt(returnCode)) {
				case 3156: // 此聊天室已不存在，请选择其他聊天室
					mToast.showToast(getString(R.string.join_chatroom_fail_not_exist));
					getChatRooms();
					break;
				case 3157: // 聊天室人员已满，请选择其他聊天室
					mToast.showToast(getString(R.string.join_chatroom_fail_full));
					getChatRooms();
					break;
				case 3158: // 需要投票
					doVote();
					break;
				default: // 其他失败
					mToast.showToast(getString(R.string.join_chatroom_fail));
					getChatRooms();
					break;
				}
			} else {
				getChatRooms();
				mToast.showToast(getString(R.string.join_chatroom_fail));
			}
			break;
		case 210: // 投票成功
			mToast.showToast(getString(R.string.vote_sucess));
			// The vote string from msg.obj is stored on the first vote entry, which
			// startChatsActivity later forwards, and the join is retried for the stored row.
			mChatRooms.voteList.get(0).userVoteIds = (String) msg.obj;
			Console.e(TAG, "MSG_HANDLER_VOTE_SUCCESS, voteIds is : " + mChatRooms.voteList.get(0).userVoteIds);

			Console.d(TAG, "on MSG_HANDLER_VOTE_SUCCESS onItemClickIndex = " + onItemClickIndex);
			joinChatRoom(mChatRooms.chatRoomsList.get(onItemClickIndex).chatID);
			break;

		case 216: // 开始加载
			startLoading();
			break;
		case 217: // 投票失败，2024 表示已经投过票
			String returnCode = (String) msg.obj;
			Console.d(TAG, "on MSG_HANDLER_VOTE_FAILED returnCode = " + returnCode);
			// "2024" is handled like a success: msg.arg1 becomes the stored vote string (arg1 7
			// gives "7"), then the join is retried.
			if ("2024".equals(returnCode)) {
				// 设置相应的已投vote value字段 msg.arg1
				mToast.showToast(getString(R.string.vote_sucess));
				mChatRooms.voteList.get(0).userVoteIds = "" + msg.arg1;
				Console.e(TAG, "VALUE_ALREADY_VOTE, voteIds is : " + mChatRooms.voteList.get(0).userVoteIds);
				joinChatRoom(mChatRooms.chatRoomsList.get(onItemClickIndex).chatID);
			} else {
				// Any other vote failure clears the loading state and releases the tap lock so the
				// user can pick again.
				stopLoading();
				Console.d(TAG, "resetClickIndex in MSG_HANDLER_VOTE_FAILED");
				resetClickIndex();
				mToast.showToast(getString(R.string.vote_failed));
			}

			break;
		case 218: // 没有聊天室
			stopLoading();
			setNoDataInfo(getString(R.string.no_chat_room_everyday));
			setNoDataViewVisible();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatroomslist);
		findView();
		setListener();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getChatRooms();

	}

	@Override
	public void findView() {
		super.findView();
		mButtonBack = (ImageView) findViewById(R.id.ib_chatroomslist_back);
		mTextTitle = (TextView) findViewById(R.id.tv_chatroomslist_title);
		mChatRoomsListView = (NoBackListView) findViewById(R.id.lv_chatroomslist_list);
		bg = (ImageView) findViewById(R.id.iv_chatroomslist_bg);
		createChatRoom = (TextView) findViewById(R.id.createChatRoom);
	}

	@Override
	public void setListener() {
		super.setListener();
		mButtonBack.setOnClickListener(this);
		createChatRoom.setOnClickListener(this);
	}

	@Override
	public void init() {
		handleIntent();
		// The title is replaced only by a non-blank name, so the layout's text stays otherwise.
		if (mColumnName != null && !"".equals(mColumnName.trim())) {
			mTextTitle.setText(mColumnName);
		}
		mToast = new RalrebexToast(this);
		mAdapter = new ChatRoomsListAdapter(this);
		mChatRoomsListView.setAdapter(mAdapter);
		mChatRoomsListView.setOnItemClickListener(this);
	}

	private void handleIntent() {
		// Android returns null from getExtras when the intent carries none, so this screen must be
		// started with extras; a missing key just leaves its field null.
		mColumnID = getIntent().getExtras().getString("intent_name_column_id");
		mColumnName = getIntent().getExtras().getString("intent_name_column_name");
		mActiveId = getIntent().getExtras().getString("active_id");
		mColumnImageUrl = getIntent().getExtras().getString("intent_name_column_image_url");
	}

	/**
	 * 获取聊天室列表
	 */
	private void getChatRooms() {
		startLoading();
		if (getChatRoomsThread != null && getChatRoomsThread.isAlive()) {
			getChatRoomsThread.interrupt();
		}
		getChatRoomsThread = new Thread(new GetChatRoomsListRunnable(this, mColumnID));
		getChatRoomsThread.start();
	}

	/**
	 * 加入聊天室
	 */
	private void joinChatRoom(String chatRoomID) {

		startLoading();
		if (joinChatRoomThread != null && joinChatRoomThread.isAlive()) {
			joinChatRoomThread.interrupt();
		}
		joinChatRoomThread = new Thread(new JoinChatRoomRunnable(this, chatRoomID));
		joinChatRoomThread.start();

	}

	private void InitUI(ChatRooms chatRooms) {
		// The adapter receives data only when it differs from what is shown, but scrolling to the
		// top is posted every time so it runs after the list lays out.
		if (!isSameData(mChatRooms, chatRooms)) {
			mChatRooms = chatRooms;
			ImageUtil.getInstance().setImage(this, null, bg, chatRooms.cover);
			mAdapter.addData(chatRooms);
			mAdapter.notifyDataSetChanged();
		}

		mChatRoomsListView.post(new Runnable() {
			@Override
			public void run() {
				mChatRoomsListView.setSelection(0); // 滚动到顶部
			}
		});
	}

	/**
	 * 新旧数据一致，返回true，否则返回false
	 */
	private boolean isSameData(ChatRooms source, ChatRooms dest) {
		// Only the sizes and the last room's chatID are compared. Two lists of 5 rooms whose fifth
		// rooms share a chatID count as the same, two empty lists count as the same, and null on
		// either side counts as different, so the first load is always applied.
		if (source == null || dest == null) {
			return false;
		}
		if (source.chatRoomsList.size() != dest.chatRoomsList.size()) {
			return false;
		}
		boolean ret = false;
		int size = source.chatRoomsList.size();
		if (size == 0) {
			return true;
		}
		ChatRoom scr = source.chatRoomsList.get(size - 1);
		ChatRoom dcr = dest.chatRoomsList.get(size - 1);
		ret = scr.chatID.equals(dcr.chatID);

		return ret;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_chatroomslist_back:
			finish();
			break;
		case R.id.createChatRoom:
			createChatRoom();
			break;
		default:
			break;
		}

	}

	/**
	 * create a new ChatRoom
	 */
	private void createChatRoom() {
		Intent i = new Intent(this, CreateChatRoomActivity.class);
		i.putExtra("intent_name_column_id", mColumnID);
		startActivity(i);
	}

	/**
	 * 进入聊天页面前统计
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogRecord.getInstance(this).setLogData(this, "86", "", "", "", "", "", "", "", "");
		// Taps are ignored while a join or vote is pending. The index is set after the thread
		// starts, but the reply is handled on this same UI thread, so it is always set before
		// runInUI reads it.
		if (onItemClickIndex < 0) {
			joinChatRoom(mChatRooms.chatRoomsList.get(position).chatID);
			// onItemClickIndex在加入聊天室成功后在startChatsActivity中判断页面跳转
			onItemClickIndex = position;
			Console.d(TAG, "@onItemClick onItemClickIndex = " + onItemClickIndex);
		}
	}

	// 弹出投票对话框
	private void doVote() {
		if (mChatRooms != null && mChatRooms.voteList != null && mChatRooms.voteList.size() > 0) {

			// The dialog is built once, from the first vote entry, and reused by later votes.
			if (mVoteDialog == null) {
				mVoteDialog = new VoteDialog(this, mChatRooms.voteList.get(0));
			}
			mVoteDialog.show();
		}
	}

	public void resetClickIndex() {
		onItemClickIndex = -1;
	}

	/**
	 * 进入聊天页面
	 */
	private void startChatsActivity() {
		// The bounds check skips navigation if the stored index no longer fits the current list.
		if (onItemClickIndex >= 0 && onItemClickIndex < mChatRooms.chatRoomsList.size()) {
			Intent intent = new Intent(this, ChatsActivity.class);
			intent.putExtra("intent_name_chatroom", mChatRooms.chatRoomsList.get(onItemClickIndex));
			intent.putExtra("intent_name_column_id", mColumnID);
			intent.putExtra("active_id", mActiveId);
			intent.putExtra("intent_name_column_name", mColumnName);
			intent.putExtra("intent_chat_room_data_url", mChatRooms.dataUrl);
			intent.putExtra("intent_is_chat_multiple", true);
			// Vote extras are added only when a first vote entry exists.
			if (mChatRooms.voteList.size() > 0 && mChatRooms.voteList.get(0) != null) {
				intent.putExtra("intent_name_user_vote_str", mChatRooms.voteList.get(0).userVoteIds);
				intent.putExtra("intent_name_user_vote", mChatRooms.voteList.get(0));
			}
			startActivity(intent);
		}

	}

	@Override
	protected void doSucceed(Message msg) {
		// An empty list shows the no-data view and keeps the previous mChatRooms and click index;
		// the index is reset only after a non-empty load.
		ChatRooms chatRooms = (ChatRooms) msg.obj;
		stopLoading();
		if (chatRooms.chatRoomsList.size() > 0) {
			InitUI(chatRooms);
			resetClickIndex();
		} else {
			setNoDataInfo(getString(R.string.no_chat_room_everyday));
			setNoDataViewVisible();
		}
	}

	@Override
	protected void refreshData() {
		getChatRooms();

	}
}
