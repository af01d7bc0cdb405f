/*
 * Shows, for one column index, the program at that index from each TV in an EPGTVs set, as a list
 * with time range, progress, interaction status, poster and TV icon. update() collects the
 * index-th EPGColumn from every TV that has one, stamps it with the TV's image and id, and
 * notifies the list. getView resets each recycled row and then fills either the plain or the
 * interactive layout according to activeStatus. clearView blanks the rows but keeps the items,
 * while clearData drops the items. A click on a row logs the event and opens MainActivity for that
 * TV and column.
 */
package com.ralrebex.hdty.adapter;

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
import com.ralrebex.hdty.activity.EPGActivity;
import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.EPGTV;
import com.ralrebex.hdty.model.EPGTVs;
import com.ralrebex.hdty.util.DateUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.LogRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * EPG的单个栏目
 */
public
class EPG1Plus2Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	/** 日志 */
	private static final String TAG = "EPG1Plus2Aapter";

	/** 当前时间 */
	private String currentTime;

	/** 上下文对象 */
	private EPGActivity activity;

	/** 数据集合 */
    private List<EPGColumn> list = new ArrayList<EPGColumn>();

	/** 海报宽度 */
	private int width;

	/** 海报高度 */
	private int height;

	/** 是否清空视图 */
	private boolean isClear;

	public EPG1Plus2Adapter(EPGActivity activity) {

		this.activity = activity;
		height = (int) activity.getResources().getDimensionPixelSize(R.dimen.epg_cell_poster_height);
		// Width is derived from the poster height at a 16:9 ratio, dividing as float before
		// multiplying: a height of 180px gives 180/9*16 = 320px, and a height of 100px gives
		// 177.7, cast down to 177.
		width = (int) (height / (float) 9 * 16);

	}

	/**
	 * 刷新项
	 * 
	 * @param epgTVs
	 * @param index
	 */
	public void update(EPGTVs epgTVs, int index, String currentTime) {

		// Resetting the flag makes rows draw their content again after a clearView call; the old
		// items are dropped before the new ones are gathered.
		isClear = false;
		this.currentTime = currentTime;
		list.clear();
		
		// Each TV contributes only its index-th column, and TVs with too few columns are skipped,
		// so positions need not match TV order: with three TVs holding 2, 0 and 3 columns and
		// index 1, the list gets two items, from the first and third TV.
		for(EPGTV tv : epgTVs.tvList) {
			
			int columnSize = tv.columns.columns.size();
			if(index < columnSize){
			EPGColumn c = tv.columns.columns.get(index);
			// The TV image and id are written onto the EPGColumn objects held by the EPGTVs set
			// itself, so the row can show the TV icon and the click handler can pass the TV id.
			c.imgTV = tv.img;
			c.tvId = tv.id;
			list.add(c);
			}
		}

		
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		return list == null ? 0 : list.size();

	}

	@Override
	public Object getItem(int position) {

		return list == null ? null : list.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled: a view is inflated once, its child lookups are cached in a ViewHolder
		// stored as its tag, and later reuses read that tag back.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.column_list_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field a previous row may have set is reset first, so a recycled view never keeps
		// the old row's poster, icon, status or progress; this reset is also all that is drawn
		// while isClear is set.
		holder.poster.setImageBitmap(null);
		holder.imageViewTVIcon.setImageBitmap(null);
		holder.poster.setImageResource(R.drawable.bg_default_picture);

		holder.relativeLayoutInteractionNo.setVisibility(View.GONE);
		holder.relativeLayoutInteractionYes.setVisibility(View.GONE);

		holder.textViewNameNo.setText("");
		holder.textViewStatus.setText("");
		holder.textViewStatus.setVisibility(View.GONE);
		holder.progressBar.setProgress(0);

		// After clearView sets isClear, rows stay in this blank state even though the list still
		// holds its items.
		if (!isClear) {

			EPGColumn item = (EPGColumn) getItem(position);

			// Progress comes from the column's begin and end measured against the currentTime
			// passed to update.
			holder.progressBar.setProgress(DateUtil.getColumnProgress(item.begin, item.end, currentTime));
			// Status 1, 2, 3 and 4 use the interactive layout with a status line; any other value,
			// such as 0, falls to default and shows the plain layout with no status line. Cases 2
			// and 4 render the same way.
			switch (item.activeStatus) {
			default:
				holder.relativeLayoutInteractionNo.setVisibility(View.VISIBLE);

				holder.textViewNameNo.setText(item.name);
				// Begin and end arrive as yyyy-MM-dd HH:mm:ss text and are cut down to HH:mm, so a
				// begin ending in 19:30:00 and an end ending in 20:15:00 show as 19:30 - 20:15.
				holder.textViewTimeNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.end));
				break;
			case 1:
                holder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);

                holder.textViewNameYes.setText(item.name);
                holder.textViewStatus.setTextColor(activity.getResources().getColor(R.color.epg_item_no_interactive));
                holder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.end));

                holder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
                holder.textViewStatus.setText(activity.getResources().getString(R.string.interactive_ready));
                holder.textViewStatus.setVisibility(View.VISIBLE);
            		break;
			case 2:
			case 4:
				holder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);

				holder.textViewNameYes.setText(item.name);
				holder.textViewStatus.setTextColor(activity.getResources().getColor(R.color.home_tv_time_unstart));
				holder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.end));

				holder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_ongoing), null, null, null);
				holder.textViewStatus.setText(activity.getResources().getString(R.string.interactive_doing));
				holder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);

				holder.textViewNameYes.setText(item.name);
				holder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.begin) + " - " + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", item.end));

				holder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
				holder.textViewStatus.setTextColor(activity.getResources().getColor(R.color.epg_item_no_interactive));
				holder.textViewStatus.setText(activity.getResources().getString(R.string.interactive_finish));
				holder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			}

			// Both image views carry the row position as their tag, and the same position is
			// passed to ImageUtil. The poster is requested at the 16:9 size from the constructor,
			// and the TV icon is requested with no size.
			holder.poster.setTag(position);
			holder.imageViewTVIcon.setTag(position);
			ImageUtil.getInstance().setListImage(activity, null, holder.poster, item.img, width, height, position);
			ImageUtil.getInstance().setListImage(activity, null, holder.imageViewTVIcon, item.imgTV, position);
		}
		return convertView;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Console.d("EPG1Plus2Aapter", "arg1 " + view + ", arg2 " + position);
		Intent intent = new Intent();
		// The position indexes this adapter's filtered list, so the TV id comes from the column as
		// stamped in update, not from the TV at that position in tvList.
		EPGColumn epgColumn = (EPGColumn) getItem(position);
        // A log entry with event code 37 and the TV id is recorded before MainActivity is started
        // with the TV id and column id as extras.
        LogRecord.getInstance(activity).setLogData(activity, "37",  epgColumn.tvId, "", "", "", "", "", "", "");
		intent.setClass(activity, MainActivity.class);
		intent.putExtra("tvId", epgColumn.tvId);
		intent.putExtra("columnId", epgColumn.id);
		
		activity.startActivity(intent);

	}

	public void clearView() {

		// Keeps the items but makes every row render blank until the next update.
		isClear = true;
		notifyDataSetChanged();

	}

	public void clearData() {

		// Drops the items so the list shows no rows until update refills it.
		list.clear();
		notifyDataSetChanged();

	}

	/**
	 * 创建视图持有者
	 * 
	 * @param convertView
	 * @return
	 */
	private ViewHolder createHolder(View convertView) {

		// Each child is looked up once per inflated row. Both the interactive and the plain
		// layouts exist in column_list_item, and getView shows one of them.
		ViewHolder holder = new ViewHolder();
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
