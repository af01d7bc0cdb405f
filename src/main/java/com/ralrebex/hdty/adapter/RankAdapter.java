/*
 * Feeds a list view with Rank rows, followed by an optional trailing "more" row. Callers append
 * entries with addAllItem, switch the trailing row on and off with addMore and removeMore, and set
 * bAdding to choose that row's layout. getCount, getView and isMoreItem agree that, while bMore is
 * set, the last position is the more row. Content rows keep their Holder in the view tag and more
 * rows are inflated untagged, which is how getView tells what kind of view it is recycling.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Rank;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends BaseAdapter{
	private Activity activity;
	private List<Rank> rankList;
	/**
	 * When true, one extra row follows the entries, but only if there is at least one entry.
	 */
	private boolean bMore;
	/**
	 * Read each time getView builds the more row: true picks list_more, false picks
	 * list_more_click.
	 */
	public boolean bAdding;
	
	public RankAdapter(Activity activity)
	{
		this.activity=activity;
		rankList = new ArrayList<Rank>();
		bMore = false;
		bAdding = false;
	}
	
	public void addMore()
	{
		bMore=true;
	}
	
	public void removeMore()
	{
		bMore=false;
	}
	
	public void addAllItem(List<Rank> items)
	{
		rankList.addAll(items);
	}
	
	@Override
	public int getCount() {
		int count = 0;
		// one for the more bar
		count = rankList.size() + ((bMore && (rankList.size() > 0)) ? 1 : 0);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the more row, whose position lies past the last entry.
		return (position >= rankList.size()) ? null : rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class Holder {
		TextView textViewNameTV;
		TextView textViewNameColumn;
		TextView textViewRank;
		TextView textViewScore;
		ImageView imageViewIcon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// False only for the more row, which is the last position while bMore is set; every other
		// position maps directly into rankList.
		boolean bContent = !bMore || (position != (getCount() - 1));
		
		Holder holder = null;
		if(convertView == null)
		{
			if(bContent)
			{
				convertView =  (View) LayoutInflater.from(activity).
						inflate(R.layout.personal_center_item, null);
				holder = new Holder();
				holder.textViewNameTV = (TextView)convertView.findViewById(R.id.textview_personal_center_item_name_tv);
				holder.textViewNameColumn = (TextView)convertView.findViewById(R.id.textview_personal_center_item_name_column);
				holder.textViewRank = (TextView)convertView.findViewById(R.id.textview_personal_center_item_rank);
				holder.textViewScore = (TextView)convertView.findViewById(R.id.textview_personal_center_item_score);
				holder.imageViewIcon = (ImageView)convertView.findViewById(R.id.imageview_personal_center_item_poster);
				convertView.setTag(holder);
			}
			else
			{
				if(bAdding)
					convertView = (View) LayoutInflater.from(activity).
					inflate(R.layout.list_more, null);		
				else
					convertView = (View) LayoutInflater.from(activity).
					inflate(R.layout.list_more_click, null);	
			}
		}
		else
		{
			if(bContent)
			{
				// An untagged recycled view was a more row or a blank placeholder, and neither has
				// the content widgets, so a fresh item layout is inflated in its place.
				if (convertView.getTag() == null)
				{
					convertView =  (View) LayoutInflater.from(activity).
							inflate(R.layout.personal_center_item, null);
					holder = new Holder();
					holder.textViewNameTV = (TextView)convertView.findViewById(R.id.textview_personal_center_item_name_tv);
					holder.textViewNameColumn = (TextView)convertView.findViewById(R.id.textview_personal_center_item_name_column);
					holder.textViewRank = (TextView)convertView.findViewById(R.id.textview_personal_center_item_rank);
					holder.textViewScore = (TextView)convertView.findViewById(R.id.textview_personal_center_item_score);
					holder.imageViewIcon = (ImageView)convertView.findViewById(R.id.imageview_personal_center_item_poster);
					convertView.setTag(holder);
				}
				else
				{
					holder = (Holder)convertView.getTag();
				}
			}
			else
			{
				// The more row is always inflated anew rather than reused, so a change to bAdding
				// shows on the next call.
				if(bAdding)
					convertView = (View) LayoutInflater.from(activity).
							inflate(R.layout.list_more, null);
				else
					convertView = (View) LayoutInflater.from(activity).
							inflate(R.layout.list_more_click, null);
			}
		}
		if(bContent)
		{
			Rank item = rankList.get(position);
			// A null entry renders as an empty, untagged View, which the tag check above replaces
			// if that view is later recycled for a real entry.
			if(item==null)
				convertView=new View(activity);
			else
			{
				// Resets the icon to the placeholder first, so a recycled row does not keep
				// showing the previous entry's picture.
				holder.imageViewIcon.setImageBitmap(null);
				holder.imageViewIcon.setImageResource(R.drawable.bg_default_picture);
				holder.textViewNameTV.setText(item.tvName);
				holder.textViewNameColumn.setText(item.columnName);
				holder.textViewRank.setText("总排名："+item.rank);
				holder.textViewScore.setText("您的总积分:"+item.score);
				holder.imageViewIcon.setTag(position);
				ImageUtil.getInstance().setListImage(activity, 
						null, holder.imageViewIcon, 
						item.imageUrl, 
						activity.getResources().getDimensionPixelSize(R.dimen.personal_rank_icon_quality_w), 
						activity.getResources().getDimensionPixelSize(R.dimen.personal_rank_icon_quality_h), position);
			}
		}
		return convertView;
	}
	
	public boolean isMoreItem(int position) {
		// With 10 entries and bMore set, position 10 is the more row and positions 0 to 9 are not.
		return (bMore && (position == (getCount() - 1)));
	}
	
}
