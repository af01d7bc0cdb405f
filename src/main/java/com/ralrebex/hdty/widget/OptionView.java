package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.util.TextSizeUtil;

/**
 * One option tile of the five to eight option layouts: the option's name over its score. The
 * states are those of the option list rows: 0 normal, 1 tapped, 2 not the answer, 3 the answer.
 */
public class OptionView extends LinearLayout {
	private LinearLayout mRootLayout;
	private TextView mName;
	private TextView mScore;
	private final TextSizeUtil mTextUtil = new TextSizeUtil();

	public OptionView(Context context) {
		super(context);
		init(context);
	}

	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.option_view, this, true);
		mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
		mName = (TextView) findViewById(R.id.option_name);
		mScore = (TextView) findViewById(R.id.option_score);
	}

	/**
	 * Sets the name, shrunk until it fits maxWidth pixels on one line.
	 */
	public void setOptionName(String text, int maxWidth) {
		mTextUtil.setTextFitSize(mName, text, maxWidth);
	}

	public void setOptionScore(String text) {
		mScore.setText(text);
	}

	public void setState(int state) {
		switch (state) {
			case 0:
				mRootLayout.setBackgroundResource(R.drawable.options_bg);
				mName.setTextColor(Color.BLACK);
				mScore.setTextColor(getResources().getColor(R.color.text_orange));
				break;
			case 1:
				mRootLayout.setBackgroundResource(R.drawable.options_bg_hl);
				mName.setTextColor(Color.BLACK);
				mScore.setTextColor(getResources().getColor(R.color.text_orange));
				break;
			case 2:
				mRootLayout.setBackgroundResource(R.drawable.options_bg_black);
				mName.setTextColor(Color.WHITE);
				mScore.setTextColor(Color.WHITE);
				break;
			case 3:
				mRootLayout.setBackgroundResource(R.drawable.options_bg_hl);
				mName.setTextColor(Color.BLACK);
				mScore.setTextColor(Color.BLACK);
				break;
			default:
				break;
		}
	}
}
