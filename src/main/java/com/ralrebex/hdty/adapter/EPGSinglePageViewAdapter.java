/*
 * Builds one page view per programme column of a single channel's EPGTV and hands these pages to a
 * PagedView. The constructor inflates every page once in init, setting a progress bar and either
 * an interactive or a plain title block according to the column's activeStatus. update later
 * rebinds those same views to new data: it resets them, loads posters and attaches click handlers
 * that pass the column to the activity's openColumn. currentTime is shared by both passes, so each
 * bar shows how far its column has run at that moment.
 */
package com.ralrebex.hdty.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.EPGSingleActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.EPGTV;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class EPGSinglePageViewAdapter extends PagedAdapter {

    private static final String TAG = "EPGSinglePageViewAdapter";
    private EPGSingleActivity activity;
    private EPGTV epgTV = null;
    /**
     * Pages in column order. They are built once in init and afterwards only rebound, never
     * inflated again, so the set of real pages is fixed at construction.
     */
    private List<View> viewList = new ArrayList<View>();
    private String currentTime = null;

    public EPGSinglePageViewAdapter(EPGSingleActivity a, EPGTV tv, String time) {
        activity = a;
        epgTV = tv;
        currentTime = time;
        init();
    }

    private void init() {
        // Needs epgTV and its columns to be non-null; an empty column list yields no pages.
        int size = epgTV.columns.columns.size();
        for (int i = 0; i < size; ++i) {
            final EPGColumn column = epgTV.columns.columns.get(i);
            View view = LayoutInflater.from(activity).inflate(R.layout.epg_pageview_item, null);
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressbar_pageview_item);
            // Progress comes from the column's begin and end compared with currentTime, so all
            // pages built in this pass use one shared reference time.
            pb.setProgress(DateUtil.getColumnProgress(column.begin, column.end, currentTime));

            RelativeLayout itemYes = (RelativeLayout) view
                    .findViewById(R.id.relativelayout_pageview_item_interaction_yes);
            RelativeLayout itemNo = (RelativeLayout) view
                    .findViewById(R.id.relativelayout_pageview_item_interaction_no);
            TextView nameYes = (TextView) view.findViewById(R.id.textview_pageview_item_name_interaction_yes);
            TextView timeYes = (TextView) view.findViewById(R.id.textview_pageview_item_time_interaction_yes);
            TextView statusYes = (TextView) view.findViewById(R.id.textview_pageview_item_status_interaction_yes);
            TextView nameNo = (TextView) view.findViewById(R.id.textview_pageview_item_name_interaction_no);
            TextView timeNo = (TextView) view.findViewById(R.id.textview_pageview_item_time_interaction_no);
            // activeStatus 1, 2 and 3 show the interactive block with a status icon, a text colour
            // and a label. Any other value, including 0, shows the plain block with only the name
            // and time.
            switch (column.activeStatus) {
            case 1:
                itemYes.setVisibility(View.VISIBLE);
                nameYes.setText(column.name);
                statusYes.setTextColor(0xff38c5e5);
                // Begin and end arrive as full date-time strings in the form yyyy-MM-dd HH:mm:ss
                // and are cut down to HH:mm. For example, a begin whose time part is 20:30:00 and
                // an end of 21:15:00 display as 20:30 - 21:15.
                timeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
                        + " - "
                        + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                statusYes.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null,
                        null, null);
                statusYes.setText("\u6d3b\u52a8\u5373\u5c06\u5f00\u59cb");
                statusYes.setVisibility(View.VISIBLE);
                break;

            // Differs from case 1 only in the text colour, the ongoing drawable and the label.
            case 2:
                itemYes.setVisibility(View.VISIBLE);
                nameYes.setText(column.name);
                statusYes.setTextColor(0xffff8c00);
                timeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
                        + " - "
                        + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                statusYes.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.bg_interaction_ongoing),
                        null, null, null);
                statusYes.setText("\u6d3b\u52a8\u8fdb\u884c\u4e2d");
                statusYes.setVisibility(View.VISIBLE);
                break;

            // Uses the same drawable and text colour as case 1, with its own label. Here the
            // colour is set after the drawable.
            case 3:
                itemYes.setVisibility(View.VISIBLE);
                nameYes.setText(column.name);
                timeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
                        + " - "
                        + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                statusYes.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null,
                        null, null);
                statusYes.setTextColor(0xff38c5e5);
                statusYes.setText("\u6d3b\u52a8\u5df2\u7ed3\u675f");
                statusYes.setVisibility(View.VISIBLE);
                break;

            default:
                // Only the plain block is made visible. The interactive block keeps whatever
                // visibility the layout gives it, because init does not hide it.
                itemNo.setVisibility(View.VISIBLE);
                nameNo.setText(column.name);
                timeNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
                        + " - "
                        + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                break;
            }

            // One page is added per column whatever its status, so page i always corresponds to
            // column i.
            viewList.add(view);
        }
    }

    @Override
    public int getCount() {
        // Reports three pages whatever the number of columns. getView fills any position beyond
        // the built pages with an empty View.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Expects position to be below viewList.size(), because, unlike getView, it does not check
        // the bound.
        return viewList == null || viewList.size() == 0 ? null : viewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Console.d(TAG, "viewList size " + viewList.size() + ", position " + position);
        // Fallback for pages with no column. For example, with two columns, position 2 gets a
        // blank View.
        if ((viewList == null) || (viewList.size() == 0) || (position >= viewList.size())) {
            return new View(activity);
        }

        // Returns the same stored instance every time and ignores convertView, because each page
        // already lives in viewList.
        return viewList.get(position);
    }

    public void update(EPGTV tv, String time) {
        // A null tv or one with no columns is ignored: the old data, time and views stay as they
        // were, and no refresh is sent.
        if (null == tv || tv.columns.columns.size() < 1) {
            return;
        }

        // The time is stored before rebinding because the private update reads currentTime for
        // every progress bar.
        currentTime = time;
        epgTV = tv;
        update(epgTV);
        notifyDataSetChanged();
    }

    /**
     * Rebinds the existing views to tv's columns by index. Column i goes to view i for every view
     * built in init that has a matching column in tv.
     */
    private void update(EPGTV tv) {
        // When tv has fewer columns than there are built pages, the pages beyond its column count
        // keep their old content and click handlers.
        int size = Math.min(viewList.size(), tv.columns.columns.size());
        for (int i = 0; i < size; ++i) {
            final EPGColumn column = tv.columns.columns.get(i);
            View view = viewList.get(i);
            // column is final per iteration, so each page hands its own column back to the
            // activity, which returns it to MainActivity (opened for a result).
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.openColumn(column);
                }
            });

            ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressbar_pageview_item);
            pb.setProgress(DateUtil.getColumnProgress(column.begin, column.end, currentTime));

            RelativeLayout itemYes = (RelativeLayout) view
                    .findViewById(R.id.relativelayout_pageview_item_interaction_yes);
            RelativeLayout itemNo = (RelativeLayout) view
                    .findViewById(R.id.relativelayout_pageview_item_interaction_no);
            TextView nameYes = (TextView) view.findViewById(R.id.textview_pageview_item_name_interaction_yes);
            TextView timeYes = (TextView) view.findViewById(R.id.textview_pageview_item_time_interaction_yes);
            TextView statusYes = (TextView) view.findViewById(R.id.textview_pageview_item_status_interaction_yes);
            TextView nameNo = (TextView) view.findViewById(R.id.textview_pageview_item_name_interaction_no);
            TextView timeNo = (TextView) view.findViewById(R.id.textview_pageview_item_time_interaction_no);
            ImageView imgPost = (ImageView) view.findViewById(R.id.imageview_epg_pageview_item_poster);
            // Clears every field and hides both blocks first, so a page that changes from one
            // status to another keeps nothing from its previous binding.
            nameYes.setText("");
            timeYes.setText("");
            statusYes.setText("");
            // Removes any status icon, so a page that falls through to the default case shows
            // none.
            statusYes.setCompoundDrawables(null, null, null, null);
            nameNo.setText("");
            timeNo.setText("");
            itemYes.setVisibility(View.GONE);
            itemNo.setVisibility(View.GONE);

            // Drops the previous poster and shows the default picture before ImageUtil is asked to
            // load column.img into the poster.
            imgPost.setImageBitmap(null);
            imgPost.setImageResource(R.drawable.bg_default_picture);
            ImageUtil.getInstance().setImage(activity, null, imgPost, column.img);

            // Same status mapping as in init, applied to the freshly reset views.
            switch (column.activeStatus) {
            case 1:
                itemYes.setVisibility(View.VISIBLE);
                nameYes.setText(column.name);
                statusYes.setTextColor(0xff38c5e5);
                timeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
                        + " - "
                        + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                statusYes.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null,
                        null, null);
                statusYes.setText("\u6d3b\u52a8\u5373\u5c06\u5f00\u59cb");
                statusYes.setVisibility(View.VISIBLE);
                break;

            case 2:
                itemYes.setVisibility(View.VISIBLE);
                nameYes.setText(column.name);
                statusYes.setTextColor(0xffff8c00);
                timeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
                        + " - "
                        + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                statusYes.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.bg_interaction_ongoing),
                        null, null, null);
                statusYes.setText("\u6d3b\u52a8\u8fdb\u884c\u4e2d");
                statusYes.setVisibility(View.VISIBLE);
                break;

            case 3:
                itemYes.setVisibility(View.VISIBLE);
                nameYes.setText(column.name);
                timeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
                        + " - "
                        + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                statusYes.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null,
                        null, null);
                statusYes.setTextColor(0xff38c5e5);
                statusYes.setText("\u6d3b\u52a8\u5df2\u7ed3\u675f");
                statusYes.setVisibility(View.VISIBLE);
                break;

            default:
                itemNo.setVisibility(View.VISIBLE);
                nameNo.setText(column.name);
                timeNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
                        + " - "
                        + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                break;
            }
        }
    }

    /**
     * For each page, looks up the ListView with id listview_epg_item and casts its adapter to
     * EPG1Plus2Adapter. clearData chooses between that adapter's clearData and clearView.
     */
    public void clear(boolean clearData) {
        int size = viewList.size();
        ListView listView = null;
        EPG1Plus2Adapter adapter = null;
        for (int i = 0; i < size; ++i) {
            View view = viewList.get(i);
            listView = (ListView) view.findViewById(R.id.listview_epg_item);
            adapter = (EPG1Plus2Adapter) listView.getAdapter();
            if (clearData) {
                adapter.clearData();
            } else {
                adapter.clearView();
            }
        }
    }
}
