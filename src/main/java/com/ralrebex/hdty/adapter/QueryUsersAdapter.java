/*
 * Lists users from a user search. Each row shows nickname, signature, avatar, a gender icon and a
 * button whose action follows the friendship state. The owning AddFriendActivity feeds results
 * through addAllItem and clearData and receives friend requests through addFriend. Button taps
 * either send a request or open a one-to-one chat. Neither data method refreshes the list, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.ralrebex.hdty.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.AddFriendActivity;
import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.model.QueryUser;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class QueryUsersAdapter extends BaseAdapter {
	private static final String TAG = "QueryUsersAdapter";
	private List<QueryUser> mQueryUsers = new ArrayList<QueryUser>();
	private AddFriendActivity mActivity;
	/**
	 * Placeholder only; the constructor replaces it with the avatar_size_in_list dimension in
	 * pixels.
	 */
	private int AVATAR_SIZE = 45;

	public QueryUsersAdapter(AddFriendActivity activity) {
		mActivity = activity;
		AVATAR_SIZE = mActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_in_list);
	}

	public void addAllItem(List<QueryUser> queryUsers) {
		mQueryUsers.addAll(queryUsers);
	}

	@Override
	public int getCount() {
		return mQueryUsers.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of throwing, and getView then returns no row.
		return position < mQueryUsers.size() ? mQueryUsers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hodler;
		final QueryUser user = (QueryUser) getItem(position);
		if (user == null) {
			return null;
		}
		if (null == convertView) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.query_user_item, null);

			hodler = new Holder();
			hodler.nickname = (TextView) convertView.findViewById(R.id.tv_query_user_name);

			hodler.autograph = (TextView) convertView.findViewById(R.id.tv_query_user_autograph);

			hodler.avatar = (ImageView) convertView.findViewById(R.id.iv_query_user_avatar);

			hodler.btn = (Button) convertView.findViewById(R.id.btn_query_user);

			convertView.setTag(hodler);
		} else {
			hodler = (Holder) convertView.getTag();
		}
		hodler.nickname.setText(user.nickName);
		hodler.autograph.setText(user.autograph);
		ImageUtil.getInstance().setAvatar(mActivity, null, hodler.avatar, user.avatar, AVATAR_SIZE, AVATAR_SIZE);
		// Sex 1 shows the male icon and -1 the female icon. Any other value clears the icons, so a
		// recycled row loses the previous user's mark.
		if (1 == user.sex) { // 男
			hodler.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.male, 0);
		} else if (-1 == user.sex) { // 女
			hodler.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.female, 0);
		} else {
			hodler.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		hodler.btn.setClickable(true);
		// 按好友状态设置按钮
		if (user.isFriend == 0) {
			// isFriend 0 offers adding, 1 offers chatting, and 2 shows the request-sent text with
			// the disabled background.
			hodler.btn.setText(mActivity.getString(R.string.add_friend));
			hodler.btn.setBackgroundResource(R.drawable.btn_add_friend);
		} else if (1 == user.isFriend) {
			hodler.btn.setText(mActivity.getString(R.string.chat));
			hodler.btn.setBackgroundResource(R.drawable.btn_add_friend);
		} else if (2 == user.isFriend) {
			hodler.btn.setText("已发送请求");
			hodler.btn.setBackgroundResource(R.drawable.btn_start_chat_disable);
		}
		hodler.btn.setClickable(true);
		// A final copy of the holder lets the listener change this row's button after the tap.
		final Holder clickHolder = hodler;
		hodler.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加好友
				if (user.isFriend == 0) {
					mActivity.addFriend(user.userId);
					// The model entry is marked 2 as well as the button, so the row still shows
					// the sent state when it is rebound after scrolling.
					mQueryUsers.get(position).isFriend = 2;
					clickHolder.btn.setBackgroundResource(R.drawable.btn_start_chat_disable);
					clickHolder.btn.setText("已发送请求");
					clickHolder.btn.setClickable(false);
				} else if (1 == user.isFriend) {
					// Friends open a single chat keyed by their user id and nickname. A tap in
					// state 2 matches neither branch and does nothing.
					Intent intent = new Intent(mActivity, ChatsActivity.class);
					intent.putExtra("intent_name_chatroom", user.nickName);
					intent.putExtra("intent_name_chatroom_id", user.userId);
					intent.putExtra("intent_is_chat_multiple", false);
					mActivity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static private class Holder {
		TextView nickname;
		TextView autograph;
		ImageView avatar;
		Button btn;
	}

	public void clearData() {
		mQueryUsers.clear();
	}
}
