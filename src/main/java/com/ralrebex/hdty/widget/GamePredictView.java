/*
 * Shows a two-option vote: update(Vote) reads the first two options, marks each side's button from
 * the user's comma-separated vote ids, then update(int, int) sets the counts and the bar. The
 * public p1Support and p2Support keep the last counts passed to update(int, int).
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Vote;
import com.ralrebex.hdty.model.VoteOption;

/**
 * Two-sided game prediction of the column header: each side's name and supporters, a bar that
 * shows the split, and a support button a side. A button's tag under its own id holds the option
 * id; its plain tag is true once the user has voted for it.
 */
public class GamePredictView extends RelativeLayout {
	public int p1Support;
	public int p2Support;

	private TextView top1Name;
	private TextView top1Total;
	private TextView top2Name;
	private TextView top2Total;
	private ImageView p1Button;
	private ImageView p2Button;
	private ProgressBar seekBar;
	private Drawable p1Default;
	private Drawable p2Default;

	public GamePredictView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.game_predict, this, true);
		top1Name = (TextView) findViewById(R.id.top1_name);
		top1Total = (TextView) findViewById(R.id.top1_total);
		top2Name = (TextView) findViewById(R.id.top2_name);
		top2Total = (TextView) findViewById(R.id.top2_total);
		p1Button = (ImageView) findViewById(R.id.iv_p1_support);
		p2Button = (ImageView) findViewById(R.id.iv_p2_support);
		seekBar = (ProgressBar) findViewById(R.id.seekBar_support);
		// The layout's own drawables are kept so an unvoted button can return to them after
		// showing the selected image.
		p1Default = p1Button.getDrawable();
		p2Default = p2Button.getDrawable();
	}

	public void update(Vote vote) {
		// Fewer than two options leaves the view as it was; options after the second are ignored.
		if (vote.optionList.size() < 2) {
			return;
		}
		VoteOption o1 = vote.optionList.get(0);
		VoteOption o2 = vote.optionList.get(1);
		top1Name.setText(o1.content);
		top2Name.setText(o2.content);
		bindButton(p1Button, o1, vote.userVoteIds, R.drawable.left_progress_selected);
		bindButton(p2Button, o2, vote.userVoteIds, R.drawable.right_progress_selected);
		update(toInt(o1.num), toInt(o2.num));
	}

	private void bindButton(ImageView button, VoteOption option, String userVoteIds, int selectedRes) {
		button.setTag(button.getId(), option.optionId);
		boolean voted = false;
		if (userVoteIds != null && option.optionId != null) {
			// Ids are split on commas and trimmed, so "12, 15" matches option 15; any match marks
			// the button as voted.
			for (String id : userVoteIds.split(",")) {
				if (option.optionId.equals(id.trim())) {
					voted = true;
				}
			}
		}
		button.setTag(voted);
		if (voted) {
			button.setImageResource(selectedRes);
		} else {
			button.setImageDrawable(button == p1Button ? p1Default : p2Default);
		}
	}

	public void update(int p1, int p2) {
		p1Support = p1;
		p2Support = p2;
		top1Total.setText(String.valueOf(p1));
		top2Total.setText(String.valueOf(p2));
		int total = p1 + p2;
		seekBar.setMax(100);
		// Side 1's share in whole percent, rounded down: 3 and 1 give 300 / 4 = 75; no votes gives
		// the middle value 50.
		seekBar.setProgress(total == 0 ? 50 : p1 * 100 / total);
	}

	public void setVoteListener(View.OnClickListener listener) {
		p1Button.setOnClickListener(listener);
		p2Button.setOnClickListener(listener);
	}

	/**
	 * Counts arrive as text; null or non-numeric text counts as 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
