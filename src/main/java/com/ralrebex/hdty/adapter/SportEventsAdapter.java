/*
 * Drives an expandable list whose groups are days (SportEventsDataModel) and whose children are
 * that day's events in epgList. Group views are zero-height, so the list looks flat, and the first
 * child of each day draws the day header produced by getGroupDate. The isFromAttention flag, fixed
 * by the constructor, makes getChildView use either the attention_item layout or the richer
 * sport_events_item layout. addData appends later pages and merges a page's first day into the
 * last held day when the two dates match. Home rows skip rebinding when they already show the same
 * model, and tapping their chat area opens ChatRoomsListActivity.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ChatRoomsListActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.HomeDataModel;
import com.ralrebex.hdty.model.RecommendPageFormat;
import com.ralrebex.hdty.presenter.ChatsPresenter;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.ImageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SportEventsAdapter extends BaseExpandableListAdapter {
    public static final String TAG = "SportEventsAdapter";
    private Context context;
    private ArrayList<HomeDataModel.SportEventsDataModel> data = new ArrayList<HomeDataModel.SportEventsDataModel>();
    private RecommendPageFormat format;
    private Typeface mFont;
    private DateUtil dateUtil;
    /**
     * Reference day that getGroupDate compares each group's day against to decide which one is
     * labelled as today.
     */
    private String mTimeStamp;
    private boolean isFromAttention = false;
    /**
     * Icon size in pixels for the attention rows; only the isFromAttention constructor sets it.
     */
    private int width;
    private int height;

    public SportEventsAdapter(Context context, ArrayList<HomeDataModel.SportEventsDataModel> data,
            RecommendPageFormat format, String timeStamp) {
        this.context = context;
        // Keeps the caller's list itself, so setData and addData later change that same list.
        this.data = data;
        this.format = format;
        mTimeStamp = timeStamp;
        dateUtil = new DateUtil();
        // LED-style font applied only to the event time in home rows.
        mFont = Typeface.createFromAsset(context.getAssets(), "fonts/UnidreamLED.ttf");
    }

    public SportEventsAdapter(Context context, ArrayList<HomeDataModel.SportEventsDataModel> data,
            RecommendPageFormat format, String timeStamp, boolean isFromAttention) {
        this(context, data, format, timeStamp);
        // This is the only constructor that can set isFromAttention, and it also loads the icon
        // size, which only the attention view reads.
        this.isFromAttention = isFromAttention;
        width = context.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
        height = context.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
    }

    public void setLayout(RecommendPageFormat format) {
        this.format = format;
    }

    public void setData(ArrayList<HomeDataModel.SportEventsDataModel> data) {
        // Empties the held list and refills it from the argument, keeping the same list object.
        this.data.clear();
        this.data.addAll(data);
    }

    public void addData(ArrayList<HomeDataModel.SportEventsDataModel> data) {
        // With nothing held yet, a non-null page simply becomes the data.
        if (this.data == null || this.data.size() == 0) {
            if (data != null) setData(data);
            return;
        }
        HomeDataModel.SportEventsDataModel model = this.data.get(this.data.size() - 1);

        if (data != null && data.size() != 0) {
            HomeDataModel.SportEventsDataModel sportEventsDataModel = data.get(0);

            // Days are matched by string equality. For example, if the held days end with day B
            // and the page holds days B and C, B's events are appended to the held B and only C is
            // added as a new group.
            if (model.day.equals(sportEventsDataModel.day)) {
                model.epgList.addAll(sportEventsDataModel.epgList);
                this.data.addAll(data.subList(1, data.size()));
            } else {
                this.data.addAll(data);
            }
        }
    }

    public ArrayList<HomeDataModel.SportEventsDataModel> getData() {
        return data;
    }

    /**
     * Returns the today_events string when the group's day matches mTimeStamp, and otherwise the
     * day reformatted from yyyy-MM-dd to MM/dd. If parsing fails, the raw day string is returned
     * unchanged.
     */
    public String getGroupDate(int groupPosition) {
        String day;
        HomeDataModel.SportEventsDataModel groupModel = data.get(groupPosition);
        day = groupModel.day;

        // SimpleDateFormat.parse reads only the leading yyyy-MM-dd, so any trailing time text in
        // mTimeStamp is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(day);
            // Any group may be today's (after midnight the first one is yesterday's), and the
            // whole date is compared, not just the day of the month.
            Date dateNow = sdf.parse(mTimeStamp);
            if (sdf.format(date).equals(sdf.format(dateNow))) {
                day = context.getString(R.string.today_events);
                return day;
            }
            // Reuses the same formatter with a shorter pattern to build the month/day label.
            sdf.applyPattern("MM/dd");
            day = sdf.format(date);
        } catch (ParseException e) {
            Console.printStackTrace(e);
        }
        return day;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Days are never hidden or collapsed to zero here; each group reports every event in its
        // epgList.
        return data.get(groupPosition).epgList.size();
    }

    @Override
    public HomeDataModel.SportEventsDataModel getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public HomeDataModel.SportEventDataModel getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).epgList.get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only unique within a group, and hasStableIds returns false, so the list does not
        // depend on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // 高度设为零以隐藏分组视图
        TextView v = new TextView(context);
        // A new TextView is built on every call and convertView is ignored; the day label is drawn
        // by the first child row instead.
        v.setTag(groupPosition);
        v.setHeight(0);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        // The choice of row layout follows isFromAttention, which is fixed when the adapter is
        // constructed.
        return isFromAttention ? getAttentionView(groupPosition, childPosition, isLastChild,
                convertView, parent) : getHomeChildView(groupPosition, childPosition, isLastChild,
                convertView, parent);
    }

    public class Holder {
        ImageView pic;
        TextView title;
        TextView source;
        TextView time;
        Button cancel;
        TextView groupTitle;
    }

    /**
     * Builds a compact row with icon, title, channel name and time range. Both branches that
     * inflate attention_item also tag it, so any reused view carries a Holder.
     */
    private View getAttentionView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {// 为null时生成converView的布局
            convertView = LayoutInflater.from(context).inflate(R.layout.attention_item, null);// 得到item布局文件
            holder = new Holder();
            // 初始化Holder中的数据
            holder.pic = (ImageView) convertView.findViewById(R.id.attention_item_pic);
            holder.title = (TextView) convertView.findViewById(R.id.attention_item_title);
            holder.source = (TextView) convertView.findViewById(R.id.attention_item_source);
            holder.time = (TextView) convertView.findViewById(R.id.attention_item_time);
            holder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(holder);// 记录当前布局，方便复用
        } else if (convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.attention_item, null);
            holder = new Holder();
            holder.pic = (ImageView) convertView.findViewById(R.id.attention_item_pic);
            holder.title = (TextView) convertView.findViewById(R.id.attention_item_title);
            holder.source = (TextView) convertView.findViewById(R.id.attention_item_source);
            holder.time = (TextView) convertView.findViewById(R.id.attention_item_time);
            holder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();// 直接复用
        }
        HomeDataModel.SportEventDataModel model = null;
        // The model stays null if either position is out of range.
        if (data.size() > groupPosition) {
            HomeDataModel.SportEventsDataModel models = data.get(groupPosition);
            if (models.epgList != null && models.epgList.size() > childPosition) {
                model = models.epgList.get(childPosition);
            }
        }

        // 节目组
        if (childPosition == 0) {
            String tempGroupTitle = getGroupDate(groupPosition);
            holder.groupTitle.setText(tempGroupTitle);
            holder.groupTitle.setVisibility(View.VISIBLE);
            // The tag records "group_child", for example "3_0" for the first event of group 3.
            holder.groupTitle.setTag(groupPosition + "_0");
            // The comparison is made against the same localized string that getGroupDate returns,
            // which is how the current day is spotted and shown in white.
            if (context.getString(R.string.today_events).equals(tempGroupTitle)) {
                holder.groupTitle.setTextColor(context.getResources().getColor(R.color.text_white));
            } else {
                holder.groupTitle.setTextColor(context.getResources().getColor(
                        R.color.home_group_text));
            }
        } else {
            holder.groupTitle.setVisibility(View.GONE);
            holder.groupTitle.setTag(groupPosition + "_" + childPosition);
        }

        // Clears the old picture before loading, so a recycled row does not keep the previous
        // event's icon.
        holder.pic.setImageBitmap(null);

        // Casts the context to Activity, so this adapter must be built with an Activity whenever
        // attention rows are shown.
        ImageUtil.getInstance().setAvatar(6,
                R.drawable.bg_default_picture, (Activity) context, null, holder.pic,
                model.columnImage, width, height);

        holder.title.setText(model.columnName);

        holder.source.setText(model.tvName);

        // Turns full timestamps into a clock range; for example, a begin of "… 19:30:00" and an
        // end of "… 21:15:00" become "19:30-21:15".
        holder.time.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", model.begin) + "-"
                + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", model.end));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds a home row's widgets together with currentModel, the event the row last displayed,
     * which getHomeChildView uses to skip redundant rebinding.
     */
    public final class ViewHolder {
        public ImageView ivBackground;
        public TextView tvTitle;
        public TextView txtState;
        public TextView txtTime;
        public TextView columnName;
        public TextView columnIntroduce;
        public TextView columnTVName;
        public TextView columnTime;
        public TextView chatContent;
        public ImageView columnView;
        public ImageView interactiveView;
        public ImageView iv_action;
        public ImageView ivP1, ivP2;
        public ImageView itemStatus;
        public HomeDataModel.SportEventDataModel currentModel;
        public ImageView childDivider; // 子节目列表的分割线
        public TextView groupTitle;
        public View chatContentView;
    }

    /**
     * Builds the rich event row. Widgets and fonts are set up once when the layout is inflated,
     * and the data is rebound only when the row's model changes.
     */
    private View getHomeChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // 显示界面设置
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sport_events_item, null);
            // 赛事背景图片iv_background
            viewHolder.ivBackground = (ImageView) convertView.findViewById(R.id.iv_background);
            // 赛事名称tvTitle
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            // Style value 2 is Typeface.ITALIC.
            viewHolder.tvTitle.setTypeface(Typeface.MONOSPACE, 2);
            // 是否开始txt_state
            viewHolder.txtState = (TextView) convertView.findViewById(R.id.txt_state);
            viewHolder.txtState.setTypeface(Typeface.MONOSPACE, 2);
            // 赛事时间txt_time
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.txtTime.setTypeface(mFont);
            // 频道名称tv_name
            viewHolder.columnTVName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.columnTVName.setTypeface(Typeface.MONOSPACE);

            // item状态图标
            viewHolder.itemStatus = (ImageView) convertView.findViewById(R.id.iv_item_status);
            viewHolder.childDivider = (ImageView) convertView.findViewById(R.id.iv_childDivider);
            viewHolder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            // 底部聊天区域
            viewHolder.chatContent = (TextView) convertView.findViewById(R.id.chat_content);
            viewHolder.chatContentView = (View) convertView.findViewById(R.id.chat_content_linear);
            convertView.setTag(viewHolder);
        } else {
            // Reuse assumes every recycled view came from this method and carries a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 数据从模型中获取
        HomeDataModel.SportEventDataModel model = null;
        if (data.size() > groupPosition) {
            HomeDataModel.SportEventsDataModel models = data.get(groupPosition);
            if (models.epgList != null && models.epgList.size() > childPosition) {
                model = models.epgList.get(childPosition);
            }
        }
        // 与当前显示的模型一致时不刷新界面
        if (model != null && !model.equals(viewHolder.currentModel)) {
            viewHolder.currentModel = model;

            // 赛事名称
            viewHolder.tvTitle.setText(model.columnName);
            // 节目组
            if (childPosition == 0) {
                String tempGroupTitle = getGroupDate(groupPosition);
                viewHolder.groupTitle.setText(tempGroupTitle);
                viewHolder.groupTitle.setVisibility(View.VISIBLE);
                viewHolder.groupTitle.setTag(groupPosition + "_0");
                if (context.getString(R.string.today_events).equals(tempGroupTitle)) {
                    viewHolder.groupTitle.setTextColor(context.getResources().getColor(
                            R.color.text_white));
                } else {
                    viewHolder.groupTitle.setTextColor(context.getResources().getColor(
                            R.color.home_group_text));
                }
            } else {
                viewHolder.groupTitle.setVisibility(View.GONE);
                viewHolder.groupTitle.setTag(groupPosition + "_" + childPosition);
            }
            // 背景图片
            if (model.columnBackgroundImage != null
                    && model.columnBackgroundImage.trim().length() != 0) {
                ImageUtil.getInstance().setImage((Activity) context, null, viewHolder.ivBackground,
                        model.columnBackgroundImage);
            } else {
                viewHolder.ivBackground.setImageDrawable(null);
            }

            // 状态信息,1表示开始，0表示未开始，2表示已结束
            if (model.state == 1) {
                viewHolder.txtState.setText(context.getString(R.string.beginning)
                        + context.getString(R.string.blank_space));
                viewHolder.txtState.setTextColor(context.getResources().getColor(
                        R.color.home_tv_time_unstart));

                viewHolder.txtTime.setTextColor(context.getResources().getColor(
                        R.color.home_tv_time_unstart));
                viewHolder.tvTitle.setTextColor(context.getResources().getColor(
                        android.R.color.white));
                viewHolder.itemStatus.setImageResource(R.drawable.bg_item_shine);
            } else if (model.state == 0) {
                viewHolder.txtState.setText(context.getString(R.string.not_beginning)
                        + context.getString(R.string.blank_space));
                viewHolder.txtState.setTextColor(context.getResources().getColor(
                        R.color.home_tv_time_unstart));

                viewHolder.txtTime.setTextColor(context.getResources().getColor(
                        R.color.home_tv_time_unstart));
                viewHolder.tvTitle.setTextColor(context.getResources().getColor(
                        android.R.color.white));
                viewHolder.itemStatus.setImageResource(R.drawable.bg_item_shine);
            } else if (model.state == 2) {
                viewHolder.txtState.setText(context.getString(R.string.finished)
                        + context.getString(R.string.blank_space));
                viewHolder.txtState.setTextColor(context.getResources().getColor(
                        R.color.text_default));

                viewHolder.txtTime.setTextColor(context.getResources().getColor(
                        R.color.home_tv_time_finished));
                viewHolder.tvTitle.setTextColor(context.getResources().getColor(
                        R.color.text_default));
                viewHolder.itemStatus.setImageResource(R.drawable.bg_item_normal);
            }
            // 赛事时间
            try {
                // A begin such as "… 19:30:00" splits at the space to "19:30:00", and cutting at
                // the last colon gives "19:30". A value without a space or colon throws, and the
                // failure is logged, leaving txtTime's text as it was.
                String timeString = model.begin.split(" ")[1];
                viewHolder.txtTime.setText(timeString.substring(0, timeString.lastIndexOf(":")));
            } catch (Exception e) {
                Console.e("jxj:", "节目时间有问题");
            }
            // 频道名称
            viewHolder.columnTVName.setText(model.tvName);

            // Only a chatroom value of "1" shows the chat strip; any other value hides it.
            if ("1".equals(model.chatroom)) {
                viewHolder.chatContentView.setVisibility(View.VISIBLE);
                // Shows the message if either the nickname or the content is non-empty. The
                // nickname is cut to at most three characters, so "abcdef" with "hi" becomes
                // "abc:hi".
                if (!"".equals(model.nickName.trim()) || !"".equals(model.chatContent)) {
                    ChatsPresenter.getInstance(context).parseContent(
                            viewHolder.chatContent,
                            (model.nickName.substring(0, model.nickName.length() > 3 ? 3
                                    : model.nickName.length())) + ":" + model.chatContent, context);
                } else {
                    viewHolder.chatContent.setText("");
                }
                // The model is copied into a final local so the click listener can capture it; the
                // listener is replaced on each rebind, so it always opens the row's current event.
                final HomeDataModel.SportEventDataModel tempModel = model;
                viewHolder.chatContentView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the event's column id, name and image URL to the chat room list
                        // under these extra keys.
                        Intent intent = new Intent(context, ChatRoomsListActivity.class);
                        intent.putExtra("intent_name_column_id", tempModel.columnId);
                        intent.putExtra("intent_name_column_name", tempModel.columnName);
                        intent.putExtra("intent_name_column_image_url", tempModel.columnImage);
                        context.startActivity(intent);
                    }
                });
            } else {
                viewHolder.chatContentView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
