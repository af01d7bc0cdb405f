/*
 * Shows a list of identify-history entries, each row with an icon, a name and a right arrow.
 * Tapping a row opens an ad web page for that entry. Items only accumulate through addAllItem, and
 * getView binds each row straight from that list. Every row's click handler packs the entry into a
 * column-info object and passes it on, converted to an Advertising, to AdWebActivity.
 */
package com.ralrebex.hdty.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.AdWebActivity;
import com.ralrebex.hdty.activity.BaseNetActivity;
import com.ralrebex.hdty.model.Advertising;
import com.ralrebex.hdty.model.IdentifyHistoryItem;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.util.DensityUtil;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class IdentifyHistoriesAdapter extends BaseAdapter {
	private final static String TAG = IdentifyHistoriesAdapter.class.getName();
	
	private BaseNetActivity mActivity;
	private List<IdentifyHistoryItem> mHistoriesItems = new ArrayList<IdentifyHistoryItem>();
	
	/**
	 * One params object is shared by every row's content text view, and getView re-applies its
	 * rules and margins on each bind.
	 */
	private RelativeLayout.LayoutParams mLP;
	/**
	 * Icon size in pixels, read once from dimension resources and passed to ImageUtil for every
	 * row.
	 */
	private int mIconQW = 0;
	private int mIconQH = 0;
	
	public IdentifyHistoriesAdapter(BaseNetActivity activity) {
		super();
		mActivity = activity;
		mIconQW = mActivity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_w);
		mIconQH = mActivity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_h);
		mLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLP.addRule(RelativeLayout.CENTER_VERTICAL);
	}

	@Override
	public int getCount() {
		return mHistoriesItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Past the end this returns null instead of throwing, but a negative position still
		// reaches ArrayList.get and throws.
		if(position < mHistoriesItems.size()) {
			return mHistoriesItems.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** 添加项目
	 * @param list 信息列表
	 */
	public void addAllItem(List<IdentifyHistoryItem> list) {
		// Only appends and does not notify observers, so the list redraws only after the caller
		// calls notifyDataSetChanged.
		mHistoriesItems.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.sys_msg_item_new, null);
		}
		
		final IdentifyHistoryItem historyItem = mHistoriesItems.get(position);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.imageview_sys_msg_item);
		TextView tvContent = (TextView)convertView.findViewById(R.id.textview_sys_msg_item_content);
		ImageView rightArraw = (ImageView)convertView.findViewById(R.id.iv_right_arraw);
		View tvDate = convertView.findViewById(R.id.textview_sys_msg_item_reserve);
		// The date view from the shared row layout is hidden, because history rows show no date.
		tvDate.setVisibility(View.GONE);
		
		imageView.setTag(position);
		ImageUtil.getInstance().setListImage(mActivity, null, imageView, historyItem.img, mIconQW, mIconQH, position);
		tvContent.setText(historyItem.name);
		// The text is placed between the icon and the arrow, with 10dp converted to pixels for
		// this device on each side.
		mLP.addRule(RelativeLayout.LEFT_OF, rightArraw.getId());
		mLP.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		mLP.leftMargin = DensityUtil.dp2px(mActivity, 10);
		mLP.rightMargin = DensityUtil.dp2px(mActivity, 10);
		tvContent.setLayoutParams(mLP);
		
		// A new listener is set on every bind, so a recycled row opens the entry it currently
		// shows rather than the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TVColumnInfoTag infoItem = new TVColumnInfoTag();
				infoItem.name = historyItem.name;
				// The tag is built with type 2 and carries the entry's url as advLink plus its
				// gift id and gift type.
				infoItem.type = 2;
				infoItem.img = historyItem.img;
				infoItem.advLink = historyItem.url;
				infoItem.goodGiftId = historyItem.ad_gift_id;
				infoItem.goods_type = historyItem.ad_gift_type;
				Intent intent = new Intent(mActivity, AdWebActivity.class);
				// The flag extra of 1 goes along with the converted Advertising under the identify
				// key.
				intent.putExtra("intent_name_adv_flag", 1);
				intent.putExtra("intent_name_identify", Advertising.changeTVColumnInfoTagToAdvertising(infoItem));
				mActivity.startActivity(intent);
			}
		});
		
		return convertView;
	}
}
