/*
 * Shows a list of Top entries as ranking rows, reusing recycled rows through a Holder kept in each
 * view's tag. A null list becomes an empty one in both the constructor and changeData, so getCount
 * and getView never see null.
 */
package com.ralrebex.hdty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Top;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking rows of one interaction: the place (rank_name, or the row number when the server gives
 * none), the nickname and the score.
 */
public class CurrentRankAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<Top> mTops;

	public CurrentRankAdapter(Context context) {
		this(context, null);
	}

	public CurrentRankAdapter(Context context, List<Top> tops) {
		mInflater = LayoutInflater.from(context);
		mTops = tops != null ? tops : new ArrayList<Top>();
	}

	/**
	 * Does not notify observers, so callers must call notifyDataSetChanged afterwards or the list
	 * keeps showing the old rows.
	 */
	public void changeData(List<Top> tops) {
		mTops = tops != null ? tops : new ArrayList<Top>();
	}

	@Override
	public int getCount() {
		return mTops.size();
	}

	@Override
	public Object getItem(int position) {
		return mTops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated against the parent to get its layout params, without attaching to it; the
			// Holder is built only for new rows.
			convertView = mInflater.inflate(R.layout.current_rank_item, parent, false);
			holder = new Holder();
			holder.index = (TextView) convertView.findViewById(R.id.top_index);
			holder.name = (TextView) convertView.findViewById(R.id.top_name);
			holder.total = (TextView) convertView.findViewById(R.id.top_total);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Top top = mTops.get(position);
		String place = top.rank_name;
		// Example: at position 0 with a rank_name of null or "", the place shown is "1"; a
		// non-empty rank_name is shown as it is.
		holder.index.setText(place != null && place.length() > 0 ? place : String.valueOf(position + 1));
		holder.name.setText(top.nickname);
		holder.total.setText(top.score);
		return convertView;
	}

	private static class Holder {
		TextView index;
		TextView name;
		TextView total;
	}
}
