package com.ralrebex.hdty.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.PeriodVideosActivity;
import com.ralrebex.hdty.activity.VideoViewActivity;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.util.ContextUtil;
import com.ralrebex.hdty.util.ImageUtil;

public class PeriodVideosAdapter extends BaseAdapter {

	PeriodVideosActivity mActivity;

	GroupColumnInfoTagIntent mGroupColumnInfoTagIntent;

	public PeriodVideosAdapter(PeriodVideosActivity activity, GroupColumnInfoTagIntent items) {
		mActivity = activity;
		mGroupColumnInfoTagIntent = items;
	}

	@Override
	public int getCount() {
		return mGroupColumnInfoTagIntent.items.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupColumnInfoTagIntent.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read before the recycle check so the listener below captures this row's
		// entry. Every bind replaces the listener a recycled view carried for its old row.
		final TVColumnInfoTag infoItem = mGroupColumnInfoTagIntent.items.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.period_videos_list_item, null);
		}
		TextView textViewName = (TextView) convertView.findViewById(R.id.textView_period_videos_title);
		textViewName.setText(infoItem.name);
		ImageView imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_period_videos_image);
		imageViewPhoto.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, VideoViewActivity.class);
				intent.putExtra("intent_name_url_video", infoItem.multipart);
				intent.putExtra("intent_name_copyright_video", infoItem.video_copy_right);
				intent.putExtra("intent_name_from", 2);
				// The whole group travels as an extra, so its class must be Serializable or
				// Parcelable for putExtra to accept it.
				intent.putExtra("intent_name_data", mGroupColumnInfoTagIntent);
				mActivity.startActivity(intent);
			}
		});

		ContextUtil.addBackForImageView(imageViewPhoto, Color.BLACK, R.drawable.bg_system_message_icon);
		// Cover width and height come from dimension resources, so they are in pixels for the
		// current density.
		ImageUtil.getInstance().setImage(mActivity, null, imageViewPhoto, infoItem.img, mActivity.getResources().getDimensionPixelSize(R.dimen.period_videos_cover_width), mActivity.getResources().getDimensionPixelSize(R.dimen.period_videos_cover_height));
		return convertView;
	}
}
