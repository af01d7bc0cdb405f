/*
 * Feeds a list of channel rows, one per EPGTV in the held EPGTVs, each showing a channel icon and
 * a horizontally paged strip of programme columns. update swaps in new data and the current time,
 * clearView hides every row without dropping data, and clear empties the list. Each of these ends
 * with notifyDataSetChanged so the list asks getView again. getView builds a fresh
 * EPGSinglePageViewAdapter per row and passes it the shared currentTime, so every row's progress
 * bars are measured against the same moment.
 */
package com.ralrebex.hdty.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.EPGSingleActivity;
import com.ralrebex.hdty.model.EPGTV;
import com.ralrebex.hdty.model.EPGTVs;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.widget.PagedView;

public class EPGSingleAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "EPGSingleAapter";
    /**
     * Starts as an empty container so getCount and getItem work before the first update has
     * supplied data.
     */
    private EPGTVs epgs = new EPGTVs();
    private EPGSingleActivity activity = null;
    private int width = 0;
    private int height = 0;
    /**
     * Set by clearView and reset by update. While true, every row is returned invisible but still
     * takes its place, so the list keeps its size and scroll position.
     */
    private boolean isClear = false;
    private String currentTime = null;

    private static class ViewHolder {
        public PagedView pagedView;
        public ImageView imageViewTVIcon;
    }

    public EPGSingleAdapter(EPGSingleActivity a) {
        this.activity = a;
        width = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
        height = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
    }

    public void update(EPGTVs epgTVs, String time) {
        isClear = false;
        currentTime = time;
        // Null or empty input keeps the previous data, but the new time is still stored, hidden
        // rows are shown again and the list is still refreshed.
        if (null != epgTVs && epgTVs.tvList.size() > 0) {
            epgs = epgTVs;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == epgs ? 0 : epgs.tvList.size();
    }

    @Override
    public Object getItem(int position) {
        return null == epgs ? null : epgs.tvList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Standard holder pattern: the view lookups happen only when a row is first inflated, and
        // recycled rows reuse the holder stored in their tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.epg_single_item, null);
            viewHolder = createHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isClear) {
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        convertView.setVisibility(View.VISIBLE);

        EPGTV epg = (EPGTV) getItem(position);
        // A new pager adapter is made on every bind because a recycled row may now show a
        // different channel. Scrolling back to page 0 stops a reused row from staying on the page
        // where the previous channel was left.
        EPGSinglePageViewAdapter adapter = new EPGSinglePageViewAdapter(activity, epg,
                currentTime);
        viewHolder.pagedView.setAdapter(adapter);
        viewHolder.pagedView.scrollToPage(0);
        adapter.update(epg, currentTime);

        // Tags the icon with its row position and passes the same position, with the image address
        // in epg.img, to setListImage.
        viewHolder.imageViewTVIcon.setTag(Integer.valueOf(position));
        ImageUtil.getInstance().setListImage(activity, null, viewHolder.imageViewTVIcon, epg.img,
                position);

        return convertView;
    }

    public void clearView() {
        isClear = true;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the list in place. Because update stores the caller's EPGTVs object rather than
        // a copy, this also empties that caller's tvList.
        epgs.tvList.clear();
        notifyDataSetChanged();
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.pagedView = (PagedView) convertView.findViewById(R.id.pageView_epg_single_item);
        holder.imageViewTVIcon = (ImageView) convertView.findViewById(R.id.imageview_epg_single_item);

        return holder;
    }

    public EPGTVs getEPGTVs() {
        return epgs;
    }

}
