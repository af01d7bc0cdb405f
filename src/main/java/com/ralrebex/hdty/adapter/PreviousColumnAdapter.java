/*
 * Shows programme columns, each with a time range, a progress bar, a poster and a TV icon. A tap
 * returns the chosen column to the calling activity. getView picks one of two row layouts by
 * activeStatus: statuses 1 to 3 use the interaction layout with a status label, and any other
 * value uses the plain layout. onItemClick reduces the entry to a minimal TVColumn and finishes
 * the activity with result code 3007, so the caller only sees it if it started this activity for a
 * result.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.EPGColumns;
import com.ralrebex.hdty.model.TVColumn;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.ImageUtil;

public class PreviousColumnAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final String TAG = "PreviousColumnAdapter";
	private Activity activity;
	private EPGColumns columns;
	private int width;
	private int height;
	/**
	 * Fixed time snapshot given at construction. Every progress bar is measured against it, so
	 * progress does not advance until a new adapter is built.
	 */
	private String currentTime;

	public PreviousColumnAdapter(Activity activity, EPGColumns list, String currentTime) {
		this.activity = activity;
		this.columns = list;
		this.currentTime = currentTime;
		width = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
		height = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before data arrives.
		return columns == null ? 0 : columns.columns.size();
	}

	@Override
	public Object getItem(int position) {
		return columns == null ? null : columns.columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.column_list_item, null);
			viewHolder = createHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both layouts are hidden first so a recycled row that showed the other variant does not
		// keep it. The switch then reveals exactly one of them.
		viewHolder.relativeLayoutInteractionNo.setVisibility(View.GONE);
		viewHolder.relativeLayoutInteractionYes.setVisibility(View.GONE);
		viewHolder.relativeLayoutInteractionNo.setVisibility(View.GONE);
		viewHolder.relativeLayoutInteractionYes.setVisibility(View.GONE);
		EPGColumn column = (EPGColumn) getItem(position);
		viewHolder.progressBar.setProgress(DateUtil.getColumnProgress(column.begin, column.end, currentTime));
		switch (column.activeStatus) {
			// activity is available, but it does not begin
			case 1:
				// Status 1 shows the about-to-start label, using the same colour and icon as
				// status 3.
				viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				viewHolder.textViewNameYes.setText(column.name);
				viewHolder.textViewStatus.setTextColor(0xFF38C5E5);
				// Begin and end are parsed with the pattern yyyy-MM-dd HH:mm:ss and reformatted to
				// HH:mm. For example, clock parts 19:30:00 and 20:15:00 show as 19:30 - 20:15.
				viewHolder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				viewHolder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
				viewHolder.textViewStatus.setText("活动即将开始");
				viewHolder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			// activity is available, and it begins
			case 2:
				// Status 2 marks an activity in progress and is the only case with its own label
				// colour and the ongoing icon.
				viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				viewHolder.textViewNameYes.setText(column.name);
				viewHolder.textViewStatus.setTextColor(0xFFFF8C00);
				viewHolder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				viewHolder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_ongoing), null, null, null);
				viewHolder.textViewStatus.setText("活动进行中");
				viewHolder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			// activity is available, it has ended
			case 3:
				// Status 3 reuses the not-yet-started icon and colour and differs from status 1
				// only in its ended label.
				viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				viewHolder.textViewNameYes.setText(column.name);
				viewHolder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				viewHolder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
				viewHolder.textViewStatus.setTextColor(0xFF38C5E5);
				viewHolder.textViewStatus.setText("活动已结束");
				viewHolder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			default:
				// Any other status, including 0 or negative values, uses the plain layout, which
				// has no status label.
				viewHolder.relativeLayoutInteractionNo.setVisibility(View.VISIBLE);
				viewHolder.textViewNameNo.setText(column.name);
				viewHolder.textViewTimeNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				break;
		}
		// The poster is scaled to the channel icon size read once in the constructor. The TV icon
		// is loaded without an explicit size.
		ImageUtil.getInstance().setImage(activity, null, viewHolder.poster, column.img, width, height);
		ImageUtil.getInstance().setImage(activity, null, viewHolder.imageViewTVIcon, column.imgTV);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Console.d(TAG, "arg1 " + view + ", arg2 " + position);
		Intent intent = new Intent();
		EPGColumn epgColumn = (EPGColumn) getItem(position);
		// Only tvId and id are copied, so the result carries no other column data.
		TVColumn tvColumn = new TVColumn();
		tvColumn.tvId = epgColumn.tvId;
		tvColumn.id = epgColumn.id;
		intent.putExtra("intent_name_column_info_column", tvColumn);
		// The result is delivered under code 3007 and the activity closes at once, so any tap also
		// leaves this screen.
		activity.setResult(3007, intent);
		activity.finish();
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById. The two RelativeLayouts are
	 * the interaction and plain variants of the same row.
	 */
	private static class ViewHolder {

		public RelativeLayout relativeLayoutInteractionYes;

		public TextView textViewNameYes;

		public TextView textViewTimeYes;

		public TextView textViewStatus;

		public RelativeLayout relativeLayoutInteractionNo;

		public TextView textViewNameNo;

		public TextView textViewTimeNo;

		public ProgressBar progressBar;

		public ImageView poster;

		public ImageView imageViewTVIcon;

	}

	/**
	 * Runs once per inflated row. Each id must exist in column_list_item; otherwise a field stays
	 * null and the first bind that touches it fails.
	 */
	private ViewHolder createHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.relativeLayoutInteractionYes = (RelativeLayout) convertView.findViewById(R.id.relativelayout_column_list_item_interaction_yes);
		viewHolder.textViewNameYes = (TextView) convertView.findViewById(R.id.textview_column_list_item_name_interaction_yes);
		viewHolder.textViewTimeYes = (TextView) convertView.findViewById(R.id.textview_column_list_item_time_interaction_yes);
		viewHolder.textViewStatus = (TextView) convertView.findViewById(R.id.textview_column_list_item_status_interaction_yes);
		viewHolder.relativeLayoutInteractionNo = (RelativeLayout) convertView.findViewById(R.id.relativelayout_column_list_item_interaction_no);
		viewHolder.textViewNameNo = (TextView) convertView.findViewById(R.id.textview_column_list_item_name_interaction_no);
		viewHolder.textViewTimeNo = (TextView) convertView.findViewById(R.id.textview_column_list_item_time_interaction_no);
		viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_column_list_item);
		viewHolder.poster = (ImageView) convertView.findViewById(R.id.imageview_column_list_item_poster);
		viewHolder.imageViewTVIcon = (ImageView) convertView.findViewById(R.id.imageview_column_list_item_tv);
		return viewHolder;
	}
}
