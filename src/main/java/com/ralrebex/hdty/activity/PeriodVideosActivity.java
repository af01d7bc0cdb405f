/*
 * Shows a column's earlier-programme videos in one list. onCreate binds the views, hooks the back
 * button, then hands the group from the "intent_name_group_goods" extra to PeriodVideosAdapter,
 * which fills the list.
 */
package com.ralrebex.hdty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.PeriodVideosAdapter;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;

/** The videos of earlier programmes of a column (the group with a negative id). */
public class PeriodVideosActivity extends BaseActivity implements View.OnClickListener {
	private View mBack;
	private ListView mListView;
	private GroupColumnInfoTagIntent mGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period_videos);
		// The views must be found first, because setListener and init use the fields that findView
		// sets.
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mBack = findViewById(R.id.imageview_period_videos_back);
		mListView = (ListView) findViewById(R.id.listview_period_videos);
	}

	@Override
	public void setListener() {
		mBack.setOnClickListener(this);
	}

	@Override
	public void init() {
		mGroup = (GroupColumnInfoTagIntent) getIntent().getSerializableExtra("intent_name_group_goods");
		// Without the extra an empty group is used, so the adapter is never given null.
		if (mGroup == null) {
			mGroup = new GroupColumnInfoTagIntent();
		}
		mListView.setAdapter(new PeriodVideosAdapter(this, mGroup));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageview_period_videos_back) {
			finish();
		}
	}
}
