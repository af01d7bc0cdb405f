/*
 * Builds the portrait chooser from the user_portrait_select layout; its two rows do not call a
 * listener but post a key on the default event bus, so whatever is registered there decides what
 * happens next.
 */
package com.ralrebex.hdty.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.PersonalInformationActivity;

import de.greenrobot.event.EventBus;

/**
 * 更换头像: offers the gallery or the camera. The choice is posted on the default EventBus as
 * PersonalInformationActivity.KEY_LOCAL_PHOTO or KEY_TAKE_PHOTO, and the dialog closes.
 */
public class ChangePortraitDialog extends Dialog implements View.OnClickListener {

	public ChangePortraitDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_portrait_select);
		findViewById(R.id.select_local_photo).setOnClickListener(this);
		findViewById(R.id.select_take_photo).setOnClickListener(this);
		// Tapping outside the dialog closes it without posting anything.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_local_photo:
			EventBus.getDefault().post(PersonalInformationActivity.KEY_LOCAL_PHOTO);
			break;
		case R.id.select_take_photo:
			EventBus.getDefault().post(PersonalInformationActivity.KEY_TAKE_PHOTO);
			break;
		}
		// Closes right after the post, so one tap yields at most one event.
		dismiss();
	}
}
