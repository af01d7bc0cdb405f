/*
 * Lays out a two-column, masonry-style stream of tag chips, image cards and group cards inside two
 * DownAnimationLinearLayout parents, and sends taps on them to favourite requests or detail
 * activities. Each public draw method turns its source (a TV column, a group intent, favourites or
 * identify history) into TVColumnInfoTag items, sets nFlag and passes them to drawStream.
 * drawStream puts each item in whichever column is currently shorter and dispatches to addTag,
 * addImage, createGroup or mergeGroup. Running column heights and colour-cycle positions live in
 * the caller's InformationStreamModel, so repeated calls with one model keep extending one
 * balanced layout. Click handlers read nFlag when tapped, so they follow the mode of the most
 * recent draw call on this instance.
 */
package com.ralrebex.hdty.widget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.AdWebActivity;
import com.ralrebex.hdty.activity.BaseActivity;
import com.ralrebex.hdty.activity.GroupActivity;
import com.ralrebex.hdty.activity.ImageShowActivity;
import com.ralrebex.hdty.activity.PeriodVideosActivity;
import com.ralrebex.hdty.activity.TagContentActivity;
import com.ralrebex.hdty.activity.TagInfoActivity;
import com.ralrebex.hdty.activity.VideoViewActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.activity.WeiboCharactorInfoActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Advertising;
import com.ralrebex.hdty.model.FavoriteItem;
import com.ralrebex.hdty.model.FavoriteItems;
import com.ralrebex.hdty.model.GroupColumnInfoTag;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.IdentifyHistories;
import com.ralrebex.hdty.model.IdentifyHistoryItem;
import com.ralrebex.hdty.model.InformationStreamModel;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.runnable.FavRequestRunnable;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流
 * 
 * 说明： 使用开始时 需调用InformationStream的构造函数，参数是Activity和Handle，设置信息流控件横向边界。
 * drawInfoStreamMain（） drawInfoStreamGroup（） drawInfoStreamFav（）
 * drawInfoStreamIH（） 将数据类型对应添加到其参数的两个横向父控件DownAnimationLinearLayout中。
 * 
 */
public class InformationStream {
	/**
	 * Log tag used by every Console.d call in this class, including the column height and gift id
	 * traces.
	 */
	private static final String TAG = "MainAdapter";
	// 控件横向最大宽度
	private int columnWidth;
	/**
	 * Caller-owned lists, stored by reference by drawInfoStreamFav and drawInfoStreamIH. In
	 * FLAG_FROM_FAV mode a favourite tap adds to or removes from them, so the caller sees pending
	 * deletions without any callback.
	 */
	private List<String> mFavDeleteList;
	private List<String> mFavDeleteGitIds;
	/**
	 * Handed to ImageUtil.setImage and to FavRequestRunnable; mergeGroup is the one image load
	 * that passes null instead.
	 */
	private Handler mHandler;
	private BaseActivity mActivity;
	/**
	 * Holds only the most recently started favourite request thread; each tap in imageFavOnClick
	 * replaces it with a new thread without waiting on the old one.
	 */
	private Thread changeFavThread;
	/**
	 * Values for nFlag. Each public draw method sets one before drawing, and the click handlers in
	 * addImage and imageOnClick branch on it at tap time, not at draw time.
	 */
	private static final int FLAG_FROM_MAIN = 0;
	private static final int FLAG_FROM_GROUP = 1;
	private static final int FLAG_FROM_FAV = 2;
	private static final int FLAG_FROM_IH = 3;
	// 从哪里进入信息流的标志
	private int nFlag;
	// 子控件tag色带序列，改变的坐标
	private int[] colorTVColumnInfoListLeft;
	/**
	 * Tag colours for the right column. addTag reads them from the end backwards (colors[length -
	 * 1 - position]). Both colour arrays have 14 entries, as do the size tables, because the same
	 * cycle position indexes all of them.
	 */
	private int[] colorTVColumnInfoListRight;

	// 标签是否为大尺寸
	private boolean[] sizeDesLeft = { true, false, true, false, true, false,
			false, true, false, true, true, false, true, false };
	/**
	 * Indexed by the right column's current colour-cycle position. true adds a 120-unit step to
	 * the column height and draws the tag with large-tag font sizes; false adds 68 and uses
	 * small-tag sizes. The position must stay below 14.
	 */
	private boolean[] sizeDesRight = { true, false, false, true, false, true,
			false, false, true, false, false, true, false, true };
	/**
	 * Copies of drawStream's haveTag, haveImage and haveGroup arguments, overwritten at the start
	 * of every drawStream call.
	 */
	private boolean bHaveTag, bHaveImage, bHaveGroup;

	/**
	 * 信息流main
	 */
	public boolean drawInfoStreamMain(TVColumn column,
			List<TVColumnInfoTag> infoList, int index,
			DownAnimationLinearLayout linearLayoutLeft,
			DownAnimationLinearLayout linearLayoutRight, boolean bUpdate,
			String timeStamp) {
		// nFlag is set before the null checks, so even a call that returns false changes how taps
		// behave on views already on screen.
		nFlag = FLAG_FROM_MAIN;
		if (column == null) {
			return false;
		}
		if (timeStamp == null) {
			return false;
		}
		boolean isNeedAnimation = false;
		// Only the newest entry of an update (index 0) can animate, and only when
		// DateUtil.getColumnStatus returns 1 for the column's begin and end times; every other
		// placement is static.
		if (DateUtil.getColumnStatus(column.begin, column.end, timeStamp) == 1
				&& bUpdate) {
			if (index == 0) {
				isNeedAnimation = true;
			}
		}
		// All three item kinds are enabled here and the column's groups are required, because
		// drawStream returns false when haveGroup is true and groups is null.
		return drawStream(column.id, column.informationStreamModel, infoList,
				index, linearLayoutLeft, linearLayoutRight, isNeedAnimation,
				true, true, true, column.groups);
	}

	/**
	 * 信息流group
	 */
	public boolean drawInfoStreamGroup(GroupColumnInfoTagIntent groupIntent,
			DownAnimationLinearLayout linearLayoutLeft,
			DownAnimationLinearLayout linearLayoutRight) {
		nFlag = FLAG_FROM_GROUP;
		if (groupIntent == null) {
			return false;
		}
		// A fresh InformationStreamModel is used on each call, so heights and colour cycles start
		// over instead of continuing an earlier layout. Grouping is off, so is_group is ignored
		// and items draw as plain tags or images.
		return drawStream(groupIntent.columnId, new InformationStreamModel(),
				groupIntent.items, 0, linearLayoutLeft, linearLayoutRight,
				false, true, true, false, null);
	}

	/**
	 * 信息流收藏
	 */
	public boolean drawInfoStreamFav(FavoriteItems favoriteItems,
			DownAnimationLinearLayout linearLayoutLeft,
			DownAnimationLinearLayout linearLayoutRight,
			List<String> deleteList, List<String> deleteGitIds,
			InformationStreamModel informationStreamModel) {
		nFlag = FLAG_FROM_FAV;
		// The delete lists are stored before the null check, so FAV-mode taps use them even when
		// this call returns false.
		mFavDeleteList = deleteList;
		mFavDeleteGitIds = deleteGitIds;
		if (favoriteItems == null || favoriteItems.favList == null) {
			return false;
		}
		// Each favourite is copied into a TVColumnInfoTag so drawStream and the click handlers can
		// treat it like a column item.
		List<TVColumnInfoTag> infoList = new ArrayList<TVColumnInfoTag>();
		int size = favoriteItems.favList.size();
		for (int i = 0; i < size; i++) {
			FavoriteItem favoriteItem = favoriteItems.favList.get(i);
			TVColumnInfoTag infoItem = new TVColumnInfoTag();
			infoItem.id = favoriteItem.id;
			infoItem.name = favoriteItem.name;
			infoItem.type = favoriteItem.type;
			infoItem.img = favoriteItem.img;
			infoItem.multipartTtype = favoriteItem.multipleType;
			infoItem.multipart = favoriteItem.multipart;
			infoItem.isFav = favoriteItem.isFav;
			infoItem.price = favoriteItem.price;
			infoItem.advLink = favoriteItem.advLink;
			infoItem.goodGiftId = favoriteItem.goodsGiftId;
			// Forcing is_group to 0 keeps favourites out of the group branch.
			infoItem.is_group = 0;
			infoItem.video_copy_right = favoriteItem.video_copy_right;
			infoItem.goods_type = favoriteItem.goods_type;
			infoList.add(infoItem);
		}
		// Tags are disabled here. A type 1 favourite that survives the filter matches neither the
		// tag branch nor the 2–13 image range, so it is skipped and adds no height.
		return drawStream(null, informationStreamModel, infoList, 0,
				linearLayoutLeft, linearLayoutRight, false, false, true, false,
				null);
	}

	/**
	 * 信息流ih
	 */
	public boolean drawInfoStreamIH(IdentifyHistories identifyHistories,
			DownAnimationLinearLayout linearLayoutLeft,
			DownAnimationLinearLayout linearLayoutRight,
			List<String> deleteList, List<String> deleteGitIds,
			InformationStreamModel informationStreamModel) {
		// As in the favourites path, the delete lists are stored before the null check. No case in
		// addImage's favourite handler matches this mode.
		nFlag = FLAG_FROM_IH;
		mFavDeleteList = deleteList;
		mFavDeleteGitIds = deleteGitIds;
		if (identifyHistories == null || identifyHistories.historyList == null) {
			return false;
		}
		List<TVColumnInfoTag> infoList = new ArrayList<TVColumnInfoTag>();
		int size = identifyHistories.historyList.size();
		for (int i = 0; i < size; i++) {
			IdentifyHistoryItem identifyHistoryItem = identifyHistories.historyList
					.get(i);
			TVColumnInfoTag infoItem = new TVColumnInfoTag();
			infoItem.name = identifyHistoryItem.name;
			// Every history entry is typed 2, so each one is drawn with the large picture height
			// and a tap goes through the goods_type switch in imageOnClick.
			infoItem.type = 2;
			infoItem.img = identifyHistoryItem.img;
			// The history url becomes advLink, which imageOnClick opens for type 2 when goods_type
			// is 1. id is not copied here; drawStream checks id with TextUtils.isEmpty to decide
			// whether addImage shows the favourite button and type badge.
			infoItem.advLink = identifyHistoryItem.url;
			infoItem.goodGiftId = identifyHistoryItem.ad_gift_id;
			infoItem.goods_type = identifyHistoryItem.ad_gift_type;
			infoList.add(infoItem);
		}
		return drawStream(null, informationStreamModel, infoList, 0,
				linearLayoutLeft, linearLayoutRight, false, false, true, false,
				null);
	}

	/**
	 * 信息流初始化
	 */
	public InformationStream(BaseActivity activity, Handler handler) {
		// With a null activity only these two fields are set and the colour arrays stay null.
		// drawStream then returns false on mActivity == null before anything reads them.
		mActivity = activity;
		mHandler = handler;
		if (mActivity == null) {
			return;
		}
		// Column width is the display width minus three paddings (both outer edges and the centre
		// gap), halved. For example, a 1080 px display with 20 px padding gives (1080 - 60) / 2 =
		// 510 px.
		columnWidth = (ContextUtil.getDisplayWidth(activity) - activity
				.getResources().getDimensionPixelSize(
						R.dimen.column_live_doublepadding) * 3) / 2;
		colorTVColumnInfoListRight = new int[] {
				activity.getResources().getColor(R.color.bg_triangle_green),
				activity.getResources().getColor(R.color.bg_triangle_cyan),
				activity.getResources().getColor(R.color.bg_triangle_gray),
				activity.getResources().getColor(R.color.bg_triangle_green),
				activity.getResources().getColor(R.color.bg_triangle_orange),
				activity.getResources().getColor(R.color.bg_triangle_purple),
				activity.getResources().getColor(R.color.bg_triangle_gray),
				activity.getResources().getColor(R.color.bg_triangle_cyan),
				activity.getResources().getColor(R.color.bg_triangle_gray),
				activity.getResources().getColor(R.color.bg_triangle_green),
				activity.getResources().getColor(R.color.bg_triangle_blue),
				activity.getResources().getColor(R.color.bg_triangle_gray),
				activity.getResources().getColor(R.color.bg_triangle_purple),
				activity.getResources().getColor(R.color.bg_triangle_gray) };
		colorTVColumnInfoListLeft = new int[] {
				activity.getResources().getColor(R.color.bg_triangle_gray),
				activity.getResources().getColor(R.color.bg_triangle_orange),
				activity.getResources().getColor(R.color.bg_triangle_purple),
				activity.getResources().getColor(R.color.bg_triangle_cyan),
				activity.getResources().getColor(R.color.bg_triangle_gray),
				activity.getResources().getColor(R.color.bg_triangle_blue),
				activity.getResources().getColor(R.color.bg_triangle_green),
				activity.getResources().getColor(R.color.bg_triangle_orange),
				activity.getResources().getColor(R.color.bg_triangle_purple),
				activity.getResources().getColor(R.color.bg_triangle_gray),
				activity.getResources().getColor(R.color.bg_triangle_cyan),
				activity.getResources().getColor(R.color.bg_triangle_orange),
				activity.getResources().getColor(R.color.bg_triangle_green),
				activity.getResources().getColor(R.color.bg_triangle_cyan) };
	}

	/**
	 * 信息流主画笔
	 * 
	 * @param columnId
	 *            信息流牌子id
	 * @param infoStreamModel
	 *            信息流控制类
	 * @param infoList
	 *            数据源
	 * @param index
	 *            子view在父控件中所处的位置
	 * @param linearLayoutLeft
	 *            左侧父view
	 * @param linearLayoutRight
	 *            右侧父view
	 * @param isNeedAnimation
	 *            是否需要动画
	 * @param haveTag
	 *            是否接收tag
	 * @param haveImage
	 *            是否接收图片
	 * @param haveGroup
	 *            是否接收组
	 * @param groups
	 *            各组对象
	 */
	private boolean drawStream(String columnId,
			InformationStreamModel infoStreamModel,
			List<TVColumnInfoTag> infoList, int index,
			DownAnimationLinearLayout linearLayoutLeft,
			DownAnimationLinearLayout linearLayoutRight,
			boolean isNeedAnimation, boolean haveTag, boolean haveImage,
			boolean haveGroup, List<GroupColumnInfoTag> groups) {
		bHaveTag = haveTag;
		bHaveImage = haveImage;
		bHaveGroup = haveGroup;
		// The activity, the data and both parents are required. Returning false here leaves the
		// model's heights and cycle positions untouched.
		if (mActivity == null || infoList == null || linearLayoutLeft == null
				|| linearLayoutRight == null) {
			return false;
		}
		if (bHaveGroup && groups == null) {
			return false;
		}
		// 过滤不显示的
		List<TVColumnInfoTag> infoFilteredList = new ArrayList<TVColumnInfoTag>();
		// Type 1 items whose isOnlyImg() is true are dropped before layout, so they use no height
		// and no colour-cycle position.
		for (TVColumnInfoTag infoTag : infoList) {
			if (infoTag.type != 1 || !infoTag.isOnlyImg()) {
				infoFilteredList.add(infoTag);
			}
		}
		// Heights start from the model's stored totals, so this batch continues where the previous
		// call left each column.
		int heightLeft = infoStreamModel.infoHeightLeft;
		int heightRight = infoStreamModel.infoHeightRight;
		int size = infoFilteredList.size();
		// Items are walked from last to first and each is inserted at the same index, so each new
		// insertion pushes the earlier ones down. With index 0, items A, B, C are inserted as C,
		// then B above it, then A above both, which leaves list order in each column. Balancing
		// decisions are therefore also made from the last item forward.
		for (int i = size - 1; i >= 0; i--) {
			// 标签间隔
			int interval = mActivity.getResources().getDimensionPixelSize(
					R.dimen.column_tag_interval);
			boolean bAnimation = false;
			// Only item 0 may animate, since it is the last inserted and ends up on top.
			if (i == 0 && isNeedAnimation) {
				bAnimation = true;;
			}
			TVColumnInfoTag infoItem = infoFilteredList.get(i);
			// With grouping on, an item with a nonzero is_group is handled only here. It is drawn
			// only if it is the first item of a group whose groupId matches; otherwise it adds
			// nothing and takes no height.
			if (bHaveGroup && infoItem.is_group != 0) {
				for (int j = 0; j < groups.size(); j++) {
					GroupColumnInfoTag groupItem = groups.get(j);
					// Each group must hold at least one item, because its first item is read as
					// the cover to match against.
					TVColumnInfoTag topItem = groupItem.items.get(0);
					if (infoItem.is_group == groupItem.groupId
							&& infoItem.id == topItem.id) {
						// imageViewIcon doubles as the "card already built" marker. If it is null,
						// createGroup builds and places the card; otherwise mergeGroup refreshes
						// the existing views and no height is added.
						if (groupItem.imageViewIcon == null) {
							int margin = mActivity
									.getResources()
									.getDimensionPixelSize(
											R.dimen.column_tag_pic_height_group)
									+ interval;
							// Ties go to the left column. bottom records the column height before
							// the card and top the height after it, and both are stored on the
							// group along with its side.
							if (heightLeft <= heightRight) {
								groupItem.isRight = false;
								groupItem.bottom = heightLeft;
								heightLeft += margin;
								groupItem.top = heightLeft;
								createGroup(columnId, infoItem,
										linearLayoutLeft, bAnimation,
										columnWidth, margin, interval, index,
										groupItem, false);

							} else {
								groupItem.isRight = true;
								groupItem.bottom = heightRight;
								heightRight += margin;
								groupItem.top = heightRight;
								createGroup(columnId, infoItem,
										linearLayoutRight, bAnimation,
										columnWidth, margin, interval, index,
										groupItem, true);
							}
						} else {
							mergeGroup(groupItem, infoItem, columnId);
						}
					}
				}
			} else if (bHaveTag && infoItem.type == 1) {
				if (!infoItem.isOnlyImg()) {
					// The height step comes from the size table at the current cycle position,
					// read before addTag advances that position, so the height added here matches
					// the tag size addTag draws. Example: if the stored position is 0,
					// sizeDesLeft[0] is true, so the column grows by 120 plus interval and addTag
					// gets bSmallTag false.
					if (heightLeft <= heightRight) {
						// 根据色带序列当前位置决定tag大小
						if (sizeDesLeft[infoStreamModel.drawableTVColumnInfoListLeft[infoStreamModel.drawableTVColumnInfoListLeft.length - 1]]) {
							heightLeft = heightLeft + 120;
						} else {
							heightLeft = heightLeft + 68;
						}
						heightLeft = heightLeft + interval;
						addTag(
								columnId,
								infoItem,
								index,
								linearLayoutLeft,
								infoStreamModel.drawableTVColumnInfoListLeft,
								colorTVColumnInfoListLeft,
								bAnimation,
								!sizeDesLeft[infoStreamModel.drawableTVColumnInfoListLeft[infoStreamModel.drawableTVColumnInfoListLeft.length - 1]],
								interval);
					} else {
						// Same steps as the left column, using the right-hand size table, cycle
						// and colours.
						if (sizeDesRight[infoStreamModel.drawableTVColumnInfoListRight[infoStreamModel.drawableTVColumnInfoListRight.length - 1]]) {
							heightRight = heightRight + 120;
						} else {
							heightRight = heightRight + 68;
						}
						heightRight = heightRight + interval;
						addTag(
								columnId,
								infoItem,
								index,
								linearLayoutRight,
								infoStreamModel.drawableTVColumnInfoListRight,
								colorTVColumnInfoListRight,
								bAnimation,
								!sizeDesRight[infoStreamModel.drawableTVColumnInfoListRight[infoStreamModel.drawableTVColumnInfoListRight.length - 1]],
								interval);
					}
				}
			} else if (bHaveImage && infoItem.type >= 2 && infoItem.type <= 13) {
				// 按类型决定图片高度
				int margin = 0;
				// Types 2, 8 and 9 get the large picture height and every other image type the
				// small one.
				if (infoItem.type == 8 || infoItem.type == 9
						|| infoItem.type == 2) {
					margin = mActivity
							.getResources()
							.getDimensionPixelSize(
									R.dimen.column_tag_pic_height_large);
				} else {
					margin = mActivity
							.getResources()
							.getDimensionPixelSize(
									R.dimen.column_tag_pic_height_small);
				}
				// The interval is included in the height passed to addImage, which also sets the
				// same interval as the card's bottom margin.
				margin = margin + interval;
				if (heightLeft <= heightRight) {
					heightLeft = heightLeft + margin;
					// An item with an empty id gets a card without the favourite button, type
					// badge or price.
					if (!TextUtils.isEmpty(infoItem.id)) {
						addImage(columnId, infoItem, linearLayoutLeft,
								bAnimation, columnWidth, margin, interval, index);
					} else {
						addImage(columnId, infoItem, linearLayoutLeft,
								bAnimation, columnWidth, margin, interval,
								index, false, false);
					}
				} else {
					heightRight = heightRight + margin;
					if (!TextUtils.isEmpty(infoItem.id)) {
						addImage(columnId, infoItem, linearLayoutRight,
								bAnimation, columnWidth, margin, interval, index);
					} else {
						addImage(columnId, infoItem, linearLayoutRight,
								bAnimation, columnWidth, margin, interval,
								index, false, false);
					}
				}
			}
		}
		// Writing the totals back to the model lets the next call with the same model keep
		// balancing against these heights.
		infoStreamModel.infoHeightLeft = heightLeft;
		infoStreamModel.infoHeightRight = heightRight;
		Console.d(TAG, "column.infoHeightLeft  " + infoStreamModel.infoHeightLeft + ", column.infoHeightRight "
				+ infoStreamModel.infoHeightRight);
		return true;
	}

	/**
	 * Builds a group card from the group_goods layout and stores its views on the
	 * GroupColumnInfoTag so mergeGroup can update them later. It wires taps to groupOnClick and
	 * the favourite request, then inserts the card into one column. Types 2 to 13 get the photo
	 * card; any other type gets a text-only card sized by getTagTextSize.
	 */
	private void createGroup(String columnId, final TVColumnInfoTag infoItem,
			DownAnimationLinearLayout linearLayout, boolean bAnimation,
			int width, int height, int interval, int index,
			final GroupColumnInfoTag group, boolean isRight) {
		// A null columnId returns without building anything, and the height drawStream has already
		// added to the column stays.
		if (linearLayout == null || columnId == null) {
			return;
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		View view = LayoutInflater.from(mActivity).inflate(R.layout.group_goods, null);
		boolean isPhoto = false;
		if (infoItem.type >= 2 && infoItem.type <= 13) {
			isPhoto = true;
		}
		// 初始化界面的数据
		ImageView imageViewPhoto = (ImageView) view
				.findViewById(R.id.imageview_group_goods);
		TextView textViewName = (TextView) view
				.findViewById(R.id.textview_group_goods_name);
		ImageView imageViewFav = (ImageView) view
				.findViewById(R.id.imageview_group_goods_favorite);
		RelativeLayout relativeLayoutFav = (RelativeLayout) view
				.findViewById(R.id.relativelayout_group_goods);
		TextView textViewTagName = (TextView) view
				.findViewById(R.id.textview_group_goods);
		TextView textViewPrice = (TextView) view
				.findViewById(R.id.textview_group_goods_item_price);
		ImageView imageViewIcon = (ImageView) view
				.findViewById(R.id.bg_group_goods_gift_icon);
		ImageView imageViewTagIcon = (ImageView) view
				.findViewById(R.id.imageview_group_goods_icon);
		ImageView imageViewPlay = (ImageView) view
				.findViewById(R.id.imageview_group_goods_video_play);

		// 添加到对象组
		group.relativeLayoutFav = relativeLayoutFav;
		// Storing every view on the group, imageViewIcon included, marks the group as built for
		// drawStream and gives mergeGroup access to these views.
		group.imageViewGoods = imageViewPhoto;
		group.imageViewFav = imageViewFav;
		group.imageViewIcon = imageViewIcon;
		group.textViewGoodsName = textViewName;
		group.textViewPrice = textViewPrice;
		group.textViewTagName = textViewTagName;
		group.imageViewPlay = imageViewPlay;
		group.imageViewTagIcon = imageViewTagIcon;
		if (isPhoto) {
			textViewTagName.setVisibility(View.GONE);
			textViewName.setText(infoItem.name);
			imageViewPhoto.setVisibility(View.VISIBLE);
			relativeLayoutFav.setVisibility(View.VISIBLE);
			// groupId -1 shows a play icon in place of the favourite icon. Its favourite tap is
			// ignored below, and groupOnClick opens PeriodVideosActivity instead of GroupActivity.
			if (group.groupId == -1) {
				imageViewFav.setVisibility(View.GONE);
				imageViewPlay.setVisibility(View.VISIBLE);
			} else {
				imageViewFav.setVisibility(View.VISIBLE);
				imageViewPlay.setVisibility(View.GONE);
				if (infoItem.isFav) {
					imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
				} else {
					imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
				}
			}
			Console.d(TAG, "infoItem.goodGiftId " + infoItem.goodGiftId);
			// The item is kept as the favourite view's tag; mergeGroup replaces it when a newer
			// item takes over the card.
			imageViewFav.setTag(infoItem);
			imageNeedVisible(infoItem.type, textViewPrice, infoItem.price,
					imageViewIcon, imageViewTagIcon);
			imageViewPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					groupOnClick(group, infoItem.id, columnId);
				}
			});
			relativeLayoutFav.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (group.groupId != -1) {
						imageFavOnClick(infoItem, columnId, imageViewFav);
					}
				}
			});
			ContextUtil.addBackForImageView(imageViewPhoto, Color.BLACK,
					R.drawable.bg_system_message_icon);
			// Only the photo card gets a bottom margin; the text card keeps layout params without
			// one.
			layoutParams.setMargins(0, 0, 0, interval);
			ImageUtil.getInstance().setImage(mActivity, mHandler,
					imageViewPhoto, infoItem.img, width, height);
		} else {
			textViewTagName.setText(infoItem.name);
			imageViewPhoto.setVisibility(View.GONE);
			relativeLayoutFav.setVisibility(View.GONE);
			textViewPrice.setVisibility(View.GONE);
			imageViewIcon.setVisibility(View.GONE);
			textViewTagName.setVisibility(View.VISIBLE);
			// Text cards always use large-tag sizing (bSmallTag false), whatever the text length.
			textViewTagName.setTextSize(getTagTextSize(infoItem.name, false));
			textViewTagName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					groupOnClick(group, infoItem.id, columnId);
				}
			});
		}
		// Placement rule shared with addTag and addImage: index 0 with animation slides in at the
		// top; an index from 0 to the child count inserts there; anything else, such as a negative
		// index, appends.
		if (index == 0 && bAnimation) {
			linearLayout.addViewInTopWithAnimation(view, width, height,
					interval, layoutParams);
		} else if (index >= 0 && index <= linearLayout.getChildCount()) {
			linearLayout.addView(view, index, layoutParams);
		} else {
			linearLayout.addView(view, layoutParams);
		}
	}

	/**
	 * Refreshes an already built group card in place for a newer cover item, switching it between
	 * photo and text modes. Unlike createGroup, only types 2 and 3 count as photo here, so image
	 * types 4 to 13 are shown as a text card.
	 */
	private void mergeGroup(final GroupColumnInfoTag group,
			final TVColumnInfoTag infoItem, final String columnId) {
		if (group == null || columnId == null) {
			return;
		}
		boolean isPhoto = false;
		if (infoItem.type == 2 || infoItem.type == 3) {
			isPhoto = true;
		}
		if (isPhoto) {
			// The photo path needs the stored views; if textViewGoodsName was never set, it
			// returns without changes.
			if (group.textViewGoodsName == null) {
				Console.d(TAG, "groupGoods.textViewGoodsName is null");
				return;
			}
			group.textViewGoodsName.setText(infoItem.name);
			// The old bitmap is cleared before the new image loads, so the previous item's picture
			// is not left in place. The height passed to setImage here is 0.
			group.imageViewGoods.setImageBitmap(null);
			ContextUtil.addBackForImageView(group.imageViewGoods, Color.BLACK,
					R.drawable.bg_system_message_icon);
			ImageUtil.getInstance().setImage(mActivity, null,
					group.imageViewGoods, infoItem.img, columnWidth, 0);
			if (group.groupId == -1) {
				group.imageViewFav.setVisibility(View.GONE);
				group.imageViewPlay.setVisibility(View.VISIBLE);
			} else {
				group.imageViewFav.setVisibility(View.VISIBLE);
				group.imageViewPlay.setVisibility(View.GONE);
				if (infoItem.isFav) {
					group.imageViewFav
							.setImageResource(R.drawable.bt_column_fav_yes);
				} else {
					group.imageViewFav
							.setImageResource(R.drawable.bt_column_fav_no);
				}
			}
			group.textViewTagName.setVisibility(View.GONE);
			group.imageViewGoods.setVisibility(View.VISIBLE);
			group.relativeLayoutFav.setVisibility(View.VISIBLE);
			group.imageViewFav.setTag(infoItem);
			Console.d(TAG, "infoItem.goodGiftId " + infoItem.goodGiftId);
			// Price, buy icon and badge are all hidden first so nothing from the previous item
			// remains; imageNeedVisible then shows only the ones this type uses.
			group.imageViewIcon.setVisibility(View.GONE);
			group.textViewPrice.setVisibility(View.GONE);
			group.imageViewTagIcon.setVisibility(View.GONE);
			imageNeedVisible(infoItem.type, group.textViewPrice,
					infoItem.price, group.imageViewIcon, group.imageViewTagIcon);
			group.imageViewGoods.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The photo tap opens the group with group.coverId, while the text tap below
					// passes the item's own id.
					groupOnClick(group, group.coverId, columnId);
				}
			});
			group.relativeLayoutFav.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (group.groupId != -1) {
						imageFavOnClick(infoItem, columnId, group.imageViewFav);
					}
				}
			});
		} else {
			group.textViewTagName.setVisibility(View.VISIBLE);
			group.imageViewGoods.setVisibility(View.GONE);
			group.relativeLayoutFav.setVisibility(View.GONE);
			group.textViewPrice.setVisibility(View.GONE);
			group.imageViewTagIcon.setVisibility(View.GONE);
			group.imageViewIcon.setVisibility(View.GONE);
			group.textViewTagName.setText(infoItem.name);
			group.textViewTagName
					.setTextSize(getTagTextSize(infoItem.name, false));
			group.textViewTagName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					groupOnClick(group, infoItem.id, columnId);
				}
			});
		}
	}

	/**
	 * 信息流添加tag
	 * 
	 * @param columnId
	 *            牌子id
	 * @param infoItem
	 *            数据实体
	 * @param index
	 *            左右子控件在各自父控件的位置
	 * @param linearLayout
	 *            左右子控件各自父控件
	 * @param drawables
	 *            子控件底色序列
	 * @param colors
	 *            子控件底色值序列
	 * @param bAnimation
	 *            是否需要动画
	 * @param bSmallTag
	 *            是否是小tag
	 * @param interval
	 *            tag间隔
	 */
	private Rotate2Trianlge addTag(String columnId,
			final TVColumnInfoTag infoItem, int index,
			DownAnimationLinearLayout linearLayout, int[] drawables,
			int[] colors, boolean bAnimation, boolean bSmallTag, int interval) {
		// 色带序列的循环下标保存在数组末位
		int index2 = drawables[drawables.length - 1];
		String text = infoItem.name;
		// The background comes from drawables at the cycle position, and the colour from colors
		// counted from the end: with 14 colours and position 2 that is colors[11]. The boolean
		// argument is false only when this tag will be animated in at the top.
		Rotate2Trianlge textViewTag = new Rotate2Trianlge(mActivity, text,
				getTagTextSize(text, bSmallTag), drawables[index2],
				colors[colors.length - 1 - index2], interval, index == 0
						&& bAnimation ? false : true, columnWidth);
		// Advances the cycle position stored in the array's last slot. It wraps after position
		// length - 2, so the slot holding the position is never read as a drawable; with a
		// 15-entry array, position 13 wraps back to 0.
		if (index2 >= drawables.length - 2) {
			drawables[drawables.length - 1] = 0;
		} else {
			drawables[drawables.length - 1] = index2 + 1;
		}
		// Animated tags pass no layout params and use the tag's own w() and h() as size.
		if (index == 0 && bAnimation) {
			linearLayout.addViewInTopWithAnimation(textViewTag,
					textViewTag.w(), textViewTag.h(), 12, null);
		} else if (index >= 0 && index <= linearLayout.getChildCount()) {
			linearLayout.addView(textViewTag, index);
		} else {
			linearLayout.addView(textViewTag);
		}
		textViewTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tagOnClick(infoItem, columnId);
			}
		});
		// drawStream does not use the returned view.
		return textViewTag;
	}

	/**
	 * Full card with favourite button and type badge; drawStream uses it for items whose id is
	 * non-empty.
	 */
	private void addImage(String columnId, TVColumnInfoTag infoItem,
			DownAnimationLinearLayout linearLayout, boolean bAnimation,
			int width, int height, int interval, int index) {
		addImage(columnId, infoItem, linearLayout, bAnimation, width, height,
				interval, index, true, true);
	}

	/**
	 * Inflates a column_live_image card, fills in its name, favourite state and optional type
	 * badge, wires taps and inserts it into the column. The favourite tap depends on nFlag at tap
	 * time: a network request in main mode, a request plus a local icon toggle in group mode, and
	 * local delete-list bookkeeping with no request in favourites mode.
	 */
	private void addImage(String columnId, final TVColumnInfoTag infoItem,
			DownAnimationLinearLayout linearLayout, boolean bAnimation,
			int width, int height, int interval, int index, boolean isNeedShowFav , boolean isNeedShowType) {
		if (linearLayout == null) {
			return;
		}
		View view = LayoutInflater.from(mActivity).inflate(R.layout.column_live_image, null);
		TextView textViewName = (TextView) view
				.findViewById(R.id.textview_column_live_image_name);
		textViewName.setText(infoItem.name);
		final ImageView imageViewPhoto = (ImageView) view
				.findViewById(R.id.imageview_column_live_image);
		final ImageView imageViewFav = (ImageView) view
				.findViewById(R.id.imageview_column_live_image_favorite);
		// A hidden favourite button gets no image, but its view tag and the container's click
		// handler are still set below.
		if(!isNeedShowFav){
			imageViewFav.setVisibility(View.GONE);
		} else if (infoItem.isFav) {
			imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
		} else {
			imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
		}
		final RelativeLayout relativeLayoutFav = (RelativeLayout) view
				.findViewById(R.id.relativelayout_column_live_image);
		Console.d(TAG, "infoItem.goodGiftId " + infoItem.goodGiftId);
		imageViewFav.setTag(infoItem);
		TextView textViewPrice = (TextView) view
				.findViewById(R.id.textview_column_live_item_price);
		ImageView imageViewIcon = (ImageView) view
				.findViewById(R.id.bg_column_live_gift_icon);
		ImageView imageViewTagIcon = (ImageView) view
				.findViewById(R.id.imageview_column_live_icon);
		// When isNeedShowType is false, price, buy icon and badge are left as the layout inflates
		// them.
		if(isNeedShowType){
			imageNeedVisible(infoItem.type, textViewPrice, infoItem.price,
					imageViewIcon, imageViewTagIcon);
		}
		imageViewPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageOnClick(infoItem, columnId);
			}
		});
		relativeLayoutFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_FROM_IH has no case, so in identify-history mode the tap does nothing.
				switch (nFlag) {
				case FLAG_FROM_MAIN:
					imageFavOnClick(infoItem, columnId, imageViewFav);
					break;
				// Reads the item back from the view tag and sends a request based on the current
				// isFav. It then flips the icon and isFav locally without waiting for the result,
				// so a second tap sends the opposite action.
				case FLAG_FROM_GROUP: {
					TVColumnInfoTag infoItem = (TVColumnInfoTag) imageViewFav
							.getTag();
					imageFavOnClick(infoItem, columnId, imageViewFav);
					if (infoItem.isFav) {
						imageViewFav
								.setImageResource(R.drawable.bt_column_fav_no);
					} else {
						imageViewFav
								.setImageResource(R.drawable.bt_column_fav_yes);
					}
					infoItem.isFav = infoItem.isFav ? false : true;
					break;
				}
				// Favourites mode sends no request. Unfavouriting queues the id and gift id for
				// the caller to delete and shows a toast; favouriting again removes them, so taps
				// alternate between adding and removing the pair.
				case FLAG_FROM_FAV:
					if (mFavDeleteList == null || mFavDeleteGitIds == null) {
						return;
					}
					if (infoItem.isFav) {
						imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
						RalrebexToast toast = new RalrebexToast(mActivity);
						toast.showToast(mActivity.getResources().getString(
								R.string.info_fav_cancel));
						mFavDeleteList.add(infoItem.id);
						mFavDeleteGitIds.add(infoItem.goodGiftId);
					} else {
						imageViewFav
								.setImageResource(R.drawable.bt_column_fav_yes);
						mFavDeleteList.remove(infoItem.id);
						mFavDeleteGitIds.remove(infoItem.goodGiftId);
					}
					infoItem.isFav = infoItem.isFav ? false : true;
					break;
				}
			}
		});
		// The card height passed in already includes drawStream's interval, and the same interval
		// is also set as the bottom margin.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		ContextUtil.addBackForImageView(imageViewPhoto, Color.BLACK,
				R.drawable.bg_system_message_icon);
		layoutParams.setMargins(0, 0, 0, interval);
		ImageUtil.getInstance().setImage(mActivity, mHandler, imageViewPhoto,
				infoItem.img, width, height);
		if (index == 0 && bAnimation) {
			linearLayout.addViewInTopWithAnimation(view, width, height,
					interval, layoutParams);
		} else if (index >= 0 && index <= linearLayout.getChildCount()) {
			linearLayout.addView(view, index, layoutParams);
		} else {
			linearLayout.addView(view, layoutParams);
		}
	}

	/**
	 * 设置文字属性
	 * 
	 * @param text
	 *            要显示的文字
	 * @param bSmallTag
	 *            是否是小tag
	 */
	private int getTagTextSize(String text, boolean bSmallTag) {
		// Chooses a text size from whether the text has any character above 255 and from its
		// length. Small tags: any such character gives 16; otherwise 7 or fewer characters gives
		// 24, else 18. Large tags with such characters: up to 4 gives 30, up to 6 gives 21, else
		// 16; without them: up to 5 gives 36, up to 7 gives 24, else 18. Example: a large tag of
		// six Latin letters gets 24. text must not be null.
		int textSize = 16;
		if (bSmallTag) {
			if (isChinese(text)) {
				textSize = 16;
			}else if (text.length() <= 7) {
				textSize = 24;
			} else {
				textSize = 18;
			}
		} else {
			if (isChinese(text)) {
				if (text.length() <= 4) {
					textSize = 30;
				} else if (text.length() <= 6) {
					textSize = 21;
				} else {
					textSize = 16;
				}
			} else {
				if (text.length() <= 5) {
					textSize = 36;
				} else if (text.length() <= 7) {
					textSize = 24;
				} else {
					textSize = 18;
				}
			}
		}
		return textSize;
	}

	/**
	 * 是否是中文字符
	 * 
	 * @param text
	 *            要显示的文字
	 */
	private boolean isChinese(String text) {
		// One character above 255 marks the whole text for the non-Latin sizes. An empty string
		// returns false, so it gets the Latin sizes.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 255) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 左右icon控制
	 * 
	 * @param type
	 *            类型标志
	 * @param textViewPrice
	 *            价格标签
	 * @param price
	 *            价格
	 * @param imageViewIcon
	 *            立即购买图标
	 * @param imageViewTagIcon
	 *            ICON
	 */
	private void imageNeedVisible(int type, TextView textViewPrice,
			String price, ImageView imageViewIcon, ImageView imageViewTagIcon) {
		// Only makes views visible and never hides any, so a caller reusing views must hide them
		// first, as mergeGroup does. Types outside 2 to 13 change nothing.
		switch (type) {
		// 图片
		case 2:
			textViewPrice.setVisibility(View.VISIBLE);
			textViewPrice.setText("\uffe5" + price);
			break;
		case 3:
			imageViewIcon.setVisibility(View.VISIBLE);
			break;
		// 视频
		case 4:
		case 5:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_video);
			imageViewTagIcon.setVisibility(View.VISIBLE);
			break;
		// 音频
		case 6:
		case 7:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_music);
			imageViewTagIcon.setVisibility(View.VISIBLE);
			break;
		// 图图
		case 8:
		case 9:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_pic);
			imageViewTagIcon.setVisibility(View.VISIBLE);
			break;
		// 贴吧
		case 10:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_tieba);
			imageViewTagIcon.setVisibility(View.VISIBLE);
			break;
		// 微博
		case 11:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_weibo);
			imageViewTagIcon.setVisibility(View.VISIBLE);
			break;
		// 酷云新闻
		case 12:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_ralrebex_news);
			imageViewTagIcon.setVisibility(View.VISIBLE);
			break;
		// 网页新闻
		case 13:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_web_news);
			imageViewTagIcon.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 组onclik
	 * 
	 * @param group
	 *            组对象
	 * @param coverId
	 *            封面id
	 * @param columnId
	 *            牌子id
	 */
	private void groupOnClick(final GroupColumnInfoTag group, String coverId,
			String columnId) {
		Intent intent;
		// Both targets receive the same GroupColumnInfoTagIntent, holding the whole item list, the
		// cover id, the column id and the side the card sits on.
		if (group.groupId == -1) {
			intent = new Intent(mActivity, PeriodVideosActivity.class);
		} else {
			intent = new Intent(mActivity, GroupActivity.class);
		}
		GroupColumnInfoTagIntent ggi = new GroupColumnInfoTagIntent();
		ggi.coverId = coverId;
		ggi.columnId = columnId;
		ggi.items = group.items;
		Console.d(TAG, "open size " + ggi.items.size());
		ggi.isRight = group.isRight;
		intent.putExtra("intent_name_group_goods", ggi);
		// Started for a result with request code 1011.
		mActivity.startActivityForResult(intent, 1011);
	}

	/**
	 * 添加收藏onclik
	 * 
	 * @param infoItem
	 *            子view数据
	 * @param columnId
	 *            牌子id
	 * @param imageViewFav
	 *            收藏按钮
	 */
	private void imageFavOnClick(final TVColumnInfoTag infoItem,
			String columnId, final ImageView imageViewFav) {
		// The action follows the item's current isFav: a favourited item sends del, anything else
		// sends add. Each tap starts a new thread, and isFav is not changed here.
		if (infoItem.isFav) {
			changeFavThread = new Thread(new FavRequestRunnable(mActivity,
					mHandler, "del", columnId, infoItem, imageViewFav));
			changeFavThread.start();
		} else {
			changeFavThread = new Thread(new FavRequestRunnable(mActivity,
					mHandler, "add", columnId, infoItem, imageViewFav));
			changeFavThread.start();
		}
	}

	/**
	 * tasonclik
	 */
	private void tagOnClick(TVColumnInfoTag infoItem, String columnId) {
		// Logging needs both the item and a column id, so tags without a column open with no log
		// record. The whole item goes out as the intent_url extra.
		if (infoItem != null && columnId != null) {
			LogRecord.getInstance(mActivity).setLogData(mActivity,
					"8", columnId, "", "", "", "",
					String.valueOf(infoItem.type), "", infoItem.tagName);
		}
		Intent it = new Intent(mActivity, TagInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("intent_url", infoItem);
		it.putExtras(bundle);
		mActivity.startActivity(it);
	}

	/**
	 * imageonclik
	 * 
	 * @param infoItem
	 *            子view数据
	 * @param columnId
	 *            牌子id
	 */
	private void imageOnClick(TVColumnInfoTag infoItem, String columnId) {
		// Logging depends on mode: main and group need a column id; favourites log the gift id and
		// name without one; identify-history mode logs nothing.
		if (infoItem != null) {
			switch (nFlag) {
			case FLAG_FROM_MAIN:
			case FLAG_FROM_GROUP:
				if (columnId != null) {
					LogRecord.getInstance(mActivity).setLogData(mActivity,
							"3", columnId, "", "", "", "",
							String.valueOf(infoItem.type), "",
							infoItem.goodGiftId);
				}
				break;
			case FLAG_FROM_FAV:
				LogRecord.getInstance(mActivity).setLogData(mActivity,
						"15", "", "", infoItem.goodGiftId, "",
						"", String.valueOf(infoItem.type), "", infoItem.name);
				break;
			}
		}
		// Dispatch by item type. A type or sub-type not listed opens nothing.
		switch (infoItem.type) {
		// 图片
		case 2:
			String url = infoItem.advLink;
			// goods_type 1 opens advLink in the plain web view; 2 opens the ad page with the item
			// converted by Advertising; other values do nothing.
			switch(infoItem.goods_type) {
				case 1:
					Intent intent1 = new Intent(mActivity,
							WebViewActivity.class);
					intent1.putExtra("intent_url", url);
					intent1.putExtra("url_from_type", 1);
					intent1.putExtra("url_from_type_id", infoItem.goodGiftId);
					mActivity.startActivity(intent1);
					break;
				case 2:
					Intent intent2 = new Intent(mActivity,
							AdWebActivity.class);
					intent2.putExtra("intent_name_adv_flag", 1);
					intent2.putExtra(
							"intent_name_identify",
							Advertising
									.changeTVColumnInfoTagToAdvertising(infoItem));
					mActivity.startActivity(intent2);
					break;
			}
			break;
		// 图片
		case 3:
			Bundle bundle = new Bundle();
			// multipartTtype chooses the viewer for multipart: 1 the image viewer, 2 or 3 the
			// video player, 4 the web view; any other value opens nothing.
			if (infoItem.multipartTtype == 1) {
				Intent it = new Intent(mActivity, ImageShowActivity.class);
				bundle.putSerializable("intent_name_tag_info_item", infoItem);
				// Main and group modes add the column id and set intent_name_fav_with_network to
				// true; favourites mode sets it to false; identify-history mode adds neither.
				switch (nFlag) {
				case FLAG_FROM_MAIN:
				case FLAG_FROM_GROUP:
					bundle.putString("intent_name_column_id", columnId);
					bundle.putBoolean("intent_name_fav_with_network", true);
					break;
				case FLAG_FROM_FAV:
					bundle.putBoolean("intent_name_fav_with_network", false);
					break;
				}
				it.putExtras(bundle);
				// Request code 1008 is shared with the type 8 image viewer below.
				mActivity.startActivityForResult(it, 1008);
			} else if (infoItem.multipartTtype == 2
					|| infoItem.multipartTtype == 3) {
				// 访问url
				Intent it = new Intent(mActivity, VideoViewActivity.class);
				it.putExtra("intent_name_url_video", infoItem.multipart);
				it.putExtra("intent_name_copyright_video",
						infoItem.video_copy_right);
				mActivity.startActivity(it);
			} else if (infoItem.multipartTtype == 4) {
				Intent it = new Intent(mActivity, WebViewActivity.class);
				bundle.putSerializable("intent_url",
						infoItem.multipart);
				it.putExtras(bundle);
				mActivity.startActivity(it);
			}
			break;
		// 视频
		case 4:
		case 6:
			Intent it = new Intent(mActivity, VideoViewActivity.class);
			it.putExtra("intent_name_url_video", infoItem.multipart);
			it.putExtra("intent_name_copyright_video",
					infoItem.video_copy_right);
			mActivity.startActivity(it);
			break;
		// 音频，网页新闻
		case 5:
		case 7:
		case 13:
		// 贴吧
		case 10:
		// 图图
		case 9:
			// Types 5, 7, 9, 10 and 13 fall through to this block and all open multipart in the
			// web view.
			Intent intent = new Intent(mActivity, WebViewActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("intent_url", infoItem.multipart);
			intent.putExtras(bundle1);
			mActivity.startActivity(intent);
			break;
		// 图
		case 8:
			// Type 8 uses the same image viewer extras and request code as type 3 with
			// multipartTtype 1.
			Intent intent1 = new Intent(mActivity, ImageShowActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("intent_name_tag_info_item", infoItem);
			switch (nFlag) {
			case FLAG_FROM_MAIN:
			case FLAG_FROM_GROUP:
				bundle2.putString("intent_name_column_id", columnId);
				bundle2.putBoolean("intent_name_fav_with_network", true);
				break;
			case FLAG_FROM_FAV:
				bundle2.putBoolean("intent_name_fav_with_network", false);
				break;
			}
			intent1.putExtras(bundle2);
			mActivity.startActivityForResult(intent1, 1008);
			break;
		// 微博
		case 11:
			// multipart holds two parts separated by #####. The first goes out as the Weibo type
			// extra and the second as the id; any other part count opens nothing.
			ArrayList<String> textListWeibo = StringUtil.seperateText(
					infoItem.multipart, "#####");
			if (textListWeibo == null || textListWeibo.size() != 2) {
				return;
			}
			Intent intent3 = new Intent(mActivity,
					WeiboCharactorInfoActivity.class);
			intent3.putExtra("intent_name_column_info_weibo_id", textListWeibo.get(1));
			intent3.putExtra("intent_name_column_info_weibo_type", textListWeibo.get(0));
			mActivity.startActivity(intent3);
			break;
		// 酷云新闻
		case 12:
			// Same two-part packing as type 11, here giving the channel id and the feed id. Every
			// part is printed to the console before the size check.
			ArrayList<String> textListRalrebexNews = StringUtil.seperateText(
					infoItem.multipart, "#####");
			if (textListRalrebexNews != null) {
				for (int i = 0; i < textListRalrebexNews.size(); i++) {
					Console.print(textListRalrebexNews.get(i));
				}
			}
			if (textListRalrebexNews == null || textListRalrebexNews.size() != 2) {
				return;
			}
			Intent intent2 = new Intent(mActivity, TagContentActivity.class);
			intent2.putExtra("intent_name_tag",
					infoItem.name);
			intent2.putExtra(
					"intent_name_channel_id",
					textListRalrebexNews.get(0));
			intent2.putExtra("intent_name_feed_id",
					textListRalrebexNews.get(1));
			mActivity.startActivity(intent2);
			break;
		}
	}
}
