/*
 * Loads the favourites page by page with GetMyFavRunnable, passing the last favourite id the
 * adapter holds. Each page is appended, with a trailing more row while the answer says more exist.
 * The base class runs the loading and error views; doSucceed and the 12 branch of runInUI decide
 * whether an answer concerns the first page or a further one. Deletions are only gathered as ids,
 * from the adapter and from the image viewer's result. They are sent as one batch request from
 * finish, so leaving through finish flushes them.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.MyFavAdapter;
import com.ralrebex.hdty.model.FavoriteItem;
import com.ralrebex.hdty.model.FavoriteItems;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.runnable.FavRequestRunnable;
import com.ralrebex.hdty.runnable.GetMyFavRunnable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The user's favourites, page by page. A heart tap marks a favourite for deletion; the marked ones
 * are deleted together when the screen is left.
 */
public class MyFavoriteActivity extends BaseNetActivity {
	/** true while a further page is being loaded (the more row shows the loading layout) */
	public boolean isAdding;

	private View mBack;
	private ListView mListView;
	private View mNoData;
	private MyFavAdapter mAdapter;
	/**
	 * Keeps insertion order; marking the same favourite twice keeps one entry, and unmarking
	 * removes it.
	 */
	private final Set<String> mDelFavIds = new LinkedHashSet<String>();
	/**
	 * Only one page request runs at a time; load does nothing while this thread is alive.
	 */
	private Thread mLoadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fav);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		super.findView();
		mBack = findViewById(R.id.imageview_my_fav_back);
		mListView = (ListView) findViewById(R.id.listview_my_fav);
		mNoData = findViewById(R.id.relatviewlayout_my_fav_no_data);
	}

	@Override
	public void setListener() {
		super.setListener();
		mBack.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the more row reacts, and only once until its page has answered or failed.
				if (mAdapter.isMoreItem(position) && !isAdding) {
					isAdding = true;
					mAdapter.notifyDataSetChanged();
					load();
				}
			}
		});
	}

	@Override
	public void init() {
		mAdapter = new MyFavAdapter(this);
		mListView.setAdapter(mAdapter);
		refreshData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageview_my_fav_back) {
			finish();
			return;
		}
		super.onClick(v);
	}

	@Override
	protected void refreshData() {
		startLoading();
		load();
	}

	private void load() {
		if (mLoadThread == null || !mLoadThread.isAlive()) {
			// getLastFavID gives the position to continue from; the first call, from refreshData,
			// goes out while the adapter is still empty.
			mLoadThread = new Thread(new GetMyFavRunnable(this, mAdapter.getLastFavID()));
			mLoadThread.start();
		}
	}

	@Override
	protected void doSucceed(Message msg) {
		FavoriteItems items = (FavoriteItems) msg.obj;
		isAdding = false;
		mAdapter.addAllItem(items.favList);
		if (items.hasMore) {
			mAdapter.addMore();
		} else {
			mAdapter.removeMore();
		}
		mAdapter.notifyDataSetChanged();
		// Counted after the more row has been settled, so an empty first page without more shows
		// the no-data view.
		mNoData.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void runInUI(Message msg) {
		// With rows already shown, a failure only concerns a further page, so the list stays and
		// the base error view is not used.
		if (msg.what == 12 && mAdapter.getCount() > 0) {
			// a further page failed: the more row becomes tappable again
			stopLoading();
			isAdding = false;
			mAdapter.notifyDataSetChanged();
			return;
		}
		super.runInUI(msg);
	}

	public void addToDelFavIDs(String id) {
		mDelFavIds.add(id);
	}

	public void removeFromDelFavIDs(String id) {
		mDelFavIds.remove(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the image viewer hands back the item with its favourite state
		if (requestCode == 1008 && resultCode == 3010 && data != null) {
			TVColumnInfoTag tag = (TVColumnInfoTag) data.getSerializableExtra("intent_name_tag_info_item");
			// A missing tag skips the loop. Every item with that goods or gift id takes the
			// viewer's state, and its favourite id moves into or out of the delete set.
			for (int i = 0; tag != null && i < mAdapter.getCount(); i++) {
				FavoriteItem item = (FavoriteItem) mAdapter.getItem(i);
				if (item != null && item.goodsGiftId != null && item.goodsGiftId.equals(tag.goodGiftId)) {
					item.isFav = tag.isFav;
					if (item.isFav) {
						removeFromDelFavIDs(item.id);
					} else {
						addToDelFavIDs(item.id);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// With nothing marked, the screen closes without a request.
		if (!mDelFavIds.isEmpty()) {
			// the request names the favourites, the broadcast that follows names their items
			StringBuilder favIds = new StringBuilder();
			StringBuilder goodsGiftIds = new StringBuilder();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				FavoriteItem item = (FavoriteItem) mAdapter.getItem(i);
				// Only marked ids still in the adapter are sent. For example, marked items a and c
				// with goods x and z give "a,c" and "x,z".
				if (item != null && mDelFavIds.contains(item.id)) {
					favIds.append(favIds.length() > 0 ? "," : "").append(item.id);
					goodsGiftIds.append(goodsGiftIds.length() > 0 ? "," : "").append(item.goodsGiftId);
				}
			}
			// Cleared before the request, so a second finish call sends nothing.
			mDelFavIds.clear();
			// The request runs on its own thread while the screen closes; its answer is not
			// awaited here.
			new Thread(new FavRequestRunnable(this, FavRequestRunnable.CMD_DELETE_BATCH, null, 0,
					favIds.toString(), goodsGiftIds.toString())).start();
		}
		super.finish();
	}
}
