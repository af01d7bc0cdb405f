/*
 * Builds a chat-room list in which every row view is made in advance. Each message passed to
 * addMsg is turned into a finished LinearLayout by generateChatView. That view is stored in
 * chatMsgsViews at the same index as the message in chatMsgsList, and getView simply returns the
 * stored view. The layout is chosen by the message's type string, and for user messages also by
 * the room type. In ordinary rooms the current user's messages go on the right; in PK rooms the
 * side depends on the vote option. Both lists must always change together, which addMsg, removeMsg
 * and removeLocalMsg do.
 */
package com.ralrebex.hdty.adapter;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.activity.UserInfoActivity;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.model.ChatMsg;
import com.ralrebex.hdty.model.ChatRankInfo;
import com.ralrebex.hdty.model.ChatRoom;
import com.ralrebex.hdty.presenter.ChatsPresenter;
import com.ralrebex.hdty.util.DensityUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.widget.DashedLine;

import java.util.ArrayList;
import java.util.List;

public class ChatsAdapter extends BaseAdapter
{
    private static final String TAG = ChatsAdapter.class.getName();
    
    private ChatsActivity activity;
    
    private LayoutInflater inflater;
    
    /**
     * Room type string. It is "0" when the two-argument constructor is used; "1" marks a PK room,
     * which needs leftVoteId and gets the two-sided layout.
     */
    private String chatroomType;
    
    /**
     * User id of the room creator. It stays null with the two-argument constructor, so in that
     * case no message gets the owner styling.
     */
    private String createUserID;
    
    /**
     * Option id of the first entry in the room's pkList, set only for PK rooms. Messages that
     * voted for it are drawn on the left and all others on the right.
     */
    private String leftVoteId;
    
    /**
     * Messages behind getCount and getItem; they must stay index-aligned with chatMsgsViews.
     */
    public List<ChatMsg> chatMsgsList = new ArrayList<ChatMsg>();
    
    /**
     * Prebuilt row views, one per message, each at the same index as its message in chatMsgsList.
     */
    public List<View> chatMsgsViews = new ArrayList<View>();
    
    private int screenWidthPX;
    
    private int screenWidthDP;
    
    /**
     * Starts as a dp count and is replaced by its pixel value in init. It is then passed as both
     * the width and the height of loaded avatars.
     */
    private int mAvatarSize = 45;

    private Account account;
    
    /**
     * Text colour for ranking rows, read once in init.
     */
    private int toolsMsgColor;
    
    /**
     * Width WRAP_CONTENT (-2) and height MATCH_PARENT (-1). This one instance is shared by every
     * sending and resend indicator.
     */
    private LayoutParams params = new LayoutParams(-2, -1);
    
    /**
     * Ordinary room: type "0", with no creator id and no vote option.
     */
    public ChatsAdapter(ChatsActivity activity, Account account)
    {
        this.activity = activity;
        this.account = account;
        this.chatroomType = "0";
        init();
    }
    
    /**
     * The room must have its type set. For type "1" its pkList must hold at least one option,
     * because the first option's id becomes leftVoteId.
     */
    public ChatsAdapter(ChatsActivity activity, ChatRoom chatRoom, Account account)
    {
        this.activity = activity;
        this.account = account;
        this.chatroomType = chatRoom.type;
        this.createUserID = chatRoom.createUser;
        if ("1".equals(chatroomType))
        {
            this.leftVoteId = chatRoom.pkList.get(0).optionId;
        }
        init();
    }
    
    /**
     * Must run after activity is assigned. It caches the inflater, the screen width in pixels and
     * dp, the avatar size in pixels and the ranking text colour that every later view build uses.
     */
    private void init()
    {
        inflater = LayoutInflater.from(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidthPX = dm.widthPixels;
        this.screenWidthDP = DensityUtil.px2dp(activity, this.screenWidthPX);
        this.mAvatarSize = DensityUtil.dp2px(activity, 45);
        this.toolsMsgColor = activity.getResources().getColor(R.color.chatroom_notice_text);
    }

    /**
     * Appends a built view. addMsg calls this before appending the message, so both lists grow
     * together.
     */
    public void addMsgView(ChatMsg msg, boolean isNew)
    {
        LinearLayout container = generateChatView(msg, isNew);
        this.chatMsgsViews.add(container);
    }

    /**
     * Picks a layout from msg.type and returns the filled container; a type outside the handled
     * strings returns null. The offset is horizontal space kept free beside a user bubble for the
     * portrait and padding.
     */
    private LinearLayout generateChatView(ChatMsg msg, boolean isNew)
    {
        LinearLayout container = null;
        // Example: at density 3, 100dp is 300px, and a new message adds 25dp (75px). On a
        // 1080px-wide screen the bubble width is then 1080 - 375 = 705px.
        int offset = DensityUtil.dp2px(activity, 100);
        
        // Notice types share the tools layout. Type "-1" is centred plain text, while "2" and "4"
        // wrap their text in a rounded badge.
        if ("-1".equals(msg.type) || "2".equals(msg.type) || "4".equals(msg.type))
        {
            container = (LinearLayout)inflater.inflate(R.layout.chat_msg_container_tools, null);
            TextView content = (TextView)container.findViewById(R.id.chat_content);
            content.setText(msg.content);
            content.setPadding(20, 10, 20, 10);
            if("-1".equals(msg.type)){
            	content.setGravity(Gravity.CENTER);
            }else{
            	LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            	content.setBackgroundResource(R.drawable.bg_userid_round_corner);
            	content.setLayoutParams(lp);
            }
            
        }
        else if ("0".equals(msg.type))
        {
            // System message: wrapped, centred text on a background, with a leading icon and a 5dp
            // gap.
            container = (LinearLayout)inflater.inflate(R.layout.chat_sys_msg, null);
            
            TextView content = (TextView)container.findViewById(R.id.chat_content);
            content.setText(msg.content);
            content.setPadding(20, 10, 20, 10);
            
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            content.setBackgroundResource(R.drawable.bg_live_text);// 设置背景
            content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_live_msg, 0, 0, 0);
            content.setCompoundDrawablePadding(DensityUtil.dp2px(activity, 5));
            content.setLayoutParams(lp);
        }
        else if ("5".equals(msg.type) || "3".equals(msg.type))
        {
            // Types "3" and "5" use the tools layout plus a portrait; type "5" also gets the
            // manager look at the end.
            container = (LinearLayout)inflater.inflate(R.layout.chat_msg_container_tools, null);
            TextView content = (TextView)container.findViewById(R.id.chat_content);
            TextView userNameView = (TextView)container.findViewById(R.id.user_name);
            // The name label is shown only for a non-empty nickname, and the "say" string is
            // appended to it.
            if (!(msg.nickName == null || msg.nickName.length() <= 0))
            {
                userNameView.setVisibility(View.VISIBLE);
                userNameView.setText(msg.nickName+activity.getString(R.string.say));
            }
            
            content.setText(msg.content);
            // When showType is "1", the message becomes a ranking board: a dashed line, one row
            // per ranks entry, another dashed line, then the user's own rank aligned right.
            // msg.ranks must be non-null here. For any other showType, only the text gets the
            // bubble background.
            if (!(msg.showType == null || !"1".equals(msg.showType)))
            {
                LinearLayout noticeLinearView = (LinearLayout)container.findViewById(R.id.chat_linear);
                noticeLinearView.setBackgroundResource(R.drawable.chat_adv);
                noticeLinearView.setPadding(20, 0, 20, 10); // 设置消息框内边距
                LayoutParams pa = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                pa.setMargins(0, 0, 0, 10); // 设置控件外边距
                noticeLinearView.setLayoutParams(pa);
                
                DashedLine line = new DashedLine(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,15);
                line.setLayoutParams(params);
                noticeLinearView.addView(line);
                
                List<ChatRankInfo> ranks=msg.ranks;
                for (int l=0;l<ranks.size();l++)
                {
                    // Each row reads like "3. name:120", built from two side-by-side TextViews
                    // holding the rank and "name:score".
                    ChatRankInfo rankInfo=ranks.get(l);
                    LinearLayout rl=new LinearLayout(activity);
                    rl.setOrientation(LinearLayout.HORIZONTAL);
                    
                    TextView rankView = new TextView(activity);
                    rankView.setText(rankInfo.rank + ". ");
                    rankView.setGravity(Gravity.LEFT);
                    rankView.setPadding(0, 0, 0, 0);
                    rankView.setTextColor(toolsMsgColor);
                    
                    TextView rankView1 = new TextView(activity);
                    rankView1.setText(rankInfo.nickName + ":" + rankInfo.score);
                    rankView1.setGravity(Gravity.LEFT);
                    rankView1.setPadding(0, 0, 0, 0);
                    rankView1.setTextColor(toolsMsgColor);
                    rl.addView(rankView);
                    rl.addView(rankView1);
                    LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    noticeLinearView.addView(rl, p2);
                }
                
                DashedLine line2 = new DashedLine(activity);
                LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,15);
                line2.setLayoutParams(params2);
                noticeLinearView.addView(line2);
                
                TextView myselfView = new TextView(activity); 
                myselfView.setText(activity.getString(R.string.self_rank) + msg.userRank);
                myselfView.setGravity(Gravity.RIGHT);
                myselfView.setTextColor(activity.getResources().getColor(R.color.tools_msg_color));
                noticeLinearView.addView(myselfView);
            }
            else
            {
                content.setBackgroundResource(R.drawable.chat_adv);
                content.setPadding(20, 10, 20, 10);
            }

            LinearLayout portraitViewLayout = null;
            // PK rooms use the chat_msg_portrait layout; all other rooms use chat_msg_portrait_s.
            if( "1".equals(this.chatroomType)){  //PK聊天室
                portraitViewLayout = (LinearLayout)inflater.inflate(R.layout.chat_msg_portrait, null);
            }else{
                portraitViewLayout = (LinearLayout)inflater.inflate(R.layout.chat_msg_portrait_s, null);
            }
            ImageView portraitView = (ImageView)portraitViewLayout.findViewById(R.id.account_portrait);
            // A null, blank or whitespace-only avatar URL falls back to the default picture.
            if (msg.avatar != null && !("".equals(msg.avatar.trim())))
            {
                ImageUtil.getInstance().setAvatar(activity, ((ChatsActivity)activity).handler,
                    portraitView, msg.avatar, this.mAvatarSize, this.mAvatarSize);
            }
            else
            {
                portraitView.setImageResource(R.drawable.bg_default_picture);
            }
            
            portraitViewLayout.setPadding(0, 0, 25, 0);
            LinearLayout llChatContentWithPortrait = (LinearLayout)container.findViewById(R.id.ll_container_with_portrait);
            // Inserted at index 0, so the portrait comes before the message row.
            llChatContentWithPortrait.addView(portraitViewLayout, 0);

            // Runs after the avatar step. It sets the manager portrait and background on the same
            // view and colours the name label.
            if ("5".equals(msg.type))
            {
                portraitView.setImageResource(R.drawable.default_manager_portrait);
                portraitView.setBackgroundResource(R.drawable.bg_portrait_chatroom);
                userNameView.setTextColor(activity.getResources().getColor(R.color.manager_text_color));
            }
        }
        else if ("1".equals(msg.type))
        {
            // User chat message; its layout depends on chatroomType and on who sent it.
            container = (LinearLayout)inflater.inflate(R.layout.chat_msg_container, null);
            
            TextView content = (TextView)container.findViewById(R.id.chat_content);
            TextView userNameView = (TextView)container.findViewById(R.id.user_name);
            TextView location = (TextView)container.findViewById(R.id.tv_location);
            ImageView locationIcon = (ImageView)container.findViewById(R.id.iv_location_icon);
            // The location label and icon are shown for a non-empty city and hidden otherwise.
            // Visibility is changed only when it differs from the wanted state.
            if ((msg.city != null) && (msg.city.length() > 0))
            {
                if (View.GONE == location.getVisibility())
                {
                    location.setVisibility(View.VISIBLE);
                    locationIcon.setVisibility(View.VISIBLE);
                }
                
                location.setText(msg.city);
            }
            else if (View.VISIBLE == location.getVisibility())
            {
                location.setVisibility(View.GONE);
                locationIcon.setVisibility(View.GONE);
            }
            
            userNameView.setText(msg.nickName);
            content.setText(msg.content);
            
            LinearLayout contentSendLayout = (LinearLayout)container.findViewById(R.id.chat_content_send_linear);
            LinearLayout nameLinear = (LinearLayout)container.findViewById(R.id.name_linear);
            // Ordinary room: the user's own messages go right and everyone else's go left.
            if ("0".equals(this.chatroomType))
            {
                LinearLayout portraitViewLayout = (LinearLayout)inflater.inflate(R.layout.chat_msg_portrait_s, null);
                ImageView portraitView = (ImageView)portraitViewLayout.findViewById(R.id.account_portrait);
                portraitView.setOnClickListener(new UserPortraitOnClick(msg));
                // Unlike the tools branch, no default image is set here when the avatar is blank.
                if (msg.avatar != null && !("".equals(msg.avatar.trim())))
                {
                    ImageUtil.getInstance().setAvatar(activity, ((ChatsActivity)activity).handler,
                        portraitView, msg.avatar, this.mAvatarSize, this.mAvatarSize);
                }
                
                // Own message: the name becomes the "myself" string plus "say". The portrait is
                // appended after the bubble with left padding, and the bubble gets the right-hand
                // background with white text.
                if (this.account.userId.equals(msg.userId))
                {
                    userNameView.setText(activity.getString(R.string.myself)+activity.getString(R.string.say));
                    content.setText(msg.content);
                    portraitViewLayout.setPadding(25, 0, 0, 0);
                    container.addView(portraitViewLayout);
                    content.setBackgroundResource(R.drawable.chat_right); // 设置背景
                    content.setTextColor(activity.getResources().getColor(android.R.color.white));
                }
                else
                {
                    portraitViewLayout.setPadding(0, 0, 25, 0);
                    container.addView(portraitViewLayout, 0);
                    content.setBackgroundResource(R.drawable.chat_left); // 设置背景
                    // A message from the room creator, when the creator id is known, gets the
                    // owner prefix and a distinct left background.
                    if (this.createUserID != null && !("".equals(this.createUserID)) && this.createUserID.equals(msg.userId))
                    {
                        content.setBackgroundResource(R.drawable.chat_me_left);
                        userNameView.setText(activity.getString(R.string.chat_room_owner) + msg.nickName+activity.getString(R.string.say));
                        content.setText(msg.content);
                    }
                }
                
                // For a message still being sent, a sending indicator and a hidden resend view are
                // both inserted at index 0, which leaves the resend view first. The bubble then
                // loses another 25dp of width.
                if (isNew)
                {
                    View sendingView = inflater.inflate(R.layout.chat_new_msg_sending, null);
                    LinearLayout sentFailedView = (LinearLayout)inflater.inflate(R.layout.chat_new_msg_resend, null);
                    sendingView.setLayoutParams(this.params);
                    sentFailedView.setLayoutParams(this.params);
                    contentSendLayout.addView(sendingView, 0);
                    contentSendLayout.addView(sentFailedView, 0);
                    sentFailedView.setVisibility(View.GONE);
                    offset += DensityUtil.dp2px(activity, 25);
                }
                
                // Own messages are pushed right by a weighted spacer placed at the front of the
                // row, the name row and the bubble row.
                if (this.account.userId.equals(msg.userId))
                {
                    userNameView.setGravity(Gravity.RIGHT);
                    addTempSpaceView(container);
                    addTempSpaceView(nameLinear);
                    addTempSpaceView(contentSendLayout);
                }
            }
            else if ("1".equals(this.chatroomType))
            {
                // PK room: the portrait also shows the sender's chosen option text. The side is
                // decided by comparing optionId with leftVoteId, not by who sent the message.
                LinearLayout portraitLinearView = (LinearLayout)inflater.inflate(R.layout.chat_msg_portrait, null);
                ImageView portraitView = (ImageView)portraitLinearView.findViewById(R.id.account_portrait);
                portraitView.setOnClickListener(new UserPortraitOnClick(msg));
                TextView accountVoteView = (TextView)portraitLinearView.findViewById(R.id.account_vote);
                accountVoteView.setText(msg.optionContent);
                if (msg.avatar != null && !("".equals(msg.avatar.trim())))
                {
                    ImageUtil.getInstance().setAvatar(activity, ((ChatsActivity)activity).handler,
                        portraitView, msg.avatar, this.mAvatarSize, this.mAvatarSize);
                }
                
                // Left side: the portrait goes first. The current user's own message gets the
                // "myself" label and the chat_me_left background.
                if (this.leftVoteId.equals(msg.optionId))
                {
                    portraitLinearView.setPadding(0, 0, 25, 0);
                    container.addView(portraitLinearView, 0);
                    if (this.account.userId.equals(msg.userId))
                    {
                        userNameView.setText(activity.getString(R.string.myself)+activity.getString(R.string.say));
                        content.setText(msg.content);
                        content.setBackgroundResource(R.drawable.chat_me_left); // 设置背景
                    }else{
                        content.setBackgroundResource(R.drawable.chat_left);
                    }
                }
                else
                {
                    // Right side: the portrait is appended last. Own messages use chat_me_right;
                    // others use chat_right with white text.
                    portraitLinearView.setPadding(25, 0, 0, 0);
                    container.addView(portraitLinearView);
                    if (this.account.userId.equals(msg.userId))
                    {
                        userNameView.setText(activity.getString(R.string.myself)+activity.getString(R.string.say));
                        content.setText(msg.content);
                        content.setBackgroundResource(R.drawable.chat_me_right); // 设置背景
                    }else{
                    	content.setBackgroundResource(R.drawable.chat_right); // 设置背景
                    	content.setTextColor(activity.getResources().getColor(android.R.color.white));
                    }
                }
                
                if (isNew)
                {
                    View sendingView = inflater.inflate(R.layout.chat_new_msg_sending, null);
                    LinearLayout sentFailedView = (LinearLayout)inflater.inflate(R.layout.chat_new_msg_resend, null);
                    sendingView.setLayoutParams(this.params);
                    sentFailedView.setLayoutParams(this.params);
                    
                    // Indicators go after the bubble for left-side messages and before it for
                    // right-side ones, so they always sit on the inner side.
                    if (this.leftVoteId.equals(msg.optionId))
                    {
                        contentSendLayout.addView(sendingView);
                        contentSendLayout.addView(sentFailedView);
                        content.setGravity(Gravity.RIGHT);
                    }
                    else
                    {
                        contentSendLayout.addView(sendingView, 0);
                        contentSendLayout.addView(sentFailedView, 0);
                    }
                    
                    sentFailedView.setVisibility(View.GONE);
                    offset += DensityUtil.dp2px(activity, 25);
                }
                
                // Right-side messages get the spacers that push them to the right edge.
                if (!this.leftVoteId.equals(msg.optionId))
                {
                    userNameView.setGravity(Gravity.RIGHT);
                    addTempSpaceView(container);
                    addTempSpaceView(nameLinear);
                    addTempSpaceView(contentSendLayout);
                }
            }

            // Both the name row and the bubble row are limited to the screen width minus offset.
            int maxWidth = this.screenWidthPX - offset;
            LayoutParams lp = new LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
            if (contentSendLayout != null)
            {
                contentSendLayout.setLayoutParams(lp);
            }
            
            if (nameLinear != null)
            {
                nameLinear.setLayoutParams(lp);
            }
            
            // Runs last, on the content view whose text and background are already set, and is
            // given the raw msg.content.
            ChatsPresenter.getInstance(activity).parseContent(content, msg.content, activity);
        }
        
        return container;
    }
    
    /**
     * Inserts the built view at position; the matching addMsg overload then inserts the message at
     * the same index. position must be between 0 and the current size.
     */
    public void addMsgView(ChatMsg msg, boolean isNew, int position)
    {
        LinearLayout container = generateChatView(msg, isNew);
        this.chatMsgsViews.add(position, container);
    }
    
    /**
     * Places a zero-width TextView with weight 1 at the front of a row, so it takes the free space
     * and pushes the other children right. getHeight is 0 before layout, so the spacer has zero
     * height.
     */
    private void addTempSpaceView(LinearLayout container)
    {
        TextView tempSpaceView = new TextView(activity);
        tempSpaceView.setLayoutParams(new LayoutParams(0, tempSpaceView.getHeight(), 1.0F));
        container.addView(tempSpaceView, 0);
    }
    

    @Override
    public int getCount()
    {
        return chatMsgsList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return chatMsgsList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * convertView is never used, because each row is the view built when its message was added. A
     * position with no built view gets an empty View.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return position >= this.chatMsgsViews.size() ? new View(activity) : this.chatMsgsViews.get(position);
    }
    
    /**
     * Returns the index of the new message, which is the last position.
     */
    public int addMsg(ChatMsg msg, boolean isNew)
    {
        addMsgView(msg, isNew);
        
        this.chatMsgsList.add(msg);
        return chatMsgsList.size() - 1;
    }

    /**
     * Returns the position it was given.
     */
    public int addMsg(ChatMsg msg, boolean isNew, int position)
    {
        addMsgView(msg, isNew, position);
        
        this.chatMsgsList.add(position, msg);
        return position;
    }
    
    /**
     * The view and the message are removed at the same index, which keeps the two lists aligned.
     */
    public void removeMsg(int index)
    {
        removeMsgView(index);
        this.chatMsgsList.remove(index);
    }
    
    /**
     * Opens the sender's profile when a portrait is tapped, unless the sender is the account held
     * by the activity's application. It passes the target user id and the activity's isMultiple
     * flag, with SINGLE_TOP set on the intent.
     */
    class UserPortraitOnClick implements View.OnClickListener
    {
        private ChatMsg msg;
        
        public UserPortraitOnClick(ChatMsg msg)
        {
            this.msg = msg;
        }
        
        @Override
        public void onClick(View v)
        {
            if (!((ChatsActivity) activity).application.account.userId.equals(msg.userId))
            {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                intent.putExtra("intent_target_user_id", msg.userId);
                intent.putExtra("intent_is_button_need_show", activity.isMultiple);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        }
    }
    
    private void removeMsgView(int index)
    {
        this.chatMsgsViews.remove(index);
    }
    
    // 删除 index 不为 -1 的消息
    public void removeLocalMsg()
    {
        // Walks from the end, so removing an element does not shift the indexes still to be
        // visited; both lists drop index j together.
        int size = -1 + this.chatMsgsList.size();
        for (int j = size; j >= 0; j--)
        {
            ChatMsg curMsg = (ChatMsg)this.chatMsgsList.get(j);
            if (curMsg.index != -1)
            {
                this.chatMsgsList.remove(j);
                this.chatMsgsViews.remove(j);
            }
        }
    }
}
