/*
 * Shows a list of videos two per row. getCount halves the video count, rounding up, and getView
 * fills each row's left slot from index position*2 and its right slot from position*2+1. On the
 * last row of an odd-sized list the right slot is hidden. The image size is computed once in the
 * constructor from the screen width. The context must be an Activity, and the click handlers cast
 * it to LetvActivity. addAllItem and clearData do not notify observers, so the caller does that
 * after changing the data.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.LetvActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.model.LetvVideo;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/** @Description: 乐视网视频的适配器 */
public class LetvVideosAdapter extends BaseAdapter {

    private static final String TAG = LetvVideosAdapter.class.getSimpleName();
    /**
     * Height-to-width ratio of each thumbnail; a 300 px wide image gets (int)(300 * 0.75) = 225 px
     * of height.
     */
    private static final double SCALE = 0.75;

    private LayoutInflater mInflater;
    private Context mContext;
    private List<LetvVideo> mVideos = new ArrayList<LetvVideo>();
    private int mImgWidth;
    private int mImgHeight;

    public LetvVideosAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast means the adapter has to be built with an Activity context; any other Context
        // fails here with a ClassCastException.
        int screenWidth = ContextUtil.getDisplayWidth((Activity)mContext);
        int space = mContext.getResources().getDimensionPixelSize(R.dimen.tag_label_margin);
        // Two columns share the screen, with three margins: left, middle and right. A 720 px
        // screen with a 20 px margin gives (720 - 60) / 2 = 330 px wide and (int)(330 * 0.75) =
        // 247 px high.
        mImgWidth = (screenWidth - 3 * space) / 2;
        mImgHeight = (int)(mImgWidth * SCALE);
    }

    public void addAllItem(List<LetvVideo> videos) {
        mVideos.addAll(videos);
    }

    @Override
    public int getCount() {
        // Counts rows, not videos, rounding up: 4 videos make 2 rows and 5 make 3, the last
        // holding a single video.
        int n = 0;
        n = mVideos.size();
        if (n % 2 == 0) {
            n = n / 2;
        } else {
            n = n / 2 + 1;
        }
        return n;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when position is past the end of the video list.
        if (position >= mVideos.size()) {
            return null;
        }

        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.letv_videos_item, null);
            holder = new Holder();
            holder.layoutL = (RelativeLayout)convertView.findViewById(R.id.rl_video_left);
            holder.layoutR = (RelativeLayout)convertView.findViewById(R.id.rl_video_right);
            holder.durationL = (TextView)convertView.findViewById(R.id.tv_duration_left);
            holder.durationR = (TextView)convertView.findViewById(R.id.tv_duration_right);
            holder.titleL = (TextView)convertView.findViewById(R.id.tv_title_left);
            holder.titleR = (TextView)convertView.findViewById(R.id.tv_title_right);
            holder.imgL = (ImageView)convertView.findViewById(R.id.iv_video_left);
            holder.imgR = (ImageView)convertView.findViewById(R.id.iv_video_right);
            holder.shadowR = (ImageView)convertView.findViewById(R.id.iv_shadow_right);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        // The left slot of row n is video 2n, so row 2 shows videos 4 and 5.
        final LetvVideo videoL = mVideos.get(position * 2);
        holder.durationL.setText(videoL.duration);
        holder.titleL.setText(videoL.title);
        holder.imgL.setMinimumHeight(mImgHeight);
        holder.imgL.setMinimumWidth(mImgWidth);
        // Resets to the placeholder so a recycled row does not keep the previous video's picture
        // while ImageUtil handles the new URL.
        holder.imgL.setImageResource(R.drawable.bg_default_picture);
        String url = videoL.img;
        ImageUtil.getInstance().setImage((Activity)mContext, null, holder.imgL, url, mImgWidth, mImgHeight);

        // A new listener is attached on every bind, capturing this row's video and replacing the
        // one from any earlier binding of the recycled view.
        holder.imgL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while the hosting LetvActivity reports its filter as shown.
                if (!((LetvActivity)mContext).isFilterShown) { // if filter is shown, don't jump to web view
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("intent_url", videoL.url);
                    mContext.startActivity(intent);
                }
            }
        });

        // Only the last row can lack a right video. With 5 videos the count is 3, and row 2 holds
        // only index 4, so the right-slot views are set to GONE (8).
        if (position == getCount() - 1 && mVideos.size() % 2 != 0) { // last item and video number is odd
            holder.durationR.setVisibility(8);
            holder.imgR.setVisibility(8);
            holder.titleR.setVisibility(8);
            holder.shadowR.setVisibility(8);
        } else {
            // A recycled view may be the hidden last row, so the four right-slot views are made
            // VISIBLE (0) again. They are always toggled together, which is why checking durationR
            // alone is enough.
            if (8 == holder.durationR.getVisibility()) {
                holder.durationR.setVisibility(0);
                holder.imgR.setVisibility(0);
                holder.titleR.setVisibility(0);
                holder.shadowR.setVisibility(0);
            }
            // This index always exists here: either this is not the last row, or the video count
            // is even.
            final LetvVideo videoR = mVideos.get(position * 2 + 1);
            holder.durationR.setText(videoR.duration);
            holder.titleR.setText(videoR.title);
            holder.imgR.setMinimumHeight(mImgHeight);
            holder.imgR.setMinimumWidth(mImgWidth);
            holder.imgR.setImageResource(R.drawable.bg_default_picture);
            url = videoR.img;
            ImageUtil.getInstance().setImage((Activity)mContext, null, holder.imgR, url, mImgWidth, mImgHeight);

            holder.imgR.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!((LetvActivity)mContext).isFilterShown) { // if filter is shown, don't jump to web view
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("intent_url", videoR.url);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }

    public void clearData() {
        mVideos.clear();
    }

    private static class Holder {

        ImageView imgL;
        ImageView imgR;
        TextView durationL;
        TextView durationR;
        TextView titleL;
        TextView titleR;
        RelativeLayout layoutL;
        RelativeLayout layoutR;
        ImageView shadowR;
    }
}
