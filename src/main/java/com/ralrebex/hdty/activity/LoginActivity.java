package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.login.ILoginPostProcesser;
import com.ralrebex.hdty.login.LoginViewUtil;

/**
 * 登录页面: hosts the login panel (layout login). On success the account is already saved by the
 * panel's tasks; the page returns 3001 and closes.
 */
public class LoginActivity extends BaseActivity implements ILoginPostProcesser {

	private LoginViewUtil mLoginUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginUtil = new LoginViewUtil(this, this);
		mLoginUtil.onCreate(getString(R.string.e_login_title));
	}

	@Override
	public void findView() {
	}

	@Override
	public void init() {
	}

	@Override
	public void setListener() {
	}

	@Override
	public void doLoginSuccess() {
		setResult(3001);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mLoginUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		mLoginUtil.clearData();
		super.onDestroy();
	}
}
