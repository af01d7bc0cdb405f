/*
 * Shows a scrolling feed of column items as list rows, binds each row, and turns a row tap into
 * the matching screen launch. It runs in one of two modes. Built from a TVColumn, it filters the
 * column's infoList through initIndex into the position-to-item table mIndex, which getCount,
 * getItem and onItemClick all read. Built from a GroupColumnInfoTagIntent, it shows that intent's
 * items unchanged, and taps go through onGroupGoodsClick. The mBusy flag, set from scroll state,
 * defers snapshot loading until scrolling stops, and onScrollStateChanged then loads every visible
 * row.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.AdWebActivity;
import com.ralrebex.hdty.activity.GroupActivity;
import com.ralrebex.hdty.activity.ImageShowActivity;
import com.ralrebex.hdty.activity.PeriodVideosActivity;
import com.ralrebex.hdty.activity.TagContentActivity;
import com.ralrebex.hdty.activity.VideoViewActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.activity.WeiboCharactorInfoActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Advertising;
import com.ralrebex.hdty.model.GroupColumnInfoTag;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.runnable.FavRequestRunnable;
import com.ralrebex.hdty.util.Dates;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationStreamAdapter extends BaseAdapter implements OnScrollListener {

    public static final String TAG = "InformationStreamAdapter";

    /**
     * Row count in column mode. initIndex sets it from getSize, and clear() sets it to 0 without
     * touching mIndex.
     */
    private int size;
    /**
     * Maps a row position to an index in mColumn.infoItems.tags.infoList. Only the first size
     * slots are filled.
     */
    private int[] mIndex;
    private Activity mActivity;
    private Handler mHandler;
    private LayoutInflater mInflater;
    private String mColumnID;
    private TVColumn mColumn;

    /**
     * Used only in group-goods mode, where rows map one-to-one onto mGroupItems and no index table
     * is built.
     */
    private GroupColumnInfoTagIntent mColumnInfo;
    private List<TVColumnInfoTag> mGroupItems;
    private boolean isFromGroupGoods = false;

    /**
     * Group-goods mode: isFromGroupGoods switches getCount, getItem and notifyDataSetChanged to
     * mGroupItems, and mColumn stays null.
     */
    public InformationStreamAdapter(Activity activity, Handler handler, GroupColumnInfoTagIntent columnInfo) {
        this.mActivity = activity;
        this.mHandler = handler;
        this.mInflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mColumnInfo = columnInfo;
        mGroupItems = mColumnInfo.items;
        mColumnID = mColumnInfo.columnId;

        isFromGroupGoods = true;
    }

    /**
     * Column mode: initIndex must run here so that getCount and getItem have size and mIndex
     * before the list asks for rows.
     */
    public InformationStreamAdapter(Activity activity, Handler handler, TVColumn column) {
        this.mActivity = activity;
        this.mHandler = handler;
        this.mInflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mColumn = column;
        mColumnID = mColumn.id;
        initIndex();
    }

    @Override
    public int getCount() {
        return isFromGroupGoods ? mGroupItems.size() : this.size;
    }

    @Override
    public Object getItem(int position) {
        // In column mode the position goes through mIndex. Row 2 with mIndex {0,1,4} returns
        // infoList item 4.
        return isFromGroupGoods ? mGroupItems.get(position) : mColumn.infoItems.tags.infoList.get(mIndex[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TVColumnInfoTag tag = (TVColumnInfoTag) getItem(position);
        Console.d(TAG, "tag = " + tag.toString());
        // Set when the recycled row already shows a tag with the same type and goodGiftId. The
        // full rebind is then skipped, and only the favourite icon is refreshed.
        boolean bSame = false;
        InfoHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.information_item, null);
            holder = new InfoHolder();
            holder.ivSnap = (ImageView) convertView.findViewById(R.id.imageView_infoitem_snap);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.imageView_infoitem_icon);
            holder.tvFav = (ImageView) convertView.findViewById(R.id.textView_infoitem_fav);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.textView_infoitem_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.textView_infoitem_time);
            holder.ivGiftIcon = (ImageView) convertView.findViewById(R.id.imageView_infoitem_gift_icon);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.textView_infoitem_price);
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.imageView_infoitem_video_play);

            // The holder remembers the bound tag so that a later reuse can be compared in
            // isSameTag and onScrollStateChanged can reload its image.
            holder.tag = tag;
            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
            TVColumnInfoTag oldTag = holder.tag;

            if (isSameTag(oldTag, tag)) {
                bSame = true;
            }

            holder.tag = tag;
        }

        if (!bSame) {
            if (tag.img != null && tag.img.length() != 0) {
                holder.ivSnap.setImageBitmap(null);
                holder.ivSnap.setImageResource(R.drawable.bg_default_picture);
                // Stores the row position on the snapshot view. It is the same position passed to
                // setListAvatar.
                holder.ivSnap.setTag(position);
                // While a fling or touch scroll is under way, only the placeholder is shown.
                // onScrollStateChanged loads the real image once the list goes idle.
                if (!mBusy) {
                    ImageUtil.getInstance().setListAvatar(mActivity, mHandler, holder.ivSnap, tag.img,
                            position, mActivity.getResources().getDimensionPixelSize(R.dimen.column_textsize_infostream_snap),
                            mActivity.getResources().getDimensionPixelSize(R.dimen.column_textsize_infostream_snap));
                }

                // A negative is_group marks an item from the single collapsed period entry, so the
                // play overlay is shown.
                if (tag.is_group < 0) {
                    holder.ivVideo.setVisibility(View.VISIBLE);
                } else {
                    holder.ivVideo.setVisibility(View.GONE);
                }

                if (tag.type == 3) {// 组商品
                    holder.ivGiftIcon.setVisibility(View.VISIBLE);
                    holder.tvPrice.setVisibility(View.GONE);
                    holder.ivIcon.setVisibility(View.GONE);
                } else if (tag.type == 2) {// 商品
                    holder.ivGiftIcon.setVisibility(View.GONE);
                    holder.tvPrice.setVisibility(View.VISIBLE);
                    holder.tvPrice.setText("￥" + tag.price);
                    holder.ivIcon.setVisibility(View.GONE);
                } else {// 资讯
                    holder.ivGiftIcon.setVisibility(View.GONE);
                    holder.tvPrice.setVisibility(View.GONE);
                    holder.ivIcon.setVisibility(View.VISIBLE);
                    imageIcon(tag.type, holder.ivIcon);
                }

            } else {
                holder.ivGiftIcon.setVisibility(View.GONE);
                holder.tvPrice.setVisibility(View.GONE);
                holder.ivIcon.setVisibility(View.GONE);
                holder.ivVideo.setVisibility(View.GONE);
                ImageUtil.getInstance().setImage(R.drawable.bg_default_picture, mActivity, mHandler, holder.ivSnap, null);
            }
            holder.tvTitle.setText(tag.name);
            Dates.setTimeType(holder.tvTime, tag.playTime, "");

            // A new listener is attached on each full bind, so it captures the tag being bound now
            // and logs with the current column ID.
            holder.tvFav.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    LogRecord.getInstance(mActivity).setLogData(mActivity, "92", mColumnID, "", "", "", "", "",
                            "", "");
                    imageFavOnClick(tag, mColumnID);
                }
            });

            // Rows for negative is_group swap the favourite button and the fen image for the mark
            // text. Every other row shows the favourite controls.
            if (tag != null && tag.is_group < 0) {
                holder.tvFav.setVisibility(View.GONE);
                convertView.findViewById(R.id.imageView_infoitem_fen).setVisibility(View.GONE);
                convertView.findViewById(R.id.textView_infoitem_mark).setVisibility(View.VISIBLE);
            } else {
                holder.tvFav.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.imageView_infoitem_fen).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.textView_infoitem_mark).setVisibility(View.GONE);
            }
        }
        // Runs even when bSame is true, because isFav can change while the tag's type and
        // goodGiftId stay the same.
        holder.tvFav.setImageResource(tag.isFav ? R.drawable.bt_column_fav_yes : R.drawable.bt_column_fav_no);

        return convertView;
    }

    /**
     * Calls the superclass notify directly, so the overridden notifyDataSetChanged does not run
     * initIndex and put size back.
     */
    public void clear() {
        this.size = 0;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // In column mode the index table is rebuilt from mColumn's current lists before the list
        // is told to redraw.
        if (!isFromGroupGoods) {
            initIndex();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Position 0 is ignored, and the other positions are shifted down by one before the mIndex
     * lookup. The same one-row offset is used in onScrollStateChanged.
     */
    public void onItemClick(int position) {
        if (position > 0) {
            position--;

            int groupSize = 0;
            if (mColumn.groups != null) {
                groupSize = mColumn.groups.size();
            }
            TVColumnInfoTag tag = mColumn.infoItems.tags.infoList.get(mIndex[position]);

            // tag.type = 1, 是walka坑位； tag.is_group == 0, 不是组商品
            // tag.is_group < 0, 是周期
            if (tag.is_group != 0 && groupSize > 0) {
                // Takes the first group whose first item has the same is_group value as the tapped
                // tag. For example, a tag with is_group 7 opens the group whose items start with
                // an is_group 7 item. If no group matches, the method returns without doing
                // anything.
                for (int k = 0; k < groupSize; k++) {
                    GroupColumnInfoTag groupItem = mColumn.groups.get(k);
                    Console.d("InfoAdapter", "groupItem id = " + groupItem.coverId);
                    TVColumnInfoTag topItem = groupItem.items.get(0);
                    if (topItem.is_group == tag.is_group) {
                        groupOnClick(mColumnID, topItem.is_group, groupItem);
                        return;
                    }
                }
            } else {

                Console.i("infoadapter", "position=" + position);
                for (int i = 0; i < mIndex.length; i++) {
                    Console.i("infoadapter", "mIndex[" + i + "]=" + mIndex[i]);
                }

                // This branch is reached when the tag is not grouped, or when the column has no
                // groups. A grouped tag then opens the period list through groupOnClick(columnId).
                if (tag.is_group != 0) {
                    groupOnClick(mColumnID);
                } else {
                    imageOnClick(tag, mColumnID);
                }
            }
        }
    }

    /**
     * Group-goods mode takes the raw position with no offset and looks it up directly in
     * mGroupItems.
     */
    public void onGroupGoodsClick(int position) {
        if ((mColumnInfo != null)) {
            TVColumnInfoTag tag = mGroupItems.get(position);
            imageOnClick(tag, mColumnInfo.columnId);
        }
    }

    /**
     * Builds mIndex from infoList. Type 1 tags are skipped. Each is_group 0 tag gets its own row.
     * All negative is_group tags share one row, at the first of them. Each positive is_group value
     * gets one row, at its first tag. Example: for items (type 2, g0), (type 4, g-1), (type 4,
     * g-1), (type 3, g5), (type 3, g5), (type 1, g0), mIndex starts {0,1,3}.
     */
    private void initIndex() {
        if (mColumn == null) {
            this.size = 0;
            // A null column gives zero rows. The length-1 array keeps mIndex non-null.
            this.mIndex = new int[1];
        } else {

            this.size = getSize(mColumn);

            this.mIndex = new int[this.size];

            int index = 0;
            // Keyed by the group number as a string. It records which positive groups already have
            // a row.
            Map<String, TVColumnInfoTag> groupsMap = new HashMap<String, TVColumnInfoTag>();
            boolean hasPreviousVideoGroup = false;
            for (int i = 0, len = mColumn.infoItems.tags.infoList.size(); i < len; i++) {
                TVColumnInfoTag tag = mColumn.infoItems.tags.infoList.get(i);
                // 过滤掉type=1的数据(WalkA)
                if (tag.type == 1) {
                    continue;
                }
                if (tag.is_group == 0) {
                    mIndex[index++] = i;
                } else if (tag.is_group < 0) {
                    if (!hasPreviousVideoGroup) {
                        mIndex[index++] = i;
                        hasPreviousVideoGroup = true;
                    }
                } else if (tag.is_group > 0) {
                    if (!groupsMap.containsKey("" + tag.is_group)) {
                        mIndex[index++] = i;
                        groupsMap.put("" + tag.is_group, tag);
                    }
                }
            }
        }
    }

    /**
     * Sends "del" for an item already marked as favourite and "add" for any other. The request
     * runs in FavRequestRunnable on a new thread, with mHandler passed in.
     */
    private void imageFavOnClick(TVColumnInfoTag infoItem, String columnId) {
        if (infoItem.isFav) {
            Thread changeFavThread = new Thread(new FavRequestRunnable(mActivity, mHandler, "del", columnId, infoItem, null));
            changeFavThread.start();
        } else {
            Thread changeFavThread = new Thread(new FavRequestRunnable(mActivity, mHandler, "add", columnId, infoItem, null));
            changeFavThread.start();
        }

    }

    /**
     * Counts rows as the number of mColumn.groups plus each non-type-1 tag whose is_group is 0.
     * Negative-group tags add nothing here. Example: 2 groups and 5 ungrouped tags give 7. The
     * group count comes from mColumn, not from the column argument.
     */
    private int getSize(TVColumn column) {

        int len = column.infoItems.tags.infoList.size();

        int size = 0;
        int groupSize = 0;
        if (mColumn.groups != null) {
            groupSize = mColumn.groups.size();
        }
        if (groupSize != 0) {
            size = groupSize;
        }

        for (int i = 0; i < len; i++) {
            TVColumnInfoTag tag = column.infoItems.tags.infoList.get(i);
            if (tag.type == 1) {
                continue;
            }
            if (tag.is_group == 0) {
                size++;
            } else if (tag.is_group < 0) {

            }
        }
        return size;
    }

    /**
     * Types with no case here clear the icon, so a recycled row does not keep the previous tag's icon.
     */
    private void imageIcon(int type, ImageView imageViewTagIcon) {
        // Types 4 and 5 share the video icon, 6 and 7 the music icon, and 8 and 9 the picture
        // icon.
        switch (type) {
        case 4:
        case 5:
            imageViewTagIcon.setImageResource(R.drawable.tag_icon_video);
            break;
        case 6:
        case 7:
            imageViewTagIcon.setImageResource(R.drawable.tag_icon_music);
            break;
        case 8:
        case 9:
            imageViewTagIcon.setImageResource(R.drawable.tag_icon_pic);
            break;
        case 10:
            imageViewTagIcon.setImageResource(R.drawable.tag_icon_tieba);
            break;
        case 11:
            imageViewTagIcon.setImageResource(R.drawable.tag_icon_weibo);
            break;
        case 12:
            imageViewTagIcon.setImageResource(R.drawable.tag_icon_ralrebex_news);
            break;
        case 13:
            imageViewTagIcon.setImageResource(R.drawable.tag_icon_web_news);
            break;
        default:
            imageViewTagIcon.setImageDrawable(null);
            break;
        }
    }

    /**
     * A group ID of -1 sends groupOnClick to the period-videos path, with no group object.
     */
    private void groupOnClick(String columnId) {
        groupOnClick(columnId, -1, null);
    }

    /**
     * A negative groupID opens PeriodVideosActivity and collects every negative-is_group tag from
     * the whole infoList. Any other groupID opens GroupActivity with group.items, so group must be
     * non-null then. Either way, the items travel in a GroupColumnInfoTagIntent extra and the
     * activity is started for result 1011.
     */
    private void groupOnClick(String columnId, int groupID, GroupColumnInfoTag group) {
        Intent intent;
        if (groupID < 0) {
            intent = new Intent(mActivity, PeriodVideosActivity.class);
        } else {
            intent = new Intent(mActivity, GroupActivity.class);
        }

        GroupColumnInfoTagIntent ggi = new GroupColumnInfoTagIntent();
        ggi.columnId = columnId;
        if (group != null) {
            ggi.coverId = group.coverId;
        }
        if (groupID < 0) {
            for (int i = 0, len = mColumn.infoItems.tags.infoList.size(); i < len; i++) {
                TVColumnInfoTag tag = mColumn.infoItems.tags.infoList.get(i);
                if (tag.is_group < 0) {
                    ggi.items.add(tag);
                }
            }
        } else {
            ggi.items = group.items;
        }

        intent.putExtra("intent_name_group_goods", ggi);
        mActivity.startActivityForResult(intent, 1011);
    }

    private void imageOnClick(TVColumnInfoTag infoItem, String columnId) {
        // Logging happens only when both the item and the column ID are non-null. The switch below
        // reads infoItem.type regardless.
        if (infoItem != null && columnId != null) {
            LogRecord.getInstance(mActivity)
                    .setLogData(mActivity, "3", columnId, "", "", "", "", String.valueOf(infoItem.type),
                            "", infoItem.goodGiftId);
        }
        switch (infoItem.type) {
        case 2: { // 商品
            String url = infoItem.advLink;
            // For goods, goods_type 1 opens advLink in WebViewActivity, and goods_type 2 converts
            // the item to an Advertising object for AdWebActivity. Any other goods_type does
            // nothing.
            switch (infoItem.goods_type) {
            case 1:
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("intent_url", url);
                intent.putExtra("url_from_type", 1);
                intent.putExtra("url_from_type_id", infoItem.goodGiftId);

                mActivity.startActivity(intent);
                break;
            case 2:
                Intent intent2 = new Intent(mActivity, AdWebActivity.class);
                intent2.putExtra("intent_name_adv_flag", 1);
                intent2.putExtra("intent_name_identify",
                        Advertising.changeTVColumnInfoTagToAdvertising(infoItem));
                mActivity.startActivity(intent2);
                break;

            default:
                break;
            }

            break;
        }

        case 3: { // 组商品
            Bundle bundle = new Bundle();
            // For group goods, multipartTtype 1 opens the image viewer for result 1008, 2 and 3
            // play multipart as video, and 4 opens it as a web page. Other values do nothing.
            if (infoItem.multipartTtype == 1) { // 图片
                Intent it = new Intent(mActivity, ImageShowActivity.class);
                bundle.putSerializable("intent_name_tag_info_item", infoItem);
                bundle.putString("intent_name_column_id", columnId);
                bundle.putBoolean("intent_name_fav_with_network", true);
                it.putExtras(bundle);
                mActivity.startActivityForResult(it, 1008);
            } else if (infoItem.multipartTtype == 2
                    || infoItem.multipartTtype == 3) {
                Intent it = new Intent(mActivity, VideoViewActivity.class);
                it.putExtra("intent_name_url_video", infoItem.multipart);
                it.putExtra("intent_name_copyright_video", infoItem.video_copy_right);
                mActivity.startActivity(it);
            } else if (infoItem.multipartTtype == 4) {
                Intent it = new Intent(mActivity, WebViewActivity.class);
                bundle.putSerializable("intent_url", infoItem.multipart);
                it.putExtras(bundle);
                mActivity.startActivity(it);
            }

            break;
        }
        case 4: // 短视频
        case 6: { // 歌曲
            Intent it = new Intent(mActivity, VideoViewActivity.class);
            it.putExtra("intent_name_url_video", infoItem.multipart);
            it.putExtra("intent_name_copyright_video", infoItem.video_copy_right);
            mActivity.startActivity(it);
            break;
        }
        case 5: // 长视频（如full episode）
        case 13: // html网页
        case 10: // 贴吧网页
        case 9:
        case 7: {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent_url", infoItem.multipart);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);

            break;
        }
        case 8: { // 图片

            Intent intent3 = new Intent(mActivity, ImageShowActivity.class);
            Bundle bundle3 = new Bundle();
            bundle3.putSerializable("intent_name_tag_info_item", infoItem);
            bundle3.putString("intent_name_column_id", columnId);
            bundle3.putBoolean("intent_name_fav_with_network", true);
            intent3.putExtras(bundle3);
            mActivity.startActivityForResult(intent3, 1008);

            break;
        }
        case 11: { // 新浪微博
            // multipart is split on "#####", and the screen opens only when there are exactly two
            // parts. The first part is passed as the weibo type and the second as the weibo ID.
            ArrayList<String> list = StringUtil.seperateText(infoItem.multipart, "#####");
            if ((list != null) && (list.size() == 2)) {
                Intent intent5 = new Intent(mActivity, WeiboCharactorInfoActivity.class);
                intent5.putExtra("intent_name_column_info_weibo_id", list.get(1));
                intent5.putExtra("intent_name_column_info_weibo_type", list.get(0));
                mActivity.startActivity(intent5);
            }
            break;
        }
        case 12: { // kuyun咨询

            ArrayList<String> list1 = StringUtil.seperateText(infoItem.multipart, "#####");
            if (list1 != null) {
                for (int i = 0; i < list1.size(); i++) {
                    Console.print(list1.get(i));
                }
            }
            // Needs exactly two parts: the first becomes the channel ID and the second the feed
            // ID.
            if ((list1 != null) && (list1.size() == 2)) {
                Intent intent6 = new Intent(mActivity, TagContentActivity.class);
                intent6.putExtra("intent_name_tag", infoItem.name);
                intent6.putExtra("intent_name_channel_id", list1.get(0));
                intent6.putExtra("intent_name_feed_id", list1.get(1));
                mActivity.startActivity(intent6);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Two tags count as the same row content when their type and goodGiftId match. Other fields,
     * such as name or img, are not compared.
     */
    private boolean isSameTag(TVColumnInfoTag tag1, TVColumnInfoTag tag2) {
        return (tag1.type == tag2.type) && (tag1.goodGiftId.equals(tag2.goodGiftId));
    }

    /**
     * True during a fling or touch scroll. getView reads it to defer snapshot loading.
     */
    boolean mBusy = false;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Does nothing in group-goods mode (mColumn is null) or when the column has no items, so
        // mBusy keeps its current value.
        if (mColumn == null || mColumn.infoItems == null || mColumn.infoItems.tags == null
                || mColumn.infoItems.tags.infoList.size() <= 0) {
            return;
        }

        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_FLING:
            mBusy = true;
            break;
        case OnScrollListener.SCROLL_STATE_IDLE:
            mBusy = false;
            // On idle, images are reloaded for every visible child that has an InfoHolder tag and
            // a non-empty img URL. This covers rows that getView bound while mBusy was true.
            int first = view.getFirstVisiblePosition();
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = view.getChildAt(i);
                Object o = v.getTag();
                if (o == null) {
                    continue;
                }
                InfoHolder holder = (InfoHolder) o;
                TVColumnInfoTag tag = holder.tag;
                if ((tag.img != null) && (tag.img.length() > 0)) {
                    // The child's list position is first + i. Subtracting one gives the same
                    // adapter position getView used, matching the offset in onItemClick. For
                    // example, first 3 and child 2 give position 4.
                    int position = first + i - 1;
                    holder.ivSnap.setTag(position);
                    ImageUtil.getInstance().setListAvatar(mActivity, mHandler,
                            holder.ivSnap, tag.img, position,
                            mActivity.getResources().getDimensionPixelSize(R.dimen.column_textsize_infostream_snap),
                            mActivity.getResources().getDimensionPixelSize(R.dimen.column_textsize_infostream_snap));
                }
            }
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mBusy = true;
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Holds the row's views so that a recycled row needs no new findViewById calls, plus the tag
     * last bound to it.
     */
    public class InfoHolder {
        ImageView ivSnap;
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvTime;
        ImageView tvFav;
        ImageView ivGiftIcon;
        TextView tvPrice;
        ImageView ivVideo;

        TVColumnInfoTag tag;
    }
}
