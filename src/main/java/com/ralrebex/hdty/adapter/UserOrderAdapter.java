/*
 * Shows the user's Order entries in PersonalCenterActivity. Each row has an image, two names, a
 * begin-end time and a cancel button, and an optional "more" footer follows the rows. Row
 * recycling, footer handling and item taps follow the same pattern as UserAttentionAdapter, except
 * that a footer tap calls initPageDate(1). The cancel button logs an event and runs
 * ChangeUserOrderRunnable with "del" on a background thread, handing it the activity's handler and
 * the row position. removeItem drops a row by position and refreshes the list.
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
import com.ralrebex.hdty.model.Order;
import com.ralrebex.hdty.runnable.ChangeUserOrderRunnable;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;

import java.util.ArrayList;
import java.util.List;

public class UserOrderAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String TAG = "UserOrderAdapter";
    /**
     * Footer state: true shows list_more and false shows list_more_click. It is set in onItemClick
     * and never reset here, so the owner must clear it to allow another load.
     */
    public boolean bAdding;
    /**
     * Holds the last cancel thread; a new cancel starts only when it is null or has finished.
     */
    private Thread mThread;
    private List<Order> orderList;
    private PersonalCenterActivity activity;
    private LayoutInflater mInflater;
    private int width;
    private int height;
    /**
     * Enables the footer row; getCount counts it only while orders exist.
     */
    private boolean bMore;

    public UserOrderAdapter(PersonalCenterActivity activity) {
        this.activity = activity;
        orderList = new ArrayList<Order>();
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

    public void addAllItem(List<Order> list) {
        orderList.addAll(list);
    }

    @Override
    public int getCount() {
        int count = orderList.size();
        // Example: 2 orders with bMore set give 3 rows, and position 2 is the footer.
        if (bMore && orderList.size() > 0) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return (position >= orderList.size()) ? null : orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean bContent = true;

        if (bMore && position == getCount() - 1) {
            bContent = false;
        }

        Holder holder = null;
        if (convertView == null) {
            if (bContent) {
                convertView = mInflater.inflate(R.layout.order_item, null);
                holder = new Holder();
                holder.pic = (ImageView) convertView.findViewById(R.id.order_item_pic);
                holder.title = (TextView) convertView.findViewById(R.id.order_item_title);
                holder.source = (TextView) convertView.findViewById(R.id.order_item_source);
                holder.time = (TextView) convertView.findViewById(R.id.order_item_time);
                holder.cancel = (Button) convertView.findViewById(R.id.order_item_cancel);
                convertView.setTag(holder);
            } else {
                if (bAdding) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
                }
            }
        } else {
            // A recycled view with a null tag can only be a former footer, because footers are
            // never tagged, so a content row inflates a fresh item layout.
            if (bContent && (convertView.getTag() == null)) {
                convertView = mInflater.inflate(R.layout.order_item, null);
                holder = new Holder();
                holder.pic = (ImageView) convertView.findViewById(R.id.order_item_pic);
                holder.title = (TextView) convertView.findViewById(R.id.order_item_title);
                holder.source = (TextView) convertView.findViewById(R.id.order_item_source);
                holder.time = (TextView) convertView.findViewById(R.id.order_item_time);
                holder.cancel = (Button) convertView.findViewById(R.id.order_item_cancel);
                convertView.setTag(holder);
            } else {
                // The footer is re-inflated on every call, so it always reflects the current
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
            // Clearing the old bitmap stops a recycled row from briefly showing another order's
            // image.
            holder.pic.setImageBitmap(null);

            final Order mOrder = (Order) getItem(position);

            holder.pic.setTag(position);
            ImageUtil.getInstance().setListImage(activity, activity.handler, holder.pic, mOrder.tv_column_img, width, height,
                    position);
            holder.title.setText(mOrder.tv_column_name);
            holder.source.setText(mOrder.tv_name);
            // Formats begin and end from a full date-time pattern down to hours and minutes, and
            // shows them as a range.
            holder.time.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mOrder.begin)
                    + "-"
                    + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mOrder.end));

            // A new listener is set on each bind, so it captures this row's order and position
            // rather than those of the view's earlier row.
            holder.cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logs code "43" for every cancel tap, even when no request starts.
                    LogRecord.getInstance(activity).setLogData(activity,
                            "43",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "");
                    // Only one cancel request runs at a time. A tap while the previous thread is
                    // alive is dropped after logging, even when it is for another row.
                    if (mThread == null || !mThread.isAlive()) {
                        ChangeUserOrderRunnable runnable = new ChangeUserOrderRunnable(activity, activity.handler, "del",
                                mOrder.tv_column_id);
                        runnable.setPosition(position);
                        mThread = new Thread(runnable);
                        mThread.start();
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Footer tap: does nothing while loading; otherwise it marks loading, redraws the footer
        // as list_more and requests data with argument 1.
        if (isMoreItem(position)) {

            if (!bAdding) {

                bAdding = true;
                this.notifyDataSetChanged();

                activity.initPageDate(1);
            }

            return;

        } else {
            Console.d(TAG, "跳转到指定栏目");
            // Content tap: returns the order's column id with result code 3002 and finishes the
            // activity.
            Intent intent = new Intent();
            intent.putExtra("intent_name_column_id", ((Order) getItem(position)).tv_column_id);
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
        // Out-of-range positions at or past the end are ignored; the list refreshes only after an
        // actual removal.
        if (orderList.size() > position) {
            orderList.remove(position);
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
