/*
 * Binds offer entries to rows showing a logo, a name and a description. The adapter keeps the
 * OfferApps list object itself, not a copy. Each bind first resets the logo to a placeholder and
 * stores the position in the ImageView's tag. It then asks ImageUtil to load the logo through the
 * activity's handler, passing that same position.
 */
package com.ralrebex.hdty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.SettingAppOfferActivity;
import com.ralrebex.hdty.model.OfferApp;
import com.ralrebex.hdty.model.OfferApps;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.List;

public class AppOfferAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OfferApp> offerList;
	private SettingAppOfferActivity activity;

	public AppOfferAdapter(SettingAppOfferActivity activity, OfferApps offers) {
		this.activity = activity;
		// The reference is shared, so changes made to offers.offerList show here after the list is
		// redrawn.
		offerList = offers.offerList;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return offerList.size();
	}

	@Override
	public Object getItem(int position) {
		return offerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OfferApp mOffer = offerList.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.offer_item, null);
			holder = new Holder();
			holder.logo = (ImageView) convertView.findViewById(R.id.offer_item_logo);
			holder.name = (TextView) convertView.findViewById(R.id.offer_item_name);
			holder.desc = (TextView) convertView.findViewById(R.id.offer_item_desc);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Clearing the bitmap and setting the placeholder keeps a recycled row from showing the
		// previous offer's logo while the new one loads.
		holder.logo.setImageBitmap(null);
		holder.logo.setImageResource(R.drawable.bg_default_picture);
		// The position stored here is the same one passed to setListImage on the next line.
		holder.logo.setTag(position);
		ImageUtil.getInstance().setListImage(activity, activity.handler, holder.logo, mOffer.appLogo, position);

		holder.name.setText(mOffer.name);
		holder.desc.setText(mOffer.description);
		return convertView;
	}

	private static class Holder {
		ImageView logo;
		TextView name, desc;
	}

}
