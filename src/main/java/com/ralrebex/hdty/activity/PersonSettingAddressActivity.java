/*
 * Edits a delivery address, with a live count of the characters left, and returns it to the
 * caller. init puts the length filter on the field before loading the "address" extra. The text
 * watcher keeps the counter current on every change. Both exits go through onBackPressed, which
 * sends the trimmed text back.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;

/**
 * 收货地址: edits the "address" extra, at most MAX_LENGTH characters, with a counter. It always
 * returns data with "address": Back or the back button keep the text typed so far.
 */
public class PersonSettingAddressActivity extends BaseActivity implements View.OnClickListener {
	private static final int MAX_LENGTH = 100;
	private ImageView mBack;
	private EditText mEdtAddress;
	private TextView mCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_address);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mBack = (ImageView) findViewById(R.id.person_address_back);
		mEdtAddress = (EditText) findViewById(R.id.person_address_edt);
		mCounter = (TextView) findViewById(R.id.max_characters_tips);
	}

	@Override
	public void setListener() {
		mBack.setOnClickListener(this);
		mEdtAddress.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				showCounter();
			}
		});
	}

	@Override
	public void init() {
		// The filter is set before setText, so an address longer than 100 characters in the extra
		// is cut to 100 as it loads.
		mEdtAddress.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		String address = getIntent().getStringExtra("address");
		mEdtAddress.setText(address == null ? "" : address);
		showCounter();
	}

	private void showCounter() {
		// The characters left are MAX_LENGTH minus the current length: with 30 characters typed
		// the counter shows 70.
		mCounter.setText(getString(R.string.e_address_limit, MAX_LENGTH - mEdtAddress.length()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.person_address_back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// The text is trimmed, so an address of only spaces comes back as an empty string.
		data.putExtra("address", mEdtAddress.getText().toString().trim());
		setResult(RESULT_OK, data);
		finish();
	}
}
