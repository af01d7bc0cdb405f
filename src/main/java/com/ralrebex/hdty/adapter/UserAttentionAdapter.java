/*
 * Shows Attention entries in PersonalCenterActivity. Each row has an image, two names and a
 * begin-end time, and an optional "more" footer follows the rows when bMore is set. getView
 * recycles content rows through a Holder stored as the view tag, but inflates footer rows fresh
 * every time. Tapping the footer sets bAdding and asks the activity for the next page through
 * initPageDate(0). Tapping a content row returns its column id with result code 3002 and finishes
 * the activity. addAllItem appends without refreshing, so the owner must call
 * notifyDataSetChanged.
 */
package com.ralrebex.hdty.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.PersonalCenterActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Attention;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的栏目列表适配器
 */
public class UserAttentionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String TAG = "UserAttentionAdapter";
    /**
     * Footer state: true shows the loading layout list_more and false shows the tappable
     * list_more_click. onItemClick sets it, and nothing in this class resets it, so the owner must
     * clear it before another footer tap can load.
     */
    public boolean bAdding;
    private Thread mThread;
    private List<Attention> attentionList;
    private PersonalCenterActivity activity;
    private LayoutInflater mInflater;
    private int width;
    private int height;
    /**
     * Enables the footer row; getCount counts it only while the list is non-empty.
     */
    private boolean bMore;

    public UserAttentionAdapter(PersonalCenterActivity activity) {
        this.activity = activity;
        attentionList = new ArrayList<Attention>();
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        width = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
        height = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);

        bMore = false;
        bAdding = false;
    }

    public void addMore() {
        this.bMore = true;
    }

    public void removeMore() {
        this.bMore = false;
    }

    public void addAllItem(List<Attention> list) {
        attentionList.addAll(list);
    }

    @Override
    public int getCount() {
        // Example: 5 entries with bMore set give 6 rows, and position 5 is the footer.
        int count = attentionList.size();
        if (bMore && attentionList.size() > 0) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return (position >= attentionList.size()) ? null : attentionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean bContent = true;

        if (bMore && position == getCount() - 1) {
            bContent = false;
        }

        Holder holder = null;
        // With no view to recycle, a content row gets the item layout with a new Holder tag, and
        // the footer gets one of the two footer layouts.
        if (convertView == null) {
            if (bContent) {
                convertView = mInflater.inflate(R.layout.attention_item, null);
                holder = new Holder();
                holder.pic = (ImageView) convertView.findViewById(R.id.attention_item_pic);
                holder.title = (TextView) convertView.findViewById(R.id.attention_item_title);
                holder.source = (TextView) convertView.findViewById(R.id.attention_item_source);
                holder.time = (TextView) convertView.findViewById(R.id.attention_item_time);
                convertView.setTag(holder);
            } else {
                if (bAdding) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
                }
            }
        } else {
            // Footer views are never tagged, so a recycled view with a null tag is a former footer
            // and cannot hold content; a fresh item layout is inflated instead.
            if (bContent && (convertView.getTag() == null)) {
                convertView = mInflater.inflate(R.layout.attention_item, null);
                holder = new Holder();
                holder.pic = (ImageView) convertView.findViewById(R.id.attention_item_pic);
                holder.title = (TextView) convertView.findViewById(R.id.attention_item_title);
                holder.source = (TextView) convertView.findViewById(R.id.attention_item_source);
                holder.time = (TextView) convertView.findViewById(R.id.attention_item_time);
                convertView.setTag(holder);
            } else {
                // Footer rows are always inflated fresh, so their layout matches the current
                // bAdding value.
                if (!bContent) {
                    if (bAdding) {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
                    } else {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
                    }
                } else {
                    holder = (Holder) convertView.getTag();
                }
            }

        }

        if (bContent) {
            // Clearing the bitmap stops a recycled row from showing the previous entry's image
            // while the new one loads.
            holder.pic.setImageBitmap(null);
            holder.pic.setTag(position);

            final Attention mAttention = (Attention) getItem(position);

            ImageUtil.getInstance().setListImage(activity, activity.handler, holder.pic, mAttention.tv_column_img, width,
                    height, position);
            holder.title.setText(mAttention.tv_column_name);
            holder.source.setText(mAttention.tv_name);
            // Shows the range as two values converted by DateUtil.format from a full date-time
            // pattern to hours and minutes, joined by a hyphen.
            holder.time.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mAttention.begin)
                    + "-"
                    + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mAttention.end));
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Footer tap: ignored while a load is in progress. Otherwise it flags loading, redraws so
        // the footer switches to list_more, and requests page data with argument 0.
        if (isMoreItem(position)) {

            if (!bAdding) {

                bAdding = true;
                this.notifyDataSetChanged();

                activity.initPageDate(0);
            }

            return;

        } else {
            Console.d(TAG, "跳转到指定栏目");
            // Content tap: hands the column id back with result code 3002 and closes the activity.
            Intent intent = new Intent();
            intent.putExtra("intent_name_column_id", ((Attention) getItem(position)).tv_column_id);
            activity.setResult(3002, intent);
            activity.finish();
        }
    }

    public boolean isMoreItem(int position) {
        if (bMore && position == getCount() - 1) {
            return true;
        }
        return false;
    }

    public void removeItem(int position) {
        // Positions at or past the end are ignored, and the list refreshes only when an entry was
        // removed.
        if (attentionList.size() > position) {
            attentionList.remove(position);
            notifyDataSetChanged();
        }
    }

    public class Holder {
        ImageView pic;
        TextView title;
        TextView source;
        TextView time;
        Button cancel;
    }

}
