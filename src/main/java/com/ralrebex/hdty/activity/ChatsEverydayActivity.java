/*
 * Shows a list of chat rooms fetched on a background thread, and joins a room when one is tapped.
 * Results come back as messages. doSucceed receives the room list and refreshes the adapter only
 * when the list differs from the one already held. runInUI handles the join outcome by opening the
 * chat screen, or by showing an error toast and fetching again. mItemClickIndex blocks further
 * taps from the start of a join until a non-empty list arrives.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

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
import com.miaozhen.appmonitor.sdk.AMAgent;

import java.util.HashMap;
import java.util.Map;

/**每天聊界面
 */

public class ChatsEverydayActivity extends BaseNetActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TabActivity.OnTabActivityResultListener{
	private static final String TAG = ChatsEverydayActivity.class.getName();

	private static final boolean HAS_PK_ROOM = false;

	private NoBackListView mChatRoomsListView;
	private ImageView mChatRoomsListBg;

	private ChatRoomsListAdapter mAdapter;

	private ChatRooms mChatRooms;

	private Thread mGetChatRoomsThread;
	private Thread mJoinChatRoomThread;

	private RalrebexToast mToast;
	
	/**
	 * Set once the layout, listeners and first fetch are in place; refreshData checks it to choose
	 * between a refetch and a full build.
	 */
	public boolean hasInited = false;

	// 当前点击的聊天室位置，-1 表示没有正在加入的聊天室
	private int mItemClickIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doCreateChatroomsView();
	}

	private void doCreateChatroomsView(){

		setContentView(R.layout.chats_everyday);
		findView();
		setListener();
		init();
		hasInited = true;
	}

	@Override
	public void findView() {
		super.findView();

		mChatRoomsListView = (NoBackListView) findViewById(R.id.lv_chatroomslist_list);
		mChatRoomsListBg = (ImageView) findViewById(R.id.iv_chatroomslist_bg);
	}

	@Override
	public void setListener() {
		super.setListener();
	}

	@Override
	public void init() {
		mToast = new RalrebexToast(this);

		mAdapter = new ChatRoomsListAdapter(this, true);
		mChatRoomsListView.setAdapter(mAdapter);
		mChatRoomsListView.setOnItemClickListener(this);

		getChatRooms();
	}
	
	
	/**
	 * A fetch thread that is still running is interrupted before a new one starts, so the field
	 * holds only the newest thread; interrupt only sets a flag, so the old thread may still run to
	 * its end.
	 */
	private void getChatRooms(){
		
		startLoading();

		if (mGetChatRoomsThread != null && mGetChatRoomsThread.isAlive()) {
			mGetChatRoomsThread.interrupt();
		}

		mGetChatRoomsThread = new Thread(new GetChatRoomsListRunnable(this, null, false));
		mGetChatRoomsThread.start();
	}


	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);

		switch (msg.what) {
		// On this result the chat screen opens for the room stored at mItemClickIndex.
		case 206:
			stopLoading();

			startChatsActivity();
			break;

		case 207:
			stopLoading();

			// 加入聊天室失败提示信息
			int errorCord;

			// With a return code, the known codes pick a specific message; without one, the
			// generic failure text is shown. A non-numeric code makes parseInt throw
			// NumberFormatException.
			if(msg.obj != null){

				String returnCode = (String) msg.obj;
				errorCord = Integer.parseInt(returnCode);

				switch (errorCord) {
				case 3156:  //聊天室不存在
					mToast.showToast(getString(R.string.join_chatroom_fail_not_exist));
					break;
				case 3157: // 超过指定人数
					mToast.showToast(getString(R.string.join_chatroom_fail_full));
					break;

				   default:
					   mToast.showToast(getString(R.string.join_chatroom_fail));
					   break;
				}	
			}else{
				mToast.showToast(getString(R.string.join_chatroom_fail));
			}

			// 重新查询数据
			getChatRooms();

			break;
		default:
			break;
		}
	}


	/**开启聊天界面
	 *
	 */
	private void startChatsActivity(){

		// Checks that the index lies inside the current list; outside it, nothing opens.
		if((mItemClickIndex >=0 ) && (mItemClickIndex < mChatRooms.chatRoomsList.size())){
			Intent intent = new Intent(this, ChatsActivity.class);
			intent.putExtra("intent_name_chatroom", mChatRooms.chatRoomsList.get(mItemClickIndex));
			intent.putExtra("intent_is_chat_multiple", true);
			startActivity(intent);
		}
	}


	/**聊天列表界面
	 * @param chatRooms
	 */
	private void updateUI(ChatRooms chatRooms){
		// 上报数据：获取到数据时上报
		if(chatRooms.cover != null && !"".equals(chatRooms.cover.trim())){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("userID",application.account.userId);
			AMAgent.onEvent(this, "每天聊背景图", "展示", map);
		}

		if(!isSameData(mChatRooms, chatRooms)){
			mChatRooms = chatRooms;
			// 设置背景图片
			if(chatRooms.cover != null && !"".equals(chatRooms.cover.trim())){
				ImageUtil.getInstance().setImage(ChatsEverydayActivity.this, null, mChatRoomsListBg, chatRooms.cover);
			}

			mAdapter.addData(chatRooms);
			mAdapter.notifyDataSetChanged();
		}

		//滚动到第一条数据
		mChatRoomsListView.post(new Runnable() {
			@Override
			public void run() {
				mChatRoomsListView.setSelection(0);
			}
		});
	}
	

	/**比较两份聊天列表数据是否相同
	 * @param scr
	 * @param dest
	 */
	private boolean isSameData(ChatRooms scr, ChatRooms dest) {
		// Only list size, cover and the last room's chatID are compared. Two lists of 3 rooms with
		// the same cover and the same last ID count as the same even if the first two rooms
		// differ. Two empty lists, or any null argument, count as different.
		boolean same = false;
		if (null != scr && null != dest
				&& scr.chatRoomsList.size() == dest.chatRoomsList.size()) {

			int size = scr.chatRoomsList.size();
			if (0 != size) {
				if (scr.cover == null ? dest.cover == null : scr.cover.equals(dest.cover)) {

					ChatRoom scr_cr = scr.chatRoomsList.get(size - 1);
					ChatRoom dest_cr = dest.chatRoomsList.get(size - 1);
					same = scr_cr.chatID.equals(dest_cr.chatID);
				}
			}
		}
		return same;
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A negative index means no join is under way, so taps made during a join are ignored.
		if(mItemClickIndex < 0){
			LogRecord.getInstance(this).setLogData(this, "105", "", "", "", "", "", "", "", "");
			joinChatRoom(mChatRooms.chatRoomsList.get(position).chatID);
			mItemClickIndex = position;
		}
	}


	/**加入聊天室 */
	private void joinChatRoom(String chatRoomID){
		startLoading();

		if (mJoinChatRoomThread != null && mJoinChatRoomThread.isAlive()) {
			mJoinChatRoomThread.interrupt();
		}

		mJoinChatRoomThread = new Thread(new JoinChatRoomRunnable(this, chatRoomID));
		mJoinChatRoomThread.start();
	}

    
	@Override
	protected void refreshData() {
		
		// Before the first build, a refresh runs the whole layout setup, which starts a fetch of
		// its own.
		if(hasInited){
			// 重新查询数据
			getChatRooms();
		}else{
			doCreateChatroomsView();
		}
	}


	@Override
	protected void doSucceed(Message msg) {


		ChatRooms chatRooms = (ChatRooms)msg.obj;

		// A null or empty result shows the no-data view and leaves mItemClickIndex unchanged.
		if(chatRooms != null && chatRooms.chatRoomsList.size() > 0){
			// 聊天列表界面
			updateUI(chatRooms);
			// Cleared here so the next tap can start a join.
			mItemClickIndex = -1;
		}else{
			setNoDataInfo(getString(R.string.no_chat_room_everyday));
			setNoDataViewVisible();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Console.d(TAG, "onAcvitivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Tab results go through onActivityResult so they reach the base class handling.
		onActivityResult(requestCode, resultCode, data);
	}
}
