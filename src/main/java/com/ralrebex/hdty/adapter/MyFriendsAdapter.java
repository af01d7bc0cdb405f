/*
 * Lists the friends held in a Friends object, binding each one's nickname, signature, avatar and a
 * sex icon to a row. The adapter also serves as the list's item-click listener, opening
 * UserInfoActivity for the tapped friend only while the MyFriendsActivity menu is GONE. The
 * context must be that activity, because both getView and onItemClick cast it.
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
import com.ralrebex.hdty.activity.MyFriendsActivity;
import com.ralrebex.hdty.activity.UserInfoActivity;
import com.ralrebex.hdty.model.Friend;
import com.ralrebex.hdty.model.Friends;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/** @Description: 我的朋友界面的List适配器 */
public class MyFriendsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final String TAG = MyFriendsAdapter.class.getSimpleName();
    private List<Friend> mFriends = new ArrayList<Friend>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Starts at 45 but is replaced in the constructor by the avatar_size_in_list dimension in
     * pixels.
     */
    private int AVATAR_SIZE = 45;

    public MyFriendsAdapter(Context context, Friends friends) {
        mContext = context;
        // Keeps friends.friendList itself in place of the empty list created above, so later
        // changes to that list show up here.
        mFriends = friends.friendList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AVATAR_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.avatar_size_in_list);
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Friend friend = mFriends.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_friends_item, null);
            holder = new Holder();
            holder.nickname = (TextView)convertView.findViewById(R.id.tv_my_friends_item_nickname);
            holder.autograph = (TextView)convertView.findViewById(R.id.tv_my_friends_item_autograph);
            holder.avatar = (ImageView)convertView.findViewById(R.id.iv_my_friends_item_avatar);

            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }
        holder.nickname.setText(friend.nickname);
        holder.autograph.setText(friend.autograph);
        // Requests a square avatar, with the same pixel size for width and height.
        ImageUtil.getInstance().setAvatar((Activity)mContext, null, holder.avatar, friend.avatar,
                AVATAR_SIZE, AVATAR_SIZE);

        // A sex of 1 gets the male icon and -1 the female icon, drawn to the right of the
        // nickname.
        if (friend.sex == 1) {
            holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.male, 0);
        } else if (friend.sex == -1) {
            holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.female, 0);
        } else {
            // unknown sex: clear the icon left over from a recycled row
            holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }

    private static class Holder {
        ImageView avatar;
        TextView nickname;
        TextView autograph;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while the activity's menu is showing, meaning any visibility other
        // than GONE.
        if (View.GONE == ((MyFriendsActivity)mContext).getMenuVisibility()) {
            Intent intent = new Intent(mContext, UserInfoActivity.class);
            // The clicked position indexes the friend list directly to pick the target user id.
            intent.putExtra("intent_target_user_id", mFriends.get(position).friendId);
            intent.putExtra("intent_is_button_need_show", true);
            mContext.startActivity(intent);
        }
    }

}
