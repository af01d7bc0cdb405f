/*
 * Confirmation dialog for deleting one system message. Cancel only dismisses. Confirm posts a
 * Message to the activity's handler with what 338, arg1 set to the constructor's index and arg2
 * set to 1 or 0 from the ignore checkbox, then dismisses.
 */
package com.ralrebex.hdty.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.SystemMessageActivity;

public class DeleteMessageDialog extends Dialog implements View.OnClickListener{

	private SystemMessageActivity mActivity;
	
	private CheckBox mIgnore;
	
	private int mIndex;
	
	public DeleteMessageDialog(SystemMessageActivity activity, int index) {
		super(activity , R.style.identify_dialog);
		mActivity = activity;
		mIndex = index;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_msg);
		
		Button mCancel = (Button) findViewById(R.id.btn_delete_msg_cancel);
		mCancel.setOnClickListener(this);
		
		Button mConfirm = (Button) findViewById(R.id.btn_delete_msg_confirm);
		mConfirm.setOnClickListener(this);
		
		// Set only here; isIgnore depends on it, and clicks can only arrive after this content
		// view exists.
		mIgnore = (CheckBox) findViewById(R.id.cb_ignore);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_delete_msg_cancel:// 点击取消按钮
			dismiss();
			break;
		case R.id.btn_delete_msg_confirm:// 点击确定按钮
			// Taken from the Message pool; once sendMessage hands it to the handler it is not
			// touched again here.
			Message msg =  Message.obtain();
			msg.what = 338;
			msg.arg1 = mIndex;
			msg.arg2 = isIgnore();
			((SystemMessageActivity)mActivity).handler.sendMessage(msg);
			dismiss();
			break;
		}
	}

	private int isIgnore(){
		return mIgnore.isChecked() ? 1 : 0;
	}
}
