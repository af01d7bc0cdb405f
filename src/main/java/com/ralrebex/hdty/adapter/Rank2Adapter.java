/*
 * Shows a ranking of users with their place, nickname, avatar and weekly count, and highlights the
 * row matching the ranking's own user id. Entries are copied out of the given Ranks2 at
 * construction, so later additions to its list are not shown. Rows themselves are disabled. Only
 * the avatar reacts to taps, and it opens the profile of anyone other than the logged-in account.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.UserInfoActivity;
import com.ralrebex.hdty.model.Rank2;
import com.ralrebex.hdty.model.Ranks2;
import com.ralrebex.hdty.util.DensityUtil;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class Rank2Adapter extends BaseAdapter {
	private Activity context;
	private int rankType;
	private Handler handler;
	private Ranks2 ranks;
	private String userId;
	private List<Rank2> rankData = new ArrayList<Rank2>(20);

	/**
	 * Static, so each constructor overwrites it with 48dp in pixels, and all instances share that
	 * value.
	 */
	private static int AVATAR_SIZE = 48;

	class ViewHolder {
		ImageView ivAvatar;
		TextView tvNickName;
		TextView tvNo;
		TextView tvProps;
	}

	public Rank2Adapter(Activity context, Handler handler, int rankType, Ranks2 ranks) {
		this.context = context;
		this.handler = handler;
		this.rankType = rankType;
		this.ranks = ranks;
		rankData.addAll(ranks.rankList);
		// Requires the application to be RalreBexApplication with a non-null account; otherwise
		// construction throws.
		userId = ((RalreBexApplication) (context.getApplication())).account.userId;
		AVATAR_SIZE = DensityUtil.dp2px(context, 48.0F);

	}

	@Override
	public int getCount() {
		return rankData.size();
	}

	@Override
	public Object getItem(int position) {
		return rankData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position turns off row selection and item clicks, leaving the
		// avatar as the only tap target.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rank2_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.ivAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
			viewHolder.tvProps = (TextView) convertView.findViewById(R.id.tv_props);
			viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tv_no);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Rank2 newRank = rankData.get(position);
		viewHolder.tvNickName.setText(newRank.nikename);
		// A new listener is set on every bind so it captures this row's entry. The check calls
		// equals on the row's userId, so that id must not be null.
		viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// if user is myself, do nothing
				if (!newRank.userId.equals(userId)) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("intent_target_user_id", newRank.userId);
					intent.putExtra("intent_is_button_need_show", true);
					context.startActivity(intent);
				}
			}
		});

		ImageUtil imageUtil = ImageUtil.getInstance();
		imageUtil.setAvatar(-1, R.drawable.bg_default_head, context, handler, viewHolder.ivAvatar, newRank.avatar, AVATAR_SIZE, AVATAR_SIZE);

		viewHolder.tvNickName.setMaxEms(8);
		// The place comes from list order: position 0 shows 1 and position 9 shows 10.
		viewHolder.tvNo.setText(String.valueOf(position + 1));
		viewHolder.tvNickName.setText(newRank.nikename);

		int week = newRank.week;

		// The highlight compares against the ranking's userId, not the logged-in id used for the
		// avatar check. A null ranking id highlights no row.
		if (ranks.userId != null && ranks.userId.equals(newRank.userId)) {
			int c = context.getResources().getColor(R.color.home_tv_time_unstart);
			viewHolder.tvNickName.setTextColor(c);
			viewHolder.tvProps.setTextColor(c);
		} else {
			// Recycled rows drop the highlight of the row they showed before.
			viewHolder.tvNickName.setTextColor(Color.BLACK);
			viewHolder.tvProps.setTextColor(Color.BLACK);
		}
		// rankType 0 appends the piece unit string to the week count; any other type appends the
		// pie string.
		if (rankType == 0) {
			viewHolder.tvProps.setText(week + " " + context.getString(R.string.piece));
		} else {
			viewHolder.tvProps.setText(week + " " + context.getString(R.string.pie));
		}

		return convertView;
	}
}
