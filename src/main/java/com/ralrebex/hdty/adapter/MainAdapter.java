/*
 * Builds and keeps one full page view per TV column for a paged main screen, and patches those
 * pages as new data or user actions arrive. viewList holds the page views and columns.columns
 * holds the models, with page i showing column i. update(TVColumns) and update(TVColumn) rebind
 * pages through updatePage, which fills a header (poster, ad strip, votes, schedule, introduction,
 * play data, score) and a footer (tag cards, "more" area) around a ListView. The incremental
 * methods (updateLiveStream, insertTag, updateMoreStreamTag, the favourite updates and
 * processOperation) locate a page through getPageSelected or a column id and change model and
 * views together. Votes, follow changes, paged loading, the Get365UrlRunnable request and the
 * loading timeout each run on a plain Thread, and some of them are handed activity.handler.
 * columns.timeStamp serves as the current time for every status and progress calculation.
 */
package com.ralrebex.hdty.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ChatRoomsListActivity;
import com.ralrebex.hdty.activity.ColumnInfoActivity;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.activity.PeriodVideosActivity;
import com.ralrebex.hdty.activity.VideoViewActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Comment;
import com.ralrebex.hdty.model.Comments;
import com.ralrebex.hdty.model.GroupColumnInfoTag;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.InteractiveEntry;
import com.ralrebex.hdty.model.PlayData;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.model.TVColumnInfoItems;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.model.TVColumns;
import com.ralrebex.hdty.model.Vote;
import com.ralrebex.hdty.model.VoteOption;
import com.ralrebex.hdty.model.Votes;
import com.ralrebex.hdty.runnable.ChangeUserAttentionRunnable;
import com.ralrebex.hdty.runnable.Get365UrlRunnable;
import com.ralrebex.hdty.runnable.TagLiveStreamMoreRunnable;
import com.ralrebex.hdty.runnable.VoteRunnable;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.Dates;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.StringUtil;
import com.ralrebex.hdty.widget.DownAnimationLinearLayout;
import com.ralrebex.hdty.widget.GamePredictView;
import com.ralrebex.hdty.widget.InformationStream;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.ralrebex.hdty.widget.ShareDialog;
import com.miaozhen.appmonitor.sdk.AMAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAdapter extends PagedAdapter {

    private static final String TAG = "MainAdapter";

    /**
     * Values stored as the Integer tag of the follow text view and used as indexes into cmdArray:
     * TYPE_ADD (0) selects "add" and TYPE_DEL (1) selects "del".
     */
    private static final int TYPE_ADD = 0;
    private static final int TYPE_DEL = 1;

    /**
     * Indexed by the follow view's tag in RecommentOnClickListener, so its order must stay in step
     * with TYPE_ADD and TYPE_DEL.
     */
    private String[] cmdArray = new String[]{"add", "del"};

    /**
     * Operation codes for processOperation's switch; only TYPE_FOLLOW and TYPE_FAV change any
     * state there.
     */
    public static final int TYPE_FOLLOW = 1001;
    public static final int TYPE_ORDER = 1002;
    public static final int TYPE_FAV = 1003;

    /**
     * Size threshold for paged tag loading: the footer "more" area is shown when a column holds at
     * least 50 tags, and updateMoreStreamTag hides it again when a loaded batch brings back fewer
     * than 50.
     */
    private static final int MAX_NUM_ADDING_LIST = 50;
    /**
     * Loading overlay found on page 0; it is non-null only while shown, which is what
     * stopPageLoadingInUI checks before it hides the overlay and stops the timer.
     */
    private View viewPageWaiting;
    /**
     * Error overlay on page 0; it is hidden by clearPage, startPageLoadingInUI and
     * hidePageErrorInfoInUI, and cleared to null by the last of these.
     */
    private View viewPageErrorInfo;
    /**
     * Model for every page, shared with the caller because the update methods clear and refill
     * columns.columns in place instead of replacing the object.
     */
    private TVColumns columns;
    private MainActivity activity;
    /**
     * Timer thread for the page 0 loading overlay; startLoadingChecker starts a new one only when
     * none is alive.
     */
    private Thread loadingCheckerThread;
    /**
     * Thread running the current Get365UrlRunnable; get365Url interrupts a live one before it
     * starts the next.
     */
    private Thread mGet365UrlRunnable;
    /**
     * Created on the first sendShare and reused afterwards, so authResult can forward results to
     * the dialog that is showing.
     */
    private ShareDialog mDialog;
    /**
     * The pages handed out by getItem and getView, index for index with columns.columns after
     * update(TVColumns).
     */
    private List<View> viewList = new ArrayList<View>();
    private RalrebexToast toast;
    /**
     * Raw value from setPageSelected; read it through getPageSelected, which turns a negative
     * value into 0.
     */
    private int pageSelected;

    /**
     * Follow-change request in flight; RecommentOnClickListener ignores further follow clicks
     * while it is alive.
     */
    private Thread attentionThread;
    /**
     * Draws tag cards into a footer's left and right DownAnimationLinearLayout columns, and is
     * used by drawTags and insertTag.
     */
    private InformationStream informationStream;

    /**
     * Keeps the caller's TVColumns object itself, so the changes made later by the update methods
     * are visible to the caller.
     */
    public MainAdapter(MainActivity activity, TVColumns columns) {
        this.activity = activity;
        toast = new RalrebexToast(activity);
        informationStream = new InformationStream(activity, activity.handler);
        this.columns = columns;
    }


    /**
     * Merges a fresh list of recommended columns into the pages and returns the index of the first
     * recommended page: -1 for null input, 1 when page 0 keeps a column that is not a recommend
     * column, otherwise 0. Existing page views are rebound in place through updatePage, missing
     * ones are inflated, and surplus ones are removed from the end, so that viewList ends up with
     * one page per column.
     */
    public int update(TVColumns recommends) {
        int uPageSelected = -1;
        if (recommends == null) {
            return uPageSelected;
        }

        // A new timestamp is taken only when it is non-empty, so an empty reply keeps the previous
        // server time used for status and progress.
        String timeStamp = recommends.timeStamp;
        if (timeStamp != null && !"".equals(timeStamp)) {
            columns.timeStamp = timeStamp;
        }
        boolean hasSpecific = false;
        // Zero means this is the first load, so there is no earlier page 0 that could be kept.
        int oldSize = viewList.size();
        if (oldSize > 0) {
            Console.d(TAG, "viewList size " + viewList.size() + ", columns.columns size " + columns.columns.size());

            // A first column that is not a recommend column stays in front of the new
            // recommendations, which shifts them one page to the right.
            TVColumn column = columns.columns.get(0);
            if (!column.isRecommend) {
                hasSpecific = true;
                columns.columns.clear();
                columns.columns.add(column);
                columns.columns.addAll(recommends.columns);

                uPageSelected = 1;
            } else {
                columns.columns.clear();
                columns.columns.addAll(recommends.columns);
                uPageSelected = 0;
            }
        } else {
            // On the first load the whole model is replaced and the pages are built from scratch
            // below.
            uPageSelected = 0;
            Console.d(TAG, "viewList size " + viewList.size() + ", columns.columns size " + columns.columns.size());
            columns.columns.clear();
            columns.columns.addAll(recommends.columns);
        }

        int i;
        int pageNum = recommends.columns.size();
        View view = null;
        if (hasSpecific) {
            // page 0 holds the specific column, recommended pages start at 1
            if (pageNum > oldSize - 1) {

                // The recommendations are shifted by one because page 0 holds the kept column. For
                // example, with oldSize 4 and 5 recommendations, pages 1 to 3 are rebound to
                // recommendations 0 to 2, and the next loop appends pages for recommendations 3
                // and 4.
                for (i = 1; i < oldSize; i++) {
                    view = viewList.get(i);
                    updatePage(recommends.columns.get(i - 1), view);
                }

                // Passing null makes updatePage inflate a new page, whose return value becomes the
                // next entry of viewList.
                for (; i < pageNum + 1; i++) {
                    viewList.add(updatePage(recommends.columns.get(i - 1), null));
                }
            } else if (pageNum == oldSize - 1) {
                for (i = 1; i < pageNum + 1; i++) {
                    view = viewList.get(i);
                    updatePage(recommends.columns.get(i - 1), view);
                }

            } else {
                for (i = 1; i < pageNum + 1; i++) {
                    view = viewList.get(i);
                    updatePage(recommends.columns.get(i - 1), view);
                }

                // drop the surplus pages from the end
                for (; i < oldSize; i++) {
                    // The counter i only controls how many pages go. For example, with oldSize 6
                    // and 3 recommendations, i runs over 4 and 5, so two pages are removed and
                    // four remain: the kept page plus three.
                    viewList.remove(viewList.size() - 1);
                }
            }
        } else {
            // Without a kept column, page i simply shows recommendation i.
            if (pageNum > oldSize) {

                for (i = 0; i < oldSize; i++) {
                    view = viewList.get(i);
                    updatePage(recommends.columns.get(i), view);
                }

                for (; i < pageNum; i++) {
                    viewList.add(updatePage(recommends.columns.get(i), null));
                }
            } else if (pageNum == oldSize) {

                for (i = 0; i < pageNum; i++) {
                    view = viewList.get(i);
                    updatePage(recommends.columns.get(i), view);
                }
            } else {
                for (i = 0; i < pageNum; i++) {
                    view = viewList.get(i);
                    updatePage(recommends.columns.get(i), view);
                }
                // drop the surplus pages from the end
                for (; i < oldSize; i++) {
                    // For example, with oldSize 5 and 3 recommendations, i runs over 3 and 4 and
                    // the two last pages are removed.
                    viewList.remove(viewList.size() - 1);
                }
            }
        }
        Console.d(TAG, "viewList size " + viewList.size());
        // Tells the pager that the page count or the page contents may have changed.
        notifyDataSetChanged();
        return uPageSelected;
    }


    /**
     * Applies favourite states returned for a goods group to the group of the selected column that
     * has the same coverId, and stops at the first match. If the first item's state differs, the
     * selected page's cards and list rows are refreshed before the model is copied.
     */
    public void updateGroupGoods(GroupColumnInfoTagIntent groupIntent) {
        if (groupIntent.coverId == null)
            return;

        int seletedPage = getPageSelected();
        TVColumn column = columns.columns.get(seletedPage);
        GroupColumnInfoTag group;
        TVColumnInfoTag oldItem, newItem;

        int size = column.groups.size();
        for (int i = 0; i < size; i++) {
            group = column.groups.get(i);
            Console.d(TAG, "old infoItem id " + group.coverId);
            if (groupIntent != null && groupIntent.coverId.equals(group.coverId)) {
                newItem = groupIntent.items.get(0);
                oldItem = group.items.get(0);
                // Only the first item is compared, so a change that is limited to later items
                // updates the model but does not redraw the page.
                if (oldItem.isFav != newItem.isFav) {
                    updateLiveStreamFavouriteState(seletedPage, newItem);
                    updateFavStates(seletedPage, newItem);
                }
                int newInfoSize = groupIntent.items.size();
                // States are copied by position, which relies on the intent listing the items in
                // the same order as the stored group.
                for (int j = 0; j < newInfoSize; j++) {
                    Console.d(TAG, "修改 infoItem " + group.items.get(j));
                    group.items.get(j).isFav = groupIntent.items.get(j).isFav;
                }
                return;
            }
        }
    }

    /**
     * Walks both footer card columns of the page at index. Each child is either a live-image card
     * or a group-goods card, told apart by which container id it contains, and the card's
     * TVColumnInfoTag is the tag of its favourite icon. A card whose tag has item's id takes the
     * new isFav, and every tagged card's icon is redrawn from its own state. An index outside
     * viewList does nothing.
     */
    public void updateLiveStreamFavouriteState(int index, TVColumnInfoTag item) {
        if (index >= 0 && index < viewList.size()) {

            Console.d(TAG, "item id " + item.id);
            View view = viewList.get(index);
            RelativeLayout relativeLayout = null;
            ImageView imageViewFav;
            TVColumnInfoTag infoItem;
            View parent;
            int leftSize, rightSize;
            DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left);
            leftSize = linearLayoutLeft.getChildCount();
            for (int i = 0; i < leftSize; i++) {
                parent = linearLayoutLeft.getChildAt(i);
                // A live-image card is tried first; children that have neither container, such as
                // other card kinds, are skipped.
                relativeLayout = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
                if (relativeLayout == null) {
                    relativeLayout = (RelativeLayout) parent.findViewById(R.id.relativelayout_group_goods_main);
                    if (relativeLayout != null) {
                        imageViewFav = (ImageView) relativeLayout.findViewById(R.id.imageview_group_goods_favorite);
                        infoItem = (TVColumnInfoTag) imageViewFav.getTag();
                        if (infoItem != null) {
                            Console.d(TAG, "<<< infoItem.id L >>> " + infoItem.id);

                            // Ids are compared here, whereas the deletedIds variant below matches
                            // on goodGiftId.
                            if (item.id.equals(infoItem.id)) {
                                infoItem.isFav = item.isFav;
                            }

                            // The icon is redrawn even for cards that did not match, which also
                            // corrects icons whose tag changed elsewhere.
                            if (infoItem.isFav) {
                                imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
                            } else {
                                imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
                            }
                        }
                    }
                } else {
                    imageViewFav = (ImageView) relativeLayout.findViewById(R.id.imageview_column_live_image_favorite);
                    infoItem = (TVColumnInfoTag) imageViewFav.getTag();
                    if (infoItem != null) {
                        Console.d(TAG, "<<< infoItem.id L >>> " + infoItem.id);

                        if (item.id.equals(infoItem.id)) {
                            infoItem.isFav = item.isFav;
                        }

                        if (infoItem.isFav) {
                            imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
                        } else {
                            imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
                        }
                    }
                }
            }

            // Same pass over the right-hand column, because cards are split between the two footer
            // columns.
            DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
            rightSize = linearLayoutRight.getChildCount();
            for (int i = 0; i < rightSize; i++) {
                parent = linearLayoutRight.getChildAt(i);
                relativeLayout = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
                if (relativeLayout == null) {
                    relativeLayout = (RelativeLayout) parent.findViewById(R.id.relativelayout_group_goods_main);
                    if (relativeLayout != null) {
                        imageViewFav = (ImageView) relativeLayout.findViewById(R.id.imageview_group_goods_favorite);
                        infoItem = (TVColumnInfoTag) imageViewFav.getTag();
                        if (infoItem != null) {
                            Console.d(TAG, "<<< infoItem.id R >>> " + infoItem.id);

                            if (item.id.equals(infoItem.id)) {
                                infoItem.isFav = item.isFav;
                            }

                            if (infoItem.isFav) {
                                imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
                            } else {
                                imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
                            }
                        }
                    }
                } else {
                    imageViewFav = (ImageView) relativeLayout.findViewById(R.id.imageview_column_live_image_favorite);
                    infoItem = (TVColumnInfoTag) imageViewFav.getTag();
                    if (infoItem != null) {
                        Console.d(TAG, "<<< infoItem.id R >>> " + infoItem.id);

                        if (item.id.equals(infoItem.id)) {
                            infoItem.isFav = item.isFav;
                        }

                        if (infoItem.isFav) {
                            imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
                        } else {
                            imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the favourite state of every item whose goodGiftId is in the comma-separated
     * deletedIds, across all pages: footer cards, the column's group items and its own tag list.
     * For example, "12,40" clears the items with goodGiftId 12 or 40, and the list adapter of each
     * affected page is then refreshed.
     */
    public void updateLiveStreamFavouriteState(String deletedIds) {
        Console.d(TAG, "deletedIds " + deletedIds);

        String[] ids = deletedIds.split(",");
        View view;
        RelativeLayout relativeLayout;

        ImageView imageViewFav;
        TVColumnInfoTag infoItem;

        int viewSize = viewList.size();
        for (int m = 0; m < viewSize; m++) {
            view = viewList.get(m);

            View parent;
            DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left);
            int leftSize = linearLayoutLeft.getChildCount();
            for (int i = 0; i < leftSize; i++) {
                parent = linearLayoutLeft.getChildAt(i);
                relativeLayout = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
                if (relativeLayout == null) {
                    relativeLayout = (RelativeLayout) parent.findViewById(R.id.relativelayout_group_goods_main);
                    if (relativeLayout != null) {
                        imageViewFav = (ImageView) relativeLayout.findViewById(R.id.imageview_group_goods_favorite);
                        infoItem = (TVColumnInfoTag) imageViewFav.getTag();
                        if (infoItem != null) {
                            boolean isDeleted = false;
                            for (String id : ids) {
                                if (id.equals(infoItem.goodGiftId)) {
                                    isDeleted = true;
                                    infoItem.isFav = false;
                                    break;
                                }
                            }
                            // Only icons whose item was actually removed are redrawn; the icons of
                            // other cards keep their current image.
                            if (isDeleted) {
                                imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
                            }
                        }
                    }
                } else {
                    imageViewFav = (ImageView) relativeLayout.findViewById(R.id.imageview_column_live_image_favorite);
                    infoItem = (TVColumnInfoTag) imageViewFav.getTag();
                    if (infoItem != null) {
                        boolean isDeleted = false;
                        for (String id : ids) {
                            if (id.equals(infoItem.goodGiftId)) {
                                isDeleted = true;
                                infoItem.isFav = false;
                                break;
                            }
                        }
                        if (isDeleted) {
                            imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
                        }
                    }
                }
            }
            DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
            int rightSize = linearLayoutRight.getChildCount();
            for (int i = 0; i < rightSize; i++) {
                parent = linearLayoutRight.getChildAt(i);
                relativeLayout = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
                if (relativeLayout == null) {
                    relativeLayout = (RelativeLayout) parent.findViewById(R.id.relativelayout_group_goods_main);
                    if (relativeLayout != null) {
                        imageViewFav = (ImageView) relativeLayout.findViewById(R.id.imageview_group_goods_favorite);
                        infoItem = (TVColumnInfoTag) imageViewFav.getTag();
                        if (infoItem != null) {
                            boolean isDeleted = false;
                            for (String id : ids) {
                                if (id.equals(infoItem.goodGiftId)) {
                                    isDeleted = true;
                                    infoItem.isFav = false;
                                    break;
                                }
                            }
                            if (isDeleted) {
                                imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
                            }
                        }
                    }
                } else {
                    imageViewFav = (ImageView) relativeLayout.findViewById(R.id.imageview_column_live_image_favorite);
                    infoItem = (TVColumnInfoTag) imageViewFav.getTag();
                    if (infoItem != null) {
                        boolean isDeleted = false;
                        for (String id : ids) {
                            if (id.equals(infoItem.goodGiftId)) {
                                isDeleted = true;
                                infoItem.isFav = false;
                                break;
                            }
                        }
                        if (isDeleted) {
                            imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
                        }
                    }
                }
            }

            // This reads the column at the same index as the view, relying on page m showing
            // columns.columns entry m.
            TVColumn column = columns.columns.get(m);
            GroupColumnInfoTag gg;
            TVColumnInfoTag info;
            int size = column.groups.size();
            for (int n = 0; n < size; n++) {
                gg = column.groups.get(n);
                int infosSize = gg.items.size();
                for (int s = 0; s < infosSize; s++) {
                    // The first matching id is enough to clear an item, so the inner loop breaks
                    // there.
                    for (String id : ids) {
                        info = gg.items.get(s);
                        if (id.equals(info.goodGiftId)) {
                            info.isFav = false;
                            break;
                        }
                    }
                }
            }
            // The list rows show the column's own tags: they lose the heart too.
            if (column.infoItems != null) {
                for (TVColumnInfoTag tag : column.infoItems.tags.infoList) {
                    if (Arrays.asList(ids).contains(tag.goodGiftId)) {
                        tag.isFav = false;
                    }
                }
                // The adapter is wrapped because the ListView has header and footer views, so the
                // real adapter is taken from the wrapper before it is notified.
                ListAdapter listAdapter = ((ListView) view.findViewById(R.id.listview_column)).getAdapter();
                if (listAdapter instanceof HeaderViewListAdapter) {
                    ((BaseAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter()).notifyDataSetChanged();
                }
            }

        }

    }


    /**
     * Replaces the column at index 0 and rebinds page 0's existing view in place. viewList must
     * already hold a page 0, for example one added by createEmptyPage, because viewList.get(0) is
     * read without a check.
     */
    public void update(TVColumn column) {
        if (column == null) {
            return;
        }

        String timeStamp = column.timeStamp;
        if (timeStamp != null && !"".equals(timeStamp)) {
            columns.timeStamp = timeStamp;
        }
        Console.d(TAG, "viewList size " + viewList.size() + ", columns.columns size " + columns.columns.size());

        View oldView = viewList.get(0);
        columns.columns.remove(0);
        // An empty name is only logged; the column is still installed and drawn.
        if (column.name == null || "".equals(column.name)) {
            Console.d(TAG, "栏目id " + column.id + ", TVid " + column.tvId + ", TV名称 " + column.tvName);
        }
        columns.columns.add(0, column);
        updatePage(column, oldView);
        notifyDataSetChanged();
    }


    /**
     * Refreshes the selected page with live data: votes, progress, score, newly arrived tags and
     * the click handlers of the chat room and sporttery buttons. It returns early for null
     * infoItems or when the selected column has an empty id. New tags are prepended to the stored
     * list, drawn as cards, and switch the list from the placeholder CommentAdapter to an
     * InformationStreamAdapter.
     */
    public void updateLiveStream(TVColumnInfoItems infoItems, Votes votes, String score) {
        if (infoItems == null) {
            return;
        }

        TVColumn column = columns.columns.get(getPageSelected());
        if (column.id == null || "".equals(column.id)) {
            return;
        }
        String timeStamp = infoItems.timeStamp;
        if (timeStamp != null && !"".equals(timeStamp)) {
            columns.timeStamp = timeStamp;
        }
        // getItem and columns.columns are indexed by the same selected page, so the view and the
        // column belong together.
        View view = (View) getItem(getPageSelected());

        ProgressBar progressBarColumnLive = (ProgressBar) view.findViewById(R.id.progressbar_column_header);
        // The votes are stored before showVotes runs, because showVotes reads them from the
        // column; showVotes then searches the whole page for the vote views.
        column.votes = votes;
        showVotes(column, view);
        // Status and progress are computed from the column's begin and end against the server
        // timestamp kept in columns, not against the device clock.
        int statusColumn = DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp);
        int progress = DateUtil.getColumnProgress(column.begin, column.end, columns.timeStamp);
        if (progressBarColumnLive != null) {
            progressBarColumnLive.setProgress(progress);
        }

        Console.d(TAG, "Update Score @ MainAdapter & score is " + column.score);

        TextView txtScore = (TextView) view.findViewById(R.id.txt_score);
        ImageView iVScoreVs = (ImageView) view.findViewById(R.id.iv_score_vs);
        if (txtScore != null) {
            // A score without "VS" is shown as text and the VS image is hidden; a null score or
            // one containing "VS" shows the image instead. For example, "2:1" appears as text, and
            // "VS" shows only the image.
            if (null != score && !score.contains("VS")) {
                if (txtScore.getVisibility() == View.GONE) {
                    txtScore.setVisibility(View.VISIBLE);
                }
                if (iVScoreVs.getVisibility() == View.VISIBLE) {
                    iVScoreVs.setVisibility(View.GONE);
                }
                txtScore.setText(score);
            } else {
                if (iVScoreVs.getVisibility() == View.GONE) {
                    iVScoreVs.setVisibility(View.VISIBLE);
                }
                if (txtScore.getVisibility() == View.VISIBLE) {
                    txtScore.setVisibility(View.GONE);
                }
            }

        }
        LinearLayout linearLayoutcommentIntroduction = (LinearLayout) view.findViewById(R.id.linearlayout_column_header_introduction);
        // The introduction is only hidden here once the status is no longer 0; updateLiveStream
        // never shows it again.
        if (statusColumn != 0) {
            linearLayoutcommentIntroduction.setVisibility(View.GONE);
        }

        column.votes = votes;
        final ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
        if (null != infoItems.tags) {
            if (null != infoItems.tags && infoItems.tags.infoList.size() > 0) {
                Console.d(TAG, "新添加TAG " + infoItems.tags.infoList.size());
                // New tags go in front of the stored ones, before the adapter reads the model.
                column.infoItems.tags.infoList.addAll(0, infoItems.tags.infoList);
                // Only the new tags are passed, and drawTags keeps just those of type 1; true is
                // passed as bUpdate for a live refresh, whereas updatePage passes false.
                drawTags(column, infoItems.tags.infoList, view, true);
                // This cast holds because ListView.setAdapter wraps the adapter in a
                // HeaderViewListAdapter whenever header or footer views were added, which
                // updatePage always does.
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
                ListAdapter ad = (ListAdapter) adapter.getWrappedAdapter();

                // An exact CommentAdapter is the empty placeholder set by updatePage. It is
                // replaced by a stream adapter over the column, which also becomes the scroll
                // listener, and item clicks are forwarded to the adapter by position.
                if (null != ad && ad.getClass().equals(CommentAdapter.class)) {
                    final InformationStreamAdapter infoAdapter = new InformationStreamAdapter(activity, activity.handler, column);
                    listviewComment.setAdapter(infoAdapter);
                    listviewComment.setOnScrollListener(infoAdapter);
                    listviewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                            infoAdapter.onItemClick(position);
                        }

                    });
                } else {
                    // Any other wrapped adapter is taken to be the stream adapter and only needs a
                    // refresh, since it reads the column's list that was already extended above.
                    InformationStreamAdapter infoAdapter = (InformationStreamAdapter) ad;
                    infoAdapter.notifyDataSetChanged();
                }
            }
        }

        TextView tv = (TextView) view.findViewById(R.id.textview_column_no_data);
        // The no-data label is shown only when neither the stored list nor the new batch holds any
        // tag.
        if (column.infoItems.tags.infoList.size() == 0 && (infoItems.tags == null || infoItems.tags.infoList.size() == 0)) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        RelativeLayout chatrooms = (RelativeLayout) view.findViewById(R.id.imageview_column_chatrooms);

        // The click handler reads the selected column when it is clicked, not this column, so the
        // chat room list opens for whichever page is current at that moment.
        chatrooms.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Console.d(TAG, "clicked");

                RalreBexApplication application = (RalreBexApplication) activity.getApplication();

                Intent intent = new Intent(activity, ChatRoomsListActivity.class);

                intent.putExtra("intent_name_column_id", columns.columns.get(getPageSelected()).id);
                intent.putExtra("intent_name_column_name", columns.columns.get(getPageSelected()).name);
                intent.putExtra("intent_name_column_image_url", columns.columns.get(getPageSelected()).imageUrl);
                intent.putExtra("active_id", activity.getActivityId());
                activity.startActivity(intent);
            }
        });

        RelativeLayout sporttery = (RelativeLayout) view.findViewById(R.id.imageview_column_sporttery);
        // The activity's waiting view is shown before the request starts; hiding it is left to
        // whoever handles the result.
        sporttery.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Console.d(TAG, "sporttery clicked");
                activity.viewWaiting.setVisibility(View.VISIBLE);
                get365Url();
            }
        });
    }

    /**
     * Adds a single tag at the head of the selected column's stream, draws it as a footer card and
     * refreshes the list, switching to a stream adapter if the placeholder is still in place. It
     * returns early for a null tag or a selected column with an empty id, and column.infoItems
     * must be present.
     */
    public void insertTag(TVColumnInfoTag tag) {
        if (tag == null) {
            return;
        }

        TVColumn column = columns.columns.get(getPageSelected());
        if (column.id == null || "".equals(column.id)) {
            return;
        }

        View view = (View) getItem(getPageSelected());
        ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
        LinearLayout linearLayoutTag = (LinearLayout) view.findViewById(R.id.linearlayout_comlumn_tag);

        linearLayoutTag.setVisibility(View.VISIBLE);
        // The new tag takes the playTime of the current newest tag; on an empty list it keeps its
        // own value.
        if (column.infoItems.tags.infoList.size() > 0) {
            tag.playTime = column.infoItems.tags.infoList.get(0).playTime;
        }

        column.infoItems.tags.infoList.add(0, tag);

        // drawInfoStreamMain takes a list, so the single tag is wrapped in a one-element list.
        List<TVColumnInfoTag> tags = new ArrayList<>();
        tags.add(tag);
        // The tag is drawn as a card on top of the footer's card columns revealed above.
        informationStream.drawInfoStreamMain(column, tags, 0,
                (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left),
                (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right), true, columns.timeStamp);

        // Same placeholder check and adapter swap as in updateLiveStream.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
        ListAdapter ad = (ListAdapter) adapter.getWrappedAdapter();

        if (null != ad && ad.getClass().equals(CommentAdapter.class)) {
            final InformationStreamAdapter infoAdapter = new InformationStreamAdapter(activity, activity.handler, column);
            listviewComment.setAdapter(infoAdapter);
            listviewComment.setOnScrollListener(infoAdapter);
            listviewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    infoAdapter.onItemClick(position);
                }
            });
        } else {
            InformationStreamAdapter infoAdapter = (InformationStreamAdapter) ad;
            infoAdapter.notifyDataSetChanged();
        }

        TextView tv = (TextView) view.findViewById(R.id.textview_column_no_data);
        tv.setVisibility(View.GONE);
    }

    /**
     * Draws the type-1 tags of list as labels in the footer's tag area of view and shows the area.
     * The list adapter leaves these tags out; a tap on a label opens the tag's feed.
     */
    private void drawTags(TVColumn column, List<TVColumnInfoTag> list, View view, boolean bUpdate) {
        List<TVColumnInfoTag> tags = new ArrayList<TVColumnInfoTag>();
        for (TVColumnInfoTag tag : list) {
            if (tag.type == 1) {
                tags.add(tag);
            }
        }
        // With no type-1 tags, nothing is drawn and the tag area keeps the visibility it already
        // has.
        if (tags.size() > 0) {
            view.findViewById(R.id.linearlayout_comlumn_tag).setVisibility(View.VISIBLE);
            informationStream.drawInfoStreamMain(column, tags, 0,
                    (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left),
                    (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right), bUpdate, columns.timeStamp);
        }
    }

    /**
     * Binds a column to a page and returns the page. A null view makes it inflate a new page with
     * header and footer attached to the ListView; a reused view keeps its header and footer and
     * gets them added only if they are missing. The footer's cards and tag area are emptied before
     * new tags are drawn, so rebinding does not duplicate cards, and the list adapter is chosen
     * last, based on whether the column has tags.
     */
    private View updatePage(final TVColumn column, View view) {
        View header;
        View footer;
        ListView listViewColumn;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.column, null);
            header = LayoutInflater.from(activity).inflate(R.layout.column_header, null);
            footer = LayoutInflater.from(activity).inflate(R.layout.column_footer, null);

            listViewColumn = (ListView) view.findViewById(R.id.listview_column);
            listViewColumn.addHeaderView(header);
            listViewColumn.setHeaderDividersEnabled(false);
            listViewColumn.addFooterView(footer);
        } else {
            listViewColumn = (ListView) view.findViewById(R.id.listview_column);

            // A view that has already been bound keeps its header, so the existing header is
            // looked up instead of a second one being added.
            if (listViewColumn.getHeaderViewsCount() == 0) {
                header = LayoutInflater.from(activity).inflate(R.layout.column_header, null);
                listViewColumn.addHeaderView(header);
            } else {
                header = listViewColumn.findViewById(R.id.relativelayout_column_header);
            }

            if (listViewColumn.getFooterViewsCount() == 0) {
                footer = LayoutInflater.from(activity).inflate(R.layout.column_footer, null);
                listViewColumn.addFooterView(footer);
            } else {
                footer = listViewColumn.findViewById(R.id.relativelayout_column_footer);
            }

        }

        listViewColumn.setVisibility(View.VISIBLE);
        // This replaces any scroll listener left by a previous column's stream adapter with one
        // that does nothing; a new stream adapter installs its own listener further down.
        listViewColumn.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        ImageView interactiveEntry = (ImageView) view.findViewById(R.id.imageview_column_interactive);

        // The entry object is reused across rebinds, but its resourceId is reset to 0 each time.
        InteractiveEntry entry = (InteractiveEntry) interactiveEntry.getTag();
        if (entry == null) {
            entry = new InteractiveEntry();
        }
        entry.resourceId = 0;
        interactiveEntry.setTag(entry);

        // The play button is only shown here; clearPage is what hides it again for a column
        // without video.
        if (column.video_url != null && !"".equals(column.video_url)) {
            final String videoUrl = column.video_url;
            final String videoCopyRight = column.video_copy_right;
            ImageView imageViewPlay = (ImageView) header.findViewById(R.id.imageview_column_header_poster_play);
            imageViewPlay.setVisibility(View.VISIBLE);
            imageViewPlay.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(activity, VideoViewActivity.class);
                    intent.putExtra("intent_name_url_video", videoUrl);
                    intent.putExtra("intent_name_copyright_video", videoCopyRight);
                    activity.startActivity(intent);
                }
            });
        }

        ImageView imageViewPost = (ImageView) header.findViewById(R.id.imageview_column_header_poster);
        final RelativeLayout rlColumnAd = (RelativeLayout) header.findViewById(R.id.rl_column_header_ad);
        // The ad strip starts hidden on every bind and is shown again further down only when the
        // column has an ad image.
        rlColumnAd.setVisibility(View.GONE);
        ImageView ivColumnAd = (ImageView) header.findViewById(R.id.iv_column_header_ad);
        ImageView ivColumnAdClose = (ImageView) header.findViewById(R.id.iv_column_header_ad_close);

        // Closing the ad writes a log record, reports a close event through AMAgent with the user
        // and column details, and hides the strip until the next bind.
        ivColumnAdClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LogRecord.getInstance(activity).setLogData(activity,"113", column.id,"", "", "", "", "", "","");

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userID", ((MainActivity) activity).application.account.userId);
                params.put("ColumnName", column.name);
                params.put("playTime", column.begin);
                params.put("adbName", column.adv_name);
                AMAgent.onEvent(activity, "节目页通栏广告位", "关闭", params);

                rlColumnAd.setVisibility(View.GONE);
            }
        });
        // Like the handler in updateLiveStream, this one reads the selected column when clicked.
        RelativeLayout chatrooms = (RelativeLayout) view.findViewById(R.id.imageview_column_chatrooms);
        chatrooms.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                LogRecord.getInstance(activity).setLogData(activity,"85", column.id,"", "", "", "", "", "","");

                RalreBexApplication application = (RalreBexApplication) activity.getApplication();

                Intent intent = new Intent(activity, ChatRoomsListActivity.class);

                intent.putExtra("intent_name_column_id", columns.columns.get(getPageSelected()).id);
                intent.putExtra("intent_name_column_name", columns.columns.get(getPageSelected()).name);
                intent.putExtra("intent_name_column_image_url", columns.columns.get(getPageSelected()).imageUrl);
                intent.putExtra("active_id", activity.getActivityId());
                activity.startActivity(intent);

            }
        });

        RelativeLayout sporttery = (RelativeLayout) view.findViewById(R.id.imageview_column_sporttery);
        sporttery.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Console.d(TAG, "sporttery clicked");
                activity.viewWaiting.setVisibility(View.VISIBLE);
                get365Url();
            }
        });


        ProgressBar progressBarColumnLive = (ProgressBar) header.findViewById(R.id.progressbar_column_header);

        LinearLayout linearLayoutPlayData = (LinearLayout) header.findViewById(R.id.linearlayout_column_header_play_data);
        linearLayoutPlayData.setVisibility(View.GONE);

        // Tag area and card columns are reset before drawTags runs, so that a reused page does not
        // keep the previous column's cards.
        LinearLayout linearLayoutTag = (LinearLayout) footer.findViewById(R.id.linearlayout_comlumn_tag);
        linearLayoutTag.setVisibility(View.GONE);
        DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) footer.findViewById(R.id.relativelayout_comlumn_left);
        linearLayoutLeft.removeAllViews();
        DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) footer.findViewById(R.id.relativelayout_comlumn_right);
        linearLayoutRight.removeAllViews();
        ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);

        // Poster and ad share one listener class that picks its action by the clicked view's id.
        imageViewPost.setOnClickListener(new RecommentOnClickListener(column));
        ivColumnAd.setOnClickListener(new RecommentOnClickListener(column));

        Console.print("screenw:" + activity.getWindowManager().getDefaultDisplay().getWidth());
        // The poster height is the screen width times 0.453125; for example, a 1080-pixel wide
        // screen gives (int) 489.375 = 489 pixels.
        float scale = 0.453125F;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthScreen = dm.widthPixels;
        int imageHeight = (int) (widthScreen * scale);
        imageViewPost.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight));

        ImageUtil.getInstance().setImage(activity, activity.handler, imageViewPost, column.bgImgUrl, widthScreen, imageHeight);
        // A display event is reported through AMAgent every time a column with an ad image is
        // bound, not only the first time.
        if (column.adv_img != null && column.adv_img.length() > 0) {
            Console.d(TAG, "show ADV");

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userID", ((MainActivity) activity).application.account.userId);
            params.put("ColumnName", column.name);
            params.put("playTime", column.begin);
            params.put("adbName", column.adv_name);
            AMAgent.onEvent(activity, "节目页通栏广告位", "展示", params);
            rlColumnAd.setVisibility(View.VISIBLE);
            ivColumnAd.setBackgroundResource(R.drawable.bg_default_picture);
            // The ad image is loaded at display width by width * 6 / 32 in integer arithmetic; for
            // example, 1080 gives 6480 / 32 = 202 pixels.
            ImageUtil.getInstance().setImage(activity, activity.handler, ivColumnAd, column.adv_img, ContextUtil.getDisplayWidth(activity), ContextUtil.getDisplayWidth(activity) * 6 / 32);
        } else {
            rlColumnAd.setVisibility(View.GONE);
        }

        // Here votes are looked up inside the header, whereas updateLiveStream passes the whole
        // page.
        showVotes(column, header);

        int statusColumn = DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp);
        int progress = DateUtil.getColumnProgress(column.begin, column.end, columns.timeStamp);
        if (progressBarColumnLive != null) {
            progressBarColumnLive.setProgress(progress);
        }

        DateUtil dateUtil = new DateUtil();
        TextView startTime = (TextView) header.findViewById(R.id.start_time);
        TextView endTime = (TextView) header.findViewById(R.id.end_time);
        TextView tvName = (TextView) header.findViewById(R.id.tv_name);
        startTime.setText(dateUtil.getTVTime(column.begin));
        tvName.setText(column.tvName);
        endTime.setText(dateUtil.getTVTime(column.end));

        final LinearLayout linearLayoutcommentIntroduction = (LinearLayout) header.findViewById(R.id.linearlayout_column_header_introduction);
        ImageView imageViewdivider = (ImageView) header.findViewById(R.id.imageview_unfold_line_for_introduction);

        // The tag serves as a marker, so this setup runs only the first time a given header is
        // bound; clearPage hides these views but leaves the marker in place.
        if (linearLayoutcommentIntroduction.getTag() == null) {
            linearLayoutcommentIntroduction.setTag(new Object());
            linearLayoutcommentIntroduction.setVisibility(View.GONE);
            TextView textviewIntroductionFold = (TextView) header.findViewById(R.id.textview_column_header_introduction_fold);
            TextView textviewIntroductionUnfold = (TextView) header.findViewById(R.id.textview_column_header_introduction_unfold);
            ImageView imageViewIntroductionLine = (ImageView) header.findViewById(R.id.imageview_seperator_line_for_introduction);
            textviewIntroductionUnfold.setVisibility(View.GONE);
            textviewIntroductionFold.setVisibility(View.GONE);
            imageViewIntroductionLine.setVisibility(View.GONE);
            Console.print("statusColumn:" + statusColumn);
            Console.print("predata:" + column.preData);
            // The introduction is offered only when the status is 0 (the value isOrderable also
            // tests for) and preData is not empty.
            if (statusColumn == 0) {
                textviewIntroductionUnfold.setVisibility(View.GONE);

                if (column.preData == null || column.preData.length() == 0) {
                    Console.print("predata is null");
                    textviewIntroductionFold.setVisibility(View.GONE);
                    imageViewIntroductionLine.setVisibility(View.GONE);
                    imageViewdivider.setVisibility(View.GONE);
                } else {
                    Console.print("predata:" + column.preData);

                    // needIcon decides whether tapping the introduction also toggles the separator
                    // line.
                    boolean needIcon = false;

                    // show the unfold line only when the introduction takes more than two lines
                    if (2 < ContextUtil.getTextLineNum(column.preData, ContextUtil.getDisplayWidth(activity) - textviewIntroductionFold.getPaddingLeft() - textviewIntroductionFold.getPaddingRight(), textviewIntroductionFold)) {
                        needIcon = true;
                        imageViewIntroductionLine.setVisibility(View.VISIBLE);
                    }
                    linearLayoutcommentIntroduction.setVisibility(View.VISIBLE);
                    imageViewdivider.setVisibility(View.VISIBLE);
                    textviewIntroductionFold.setVisibility(View.VISIBLE);
                    textviewIntroductionFold.setText(column.preData);
                    textviewIntroductionUnfold.setText(column.preData);
                    // Each text view's listener hides the view that was clicked and shows the
                    // other one, so the folded and unfolded texts alternate on each tap.
                    textviewIntroductionFold.setOnClickListener(new TextViewIntroductionOnClickListener(textviewIntroductionUnfold, imageViewIntroductionLine, needIcon, column));
                    textviewIntroductionUnfold.setOnClickListener(new TextViewIntroductionOnClickListener(textviewIntroductionFold, imageViewIntroductionLine, needIcon, column));
                }

            } else if (statusColumn != 0) {
                linearLayoutcommentIntroduction.setVisibility(View.GONE);
                imageViewdivider.setVisibility(View.GONE);
            }
        }

        // Play data tags are laid out only when there are some; otherwise the row stays hidden as
        // set above.
        if (column.playDataList.size() > 0) {
            linearLayoutPlayData.setVisibility(View.VISIBLE);
            ImageView playDataDivider = (ImageView) header.findViewById(R.id.column_header_play_data_divider);
            playDataDivider.setVisibility(View.VISIBLE);
            initPlayData(linearLayoutPlayData, column);
        }

        final TextView tv = (TextView) header.findViewById(R.id.textview_column_no_data);

        // With no tags, a CommentAdapter over one blank Comment serves as the placeholder that
        // updateLiveStream and insertTag later recognise by its exact class.
        if (column.infoItems == null || column.infoItems.tags.infoList.size() == 0) {
            Comments comments = new Comments();
            comments.commentList.add(new Comment());
            CommentAdapter commentAdapter = new CommentAdapter(activity, activity.handler, comments);
            listviewComment.setAdapter(commentAdapter);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
            // An empty Comments object is created so that later code can rely on column.comments
            // being set.
            if (column.comments == null) {
                column.comments = new Comments();
            }

            if (column.infoItems.tags.infoList.size() > 0) {
                // The new stream adapter also becomes the scroll listener, and item clicks are
                // forwarded to it by position.
                final InformationStreamAdapter infoAdapter = new InformationStreamAdapter(activity, activity.handler, column);
                listviewComment.setAdapter(infoAdapter);
                listviewComment.setOnScrollListener(infoAdapter);
                listviewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        infoAdapter.onItemClick(position);
                    }

                });
                Console.d("infoadapter", infoAdapter.getCount() + "");
            } else {
                List<Comment> tempList = new ArrayList<Comment>();
                column.comments.commentList = tempList;
                CommentAdapter commentAdapter = new CommentAdapter(activity, activity.handler, column.comments);
                listviewComment.setAdapter(commentAdapter);
            }
            // Draws the stored type-1 tags into the footer cleared above, passing false as bUpdate
            // because this is a full bind rather than a live refresh.
            drawTags(column, column.infoItems.tags.infoList, footer, false);
            // The footer's "more" area is shown or hidden according to whether the column already
            // holds 50 or more tags.
            initScrollview(column, footer);
        }

        TextView txtScore = (TextView) view.findViewById(R.id.txt_score);
        ImageView iVScoreVs = (ImageView) view.findViewById(R.id.iv_score_vs);
        if (txtScore != null) {
            // Only the text or the VS image is changed here; txtScore's visibility is left to
            // updateLiveStream and clearPage.
            if (null != column.score && !column.score.contains("VS")) {
                txtScore.setText(column.score);
            } else {
                iVScoreVs.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * The first vote's voteType decides the display: type 1 draws an option list inside root and
     * hides the predict view, type 2 fills the GamePredictView, and any other value or an empty
     * vote list hides the predict view.
     */
    private void showVotes(TVColumn column, View header) {
        GamePredictView gamePredictView = (GamePredictView) header.findViewById(R.id.gamepredictview);

        int type = 0;
        if (column.votes != null && column.votes.voteList.size() > 0) {
            type = column.votes.voteList.get(0).voteType;
        }
        if (type == 1) {
            // Java picks the processVote overload from the static argument type, so a View
            // argument selects the option-list version and the GamePredictView argument selects
            // the predict version.
            processVote(header, column.votes);
            gamePredictView.setVisibility(View.GONE);
        } else if (type == 2) {
            processVote(gamePredictView, column.votes);
        } else {
            gamePredictView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the vote area is visible: it hides the area, removes the option views and
     * blanks the title; an area that is already hidden is left as it is.
     */
    private void clearVote(View root) {
        LinearLayout linearLayoutVote = getVoteLinearLayout(root);

        if (linearLayoutVote.getVisibility() == View.VISIBLE) {
            linearLayoutVote.setVisibility(View.GONE);
            LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
            linearLayoutOption.removeAllViews();
            linearLayoutOption.setVisibility(View.GONE);
            ((TextView) root.findViewById(R.id.textView_vote_title)).setText("");

        }
    }

    /**
     * Draws the first vote as an option list, or clears the area when there is none; a null root
     * does nothing.
     */
    private void processVote(View root, Votes votes) {
        if (root == null) {
            return;
        }

        // isNeedToShowVote accepts every vote, so in practice the area is cleared only when there
        // are no votes.
        if (votes != null && votes.voteList != null && votes.voteList.size() > 0) {
            Vote vote = votes.voteList.get(0);
            if (isNeedToShowVote(vote, columns.timeStamp)) {
                drawVote(root, vote);
            } else {
                clearVote(root);
            }
        } else {
            clearVote(root);
        }
    }

    /**
     * Shows the first vote in the predict view and attaches the shared vote listener; it returns
     * true only when the view was shown, and false for a null view or when there are no votes.
     */
    private boolean processVote(GamePredictView gamePredictView, Votes votes) {
        boolean result = false;

        if (gamePredictView == null) {
            return result;
        }

        if (votes != null && votes.voteList != null && votes.voteList.size() > 0) {
            Vote vote = votes.voteList.get(0);
            if (isNeedToShowVote(vote, columns.timeStamp)) {
                gamePredictView.setVisibility(View.VISIBLE);
                gamePredictView.update(vote);
                gamePredictView.setVoteListener(mVoteClickListener);

                result = true;
            } else {
                gamePredictView.setVisibility(View.GONE);
            }
        } else {
            gamePredictView.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Shows the vote area with its title (empty when the title is null), rebuilds the option
     * buttons, and keeps the option list open if it already was. Otherwise an arrow is shown, and
     * tapping the area opens the list.
     */
    private void drawVote(final View root, final Vote vote) {
        if (root == null || vote == null) {
            return;
        }

        LinearLayout linearLayoutVote = getVoteLinearLayout(root);

        linearLayoutVote.setVisibility(View.VISIBLE);
        ImageView voteDivider = (ImageView) root.findViewById(R.id.vote_divider);
        voteDivider.setVisibility(View.VISIBLE);

        TextView textViewTitle = (TextView) root.findViewById(R.id.textView_vote_title);
        if (vote.title != null) {
            textViewTitle.setText(vote.title);
        } else {
            textViewTitle.setText("");
        }

        // The options are rebuilt before the visibility check, so an open list always shows
        // up-to-date rates.
        drawVoteOption(root, vote);
        drawVoteOptionIfNeedToShow(root, isVoteOptionShow(root), vote);

        // The tap only opens the list; once the list is open the listener does nothing, so it
        // never collapses it.
        linearLayoutVote.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isVoteOptionShow(root)) {
                    drawVoteOptionIfNeedToShow(root, !isVoteOptionShow(root), vote);
                }
            }
        });
    }

    /**
     * Rebuilds one option view per VoteOption and marks as selected the options whose optionId
     * appears in the user's comma-separated vote ids. For example, userVoteIds "3,7" marks the
     * options with ids 3 and 7; a vote without options leaves the container untouched.
     */
    private void drawVoteOption(final View root, final Vote vote) {
        if (root == null || vote == null || vote.optionList == null || vote.optionList.size() <= 0) {
            return;
        }

        LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
        linearLayoutOption.removeAllViews();
        int idSize = 0;
        ArrayList<String> userVoteIds = StringUtil.seperateText(vote.userVoteIds, ",");
        if (userVoteIds != null) {
            idSize = userVoteIds.size();
        }
        int size = vote.optionList.size();
        for (int i = 0; i < size; i++) {
            boolean bSelected = false;
            VoteOption option = vote.optionList.get(i);

            for (int j = 0; j < idSize; j++) {
                String userVoteId = userVoteIds.get(j);
                if (option != null && option.optionId != null && option.optionId.equals(userVoteId)) {
                    bSelected = true;
                }
            }

            View optionView = getOptionView(option, bSelected);
            linearLayoutOption.addView(optionView);
        }
    }

    /**
     * Shared by every GamePredictView. The clicked view carries two tags: the option id stored
     * under its own view id, and a Boolean under the plain tag that says whether it has already
     * been voted on. A successful click sends the vote on a new thread, uses up one vote of the
     * local limit, and raises the shown support count by one at once.
     */
    View.OnClickListener mVoteClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            final String optionId = (String) v.getTag(v.getId());
            Vote vote = columns.columns.get(getPageSelected()).votes.voteList.get(0);
            // The vote is looked up on the selected column at click time, and a Boolean tag of
            // true makes repeated taps on the same side do nothing.
            if (vote != null && v.getTag().equals(false)) {
                if (vote.voteLimitNum > 0) {
                    // The tag is set before the thread starts, so a second tap cannot send the
                    // same vote again.
                    v.setTag(true);
                    Thread voteThread = new Thread(new VoteRunnable(activity, vote.voteId, optionId));
                    voteThread.start();
                    // The limit is only decremented locally, and the success toast appears without
                    // waiting for the request to finish.
                    vote.voteLimitNum--;
                    toast.cancel();
                    toast.showToast(activity.getResources().getString(R.string.vote_sucess));
                    GamePredictView gamePredictView = (GamePredictView) v.getParent();
                    if (v.getId() == R.id.iv_p1_support) {
                        ((ImageView) v).setImageResource(R.drawable.left_progress_selected);
                        // The count shown is increased by one straight away instead of being
                        // reloaded from the server.
                        gamePredictView.update((gamePredictView.p1Support + 1), gamePredictView.p2Support);
                    } else if (v.getId() == R.id.iv_p2_support) {
                        ((ImageView) v).setImageResource(R.drawable.right_progress_selected);
                        gamePredictView.update(gamePredictView.p1Support, (gamePredictView.p2Support + 1));
                    }
                } else {
                    toast.cancel();
                    toast.showToast(activity.getResources().getString(R.string.vote_toast));
                }
            }
        }
    };

    /**
     * Inflates one option row: a button that votes once per view while the local limit allows it,
     * a bar whose width follows option.rate, and a percentage label placed over the end of the
     * bar.
     */
    private View getOptionView(final VoteOption option, boolean bSelected) {
        View view = LayoutInflater.from(activity).inflate(R.layout.vote_option, null);
        Button button = (Button) view.findViewById(R.id.button_vote_option);
        button.setText(option.content);

        if (bSelected) {
            button.setBackgroundResource(R.drawable.bg_vote_option_button_selected);
        } else {
            button.setBackgroundResource(R.drawable.bg_vote_option_button_unselected);
        }

        button.setTag(bSelected);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Vote vote = columns.columns.get(getPageSelected()).votes.voteList.get(0);
                if (vote != null && v.getTag().equals(false)) {
                    if (vote.voteLimitNum > 0) {
                        v.setBackgroundResource(R.drawable.bg_vote_option_button_selected);
                        v.setTag(true);
                        Thread voteThread = new Thread(new VoteRunnable(activity, vote.voteId, option.optionId));
                        voteThread.start();
                        vote.voteLimitNum--;
                        toast.cancel();
                        toast.showToast(activity.getResources().getString(R.string.vote_sucess));
                    } else {
                        toast.cancel();
                        toast.showToast(activity.getResources().getString(R.string.vote_toast));
                    }
                }
            }
        });

        int rate;
        // A rate that cannot be parsed is drawn as 0 percent instead of failing the whole row.
        try {
            rate = Integer.parseInt(option.rate);
        } catch (Exception e) {
            Console.printStackTrace(e);
            rate = 0;
        }

        int barMargin = activity.getResources().getDimensionPixelSize(R.dimen.vote_bar_margin);
        int barWholeWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - activity.getResources().getDimensionPixelSize(R.dimen.vote_button_rl_width) - barMargin * 2;
        int barHalfCircleWidth = activity.getResources().getDimensionPixelSize(R.dimen.vote_bar_half_circle_width);
        int rateWidth = activity.getResources().getDimensionPixelSize(R.dimen.vote_rate_width);
        // The rate scales only the space between the two half circles, which are always added in
        // full. For example, with 840 pixels of bar space and 10-pixel half circles, a rate of 50
        // gives (820 * 50 / 100) + 20 = 430 pixels.
        int barSelectedWidth = (barWholeWidth - barHalfCircleWidth * 2) * rate / 100 + barHalfCircleWidth * 2;
        // The label's left edge is placed so that the label is centred just inside the bar's end.
        // Continuing the example with a 20-pixel margin and a 60-pixel label, 20 + 430 - 10 - 30 =
        // 410.
        int left = barMargin + barSelectedWidth - barHalfCircleWidth - rateWidth / 2;
        ImageView barSelected = (ImageView) view.findViewById(R.id.imageView_vote_option_bar_selected);
        barSelected.getLayoutParams().width = barSelectedWidth;
        TextView tvRate = (TextView) view.findViewById(R.id.textView_vote_option_rate);
        tvRate.setText(rate + "%");
        LinearLayout llRate = (LinearLayout) view.findViewById(R.id.linearLayout_vote_option_rate);
        llRate.setPadding(left, tvRate.getPaddingTop(), tvRate.getPaddingRight(), tvRate.getPaddingBottom());

        return view;
    }

    /**
     * Accepts every vote whatever the time; both processVote overloads rely on it.
     */
    private boolean isNeedToShowVote(Vote vote, String nowTime) {
        return true;
    }

    /**
     * Open means both the vote area and its option list are visible.
     */
    private boolean isVoteOptionShow(final View root) {
        LinearLayout linearLayoutVote = getVoteLinearLayout(root);
        LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
        return (linearLayoutVote.getVisibility() == View.VISIBLE && linearLayoutOption.getVisibility() == View.VISIBLE);
    }

    /**
     * Opens the option list and hides the arrow when asked; otherwise it only shows the arrow and
     * leaves the list's visibility unchanged.
     */
    private void drawVoteOptionIfNeedToShow(final View root, boolean bNeedToShow, final Vote vote) {
        LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
        ImageView imageviewArrow = (ImageView) root.findViewById(R.id.imageView_vote_arrow);
        if (bNeedToShow) {
            linearLayoutOption.setVisibility(View.VISIBLE);
            imageviewArrow.setVisibility(View.GONE);
        } else {
            imageviewArrow.setVisibility(View.VISIBLE);
        }
    }

    private LinearLayout getVoteLinearLayout(View root) {
        return (LinearLayout) root.findViewById(R.id.linearLayout_column_header_vote);
    }

    private LinearLayout getVoteOptionLinearLayout(View root) {
        return (LinearLayout) root.findViewById(R.id.linearLayout_vote_add_option);
    }

    /**
     * Attaches a new "more" listener to the footer area and stores it as the area's tag; the area
     * is shown with a fresh list_more_click view only when the list's adapter is an
     * InformationStreamAdapter with at least 50 items. A null list leaves the area untouched.
     */
    private void initScrollview(final ListView listviewComment, final TVColumn column, View view) {

        LinearLayout viewTagMore = (LinearLayout) view.findViewById(R.id.linearlayout_column_footer_tag_more);

        if (listviewComment != null) {
            MoreViewOnClickListener listener = null;
            listener = new MoreViewOnClickListener(column);
            viewTagMore.setOnClickListener(listener);
            viewTagMore.setTag(listener);

            ListAdapter adapter = listviewComment.getAdapter();
            if (adapter != null && adapter instanceof InformationStreamAdapter && adapter.getCount() >= MAX_NUM_ADDING_LIST) {
                viewTagMore.setVisibility(View.VISIBLE);
                View more = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
                viewTagMore.removeAllViews();
                viewTagMore.addView(more);
            } else {
                viewTagMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as the overload above, but decided by the stored tag count: for example, 50 stored tags
     * show the "more" button and 49 hide it. The listener is attached in both cases.
     */
    private void initScrollview(final TVColumn column, View view) {
        LinearLayout viewTagMore = (LinearLayout) view.findViewById(R.id.linearlayout_column_footer_tag_more);
        if (column.infoItems.tags.infoList.size() >= MAX_NUM_ADDING_LIST) {
            viewTagMore.setVisibility(View.VISIBLE);
            View more = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
            viewTagMore.removeAllViews();
            viewTagMore.addView(more);
        } else {
            viewTagMore.setVisibility(View.GONE);
        }

        // The listener is stored as the area's tag so that removeScrollView and changeAddingState
        // can find the area by column id later.
        MoreViewOnClickListener listener = new MoreViewOnClickListener(column);
        viewTagMore.setOnClickListener(listener);
        viewTagMore.setTag(listener);

    }

    /**
     * Hides the "more" area of the column with this id: the selected page is checked first, and
     * the others are scanned only when its listener belongs to another column. A page whose area
     * has no listener tag is skipped.
     */
    public void removeScrollView(String id) {
        View view = (View) getItem(getPageSelected());

        LinearLayout viewTagMore = (LinearLayout) view.findViewById(R.id.linearlayout_column_footer_tag_more);
        MoreViewOnClickListener listener = (MoreViewOnClickListener) viewTagMore.getTag();
        if (listener != null) {
            if (id.equals(listener.getID())) {
                viewTagMore.setVisibility(View.GONE);
            } else {
                LinearLayout v;
                MoreViewOnClickListener l;
                int size = getCount();
                // Scans the pages in order and stops at the first area whose listener has the id.
                for (int i = 0; i < size; i++) {
                    v = (LinearLayout) ((View) getItem(i)).findViewById(R.id.linearlayout_column_footer_tag_more);
                    l = (MoreViewOnClickListener) v.getTag();
                    if (l != null && id.equals(l.getID())) {
                        v.setVisibility(View.GONE);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Ends a pending load for the column with this id: it clears the listener's bAdding so that
     * the next tap can load again, and puts the "more" button back in place of the loading view.
     * The lookup order is the same as in removeScrollView.
     */
    public void changeAddingState(String id) {
        View view = (View) getItem(getPageSelected());
        LinearLayout viewTagMore = (LinearLayout) view.findViewById(R.id.linearlayout_column_footer_tag_more);
        MoreViewOnClickListener listener = (MoreViewOnClickListener) viewTagMore.getTag();
        if (listener != null) {
            if (id.equals(listener.getID())) {
                listener.bAdding = false;
                View more = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
                viewTagMore.removeAllViews();
                viewTagMore.addView(more);
            } else {
                LinearLayout v;
                MoreViewOnClickListener l;
                int size = getCount();
                for (int i = 0; i < size; i++) {
                    v = (LinearLayout) ((View) getItem(i)).findViewById(R.id.linearlayout_column_footer_tag_more);
                    l = (MoreViewOnClickListener) v.getTag();
                    if (l != null && id.equals(l.getID())) {
                        l.bAdding = false;
                        View more = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
                        v.removeAllViews();
                        v.addView(more);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Resets a page to a blank state: it hides the overlays, play button, introduction, score,
     * predict view and tags, empties the card columns and the "more" area, clears the poster, and
     * empties the list adapter. A null view does nothing.
     */
    public void clearPage(View view) {
        if (view != null) {
            if (viewPageErrorInfo != null) {
                viewPageErrorInfo.setVisibility(View.GONE);
            }

            ImageView imageViewPlay = (ImageView) view.findViewById(R.id.imageview_column_header_poster_play);
            imageViewPlay.setVisibility(View.GONE);

            ImageView imageViewPost = (ImageView) view.findViewById(R.id.imageview_column_header_poster);
            // Both background and bitmap are cleared so that the previous poster does not show
            // while the next one loads.
            imageViewPost.setBackgroundDrawable(null);
            imageViewPost.setImageBitmap(null);

            ProgressBar progressBarColumnLive = (ProgressBar) view.findViewById(R.id.progressbar_column_header);
            if (progressBarColumnLive != null) {
                progressBarColumnLive.setProgress(0);
            }

            LinearLayout linearLayoutPlayData = (LinearLayout) view.findViewById(R.id.linearlayout_column_header_play_data);
            linearLayoutPlayData.setVisibility(View.GONE);
            linearLayoutPlayData.removeAllViews();

            LinearLayout linearLayoutcommentIntroduction = (LinearLayout) view.findViewById(R.id.linearlayout_column_header_introduction);
            linearLayoutcommentIntroduction.setVisibility(View.GONE);
            ImageView foldView = (ImageView) view.findViewById(R.id.imageview_seperator_line_for_introduction);
            foldView.setVisibility(View.GONE);
            ImageView dividerView = (ImageView) view.findViewById(R.id.imageview_unfold_line_for_introduction);
            dividerView.setVisibility(View.GONE);
            TextView textviewIntroductionFold = (TextView) view.findViewById(R.id.textview_column_header_introduction_fold);
            TextView textviewIntroductionUnfold = (TextView) view.findViewById(R.id.textview_column_header_introduction_unfold);
            textviewIntroductionUnfold.setVisibility(View.GONE);
            textviewIntroductionFold.setVisibility(View.GONE);

            TextView txtScore = (TextView) view.findViewById(R.id.txt_score);
            if (txtScore != null) {
                txtScore.setText("");
            }

            GamePredictView gamePredictView = (GamePredictView) view.findViewById(R.id.gamepredictview);
            if (gamePredictView != null) {
                gamePredictView.setVisibility(View.GONE);
            }

            LinearLayout linearLayoutTag = (LinearLayout) view.findViewById(R.id.linearlayout_comlumn_tag);
            linearLayoutTag.setVisibility(View.GONE);

            DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left);
            linearLayoutLeft.removeAllViews();
            DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
            linearLayoutRight.removeAllViews();

            ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
            listviewComment.setOnItemClickListener(null);
            listviewComment.setVisibility(View.GONE);
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
            if (adapter != null) {
                ListAdapter ad = (ListAdapter) adapter.getWrappedAdapter();

                if (ad != null) {
                    // Exact class checks are used, so only these two adapter types are cleared and
                    // any other wrapped adapter is left as it is.
                    if (ad.getClass().equals(CommentAdapter.class)) {
                        ((CommentAdapter) ad).clear();
                    } else if (ad.getClass().equals(InformationStreamAdapter.class)) {
                        ((InformationStreamAdapter) ad).clear();
                    }
                }
            }

            TextView tv = (TextView) view.findViewById(R.id.textview_column_no_data);
            tv.setVisibility(View.GONE);

            LinearLayout viewTagMore = (LinearLayout) view.findViewById(R.id.linearlayout_column_footer_tag_more);
            viewTagMore.removeAllViews();
        }
    }

    /**
     * Inserts a freshly inflated page with header and footer at index 0, which shifts every
     * existing page up by one; no column is added to columns.columns here.
     */
    public void createEmptyPage() {

        View view = LayoutInflater.from(activity).inflate(R.layout.column, null);

        ListView listViewColumn = (ListView) view.findViewById(R.id.listview_column);

        if (listViewColumn.getHeaderViewsCount() == 0) {
            View header = LayoutInflater.from(activity).inflate(R.layout.column_header, null);
            listViewColumn.addHeaderView(header);
        } else {
            listViewColumn.findViewById(R.id.relativelayout_column_header);
        }
        if (listViewColumn.getFooterViewsCount() == 0) {
            View footer = LayoutInflater.from(activity).inflate(R.layout.column_footer, null);
            listViewColumn.addFooterView(footer);
        } else {
            listViewColumn.findViewById(R.id.relativelayout_column_footer);
        }
        // This page becomes the page 0 that update(TVColumn) later fills and that the loading and
        // error overlays are shown on.
        viewList.add(0, view);
        notifyDataSetChanged();
    }

    /**
     * Formats p1 / p2 as a percentage with at least two decimals in the default locale; setting
     * the minimum also lifts the maximum, so percent(1, 3) gives 33.33% in an English locale.
     */
    public static String percent(long p1, long p2) {
        double p3 = (double) p1 / p2;
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);
        String str = nf.format(p3);
        return str;
    }

    /**
     * Handles one batch of extra tags loaded for columnID. An empty or null batch hides the "more"
     * area, and so does a batch of fewer than 50 tags, since the batch size shows that there is no
     * further page; a batch of 50 or more restores the button. For example, a reply of 12 tags is
     * appended and the button disappears.
     */
    public void updateMoreStreamTag(TVColumnInfoItems infoItems, String columnID) {
        Console.print("a1");
        if (infoItems == null || infoItems.tags.infoList.size() <= 0) {
            removeScrollView(columnID);
            Console.print("a2");
            return;
        }
        TVColumn column = columns.columns.get(getPageSelected());
        // When the selected column has an empty id, the load is only marked finished and the batch
        // is dropped.
        if (column.id == null || "".equals(column.id)) {
            changeAddingState(columnID);
            Console.print("a3");
            return;
        } else {
            Console.print("a4");
        }

        if (infoItems.tags.infoList.size() < MAX_NUM_ADDING_LIST) {
            removeScrollView(columnID);
        } else {
            changeAddingState(columnID);
        }

        // A batch for a column that is not selected is appended to that column's model only; its
        // list picks the tags up when it is next drawn.
        if (!columnID.equals(column.id)) {
            int size = columns.columns.size();
            for (int i = 0; i < size; i++) {
                if (columns.columns.get(i).id.equals(columnID)) {
                    columns.columns.get(i).infoItems.tags.infoList.addAll(infoItems.tags.infoList);
                    break;
                }
            }
            Console.print("a6");
            return;
        }

        column.infoItems.tags.infoList.addAll(infoItems.tags.infoList);
        Console.print("a5");

        Console.print("a7");
        View view = (View) getItem(getPageSelected());

        ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();

        if (null != adapter) {
            // The wrapped adapter is taken to be the stream adapter, which reads the column's list
            // that was just extended.
            final InformationStreamAdapter infoAdapter = (InformationStreamAdapter) adapter.getWrappedAdapter();
            infoAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null; otherwise the position is passed to viewList.get unchecked.
        return viewList == null || viewList.size() == 0 ? null : viewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Positions outside viewList get a blank View, so the pager never receives null.
        return position < 0 || viewList == null || position >= viewList.size() ? new View(activity) : viewList.get(position);
    }

    /**
     * Compares the server time with the column's begin and end: 0 before begin or when the
     * timestamp cannot be parsed, 2 after end, 1 in between. For example, a timestamp of 20:30
     * with begin 20:00 and end 21:00 gives 1.
     */
    private int getColumnStatus(int pageNum) {
        TVColumn column = columns.columns.get(pageNum);
        Date begin = DateUtil.parse(column.begin, "yyyy-MM-dd HH:mm:ss");
        Date end = DateUtil.parse(column.end, "yyyy-MM-dd HH:mm:ss");
        Date now = DateUtil.parse(columns.timeStamp, "yyyy-MM-dd HH:mm:ss");
        return (now == null || now.before(begin)) ? 0 : (now.after(end) ? 2 : 1);
    }

    public int getColumnSelectedStatus() {
        return getColumnStatus(getPageSelected());
    }

    /**
     * Lays the column's play data names out as tag buttons in at most three horizontal rows.
     * Widths are estimated by getTextViewWidth and compared with the display width; each tag opens
     * a web page or, for type 2, the column's group whose groupId is -1. Tags that do not fit into
     * the three rows are not added.
     */
    public void initPlayData(LinearLayout linearlayoutPlayData, TVColumn column) {
        final int line_default_margin = 5;
        final int play_textview_horizontal_margin = 20;
        final int play_textview_horizontal_distance = 10;
        final int play_textview_horizontal_padding = 10;
        final int play_textview_vertical_padding = 16;
        final int line_number = 3;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(line_default_margin, 0, line_default_margin, 0);
        // All three rows are added up front, so empty rows remain in the container.
        LinearLayout ls[] = new LinearLayout[line_number];

        linearlayoutPlayData.removeAllViews();
        linearlayoutPlayData.setGravity(Gravity.CENTER_VERTICAL);

        for (int i = 0; i < line_number; i++) {
            ls[i] = new LinearLayout(this.activity);
            ls[i].setOrientation(LinearLayout.HORIZONTAL);
            linearlayoutPlayData.addView(ls[i]);
        }

        int linearLayoutLength = ContextUtil.getDisplayWidth(activity);
        Console.print("linearLayoutLength:" + linearLayoutLength);
        int index = 0;
        int allLength = play_textview_horizontal_margin;
        int len = column.playDataList.size();
        for (int i = 0; i < len; i++) {
            TextView tv = new TextView(activity);
            tv.setBackgroundResource(R.drawable.bt_column_tag);
            PlayData playData = column.playDataList.get(i);
            tv.setText(playData.getName());
            tv.setSingleLine();
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(activity.getResources().getColor(R.color.column_play_data_color));
            GroupColumnInfoTag group = null;
            // The same -1 group is looked up again for every tag, and it stays null when the
            // column has none.
            for (int j = 0; j < column.groups.size(); j++) {
                GroupColumnInfoTag groupItem = column.groups.get(j);

                if (groupItem.groupId == -1) {
                    group = groupItem;
                    break;
                }
            }
            tv.setOnClickListener(new PlayDataOnClickListener(playData.getUrl(), playData.getType(), group));
            int textviewLength = getTextViewWidth(tv);
            // fill the lines one after another, wrapping when the current line is full
            if (index < line_number && allLength + textviewLength + play_textview_horizontal_distance <= linearLayoutLength) {
                ls[index].addView(tv, param);
                ls[index].setPadding(play_textview_horizontal_padding, play_textview_vertical_padding, play_textview_horizontal_padding, 0);
                allLength += textviewLength + play_textview_horizontal_distance;
            } else {
                // Moving to a new row resets the running width to the starting margin; after the
                // third row, index goes past 2 and later tags are skipped.
                index++;
                allLength = play_textview_horizontal_margin;
                if (index < line_number) {
                    ls[index].addView(tv, param);
                    ls[index].setPadding(play_textview_horizontal_padding, play_textview_vertical_padding, play_textview_horizontal_padding, 0);
                    allLength += textviewLength + play_textview_horizontal_distance;
                }
            }
        }
    }

    /**
     * Estimates the width as text size times character count plus the total horizontal padding,
     * without measuring the glyphs; for example, 30-pixel text with 4 characters and 20 pixels of
     * padding gives 140.
     */
    private int getTextViewWidth(TextView tv) {
        int w = (int) (tv.getTextSize() * tv.getText().length() + tv.getTotalPaddingLeft() + tv.getTotalPaddingRight());
        return w;
    }


    /**
     * A column can be ordered only while DateUtil reports status 0 against the server timestamp.
     */
    public boolean isOrderable(TVColumn column) {
        return DateUtil.getColumnStatus(column.begin, column.end,
                columns.timeStamp) == 0;
    }

    public TVColumn getTVColumn(int index) {
        return columns.columns.get(index);
    }

    /**
     * Shows the order view with the time left before begin, computed against the server timestamp,
     * followed by the play string.
     */
    private void showOrderView(View view, TVColumn column) {
        view.setVisibility(View.VISIBLE);
        String begin = column.begin;
        String time = Dates.getRemainingTime(begin, columns.timeStamp);

        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvTime.setText(time + activity.getString(R.string.play));
    }

    /**
     * Runs the exit animation only if the view was visible, so a view that is already hidden is
     * not animated again.
     */
    private void hideOrderView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.column_order_out);
            view.startAnimation(animation);
        }
    }


    /**
     * 获取or取消  喜好直播
     */
    public void processOperation(int type, String columnID, boolean bSucess, TVColumnInfoTag infoItem, ImageView imageViewFav) {
        // The page is found by column id; the selected page is checked first, and otherwise the
        // first page whose column has this id is used. A page that no longer exists makes the
        // whole call do nothing.
        int page = -1;

        if ((getPageSelected() >= 0) && (getPageSelected() < columns.columns.size()) && columnID.equals(columns.columns.get(getPageSelected()).id)) {
            page = getPageSelected();
        } else {
            for (int i = 0; i < columns.columns.size(); i++) {
                if (columnID.equals(columns.columns.get(i).id)) {
                    page = i;
                    break;
                }
            }
        }


        if (page >= 0 && viewList != null && viewList.size() > page) {
            View view = viewList.get(page);
            switch (type) {
                case TYPE_FOLLOW:
                    TextView attentionView = (TextView) view
                            .findViewById(R.id.textview_column_header_follow);

                    // The follow view's tag must hold TYPE_ADD or TYPE_DEL, because it is unboxed
                    // without a check.
                    int typetag = ((Integer) attentionView.getTag()).intValue();
                    if (bSucess) {
                        // On success the view switches to the opposite action: after a follow it
                        // offers cancelling without the icon, and after a cancel it offers
                        // following again with the icon.
                        if (typetag == TYPE_ADD) {
                            toast.cancel();
                            toast.showToast(activity.getResources()
                                    .getString(R.string.info_attention));
                            attentionView.setText(activity.getResources()
                                    .getString(R.string.cancel_attention));
                            attentionView.setCompoundDrawablesWithIntrinsicBounds(
                                    0, 0, 0, 0);
                            attentionView.setTag(TYPE_DEL);
                        } else {
                            toast.cancel();
                            toast.showToast(activity.getResources()
                                    .getString(R.string.info_attention_cancel));
                            attentionView.setText(activity.getResources()
                                    .getString(R.string.attention));
                            attentionView.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.bt_follow, 0, 0, 0);
                            attentionView.setTag(TYPE_ADD);
                        }
                    } else {
                        // On failure the tag and text are left unchanged, and only a toast that
                        // matches the attempted action is shown.
                        if (typetag == TYPE_ADD) {
                            toast.cancel();
                            toast.showToast(activity.getResources()
                                    .getString(R.string.info_attention_failed));
                        } else {
                            toast.cancel();
                            toast.showToast(activity
                                    .getResources()
                                    .getString(
                                            R.string.info_attention_cancel_failed));
                        }

                    }
                    break;
                // Orders need no change on the page here.
                case TYPE_ORDER:

                    break;
                case TYPE_FAV:
                    ListView listviewComment;
                    HeaderViewListAdapter adapter;
                    InformationStreamAdapter infoAdapter;
                    if (bSucess) {
                        // Success flips the item's state, and the list is refreshed, which relies
                        // on its wrapped adapter being an InformationStreamAdapter.
                        if (infoItem.isFav) {
                            toast.cancel();
                            infoItem.isFav = false;
                            toast.showToast(activity.getResources()
                                    .getString(R.string.info_fav_cancel));

                        } else {
                            toast.cancel();
                            infoItem.isFav = true;
                            toast.showToast(activity.getResources()
                                    .getString(R.string.info_fav_sucess));
                        }
                        listviewComment = (ListView) view
                                .findViewById(R.id.listview_column);
                        adapter = (HeaderViewListAdapter) listviewComment
                                .getAdapter();
                        infoAdapter = (InformationStreamAdapter) adapter
                                .getWrappedAdapter();
                        infoAdapter.notifyDataSetChanged();
                    } else {
                        // On failure the current state decides the message: a favourite item means
                        // the removal failed, otherwise the adding failed.
                        if (infoItem.isFav) {
                            toast.cancel();
                            toast.showToast(activity.getResources().getString(
                                    R.string.info_fav_cancel_failed));
                        } else {
                            toast.cancel();
                            toast.showToast(activity.getResources().getString(
                                    R.string.info_fav_failed));
                        }

                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A negative selection is stored and returned as 0, so callers always index from page 0
     * upwards.
     */
    public int getPageSelected() {
        if (this.pageSelected < 0)
            pageSelected = 0;
        return pageSelected;
    }

    public void setPageSelected(int pageSelected) {
        this.pageSelected = pageSelected;
    }

    /**
     * Writes a log record and shows the single shared share dialog, then captures
     * activity.mainLayout as an image for the dialog after the body text has been set.
     */
    public void sendShare(Context context, String body, String type, String title) {
        LogRecord.getInstance(activity).setLogData(activity,"67", "", "", "", "", "", "", "", "");
        if (mDialog == null) {
            mDialog = new ShareDialog(activity);
        }
        mDialog.show();
        mDialog.setTitle(activity.getResources().getString(R.string.ralrebex_setting_tuijian));
        mDialog.refreshDialog(body);
        mDialog.convertViewToBitmap(activity.mainLayout);
    }

    /**
     * Authorisation results are passed on only while the share dialog is showing.
     */
    public void authResult(int requestCode, int resultCode, Intent data) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.authResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the loading overlay on page 0 and starts a 20-second timer. It does nothing without
     * pages or columns, or when page 0 holds a recommend column, so only a kept column page shows
     * this overlay.
     */
    public void startPageLoadingInUI() {
        if (viewList == null || viewList.size() <= 0) {
            return;
        }

        if (columns == null || columns.columns.size() <= 0) {
            return;
        }

        if (columns.columns.get(0).isRecommend) {
            return;
        }

        // A previous overlay is hidden first so that only the current one is tracked, and any
        // error overlay is hidden too.
        if (viewPageWaiting != null) {
            viewPageWaiting.setVisibility(View.GONE);
            viewPageWaiting = null;
        }
        if (viewPageErrorInfo != null) {
            viewPageErrorInfo.setVisibility(View.GONE);
        }

        viewPageWaiting = viewList.get(0).findViewById(R.id.view_column_waiting);
        viewPageWaiting.setVisibility(View.VISIBLE);
        startLoadingChecker(20000L);
    }

    /**
     * The timer is interrupted only when an overlay was being shown; without one this call does
     * nothing.
     */
    public void stopPageLoadingInUI() {
        if (viewPageWaiting != null) {
            viewPageWaiting.setVisibility(View.GONE);
            viewPageWaiting = null;
            stopLoadingChecker();
        }
    }

    /**
     * Shows the error overlay on page 0 with the activity's retry listener, under the same
     * conditions as startPageLoadingInUI.
     */
    public void showPageErrorInfoInUI() {
        if (viewList == null || viewList.size() <= 0) {
            return;
        }

        if (columns == null || columns.columns.size() <= 0) {
            return;
        }

        if (columns.columns.get(0).isRecommend) {
            return;
        }

        if (viewPageErrorInfo != null) {
            viewPageErrorInfo.setVisibility(View.GONE);
            viewPageErrorInfo = null;
        }
        viewPageErrorInfo = viewList.get(0).findViewById(R.id.view_column_error_info);
        viewPageErrorInfo.setVisibility(View.VISIBLE);
        viewPageErrorInfo.setOnClickListener(activity.specifyErrorInfoListener);
    }

    public void hidePageErrorInfoInUI() {
        if (viewPageErrorInfo != null) {
            viewPageErrorInfo.setVisibility(View.GONE);
            viewPageErrorInfo = null;
        }
    }

    /**
     * Sends message 2 with arg1 1 to the activity's handler; the timer thread calls this instead
     * of touching views itself.
     */
    public void stopPageLoading() {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 1;
        activity.handler.sendMessage(msg);
    }

    /**
     * Sends message 1 with arg1 1 to the activity's handler.
     */
    public void startPageLoading() {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 1;
        activity.handler.sendMessage(msg);
    }

    /**
     * Starts the timeout thread for the loading overlay; the time is in milliseconds, so
     * startPageLoadingInUI's 20000 means 20 seconds. When the time runs out, the thread sends the
     * stop message and then message 40; when interrupted, it sends only the stop message.
     */
    private void startLoadingChecker(final long time) {
        // stops the loading state and reports a timeout unless interrupted first
        Runnable runnable = new Runnable() {

            public void run() {
                try {
                    Thread.sleep(time);
                    stopPageLoading();
                    Message msg = new Message();
                    msg.what = 40;
                    msg.arg1 = 1;
                    activity.handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    stopPageLoading();
                }
            }
        };

        // While a timer is alive, a new call keeps the old timer rather than restarting the count.
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    public void updateToolbar(int index) {
        View view = viewList.get(index);
        TVColumn column = columns.columns.get(index);
    }

    /**
     * Removes all pages but leaves columns.columns as it is, so the two lists differ until the
     * next update.
     */
    public void removeAll() {
        viewList.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies mItem's favourite state to every list item with the same id on the page at index,
     * then refreshes the list. This happens only when the real adapter, after unwrapping, is an
     * InformationStreamAdapter; an index outside viewList does nothing.
     */
    public void updateFavStates(int index, TVColumnInfoTag mItem) {
        if (index >= 0 && index < viewList.size()) {
            ListView listviewComment = (ListView) viewList.get(index).findViewById(R.id.listview_column);
            ListAdapter adapter = listviewComment.getAdapter();
            Console.d(TAG, "adapter = " + adapter);
            if (adapter != null && adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                Console.d(TAG, " headerView ListAdapter, adapter = " + adapter);
            }
            if (adapter != null && adapter instanceof InformationStreamAdapter) {
                Console.d(TAG, "info adapter = " + adapter.toString());
                adapter = (InformationStreamAdapter) adapter;
                int count = adapter.getCount();
                for (int k = 0; k < count; k++) {
                    Object o = adapter.getItem(k);
                    if (o != null && o instanceof TVColumnInfoTag) {
                        TVColumnInfoTag item = (TVColumnInfoTag) o;
                        if (mItem.id.equals(item.id)) {
                            Console.d(TAG, "update FavStates, item.isFave = " + mItem.isFav);
                            item.isFav = mItem.isFav;
                        }
                    }
                }
                ((InformationStreamAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Click handler for one column's poster, ad image and follow view, dispatched by view id: the
     * poster opens the column info screen for a result, the ad opens its URL in a web view after
     * reporting the click, and follow starts a change request.
     */
    class RecommentOnClickListener implements View.OnClickListener {
        TVColumn column;

        public RecommentOnClickListener(TVColumn column) {
            this.column = column;
        }

        public void onClick(View v) {
            int id = v.getId();
            switch (id) {

                case R.id.imageview_column_header_poster:
                    LogRecord.getInstance(activity).setLogData(activity,"82", column.id, "", "", "", "", "", "", "");
                    Intent intent0 = new Intent(activity, ColumnInfoActivity.class);
                    intent0.putExtra("intent_name_comment_column_id", column.id);
                    // 1000 is the request code under which the activity receives this screen's
                    // result.
                    activity.startActivityForResult(intent0, 1000);
                    break;
                case R.id.iv_column_header_ad:
                    LogRecord.getInstance(activity).setLogData(activity,"114", column.id,"", "", "", "", "", "","");
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userID", ((MainActivity) activity).application.account.userId);
                    params.put("ColumnName", column.name);
                    params.put("playTime", column.begin);
                    params.put("adbName", column.adv_name);
                    AMAgent.onEvent(activity, "节目页通栏广告位", "点击", params);

                    intent0 = new Intent(activity, WebViewActivity.class);
                    intent0.putExtra("intent_url", column.adv_url);
                    activity.startActivity(intent0);
                    break;
                case R.id.textview_column_header_follow:
                    LogRecord.getInstance(activity).setLogData(activity,"80", column.id, "", "", "", "", "", "","");
                    // Only one follow request runs at a time, and taps during a running request
                    // are ignored.
                    if (attentionThread != null && attentionThread.isAlive()) {
                        break;
                    }
                    // The tag, 0 or 1, selects "add" or "del" from cmdArray as the command sent.
                    int type = ((Integer) v.getTag()).intValue();
                    attentionThread = new Thread(
                            new ChangeUserAttentionRunnable(activity, activity.handler, cmdArray[type], column.id));
                    attentionThread.start();

                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Alternates between the folded and unfolded introduction: the clicked text view hides and the
     * other one shows, and the separator line toggles when needIcon was set. Each tap also writes
     * a log record for the column.
     */
    class TextViewIntroductionOnClickListener implements View.OnClickListener {
        TextView textviewNeedtoShow;
        View view;
        boolean needIcon;
        TVColumn column;

        public TextViewIntroductionOnClickListener(TextView textview, View view, boolean needIcon, TVColumn column) {
            textviewNeedtoShow = textview;
            this.view = view;
            this.needIcon = needIcon;
            this.column = column;
        }

        public void onClick(View v) {
            LogRecord.getInstance(activity).setLogData(activity,"27", column.id,"", "", "", "", "", "","");
            v.setVisibility(View.GONE);
            textviewNeedtoShow.setVisibility(View.VISIBLE);
            if (needIcon) {
                if (view.getVisibility() == View.GONE) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Loads the next batch of tags for a column: a tap replaces the button with a loading view and
     * starts TagLiveStreamMoreRunnable over all columns. bAdding blocks further taps until
     * changeAddingState clears it.
     */
    class MoreViewOnClickListener implements View.OnClickListener {
        boolean bAdding = false;
        TVColumn column;

        public MoreViewOnClickListener(TVColumn column) {
            this.column = column;
        }

        public String getID() {
            return column.id;
        }

        public void onClick(View v) {
            if (bAdding) {
                return;
            }

            bAdding = true;
            View view = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
            LinearLayout l = ((LinearLayout) v);
            l.removeAllViews();
            l.addView(view);
            // The runnable is given the whole columns object and the activity, not only this
            // column.
            Thread tagLiveStreamMoreThread = new Thread(
                    new TagLiveStreamMoreRunnable(activity, columns));
            tagLiveStreamMoreThread.start();

        }

    }

    /**
     * Only the newest request is kept running: a live earlier thread is interrupted before the new
     * one starts with the activity's handler.
     */
    private void get365Url() {
        if (this.mGet365UrlRunnable != null && this.mGet365UrlRunnable.isAlive()) {
            this.mGet365UrlRunnable.interrupt();
        }
        mGet365UrlRunnable = new Thread(new Get365UrlRunnable(activity, activity.handler));
        mGet365UrlRunnable.start();
    }

    /**
     * Click handler for a play data tag: type 1 opens url in a web view, and type 2 opens the
     * period videos screen with the group's items. Any other type does nothing, and a null group
     * sends an intent object whose items were not set.
     */
    class PlayDataOnClickListener implements View.OnClickListener {
        String url;
        int type;
        GroupColumnInfoTag group;

        public PlayDataOnClickListener(String url, int type, GroupColumnInfoTag group) {
            this.url = url;
            this.type = type;
            this.group = group;
        }

        public void onClick(View v) {

            if (type == 1) {
                Intent intentcolumninfo = new Intent(activity, WebViewActivity.class);
                intentcolumninfo.putExtra("intent_url", url);
                activity.startActivity(intentcolumninfo);
            } else if (type == 2) {
                Intent intent = new Intent(activity, PeriodVideosActivity.class);
                GroupColumnInfoTagIntent ggi = new GroupColumnInfoTagIntent();
                if (group != null) {
                    ggi.items = group.items;
                }
                intent.putExtra("intent_name_group_goods", ggi);
                activity.startActivity(intent);
            }
        }

    }

}
