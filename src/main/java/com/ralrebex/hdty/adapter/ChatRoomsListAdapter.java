/*
 * Shows chat rooms in one of two row layouts, chosen once by the isFromHome flag. The list starts
 * empty until addData swaps in a ChatRooms list. Rooms of type "1" show a two-option layout built
 * from the first two pkList entries. Rooms of type "0" show their description as a title. Every
 * row gets its online count over its maximum.
 */
package com.ralrebex.hdty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.BaseActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ChatRoom;
import com.ralrebex.hdty.model.ChatRooms;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomsListAdapter extends BaseAdapter {
	private static final String TAG = "ChatRoomsListAdapter";
	private List<ChatRoom> mChatRoomsList = new ArrayList<ChatRoom>();

	/**
	 * This is fixed for the adapter's lifetime, so every recycled view has the same layout and its
	 * holder fields match it.
	 */
	private boolean isFromHome;
	private BaseActivity mContext;
	private LayoutInflater mInflater;

	/**
	 * With one argument the adapter uses the chatroom_item layout.
	 */
	public ChatRoomsListAdapter(BaseActivity context) {
		this(context, false);
	}

	public ChatRoomsListAdapter(BaseActivity context, boolean is) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isFromHome = is;
	}

	/**
	 * Replaces the list reference without copying and without calling notifyDataSetChanged itself.
	 */
	public void addData(ChatRooms chatRooms) {
		mChatRoomsList = chatRooms.chatRoomsList;
	}

	@Override
	public int getCount() {
		return mChatRoomsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatRoomsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatRoom mChatRoom = mChatRoomsList.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			if (isFromHome) {
				convertView = mInflater.inflate(R.layout.chats_everyday_item, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatroom_item, null);
			}
			holder.order = (TextView) convertView.findViewById(R.id.tv_chatroom_item_order);
			holder.name1 = (TextView) convertView.findViewById(R.id.tv_chatroom_item_name1);
			holder.num1 = (TextView) convertView.findViewById(R.id.tv_chatroom_item_num1);
			holder.name2 = (TextView) convertView.findViewById(R.id.tv_chatroom_item_name2);
			holder.num2 = (TextView) convertView.findViewById(R.id.tv_chatroom_item_num2);
			holder.title = (TextView) convertView.findViewById(R.id.tv_chatroom_item_title);
			holder.totalNum = (TextView) convertView.findViewById(R.id.tv_chatroom_item_totalnum);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.iv_chatroom_item_icon1);
			holder.icon2 = (ImageView) convertView.findViewById(R.id.iv_chatroom_item_icon2);
			holder.pkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chatroom_item_pk);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Type "1" needs pkList to hold at least two entries, or get(1) throws
		// IndexOutOfBoundsException. It also uses pkLayout with no null check, so the layout must
		// contain rl_chatroom_item_pk. The title is made INVISIBLE, which keeps its space in the
		// row.
		if ("1".equals(mChatRoom.type)) { 
			holder.pkLayout.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.INVISIBLE);
			holder.order.setText(mChatRoom.name);
			holder.name1.setText(mChatRoom.pkList.get(0).content);
			// The count text is the option's num followed by the chat_room_option_num string.
			holder.num1.setText(mChatRoom.pkList.get(0).num+ mContext.getResources().getString(R.string.chat_room_option_num));
			holder.name2.setText(mChatRoom.pkList.get(1).content);
			holder.num2.setText(mChatRoom.pkList.get(1).num+ mContext.getResources().getString(R.string.chat_room_option_num));
			Console.e(TAG, "OptionUrl0 is " + mChatRoom.pkList.get(0).OptionUrl);
			Console.e(TAG, "OptionUrl1 is " + mChatRoom.pkList.get(1).OptionUrl);
			ImageUtil.getInstance().setImage(mContext, null, holder.icon1, mChatRoom.pkList.get(0).OptionUrl);
			ImageUtil.getInstance().setImage(mContext, null, holder.icon2, mChatRoom.pkList.get(1).OptionUrl);
		} else if("0".equals(mChatRoom.type)){
			// The null check lets a type "0" room bind in a layout that has no
			// rl_chatroom_item_pk.
			if (holder.pkLayout != null) {
				holder.pkLayout.setVisibility(View.INVISIBLE);
			}
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(mChatRoom.description);
			holder.order.setText(mChatRoom.name);
		}
		// Set for every type, for example onlineNum 12 and maxNum 50 show "12/50".
		holder.totalNum.setText(mChatRoom.onlineNum + "/" + mChatRoom.maxNum);
		return convertView;
	}

	private static class Holder {
		TextView order;
		TextView name1, num1;
		ImageView icon1, icon2;
		TextView name2, num2;
		TextView title;
		TextView totalNum;
		RelativeLayout pkLayout;
	}
}
