/*
 * Extends the login screen with a settings button, a guest id label and a score label. findView
 * and setListener call the parent first, so the shared login views are set before the extra ones.
 */
package com.ralrebex.hdty.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.SettingActivity;

public class PersonalLoginViewUtil extends LoginViewUtil {

	private ImageView mSettingView;
	private TextView mGuestIDView;
	private TextView mScoreView;

	public PersonalLoginViewUtil(Activity activity, ILoginPostProcesser loginPostProcesser) {
		super(activity, loginPostProcesser);
	}

	@Override
	protected void findView() {
		super.findView();
		mSettingView = (ImageView) mActivity.findViewById(R.id.ib_app_setting);
		mGuestIDView = (TextView) mActivity.findViewById(R.id.guest_id);
		mScoreView = (TextView) mActivity.findViewById(R.id.personal_login_score);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mSettingView.setOnClickListener(this);
	}

	@Override
	protected void init(String title) {
		super.init(title);
	}

	/**
	 * Usable only after onCreate has run findView; before that the label field is null.
	 */
	public void setGuestID(String guestID) {
		mGuestIDView.setText(guestID);
	}

	public void setGuestScore(String score) {
		mScoreView.setText(score);
	}

	/**
	 * The settings id opens SettingActivity. Every click is then also passed to the parent, whose
	 * switch ignores ids it does not know, so the login buttons keep working.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_app_setting:
			Intent intent = new Intent(mActivity, SettingActivity.class);
			mActivity.startActivity(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
}
