/*
 * Edits and sends the invitation text, starting from the selected friends string and blocking
 * sends once the trimmed text is too long. The source type from intent_name_from is the only entry
 * in the share target list given to ShareRunnable, which runs on a new thread. Its result codes
 * arrive in runInUI, which shows a toast, sets SUCCESS or FAILED as the activity result and
 * finishes.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.runnable.ShareRunnable;
import com.ralrebex.hdty.widget.RalrebexToast;

import java.util.ArrayList;

public class InviteDetailActivity extends BaseActivity implements View.OnClickListener	 {
	private static final String TAG = InviteDetailActivity.class.getName();
	private EditText inviteText;
	private TextView limitText;
	private TextView sendBtn;
	private ImageView leave;
	private int dataType; // 微博区或者联系人区

	
	private RalrebexToast toast;
	/**
	 * Set on the first send tap and never cleared, so repeated taps cannot start a second
	 * ShareRunnable while one is running.
	 */
	private boolean sending;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_invite_detail);
		findView();
		setListener();
		init();
	}
	
	@Override
	public void findView() {
		inviteText = (EditText) findViewById(R.id.invite_content);
		limitText = (TextView) findViewById(R.id.text_limit);
		sendBtn = (TextView) findViewById(R.id.send);
		leave = (ImageView) findViewById(R.id.leave);
	}

	@Override
	public void setListener() {
		sendBtn.setOnClickListener(this);
		leave.setOnClickListener(this);
		inviteText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Disable sending once the text reaches 140 characters
				String current = s.toString();
				// Counts the trimmed text: 139 letters with extra spaces stays sendable, while 140
				// letters disables sending.
				if(current != null 
						&& current.trim().length() >= 140){
					limitText.setTextColor(getResources().getColor(R.color.text_red));
					sendBtn.setTextColor(getResources().getColor(R.color.action_disable));
					// setClickable(false) is what stops sends; the colours only signal the state.
					sendBtn.setClickable(false);
				}else{
					limitText.setTextColor(getResources().getColor(R.color.light_gray));
					sendBtn.setTextColor(getResources().getColor(R.color.home_tv_time_unstart));
					sendBtn.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		Intent desIntent = getIntent();
		String content = desIntent.getExtras().getString("selected_friends");
		// getInt gives 0 when the key is absent, which is none of the 1 to 3 source codes.
		dataType = desIntent.getExtras().getInt("intent_name_from");
		inviteText.setText(content);
		inviteText.requestFocus();
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leave: 
			this.finish();
			break;
		case R.id.send:
			if (sending) {
				break;
			}
			sending = true;
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(dataType);
			new Thread(new ShareRunnable(this, inviteText.getText().toString(), list, "", null, "0", handler)).start();
			break;
		}
	}
	
	/**
	 * Returned through setResult; FAILED equals the platform's RESULT_CANCELED value of 0.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILED = 0;
	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		// Result codes posted by ShareRunnable
		switch(msg.what){
		// 11 means success and 12 or 9999 failure; any other code is ignored, and the screen stays
		// open with sending still true.
		case 11:
			toast.showToast(getString(R.string.invite_success));
			this.setResult(SUCCESS);
			this.finish();
			break;
		case 12:
		case 9999:
			toast.showToast(getString(R.string.invite_failed));
			this.setResult(FAILED);
			this.finish();
			break;
		}
	}

	

}
