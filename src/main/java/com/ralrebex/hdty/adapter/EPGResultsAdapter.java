/*
 * Renders a given list of EPGColumn items in the same column_list_item row that EPG1Plus2Adapter
 * uses, with progress, an HH:mm time range, an interaction status line, a poster and a TV icon.
 * The list and the current time are fixed at construction and there is no clear mode, so each row
 * always draws its item. Status text and colors come from literal strings and ARGB values instead
 * of resources. The poster is requested at the channel icon size.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.List;

/**
 * EPG的单个栏目
 */
public
class EPGResultsAdapter extends BaseAdapter {
	
	/** 上下文对象 */
	private Activity activity;

	/** 当前时间 */
	private String currentTime;

	/** 数据集合 */
    private List<EPGColumn> list;

	/** 海报宽度 */
	private int width;

	/** 海报高度 */
	private int height;

	public EPGResultsAdapter(Activity activity, String currentTime, List<EPGColumn> list) {
		
		this.activity = activity;
		this.currentTime = currentTime;
		// The list reference is kept as given, and it must not be null because getCount calls size
		// on it.
		this.list = list;
		// Poster size comes from the channel icon dimensions instead of a 16:9 ratio.
		width = (int) getDimensionPixelSize(R.dimen.channel_icon_width);
		height = (int) getDimensionPixelSize(R.dimen.channel_icon_height);

	}

	/**
	 * 获取图片资源
	 * 
	 * @param id 资源ID
	 * 
	 * @return
	 */
	private Drawable getDrawable (int id) {

		// Both helpers read from the activity's resources on every call.
		return activity.getResources().getDrawable(id);
		
	}

	/**
	 * 获取像素尺寸
	 * 
	 * @param id 资源ID
	 * 
	 * @return
	 */
	private int getDimensionPixelSize (int id) {

		return activity.getResources().getDimensionPixelSize(id);
		
	}

	@Override
	public int getCount() {

		return list.size();

	}

	@Override
	public EPGColumn getItem(int position) {

		return list.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// An inflated row keeps its ViewHolder as its tag, so a recycled view skips the child
		// lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.column_list_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Everything a previous row may have set is cleared before this item is drawn, so a
		// recycled view shows no stale image, status or progress.
		holder.poster.setImageBitmap(null);
		holder.imageViewTVIcon.setImageBitmap(null);
		holder.poster.setImageResource(R.drawable.bg_default_picture);

		holder.relativeLayoutInteractionNo.setVisibility(View.GONE);
		holder.relativeLayoutInteractionYes.setVisibility(View.GONE);

		holder.textViewNameNo.setText("");
		holder.textViewStatus.setText("");
		holder.textViewStatus.setVisibility(View.GONE);
		holder.progressBar.setProgress(0);

			EPGColumn item = getItem(position);

			// Progress is measured against the currentTime fixed in the constructor, so it only
			// changes when a new adapter is built.
			holder.progressBar.setProgress(DateUtil.getColumnProgress(item.begin, item.end, currentTime));
			// Status 1, 2 and 3 show the interactive layout. Status 4, unlike in EPG1Plus2Adapter,
			// falls to default together with any other value and shows the plain layout.
			switch (item.activeStatus) {
			default:
				holder.relativeLayoutInteractionNo.setVisibility(View.VISIBLE);

				holder.textViewNameNo.setText(item.name);
				holder.textViewTimeNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.end));
				break;
			case 1:
				holder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);

				holder.textViewNameYes.setText(item.name);
				// Status colors are ARGB literals: status 1 and 3 share one color and the unstart
				// icon, and status 2 uses another color with the ongoing icon.
				holder.textViewStatus.setTextColor(0xff38c5e5);
				holder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.end));

				holder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
				// Literal text meaning the activity is about to start; cases 2 and 3 likewise show
				// in-progress and ended texts.
				holder.textViewStatus.setText("活动即将开始");
				holder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);

				holder.textViewNameYes.setText(item.name);
				holder.textViewStatus.setTextColor(0xffff8c00);
				holder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.end));

				holder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.bg_interaction_ongoing), null, null, null);
				holder.textViewStatus.setText("活动进行中");
				holder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);

				holder.textViewNameYes.setText(item.name);
				holder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.end));

				holder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
				holder.textViewStatus.setTextColor(0xff38c5e5);
				holder.textViewStatus.setText("活动已结束");
				holder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			}

			// Both image views carry the row position as their tag, and the same position goes to
			// ImageUtil. The poster uses the channel icon size, and the TV icon is requested with
			// no size.
			holder.poster.setTag(position);
			holder.imageViewTVIcon.setTag(position);
			ImageUtil.getInstance().setListImage(activity, null, holder.poster, item.img, width, height, position);
			ImageUtil.getInstance().setListImage(activity, null, holder.imageViewTVIcon, item.imgTV, position);
			
		return convertView;

	}

	/**
	 * 创建视图持有者
	 * 
	 * @param convertView
	 * @return
	 */
	private ViewHolder createHolder(View convertView) {

		ViewHolder holder = new ViewHolder();
		// Looks up both the interactive and the plain layout of column_list_item once per inflated
		// row, and getView shows one of them.
		holder.relativeLayoutInteractionYes = (RelativeLayout) convertView.findViewById(R.id.relativelayout_column_list_item_interaction_yes);
		holder.textViewNameYes = (TextView) convertView.findViewById(R.id.textview_column_list_item_name_interaction_yes);
		holder.textViewTimeYes = (TextView) convertView.findViewById(R.id.textview_column_list_item_time_interaction_yes);
		holder.textViewStatus = (TextView) convertView.findViewById(R.id.textview_column_list_item_status_interaction_yes);

		holder.relativeLayoutInteractionNo = (RelativeLayout) convertView.findViewById(R.id.relativelayout_column_list_item_interaction_no);
		holder.textViewNameNo = (TextView) convertView.findViewById(R.id.textview_column_list_item_name_interaction_no);
		holder.textViewTimeNo = (TextView) convertView.findViewById(R.id.textview_column_list_item_time_interaction_no);

		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_column_list_item);

		holder.poster = (ImageView) convertView.findViewById(R.id.imageview_column_list_item_poster);
		holder.imageViewTVIcon = (ImageView) convertView.findViewById(R.id.imageview_column_list_item_tv);
		return holder;

	}

	/**
	 * 视图持有者
	 */
	private static class ViewHolder {

		/** 互动-标题 */
		public TextView textViewNameYes;
		/** 互动-时间 */
		public TextView textViewTimeYes;
		/** 互动-状态 */
		public TextView textViewStatus;
		/** 非互动-标题 */
		public TextView textViewNameNo;
		/** 非互动-时间 */
		public TextView textViewTimeNo;
		/** 进度条 */
		public ProgressBar progressBar;
		/** 栏目海报 */
		public ImageView poster;
		/** TV图标 */
		public ImageView imageViewTVIcon;
		/** 互动状态布局 */
		public RelativeLayout relativeLayoutInteractionNo, relativeLayoutInteractionYes;

	}

}
