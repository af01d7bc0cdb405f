/*
 * Shows the user's favourites, each in a content row, optionally followed by one trailing "more"
 * row while hasMore is set by addMore and cleared by removeMore. The more row is inflated fresh on
 * every bind and tagged null, and the content branch re-inflates whenever the recycled view
 * carries no holder, so the two row kinds never share a view. A content row shows a snapshot and a
 * badge that depends on the item type, plus a favourite toggle that reports item ids to
 * MyFavoriteActivity. A tap on the row goes through imageOnClick, which picks the activity to
 * start from the item's type and its sub-fields. Items are only ever appended with addAllItem, and
 * getLastFavID reads the id of the last one.
 */
package com.ralrebex.hdty.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.AdWebActivity;
import com.ralrebex.hdty.activity.ImageShowActivity;
import com.ralrebex.hdty.activity.MyFavoriteActivity;
import com.ralrebex.hdty.activity.TagContentActivity;
import com.ralrebex.hdty.activity.VideoViewActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.activity.WeiboCharactorInfoActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Advertising;
import com.ralrebex.hdty.model.FavoriteItem;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFavAdapter extends BaseAdapter {
    private final static String TAG = MyFavAdapter.class.getName();
    private List<FavoriteItem> mFavList = new ArrayList<FavoriteItem>();
    private MyFavoriteActivity mActivity;
    
    /**
     * Pixel size requested for snapshot loads, read from dimensions in the constructor.
     */
    private int mIconQW = 0;
    private int mIconQH = 0;
    
    public MyFavAdapter(MyFavoriteActivity activity) {
        mActivity = activity;
        mIconQW = (int)(activity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_w));
        mIconQH = (int)(activity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_h));
    }
    /**
     * While hasMore is set, one more position is counted and drawn as the more row.
     */
    @Override
    public int getCount() {
        return mFavList.size() + (hasMore ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The more row, and any other position past the list, has no data and yields null.
        if (position < mFavList.size()) {
            return mFavList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        boolean bContent = true; 
        
        // The more row exists only while hasMore is set, and always occupies the final position.
        if (hasMore && position == getCount() - 1) {
            bContent = false;
        }
        
        if(!bContent){
            // The layout depends on the activity's isAdding flag: list_more while it is set,
            // list_more_click otherwise. convertView is ignored, so each bind inflates a new view.
            if(mActivity.isAdding){
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_more, null);
            }else{
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_more_click, null);
            }
            
            // A null tag marks the view as a more row, so the check below never reuses it as a
            // content row.
            convertView.setTag(null);
        }else{
            final FavoriteItem tag = mFavList.get(position);
            InfoHolder holder;
            // Inflates when there is no view to reuse or the recycled view was a more row, whose
            // tag is null.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.my_fav_item, null);
                holder = new InfoHolder();
                holder.ivSnap = (ImageView)convertView.findViewById(R.id.imageView_infoitem_snap);// 快照
                holder.ivIcon = (ImageView)convertView.findViewById(R.id.imageView_infoitem_icon);// tag icon
                holder.tvFav = (ImageView)convertView.findViewById(R.id.textView_infoitem_fav);// 收藏
                holder.tvTitle = (TextView)convertView.findViewById(R.id.textView_infoitem_title);// 标签标题
                holder.tvTime = (TextView)convertView.findViewById(R.id.textView_infoitem_time);// 办卡地点/开始时间
                holder.ivGiftIcon = (ImageView)convertView.findViewById(R.id.imageView_infoitem_gift_icon);// 体验券/实体券
                holder.tvPrice = (TextView)convertView.findViewById(R.id.textView_infoitem_price);// 价格
                holder.ivVideo = (ImageView)convertView.findViewById(R.id.imageView_infoitem_video_play);// 播放
                // The play icon is hidden once when the row is inflated, and later binds hide it
                // again only in the no-image branch.
                holder.ivVideo.setVisibility(View.GONE);
                holder.tag = tag;
                convertView.setTag(holder);
            }else{
                holder = (InfoHolder)convertView.getTag();
            }
            
            // Items with a null or empty image hide every badge and show only the placeholder
            // snapshot.
            if(tag.img == null || tag.img.length() == 0){
                holder.ivGiftIcon.setVisibility(View.GONE);
                holder.tvPrice.setVisibility(View.GONE);
                holder.ivIcon.setVisibility(View.GONE);
                holder.ivVideo.setVisibility(View.GONE);
                // Through ImageUtil, so a load still running for the previous item cannot land here.
                ImageUtil.getInstance().setImage(R.drawable.bg_default_picture, mActivity, null, holder.ivSnap, null);
                // Records the row position on the snapshot view; the image branch records it the
                // same way and also passes it to setListImage.
                holder.ivSnap.setTag(position);
            }else{
                Console.d(TAG, "position = " + position + ",type = " + tag.type);
                // The placeholder shows on a recycled snapshot view while setListImage handles the
                // new URL.
                holder.ivSnap.setImageResource(R.drawable.bg_default_picture);
                
                holder.ivSnap.setTag(position);  
                ImageUtil.getInstance().setListImage(mActivity, null,
                            holder.ivSnap, tag.img, mIconQW, mIconQH, position);
                // The badge follows the type. Type 3 shows the gift icon, and type 2 shows the
                // price with a yuan sign (a price of 99 reads "￥99"). Every other type shows a
                // category icon chosen by imageIcon.
                if(tag.type == 3){
                    holder.ivGiftIcon.setVisibility(View.VISIBLE);
                    holder.tvPrice.setVisibility(View.GONE);
                    holder.ivIcon.setVisibility(View.GONE);
                }else if(tag.type == 2){
                    holder.ivGiftIcon.setVisibility(View.GONE);
                    holder.tvPrice.setVisibility(View.VISIBLE);
                    holder.tvPrice.setText("￥" + tag.price);
                    holder.ivIcon.setVisibility(View.GONE);
                }else{
                    
                    holder.ivGiftIcon.setVisibility(View.GONE);
                    holder.tvPrice.setVisibility(View.GONE);
                    holder.ivIcon.setVisibility(View.VISIBLE);
                    imageIcon(tag.type, holder.ivIcon);
                }
            }
            holder.tvTitle.setText(tag.name);
            // The toggle's state lives in the FavoriteItem, not in the view. Tapping a favourite
            // passes its id to addToDelFavIDs; tapping it again passes the id to
            // removeFromDelFavIDs.
            holder.tvFav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(tag.isFav){
                       mActivity.addToDelFavIDs(tag.id);
                    }else{
                       mActivity.removeFromDelFavIDs(tag.id);
                    }
                    // The flip comes after the activity call because the branch above has to read
                    // the old state.
                    tag.isFav = !tag.isFav;
                    
                    if (v instanceof ImageView) {
                        ImageView img = (ImageView) v;
                        img.setImageResource(tag.isFav?R.drawable.bt_column_fav_yes:R.drawable.bt_column_fav_no);
                    }
                }
            });
            // The icon is set from isFav on every bind, so a recycled row shows the state of the
            // item it now holds.
            holder.tvFav.setImageResource(tag.isFav?R.drawable.bt_column_fav_yes:R.drawable.bt_column_fav_no);
            
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    // No column id is available in this list, so null is passed on and ends up as
                    // the column extra for image views.
                    imageOnClick(tag, null);
                }
            });
        }
        return convertView;
    }

    /**
     * Set by addMore and cleared by removeMore; getCount, getView and isMoreItem all read it to
     * decide whether the last position is the more row.
     */
    private boolean hasMore;

    public void addMore() {
        hasMore = true;
    }

    public void removeMore() {
        hasMore = false;
    }

    public void addAllItem(List<FavoriteItem> infoList) {
        mFavList.addAll(infoList);
    }
    
    /**
     * Uses the same test as getView, so callers can tell the more row apart, for example when
     * handling clicks.
     */
    public boolean isMoreItem(int pos){
        return hasMore && pos == getCount() - 1;
    }
    
    /**
     * Returns null when no items are loaded; otherwise returns the id of the most recently
     * appended item.
     */
    public String getLastFavID() {
        String id = null;
        if (null != mFavList && mFavList.size() > 0){
            id = mFavList.get(mFavList.size() - 1).id;
        }
        return id;
    }
    
    /**
     * Types without a case clear the icon, so a recycled view does not keep the previous
     * item's icon.
     */
    private void imageIcon(int type, ImageView imageViewTagIcon){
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
     * Starts an activity chosen by the item type. Types without a case, such as 1, do nothing, and
     * so does a sub-type with no branch.
     */
    private void imageOnClick(FavoriteItem infoItem, String columnId) {
        switch (infoItem.type) {
            case 2:
                String url = infoItem.advLink;
                // Goods items open differently by goods_type. Type 1 opens advLink in
                // WebViewActivity, tagged with source type 1 and the gift id. Type 2 opens
                // AdWebActivity with an Advertising converted from the item.
                switch (infoItem.goods_type) {
                    case 1:
                    {

                        Intent intent = new Intent(mActivity, WebViewActivity.class);
                        intent.putExtra("intent_url", url);
                        intent.putExtra("url_from_type", 1);
                        intent.putExtra("url_from_type_id", infoItem.goodsGiftId);
                        mActivity.startActivity(intent);
                        break;
                    }
                    case 2:
                    {
                        Intent intent = new Intent(mActivity, AdWebActivity.class);
                        intent.putExtra("intent_name_adv_flag", 1);
                        intent.putExtra("intent_name_identify", Advertising.changeTVColumnInfoTagToAdvertising(getTVColumnInfoTag(infoItem)));
                        mActivity.startActivity(intent);
                        break;
                    }
                }
                break;
            case 3:

                // jump to info page
                Bundle bundle = new Bundle();
                // Type 3 items branch on multipleType: 1 opens the image browser, 2 and 3 open the
                // video player, and 4 opens a web page. Any other value starts nothing.
                if (infoItem.multipleType == 1) {
                    Intent it = new Intent(mActivity, ImageShowActivity.class);
                    bundle.putSerializable("intent_name_tag_info_item",
                            getTVColumnInfoTag(infoItem));
                    bundle.putString("intent_name_column_id", columnId);
                    bundle.putBoolean("intent_name_fav_with_network", true);
                    it.putExtras(bundle);
                    // The result is delivered to MyFavoriteActivity's onActivityResult under
                    // request code 1008, the same code used for type 8 below.
                    mActivity.startActivityForResult(it, 1008);
                    
                } else if (infoItem.multipleType == 2 || infoItem.multipleType == 3) {
                    Intent it = new Intent(mActivity, VideoViewActivity.class);
                    it.putExtra("intent_name_url_video", infoItem.multipart);
                    it.putExtra("intent_name_copyright_video", infoItem.video_copy_right);
                    mActivity.startActivity(it);
                } else if (infoItem.multipleType == 4) {
                    Intent it = new Intent(mActivity, WebViewActivity.class);
                    // The string is stored with putSerializable under intent_url, the same key
                    // other branches set with putExtra.
                    bundle.putSerializable("intent_url", infoItem.multipart);
                    it.putExtras(bundle);
                    mActivity.startActivity(it);
                }
                break;
            case 4:
            case 6:
                // jump to video page
                Intent it = new Intent(mActivity, VideoViewActivity.class);
                it.putExtra("intent_name_url_video", infoItem.multipart);
                it.putExtra("intent_name_copyright_video", infoItem.video_copy_right);
                mActivity.startActivity(it);
                break;
            case 5:
            case 7:
            case 9:
            case 10:
            case 13:
                // jump to web page
                Intent it2 = new Intent(mActivity, WebViewActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("intent_url", infoItem.multipart);
                it2.putExtras(bundle3);
                mActivity.startActivity(it2);
                break;
            case 8: // to pic browse activity
                Intent it1 = new Intent(mActivity, ImageShowActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("intent_name_tag_info_item", getTVColumnInfoTag(infoItem));
                bundle1.putString("intent_name_column_id", columnId);
                bundle1.putBoolean("intent_name_fav_with_network", true);
                it1.putExtras(bundle1);
                mActivity.startActivityForResult(it1, 1008);
                break;

            case 11:
                // multipart holds two fields joined by "#####". For "a#####b", the type extra gets
                // "a" and the id extra gets "b". Any other number of parts starts nothing.
                ArrayList<String> weiboInfoList = StringUtil.seperateText(infoItem.multipart, "#####");
                if (weiboInfoList != null && weiboInfoList.size() == 2) {
                    Intent intent2 = new Intent(mActivity, WeiboCharactorInfoActivity.class);
                    intent2.putExtra("intent_name_column_info_weibo_id", weiboInfoList.get(1));
                    intent2.putExtra("intent_name_column_info_weibo_type", weiboInfoList.get(0));
                    mActivity.startActivity(intent2);
                }
                break;
            case 12:
                // Like type 11, type 12 needs exactly two "#####"-separated parts: the channel id
                // first, the feed id second. Each part is printed to the console first.
                ArrayList<String> infoList = StringUtil.seperateText(infoItem.multipart, "#####");
                if (infoList != null) {
                    for (int i = 0; i < infoList.size(); i++) {
                        Console.print(infoList.get(i));
                    }
                }
                if (infoList != null && infoList.size() == 2) {
                    Intent intent = new Intent(mActivity, TagContentActivity.class);
                    intent.putExtra("intent_name_tag",      infoItem.name);
                    intent.putExtra("intent_name_channel_id", infoList.get(0));
                    intent.putExtra("intent_name_feed_id",    infoList.get(1));
                    mActivity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Copies the favourite into a fresh TVColumnInfoTag for the activities that expect one. Some
     * field names differ, such as multipleType into multipartTtype and goodsGiftId into
     * goodGiftId, and is_group is always set to 0.
     */
    private TVColumnInfoTag getTVColumnInfoTag(FavoriteItem info) {
        TVColumnInfoTag tag = new TVColumnInfoTag();
        tag.id = info.id;
        tag.name = info.name;
        tag.type = info.type;
        tag.img = info.img;
        tag.multipartTtype = info.multipleType;
        tag.multipart = info.multipart;
        tag.isFav = info.isFav;
        tag.price = info.price;
        tag.advLink = info.advLink;
        tag.goodGiftId = info.goodsGiftId;
        tag.is_group = 0;
        tag.video_copy_right = info.video_copy_right;
        tag.goods_type = info.goods_type;

        return tag;
    }

    /**
     * Child views of one content row, cached as the row view's tag. Its absence (a null tag) is
     * how getView recognises a more row.
     */
    public class InfoHolder {
        ImageView ivSnap;
        ImageView ivIcon;
        ImageView tvFav;
        TextView tvTitle;
        TextView tvTime;
        ImageView ivGiftIcon;
        TextView tvPrice;
        ImageView ivVideo;
        FavoriteItem tag;
    }
}
