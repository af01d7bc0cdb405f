/*
 * Lists friends with a name and a checkbox for choosing whom to invite. Each checkbox carries its
 * UserFriendInfo as its view tag and sends clicks to the owning InviteListActivity. When a row is
 * reused, it is rebound only if the friend shown there has a different id. addList appends to the
 * list given to the constructor and redraws.
 */
package com.ralrebex.hdty.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.InviteListActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.UserFriendInfo;

import java.util.List;

public class InviteListAdapter extends BaseAdapter {

    private static final String TAG = InviteListAdapter.class.getName();
    private List<UserFriendInfo> friends;

    /**
     * Also serves as the click listener for every row's checkbox.
     */
    private InviteListActivity activity;

    public InviteListAdapter(InviteListActivity activity, List<UserFriendInfo> friends) {
        this.activity = activity;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int index) {
        return friends.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Console.d(TAG, "getView,position = " + position);
        if (convertView == null) {
            UserFriendInfo contact = friends.get(position);
            convertView = activity.getLayoutInflater().inflate(R.layout.chat_friend_item, null);
            TextView name = (TextView) convertView.findViewById(R.id.friend_name);
            CheckBox isChecked = (CheckBox) convertView.findViewById(R.id.friend_checked);
            isChecked.setOnClickListener(activity);
            name.setText(contact.name);
            isChecked.setChecked(contact.isChecked);
            // The friend object is stored on the checkbox. A recycled row compares against it, and
            // the click handler receives it with the view.
            isChecked.setTag(contact);
            Console.d(TAG, "position = " + position + ",name=" + contact.name);
        } else {
            // The old friend is read back from the checkbox tag. The row's text, checked state and
            // tag are replaced only when the ids differ, so a row showing the same friend keeps
            // its current checkbox state.
            UserFriendInfo curContact = friends.get(position);
            CheckBox isChecked = (CheckBox) convertView.findViewById(R.id.friend_checked);
            UserFriendInfo contact = (UserFriendInfo) isChecked.getTag();
            Console.d(TAG, "position = " + position + ",name=" + contact.name + ",curContact = " + curContact.name);
            if (curContact.id != contact.id) {
                TextView name = (TextView) convertView.findViewById(R.id.friend_name);
                name.setText(curContact.name);
                isChecked.setChecked(curContact.isChecked);
                isChecked.setTag(curContact);
            }
        }
        return convertView;
    }

    public void addList(List<UserFriendInfo> desList) {
        // Adds to the same list object that was passed to the constructor, so the caller's list
        // grows as well.
        this.friends.addAll(desList);
        this.notifyDataSetChanged();
    }

}
