package com.ralrebex.hdty.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ChatRoomsListActivity;
import com.ralrebex.hdty.model.Vote;
import com.ralrebex.hdty.model.VoteOption;
import com.ralrebex.hdty.runnable.VoteRunnable;

/**
 * Asks for a side before the user may enter a PK room: the vote's title and its first two
 * options. A choice posts 216 (waiting) and sends the vote; the list joins the room on its reply.
 * Closing the dialog without a choice frees the list for the next tap.
 */
public class VoteDialog extends Dialog implements View.OnClickListener {
	private ChatRoomsListActivity mActivity;
	private Vote mVote;
	private boolean mVoted;

	public VoteDialog(ChatRoomsListActivity activity, Vote vote) {
		super(activity, R.style.identify_dialog);
		mActivity = activity;
		mVote = vote;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vote);
		((TextView) findViewById(R.id.tv_dialog_vote_title)).setText(mVote.title);
		Button[] buttons = { (Button) findViewById(R.id.btn1_dialog_vote), (Button) findViewById(R.id.btn2_dialog_vote) };
		for (int i = 0; i < buttons.length; i++) {
			if (i < mVote.optionList.size()) {
				buttons[i].setText(mVote.optionList.get(i).content);
				buttons[i].setTag(mVote.optionList.get(i));
				buttons[i].setOnClickListener(this);
			} else {
				buttons[i].setVisibility(View.GONE);
			}
		}
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!mVoted) {
					mActivity.resetClickIndex();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		mVoted = false;
	}

	@Override
	public void onClick(View v) {
		VoteOption option = (VoteOption) v.getTag();
		mVoted = true;
		mActivity.handler.sendEmptyMessage(216);
		VoteRunnable runnable = new VoteRunnable(mActivity, mVote.voteId, option.optionId);
		runnable.setContext(mActivity);
		new Thread(runnable).start();
		dismiss();
	}
}
