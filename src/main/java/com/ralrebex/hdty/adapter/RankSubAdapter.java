/*
 * Feeds a list view with Rank rows that show name, time, rank and score text, followed by an
 * optional trailing "more" row. It follows the same flow as RankAdapter: addAllItem appends,
 * addMore and removeMore toggle the trailing row, and bAdding picks that row's layout. A tagged
 * view carries a Holder for a content row, while an untagged one is a more row or a blank
 * placeholder.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Rank;

import java.util.ArrayList;
import java.util.List;

public class RankSubAdapter extends BaseAdapter{
	private static final String TAG = "RankSubAdapter";
	private Activity activity;
	private List<Rank> rankList;
	/**
	 * Adds one trailing row to the count, but only when the list is not empty.
	 */
	private boolean bMore;
	/**
	 * Chooses the more row's layout at the moment it is inflated: list_more when true,
	 * list_more_click when false.
	 */
	public boolean bAdding;
	
	public RankSubAdapter(Activity activity)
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
		return (position >= rankList.size()) ? null : rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class Holder {
		TextView textViewNameColumn;
		TextView textViewNameTime;
		TextView textViewRank;
		TextView textViewScore;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the last position while bMore is set is the more row; every other position indexes
		// rankList directly.
		boolean bContent = !bMore || (position != (getCount() - 1));
		Holder holder = null;
		if(convertView == null)
		{
			if(bContent)
			{
				convertView =  (View) LayoutInflater.from(activity).
						inflate(R.layout.rank_sub_item, null);
				holder = new Holder();
				holder.textViewNameColumn = (TextView)convertView.findViewById(R.id.textview_rank_sub_item_item_name_column);
				holder.textViewNameTime = (TextView)convertView.findViewById(R.id.textview_rank_sub_item_item_name_time);
				holder.textViewRank = (TextView)convertView.findViewById(R.id.textview_rank_sub_item_item_rank);
				holder.textViewScore = (TextView)convertView.findViewById(R.id.textview_rank_sub_item_item_score);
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
				// An untagged recycled view lacks the item widgets, so rank_sub_item is inflated
				// and tagged instead of reusing it.
				if (convertView.getTag() == null)
				{
					convertView =  (View) LayoutInflater.from(activity).
							inflate(R.layout.rank_sub_item, null);
					holder = new Holder();
					holder.textViewNameColumn = (TextView)convertView.findViewById(R.id.textview_rank_sub_item_item_name_column);
					holder.textViewNameTime = (TextView)convertView.findViewById(R.id.textview_rank_sub_item_item_name_time);
					holder.textViewRank = (TextView)convertView.findViewById(R.id.textview_rank_sub_item_item_rank);
					holder.textViewScore = (TextView)convertView.findViewById(R.id.textview_rank_sub_item_item_score);
					convertView.setTag(holder);
				}
				else
				{
					holder = (Holder)convertView.getTag();
				}
			}
			else
			{
				// More rows are never reused, so the layout always reflects the current bAdding.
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
			// A null entry yields a bare untagged View, which the tag check rebuilds if it is
			// recycled for a content row.
			if(item==null)
				convertView=new View(activity);
			else
			{
				if (holder.textViewNameColumn == null) {
				    Console.d(TAG, "position " + position); 
				}
				holder.textViewNameColumn.setText(item.name);
				holder.textViewNameTime.setText(item.time);
				holder.textViewRank.setText("本场排名："+item.rank);
				holder.textViewScore.setText("您的总积分:"+item.score);

			}
		}
		return convertView;
	}
	
	public boolean isMoreItem(int position) {
		// True only for the final position while bMore is set; with 5 entries that is position 5.
		return (bMore && (position == (getCount() - 1)));
	}
	
}
