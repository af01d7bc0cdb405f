/*
 * Lists the channel items for a tag, with an optional trailing "more" row that loads the next page
 * when tapped. Pages are appended through addAllItem. addMore and removeMore switch the footer on
 * or off, and bAdding picks whether the footer shows its loading or its tap-to-load layout. The
 * adapter also handles item clicks: it subtracts one for a list header, starts a
 * GetChannelRunnable thread for the footer, and opens TagContentActivity for a content row. The
 * list's scroll state, passed in through setScrollState, decides whether images are fetched during
 * binding.
 */
package com.ralrebex.hdty.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.TagContentActivity;
import com.ralrebex.hdty.activity.TagInfoActivity;
import com.ralrebex.hdty.model.Content_Channel;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.runnable.GetChannelRunnable;
import com.ralrebex.hdty.util.Dates;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	private ArrayList<Content_Channel> channels;
	/**
	 * Set true while a page load is running. It guards against starting a second load and shows
	 * the loading footer; it is public so the loading code can clear it.
	 */
	public boolean bAdding;
	private TagInfoActivity activity;
	private LayoutInflater mInflater;
	/**
	 * When true and at least one channel is present, one extra footer row is counted after the
	 * channels.
	 */
	private boolean bMore;
	/**
	 * True when the ListView has a header view, which shifts click positions by one.
	 */
	private boolean hasHeader;
	private TVColumnInfoTag item;
	private int width;
	private int height;
	/**
	 * Images are only requested while this equals SCROLL_STATE_IDLE, so rows bound during a fling
	 * show placeholders.
	 */
	private int scrollState;
	
	public InfoListAdapter(Context c, boolean _hasHeader, TVColumnInfoTag _item)
	{
		// The context must be a TagInfoActivity, because its handler, timeStamp and page are used
		// later; any other context throws here.
		activity = (TagInfoActivity) c;
		hasHeader = _hasHeader;
		item = _item;
		
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bMore = false;
		bAdding = false;
		channels = new ArrayList<Content_Channel>();
		
		width = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
		height = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
	}
	
	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}
	
	public void addMore()
	{
		bMore = true;
	}

	public void removeMore()
	{
		bMore = false;
	}
	
	public void addAllItem(List<Content_Channel> list) {
		channels.addAll(list);
	}

	@Override
	public int getCount()
	{
		int n = channels.size();
		// For example, 10 channels with bMore give 11 rows, and the last one is the footer; with
		// no channels the footer is never counted.
		return n + ((bMore && channels.size() > 0) ? 1 : 0);
	}
	
	@Override
	public Object getItem(int position)
	{
		return (position < channels.size() && position >=0) ? channels.get(position) : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public class Holder
	{
		TextView title;
		TextView time;
		TextView source;
		ImageView sourceIcon;
		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		Holder holder = null;
		boolean bContent = true;
		
		// The footer is the last row only when bMore is set, so with the footer off every row is
		// content.
		if (bMore && position == getCount() - 1)
		{
			bContent = false;
		}
		
		if (v == null)
		{
			if (bContent)
			{
				v = mInflater.inflate(R.layout.info_list_item, null);
				holder = new Holder();
				
				holder.imageView = (ImageView) v
						.findViewById(R.id.info_list_item_pic);
				holder.title = (TextView) v
						.findViewById(R.id.info_list_item_title);
				holder.time = (TextView) v
						.findViewById(R.id.info_list_item_time);
				holder.source = (TextView) v
						.findViewById(R.id.info_list_item_source);
				holder.sourceIcon = (ImageView) v
						.findViewById(R.id.info_list_item_icon);
				
				v.setTag(holder);
			}
			else
			{
				if (bAdding)
					v = LayoutInflater.from(activity)
							.inflate(R.layout.list_more, null);
				else
					v = LayoutInflater.from(activity).inflate(
							R.layout.list_more_click, null);
			}
		}
		else
		{
			// Footer views carry no Holder tag, so a recycled footer cannot be reused for content
			// and a new content row is inflated instead.
			if (bContent && v.getTag() == null)
			{
				v = mInflater.inflate(R.layout.info_list_item, null);
				holder = new Holder();
				
				holder.imageView = (ImageView) v
						.findViewById(R.id.info_list_item_pic);
				holder.title = (TextView) v
						.findViewById(R.id.info_list_item_title);
				holder.time = (TextView) v
						.findViewById(R.id.info_list_item_time);
				holder.source = (TextView) v
						.findViewById(R.id.info_list_item_source);
				holder.sourceIcon = (ImageView) v
						.findViewById(R.id.info_list_item_icon);
				v.setTag(holder);
			}
			else if (!bContent)
			{
				// A footer is always inflated fresh, so it reflects the current bAdding value.
				if (bAdding)
					v = LayoutInflater.from(activity).inflate(
							R.layout.list_more, null);
				else
					v = LayoutInflater.from(activity).inflate(
							R.layout.list_more_click, null);
			}
			else
			{
				holder = (Holder) v.getTag();
			}
		}
		
		if (holder != null)
		{
			// A recycled row's old images are cleared and the source icon is reset to its
			// placeholder, so stale pictures never show while new ones load or when loading is
			// skipped.
			holder.imageView.setImageBitmap(null);
			holder.sourceIcon.setImageBitmap(null);
			holder.sourceIcon.setImageResource(R.drawable.bg_system_message_icon);
		}
		
		if (bContent)
		{
			Content_Channel channel = channels.get(position);
			holder.title.setText(channel.title);
			Dates.setTimeType(holder.time, channel.time, null);
			holder.source.setText(channel.source_name);
			
			holder.sourceIcon.setTag(position);
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				ImageUtil.getInstance().setListImage(activity, null, holder.sourceIcon, channel.source_image_id, position);
			}
			
			// A null or empty cover hides the picture entirely, so the row's text fills the freed
			// space.
			if (!"".equals(channel.cover) && channel.cover != null)
			{
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setTag(position);
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					ImageUtil.getInstance().setListImage(activity, activity.handler, holder.imageView, channel.cover, width, height, position);
				}
			}
			else
			{
				holder.imageView.setVisibility(View.GONE);
			}
		}
		
		return v;
	}
	
	public boolean isMoreItem(int position) {
		return ((bMore && position == getCount() - 1));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
	{
		// With a header, position 0 is the header itself and is ignored, and later positions shift
		// down; for example, list position 11 becomes 10.
		if(hasHeader) {
			if(position == 0) {
				return;
			}
			position = position - 1;
		}
		
		// The footer is handled only if no load is already running; a second tap while bAdding is
		// true does nothing.
		if ((bMore && position == getCount() - 1))
		{
			if (!bAdding)
			{
				bAdding = true;
				// The redraw swaps the footer to its loading layout before the background thread
				// starts.
				notifyDataSetChanged();
				if (item != null)
				{
					// The next page is requested with the tag id and the activity's current
					// timeStamp and page, where the page number is sent as a string.
					Thread loadThread = new Thread(new GetChannelRunnable(
							activity, item.tagId, activity.timeStamp, activity.page
									+ ""));
					loadThread.start();
				}
			}
		}
		else
		{
			Intent it = new Intent(activity, TagContentActivity.class);
			Bundle bundle = new Bundle();
			// The channel object itself is passed under the intent_url key, together with the tag
			// name, or null when no tag item was given.
			bundle.putSerializable("intent_url", (Content_Channel) getItem(position));
			bundle.putString("intent_name_tag", item != null ? item.tagName : null);
			it.putExtras(bundle);
			activity.startActivity(it);
		}
	}
}
