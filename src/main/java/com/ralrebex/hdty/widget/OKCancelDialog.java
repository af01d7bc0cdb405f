package com.ralrebex.hdty.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrebex.hdty.R;

/**
 * A dialog with a text and OK / Cancel buttons; each button runs its action and closes the
 * dialog. The buttons are reset and updateContent runs on every show, so a subclass can change
 * them each time.
 */
public abstract class OKCancelDialog extends Dialog implements View.OnClickListener {
	protected TextView content;
	protected Button ok;
	protected Button cancel;
	private android.graphics.drawable.Drawable cancelBackground;

	public OKCancelDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_tools_confirm);
		content = (TextView) findViewById(R.id.tools_content);
		ok = (Button) findViewById(R.id.tool_confirm);
		cancel = (Button) findViewById(R.id.tool_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		cancelBackground = cancel.getBackground();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ok.setVisibility(View.VISIBLE);
		cancel.setText(R.string.cancel);
		cancel.setBackgroundDrawable(cancelBackground);
		updateContent();
	}

	@Override
	public void onClick(View v) {
		if (v == ok) {
			doOKBtn();
		} else {
			doCancelBtn();
		}
		dismiss();
	}

	public abstract void updateContent();

	public abstract void doOKBtn();

	public abstract void doCancelBtn();
}
