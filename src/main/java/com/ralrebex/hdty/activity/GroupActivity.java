/*
 * Shows the items of one group in a list, taken from a GroupColumnInfoTagIntent passed under
 * "intent_name_group_goods". InformationStreamAdapter supplies the rows and handles scrolling and
 * item clicks, and favourite results come back through the handler to runInUI. Results from the
 * image viewer copy favourite flags into the same group items by id. finish then returns that
 * group to the caller. onCreate must call findView before setListener and init, since both use the
 * views it binds.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.InformationStreamAdapter;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.widget.RalrebexToast;

/**
 * 分组详情的页面
 */
public class GroupActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = GroupActivity.class.getName();

	private ImageView mTVBack;

	private InformationStreamAdapter mGoodsAdapter;

	private ListView mGoodsListView;
	private RalrebexToast mToast;
	/**
	 * Holds null when the extra is absent, and then no adapter or toast is built. finish sends
	 * this same object back, so favourite changes made on this screen reach the caller.
	 */
	private GroupColumnInfoTagIntent mGroupColumnInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_group_goods);

		findView();
		setListener();
		init();

	}

	@Override
	public void findView() {
		mTVBack = (ImageView) findViewById(R.id.imageview_list_group_goods_back);
		mGoodsListView = (ListView) findViewById(R.id.listview_goods);
	}

	@Override
	public void setListener() {
		mTVBack.setOnClickListener(this);
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		mGroupColumnInfo = (GroupColumnInfoTagIntent) intent
				.getSerializableExtra("intent_name_group_goods");
		if (mGroupColumnInfo != null) {
			mGoodsAdapter = new InformationStreamAdapter(this,
					handler, mGroupColumnInfo);
			mGoodsListView.setAdapter(mGoodsAdapter);
			// The adapter is also the scroll listener, so it sees the list's scroll state as well
			// as supplying the rows.
			mGoodsListView.setOnScrollListener(mGoodsAdapter);
			mGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Only the clicked position is passed on, and the adapter decides what to
					// open.
					mGoodsAdapter.onGroupGoodsClick(position);
				}
			});

			mToast = new RalrebexToast(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageview_list_group_goods_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The image viewer hands back the item with its favourite state.
		if (requestCode == 1008 && resultCode == 3010 && data != null && mGroupColumnInfo != null) {
			TVColumnInfoTag back = (TVColumnInfoTag) data.getSerializableExtra("intent_name_tag_info_item");
			// Items with a null id are skipped, and every item whose id matches gets the flag, not
			// just the first. If back.id is "7" and two items carry "7", both are updated.
			for (TVColumnInfoTag item : mGroupColumnInfo.items) {
				if (back != null && item.id != null && item.id.equals(back.id)) {
					item.isFav = back.isFav;
				}
			}
			mGoodsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// A result is set only for a non-null group with at least one item; otherwise the caller
		// gets the default result.
		if (mGroupColumnInfo != null && mGroupColumnInfo.items.size() > 0) {
			Intent ret = new Intent();
			ret.putExtra("intent_name_group_goods", mGroupColumnInfo);
			setResult(3013, ret);
		}
		super.finish();
	}

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		// A what of 11 flips the item's favourite flag and shows a success toast, while 12 only
		// shows a failure toast. In both cases arg1 must be 1003.
		switch (msg.what) {
		case 11:
			switch (msg.arg1) {
			case 1003:
				Bundle b = msg.getData();
				TVColumnInfoTag info = (TVColumnInfoTag) b
						.getSerializable("bundle_name_tvcolumninfotag");
				// Cancelling first replaces any toast still showing, so quick toggles don't queue
				// messages.
				mToast.cancel();
				if (info.isFav) {
					info.isFav = false;
					mToast.showToast(getResources().getString(
							R.string.info_fav_cancel));
				} else {
					info.isFav = true;
					mToast.showToast(getResources().getString(
							R.string.info_fav_sucess));
				}
				mGoodsAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			break;
		case 12:
			switch (msg.arg1) {
			case 1003:
				Bundle b = msg.getData();
				TVColumnInfoTag info = (TVColumnInfoTag) b
						.getSerializable("bundle_name_tvcolumninfotag");
				mToast.cancel();
				// The flag is left unchanged on failure, so a true value means the attempted
				// change was a removal.
				if (info.isFav) {
					mToast.showToast(getResources().getString(
							R.string.info_fav_cancel_failed));
				} else {
					mToast.showToast(getResources().getString(
							R.string.info_fav_failed));
				}
			default:
				break;
			}
		default:
			break;
		}
	}

}
