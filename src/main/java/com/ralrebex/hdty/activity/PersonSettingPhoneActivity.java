/*
 * Binds a mobile number to the account in two steps, each on a worker thread: the code button
 * starts VerificationRunnable, and submit sends the number and code through UserService.bindPhone.
 * Both threads report through handler, and runInUI turns their messages into toasts or, once the
 * number is bound, into the result. The input is checked on the UI thread before any thread
 * starts.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.runnable.VerificationRunnable;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.widget.RalrebexToast;

import org.json.JSONObject;

/**
 * 绑定手机: sends a verification code to the number (VerificationRunnable: 11 with the result code,
 * or 12), then binds number and code (user/mobile_check: 16 bound, 15 refused). It always returns
 * data with "phone": the bound number on success, the number it was given otherwise.
 */
public class PersonSettingPhoneActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack;
	private TextView mSubmit;
	private EditText mEdtPhone;
	private EditText mEdtCode;
	private Button mBtnCode;
	private RalrebexToast mToast;
	/**
	 * This is the number handed back in "phone". init sets it from the extra, or to "" when there
	 * is none, and only message 16 changes it.
	 */
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_phone);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mBack = (ImageView) findViewById(R.id.phone_back);
		mSubmit = (TextView) findViewById(R.id.phone_submit);
		mEdtPhone = (EditText) findViewById(R.id.phone_edt_phone);
		mEdtCode = (EditText) findViewById(R.id.phone_edt_verification);
		mBtnCode = (Button) findViewById(R.id.phone_btn_verification);
	}

	@Override
	public void setListener() {
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mBtnCode.setOnClickListener(this);
	}

	@Override
	public void init() {
		mToast = new RalrebexToast(this);
		mPhone = getIntent().getStringExtra("phone");
		if (mPhone == null) {
			mPhone = "";
		}
		mEdtPhone.setText(mPhone);
	}

	private static boolean isPhone(String phone) {
		// matches needs the whole string to fit: a 1 followed by exactly ten more digits, eleven
		// in all. So "10000000000" passes, while a leading + or an inner space fails.
		return phone.matches("1\\d{10}");
	}

	@Override
	public void onClick(View v) {
		// The number is read once for every button; the back button does not use it.
		final String phone = mEdtPhone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.phone_back:
			onBackPressed();
			break;
		case R.id.phone_btn_verification:
			if (!isPhone(phone)) {
				mToast.showToast(getString(R.string.e_phone_error));
				break;
			}
			new Thread(new VerificationRunnable(this, phone)).start();
			break;
		case R.id.phone_submit: {
			final String code = mEdtCode.getText().toString().trim();
			if (!isPhone(phone)) {
				mToast.showToast(getString(R.string.e_phone_error));
				break;
			}
			if (code.length() == 0) {
				mToast.showToast(getString(R.string.e_code_error));
				break;
			}
			new Thread() {
				public void run() {
					String ret = UserService.getService().bindPhone(PersonSettingPhoneActivity.this, phone, code);
					try {
						// Only result-code "0" counts as bound. A null reply, bad JSON or a
						// missing key throws, the exception is swallowed, and the code falls
						// through to message 15 like any other result code.
						if ("0".equals(new JSONObject(ret).getJSONObject("Response").getString("result-code"))) {
							handler.sendMessage(handler.obtainMessage(16, phone));
							return;
						}
					} catch (Exception e) {
					}
					handler.sendEmptyMessage(15);
				}
			}.start();
			break;
		}
		}
	}

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		case 11:
			// VerificationRunnable puts its result code in obj; only "0" means the code was sent.
			mToast.showToast(getString("0".equals(msg.obj) ? R.string.e_code_sent : R.string.e_code_failed));
			break;
		case 12:
			mToast.showToast(getString(R.string.e_code_failed));
			break;
		case 16:
			// The number comes from the message, as it was read when submit was tapped, not from
			// the field, which may have been edited since.
			mPhone = (String) msg.obj;
			finishWithPhone(RESULT_OK);
			break;
		case 15:
			mToast.showToast(getString(R.string.e_bind_phone_failed));
			break;
		}
	}

	private void finishWithPhone(int resultCode) {
		Intent data = new Intent();
		data.putExtra("phone", mPhone);
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithPhone(RESULT_CANCELED);
	}
}
