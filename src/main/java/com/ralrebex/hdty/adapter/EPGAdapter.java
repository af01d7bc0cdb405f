/*
 * Pages a fixed set of three EPG lists, each an inflated epg_item whose ListView is backed by its
 * own EPG1Plus2Adapter that also handles its clicks. update hands the same EPGTVs to every page
 * together with the page index, so page i shows each TV's i-th program. Each list's scroll
 * listener writes its visible range, padded by one row, into two fields on the application object
 * that all three lists share. refresh, clear and requestFocusFromTouch route to a single page or
 * to every page.
 */
package com.ralrebex.hdty.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.EPGActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.EPGTVs;
import com.ralrebex.hdty.model.ListViewCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * EPGAdapter包含 {@link EPG1Plus2Adapter}
 */
public
class EPGAdapter extends PagedAdapter {
	
	/** 日志 */
	private static final String TAG = "EPGAdapter";
	/**
	 * Last non-empty set passed to update; it stays null until then.
	 */
	private EPGTVs epgTVs;
	
	/** 视图集合 */
    private List<View> viewList = new ArrayList<View>();

	/** 适配器集合 */
    private List<EPG1Plus2Adapter> adapterList = new ArrayList<EPG1Plus2Adapter>();

	/** 上下文对象 */
	private EPGActivity activity;
	
	/**
	 * Application object whose listViewIndexStart and listViewIndexEnd fields the scroll listeners
	 * write.
	 */
	private RalreBexApplication application;

	public EPGAdapter(EPGActivity activity) {

		this.activity = activity;
		application = (RalreBexApplication) activity.getApplication();
		init();

	}

	/**
	 * 初始化
	 */
	private void init() {

		// Exactly three pages are built once here; page i's list is later fed the i-th column of
		// every TV.
		for (int i = 0; i < 3; i++) {	

			View view = LayoutInflater.from(activity).inflate(R.layout.epg_item, null);
			final ListViewCursor cursorListView = new ListViewCursor();
			ListView listView = (ListView) view.findViewById(R.id.listview_epg_item);
			listView.setCacheColorHint(0);
			listView.setDivider(null);
			EPG1Plus2Adapter adapter = new EPG1Plus2Adapter(activity);
			adapterList.add(adapter);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {

					if (view.getId() == R.id.listview_epg_item)
					{
						// The visible range is padded by one row on each side but kept inside the
						// list: with first 5, 4 visible and 20 total, last is 8, start 4 and end
						// 9. At the top start stays 0, and when the last row is visible end stays
						// on it. All three lists write the same application fields, so the most
						// recent scroll wins.
						cursorListView.lastItem = firstVisibleItem + visibleItemCount - 1;
                        if (firstVisibleItem == 0)
                        {
                            application.listViewIndexStart = firstVisibleItem;

                        } else
                        {
                            application.listViewIndexStart = firstVisibleItem - 1;
                        }
                        if(cursorListView.lastItem == totalItemCount - 1)
                        {
                        	application.listViewIndexEnd = cursorListView.lastItem;
                        	
                        } else
                        {
                        	application.listViewIndexEnd = cursorListView.lastItem + 1;
                        }
						cursorListView.totalItemCount = totalItemCount;
					}
				}
			});
			listView.setOnItemClickListener(adapter);
			viewList.add(view);
		}
	}

	@Override
	public int getCount() {

		return viewList == null ? 0 : viewList.size();

	}

	@Override
	public Object getItem(int position) {
		
		return viewList == null || viewList.size() == 0 ? null : viewList.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
 		Console.d(TAG, "viewList size " + viewList.size());
		// Positions past the last page return the last page, so position 5 with three pages gives
		// page 2.
		return position >= viewList.size() ? viewList.get(viewList.size() - 1) : viewList.get(position); 
	}

	public void update(EPGTVs epgTVs, String currentTime) 
	{
		// A null set or an empty tvList is ignored, and the pages keep their previous content.
		if(epgTVs != null && epgTVs.tvList.size() >= 1) 
		{
			this.epgTVs = epgTVs;
			int length = viewList.size();
			for(int i = 0; i < length; i++){
				ListView listView = (ListView) viewList.get(i).findViewById(R.id.listview_epg_item);
				EPG1Plus2Adapter adapter = (EPG1Plus2Adapter) listView.getAdapter();
				adapter.update(epgTVs, i, currentTime);
				// Each list is scrolled back to its first row after it gets the new data.
				listView.setSelection(0);
			}
		}
	}

	/**
	 * 刷新单项
	 * @param index
	 */
	public void refresh(int index) {
		// Indexes outside 0 to 2 are ignored.
		if(index>=0&&index<adapterList.size()){
			EPG1Plus2Adapter adapter = adapterList.get(index);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 刷新所有
	 */
	public void refreshAll() {
		for(EPG1Plus2Adapter adapter:adapterList){
			adapter.notifyDataSetChanged();
		}
		notifyDataSetChanged();
	}

	public void clear(boolean isData) {

		int length = viewList.size();
		for(int i = 0; i < length; i++){
			ListView listView = (ListView) viewList.get(i).findViewById(R.id.listview_epg_item);
			EPG1Plus2Adapter adapter = (EPG1Plus2Adapter) listView.getAdapter();
			// True drops the items in every page; false keeps them but blanks the rows until the
			// next update.
			if(isData){
				adapter.clearData();
			} else {
				adapter.clearView();
			}
		}
	
	}

    // 焦点规则
    public void requestFocusFromTouch(int position)
    {
        // Position must be a valid page index, because viewList.get throws for any other value.
        ListView listView = (ListView) viewList.get(position).findViewById(R.id.listview_epg_item);
        listView.requestFocusFromTouch();
    }

    public EPGTVs getEPGTVs() {
    	return epgTVs;
    }

}
