/*
 * Builds the rows of a ranking list, one row per ActiveRank. The constructor copies the ranks,
 * reads the signed-in user's id from the application's account, and converts 48 dp to pixels for
 * the avatar. getView reuses rows through a ViewHolder kept in each view's tag. It binds the
 * 1-based place, the name, the right-answer text, the award and the avatar, and colours the
 * current user's row. List clicks are turned off, so the avatar is the only thing that responds to
 * a tap.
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
import com.ralrebex.hdty.model.ActiveRank;
import com.ralrebex.hdty.model.ActiveRanks;
import com.ralrebex.hdty.util.DensityUtil;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ActiveRankAdapter extends BaseAdapter {
	private List<ActiveRank> rankData = new ArrayList<ActiveRank>(20);
	private Activity context;
	private Handler handler;
	private String userId;
	/**
	 * Static, so each constructor call overwrites it for every instance with the pixel size of 48
	 * dp at that context's density.
	 */
	private static int AVATAR_SIZE = 48;

	public ActiveRankAdapter(Activity context, Handler handler, ActiveRanks ranks) {
		this.context = context;
		this.handler = handler;
		// Copies the entries into this adapter's own list, so later adds to or removals from
		// ranks.activeRankList do not change the rows.
		rankData.addAll(ranks.activeRankList);
		userId = ((RalreBexApplication)context.getApplication()).account.userId;
		AVATAR_SIZE = DensityUtil.dp2px(context, 48.0F);
	}

	public int getCount() {
		return rankData.size();
	}

	public Object getItem(int index) {
		return rankData.get(index);
	}

	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // Returns false for every position, which disables selection and item clicks for the whole
	    // list.
	    return false;
	}
	
	class ViewHolder{
		ImageView ivAvatar;
		TextView tvNickName;
		TextView tvProps;
		TextView tvNo;
		TextView tvRate;
		TextView tvAward;
	}

	public View getView(final int index, View view, ViewGroup viewgroup) {
		final ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.rank2_list_item, null);
			viewHolder=new ViewHolder();
			viewHolder.ivAvatar=(ImageView)view.findViewById(R.id.iv_avatar);
			viewHolder.ivAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.tvNickName=(TextView)view.findViewById(R.id.tv_nickname);
			viewHolder.tvProps=(TextView)view.findViewById(R.id.tv_props);
			viewHolder.tvNo=(TextView)view.findViewById(R.id.tv_no);
			viewHolder.tvRate=(TextView)view.findViewById(R.id.tv_rate);
			viewHolder.tvAward=(TextView)view.findViewById(R.id.tv_award);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}

		final ActiveRank newRank = rankData.get(index);
		
		viewHolder.tvNickName.setText(newRank.name);
		// A fresh listener is set on each bind, so a recycled row opens the profile of the rank it
		// now shows. Tapping your own avatar does nothing.
		viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!newRank.id.equals(userId)) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("intent_target_user_id", newRank.id);
					intent.putExtra("intent_is_button_need_show", true);
					context.startActivity(intent);
				}
			}
		});
		//Avatar
		ImageUtil imageUtil = ImageUtil.getInstance();
		// Uses the pixel size from the constructor for both width and height, so the avatar is
		// square.
		imageUtil.setAvatar(-1, R.drawable.bg_default_head, context, handler, viewHolder.ivAvatar, newRank.avatar, AVATAR_SIZE, AVATAR_SIZE);

		viewHolder.tvNickName.setMaxEms(8);
		// The place shown is the position plus one, so index 0 shows "1".
		viewHolder.tvNo.setText(String.valueOf(index+1));
		viewHolder.tvNickName.setText(newRank.name);
		// Joins rightAll, the pie string, two spaces, the right_rate string and rateAll into one
		// line.
		viewHolder.tvRate.setText(newRank.rightAll+context.getResources().getString(R.string.pie)+"  "+context.getResources().getString(R.string.right_rate)+newRank.rateAll);
		viewHolder.tvAward.setText(newRank.award);
		// The null check lets the row bind when the account has no id. In that case no row is
		// highlighted.
		if (userId!=null && userId.equals(newRank.id)) {
			int c = context.getResources().getColor(R.color.home_tv_time_unstart);
			viewHolder.tvNickName.setTextColor(c);
			viewHolder.tvProps.setTextColor(c);
		} else {
			// Recycled rows drop the highlight of the row they showed before.
			viewHolder.tvNickName.setTextColor(Color.BLACK);
			viewHolder.tvProps.setTextColor(Color.BLACK);
		}
		
		return view;
	}
}
