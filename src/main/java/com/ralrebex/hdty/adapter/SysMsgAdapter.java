/*
 * Builds the rows of the system-message list for SystemMessageActivity from SysMessage entries,
 * with an optional trailing "more" footer row. getView picks a row layout by actionType. Types up
 * to 4 get an icon row, and tapping it is dispatched by bindOnClick to another screen. Higher
 * types get a friend row with accept, ignore and chat buttons, which post handler messages
 * carrying the row index to the activity. The activity may later call addFriendSuccess to switch
 * that row to the befriended state. The owner controls the footer through addMore, removeMore and
 * bAdding, and must call notifyDataSetChanged after addAllItem or clearData, because neither
 * refreshes the list.
 */
package com.ralrebex.hdty.adapter;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ActionActivity;
import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.activity.SystemMessageActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ActionNeededData;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.util.Dates;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class SysMsgAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final String TAG = "SysMsgAapter";
    /**
     * Chooses the footer layout: true shows list_more and false shows list_more_click. It is only
     * read in getView, so a change appears after the list redraws.
     */
    public boolean bAdding;
    private List<SysMessage> messageList = new ArrayList<SysMessage>();
    private SystemMessageActivity activity;
    /**
     * Pixel size requested for message icons. It is read once from dimension resources and passed
     * to ImageUtil.setListImage for every icon row.
     */
    private int mIconQW = 0;
    private int mIconQH = 0;

    /**
     * When true and at least one message exists, getCount adds one footer row after the messages.
     */
    private boolean bMore;

    public SysMsgAdapter(SystemMessageActivity mContext) {
        this.activity = mContext;
        bMore = false;
        bAdding = false;
        this.mIconQW = activity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_w);
        this.mIconQH = activity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_h);
    }

    public void addMore() {
        this.bMore = true;
    }

    public void removeMore() {
        this.bMore = false;
    }

    public void addAllItem(List<SysMessage> list) {
        messageList.addAll(list);
    }

    @Override
    public int getCount() {
        // Example: 3 messages with bMore set give 4 rows, and position 3 is the footer. With no
        // messages the footer is never counted, so an empty list shows nothing.
        int count = messageList.size();
        if (bMore && messageList.size() > 0) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the footer position or for any index past the data.
        return (position >= messageList.size()) ? null : messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // False only for the last row while the footer is enabled; every other position is a
        // message row.
        boolean bContent = true;

        if (bMore && position == getCount() - 1) {
            bContent = false;
        }

        final SysMessage msg = (SysMessage) getItem(position);

        // The "more" footer has no message but still needs its row.
        if (msg == null && bContent) {
            convertView = null;
        } else {

            Console.d(TAG, "position is " + position + (msg == null ? "" : " & type is " + msg.actionType));

            // convertView is replaced in every branch, so each call inflates a new row and
            // recycled views are never reused.
            if (bContent) {
                if (msg.actionType > 4) {// 朋友圈消息, 添加/同意好友申请/已添加为好友/发起私聊
                    convertView = LayoutInflater.from(activity).inflate(R.layout.friend_msg_item, null);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.sys_msg_item_new, null);
                }
            } else {
                if (bAdding) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
                }
            }
            // Icon row: types 1 and 2 pass their own label to Dates.setTimeType together with the
            // message time, and other types pass null.
            if (bContent && msg.actionType <= 4) {
                TextView textViewContent = (TextView) convertView.findViewById(R.id.textview_sys_msg_item_content);
                TextView textViewReserve = (TextView) convertView.findViewById(R.id.textview_sys_msg_item_reserve);
                textViewContent.setText(msg.content);
                String opt = null;
                if (msg.actionType == 1) {
                    opt = "预约提醒";
                } else if (msg.actionType == 2) {
                    opt = "互动提醒";
                }
                Dates.setTimeType(textViewReserve, msg.time, opt);

                ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageview_sys_msg_item);
                // The icon is tagged with its position, and the same position goes to setListImage
                // together with the configured icon size.
                imageViewIcon.setTag(position);
                ImageUtil.getInstance().setListImage(activity, null, imageViewIcon, msg.actionImg, this.mIconQW, this.mIconQH,
                        position);

                // Only icon rows get a whole-row click handler; friend rows respond only through
                // their buttons.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bindOnClick(msg);
                    }
                });
            } else if (bContent && msg.actionType > 4) {
                TextView tvContent = (TextView) convertView.findViewById(R.id.tv_friend_msg_content);
                ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_friend_msg_avatar);
                ImageUtil.getInstance().setImage(activity, null, avatar, msg.headImageId);
                Button accept = (Button) convertView.findViewById(R.id.btn_friend_msg_accept);
                accept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only the position is forwarded; the activity resolves the message by
                        // index, as addFriendSuccess does.
                        addFriend(position);
                    }
                });
                Button ignore = (Button) convertView.findViewById(R.id.btn_friend_msg_ignore);
                ignore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showDeleteDialog(position);
                    }
                });
                Button chat = (Button) convertView.findViewById(R.id.btn_friend_msg_chat);
                chat.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        startChat(msg, position);
                    }
                });

                // Type 5 is a pending request that shows accept and ignore; type 6 is an accepted
                // friend that shows only chat. Any other type above 4 keeps the layout's default
                // button visibility and leaves the text unset.
                switch (msg.actionType) {
                    case 5:
                        tvContent.setText(msg.userName + "申请成为你的好友");
                        accept.setVisibility(View.VISIBLE);
                        ignore.setVisibility(View.VISIBLE);
                        chat.setVisibility(View.GONE);
                        break;
                    case 6:
                        tvContent.setText(msg.userName + "已成为你的好友");
                        accept.setVisibility(View.GONE);
                        ignore.setVisibility(View.GONE);
                        chat.setVisibility(View.VISIBLE);
                        break;
                }
            }
            // The tag records whether this row holds a message (true) or the footer (false).
            convertView.setTag(Boolean.valueOf(bContent));
        }
        return convertView;
    }

    /**
     * Reached only from icon rows, so actionType is at most 4 here. Type 3 and any type below 1 do
     * nothing.
     */
    private void bindOnClick(SysMessage msg) {
        if (msg.actionType == 1) {
            Console.d(TAG, "跳转到指定栏目: " + msg.actionId);
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("columnId", msg.actionId);
            activity.startActivity(intent);
        } else if (msg.actionType == 2) {
            Console.d(TAG, "打开活动页面");
            if (msg != null) {
                // Records a log entry with code "13" and the action id before opening the action
                // screen.
                LogRecord.getInstance(activity).setLogData(activity, "13", "", "", msg.actionId, "",
                        "", "", "", "");
            }
            Intent i = new Intent(activity, ActionActivity.class);
            // ActionNeededData carries the action id and API domain to ActionActivity, and the
            // result returns to the activity under request code 1010.
            ActionNeededData data = new ActionNeededData();
            data.mActionId = msg.actionId;
            data.mActionHostUrl = msg.apiDomain;
            i.putExtra("data_sent_by_intent", data);
            activity.startActivityForResult(i, 1010);
        } else if (msg.actionType == 3) {
            // 类型3无操作
        } else if (msg.actionType == 4) {
            // Nothing opens unless a non-empty path is stored under user_score_path. The URL is
            // that path, then "?", then the query string URLHelper builds from an initially empty
            // parameter list.
            String scorePath = PreferenceUtil.getInstance(activity).getString("user_score_path", "");
            if (scorePath != null && scorePath.length() > 0) {
                List<Parameter> list = new ArrayList<Parameter>();
                String paramsString = URLHelper.getUrlParameter(activity, list);
                Intent i = new Intent(activity, WebViewActivity.class);
                i.putExtra("intent_url", scorePath + "?" + paramsString);
                activity.startActivity(i);
            }
        }

    }

    /**
     * Uses the same test as getView for the footer: true only for the last position while bMore is
     * set.
     */
    public boolean isMoreItem(int position) {
        if (bMore && position == getCount() - 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * 接受好友请求，通知界面处理
     */
    private void addFriend(int index) {
        Console.d(TAG, "add friend in " + index);
        // Sends handler message what=340 with the row index in arg1; the activity's handler does
        // the accepting.
        Message msg = Message.obtain();
        msg.what = 340;
        msg.arg1 = index;
        activity.handler.sendMessage(msg);
    }

    /**
     * 忽略好友请求，通知界面显示删除对话框
     */
    private void showDeleteDialog(int index) {
        // Sends what=339 with the row index in arg1, leaving the dialog and any removal to the
        // activity.
        Message msg = Message.obtain();
        msg.what = 339;
        msg.arg1 = index;
        activity.handler.sendMessage(msg);
    }

    /**
     * 进入私聊模式，并通知界面处理该条消息
     */
    private void startChat(SysMessage message, int index) {
        // Opens a one-to-one chat with the sender, then sends what=341 with the index so the
        // activity can deal with that message.
        Intent intent = new Intent(activity, ChatsActivity.class);
        intent.putExtra("intent_name_chatroom", message.userName);
        intent.putExtra("intent_name_chatroom_id", message.userId);
        intent.putExtra("intent_is_chat_multiple", false);
        activity.startActivity(intent);

        Message msg = Message.obtain();
        msg.what = 341;
        msg.arg1 = index;
        activity.handler.sendMessage(msg);
    }

    public void clearData() {
        messageList.clear();
    }

    /**
     * 更新items，更新ui
     */
    public void addFriendSuccess(int index) {
        // Setting type 6 makes getView draw the row as an accepted friend with only the chat
        // button. The index must lie within messageList, or get throws.
        messageList.get(index).actionType = 6;
        notifyDataSetChanged();
    }
}
