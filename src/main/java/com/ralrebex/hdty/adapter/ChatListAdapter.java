/*
 * Lists one-to-one chats with name, last content, time, avatar and a new-message marker. The
 * adapter is also the list's item click listener. Binding cuts the time string at fixed offsets,
 * so it expects the yyyy-MM-dd HH:mm:ss form. A click clears the chat's new flag, hides its marker
 * and opens the chat screen for that single chat.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.UserChat;
import com.ralrebex.hdty.model.UserChats;
import com.ralrebex.hdty.util.Dates;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final String TAG = "ChatListAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	private List<UserChat> mUserChats = new ArrayList<UserChat>();
	/**
	 * The 45 is replaced in the constructor by the pixel size of the avatar_size_in_list
	 * dimension.
	 */
	private int AVATAR_SIZE = 45;

	public ChatListAdapter(Context context, UserChats userChats) {
		mContext = context;
		// Holds the caller's list rather than a copy, so model changes such as the newChat reset
		// below go straight into that list.
		mUserChats = userChats.userChats;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AVATAR_SIZE = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_in_list);
	}

	@Override
	public int getCount() {
		return mUserChats.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserChats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		final UserChat userChat = mUserChats.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_list_item, null);

			holder = new Holder();
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_chat_list_item_nickname);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chat_list_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_chat_list_item_time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_chat_list_item_avatar);
			holder.notice = (ImageView) convertView.findViewById(R.id.iv_chat_list_item_notice);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.nickname.setText(userChat.name);
		holder.content.setText(userChat.content);
		// substring(0, 19) throws StringIndexOutOfBoundsException when time has fewer than 19
		// characters, so every time must be at least that long.
		Console.d(TAG, "string after sub is " + userChat.time.substring(0, 19));
		// 与当前日期同一天则显示时间，否则显示月日
		// 格式 yyyy-MM-dd HH:mm:ss
		if (Dates.getStringDate().equals(userChat.time.substring(0, 10))) {
			// Characters 11 to 15 are HH:mm.
			holder.time.setText(userChat.time.substring(11, 16));
		} else {
			// Month and day are parsed as ints to drop leading zeros, so a month of "03" is shown
			// as 3.
			holder.time.setText(Integer.parseInt(userChat.time.substring(5, 7)) + "月" + Integer.parseInt(userChat.time.substring(8, 10)) + "日");
		}
		// Casts the context to Activity, so the adapter must be built with an Activity, or this
		// line throws ClassCastException.
		ImageUtil.getInstance().setAvatar((Activity) mContext, null, holder.avatar, userChat.avatar, AVATAR_SIZE, AVATAR_SIZE);
		// Only the exact string "0" hides the marker. Any other value, including null, shows it.
		if ("0".equals(userChat.newChat)) {
			holder.notice.setVisibility(View.GONE);
		} else {
			holder.notice.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Resetting the flag in the model keeps the marker hidden when this row is bound again.
		// Hiding the view on the next line updates the screen at once, without
		// notifyDataSetChanged.
		mUserChats.get(position).newChat = "0";
		((ImageView) view.findViewById(R.id.iv_chat_list_item_notice)).setVisibility(View.GONE);
		Intent intent = new Intent(mContext, ChatsActivity.class);
		intent.putExtra("intent_name_chatroom", mUserChats.get(position).name);
		intent.putExtra("intent_name_chatroom_id", mUserChats.get(position).id);
		Console.d(TAG, "friend_id = " + mUserChats.get(position).id);
		intent.putExtra("intent_is_chat_multiple", false);
		mContext.startActivity(intent);
	}

	private static class Holder {
		TextView nickname, content, time;
		ImageView notice, avatar;

	}
}
