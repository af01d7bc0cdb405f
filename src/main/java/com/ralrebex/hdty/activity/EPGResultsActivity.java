/*
 * Lists programme columns from an identification result passed in the intent and opens the chosen
 * one in MainActivity. init reads the EPGIdentify and an optional system time, then flattens the
 * result to one column per channel with getList. It hands both to EPGResultsAdapter. A row tap
 * builds an AdvMessage for that column, marking it as an advertising message when the result
 * carries an ad.
 */
package com.ralrebex.hdty.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.EPGResultsAdapter;
import com.ralrebex.hdty.model.AdvMessage;
import com.ralrebex.hdty.model.Advertising;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.EPGIdentify;
import com.ralrebex.hdty.model.EPGTV;

import java.util.ArrayList;
import java.util.List;

public class EPGResultsActivity extends BaseActivity {
	private ListView listView;
	private EPGResultsAdapter adapter;
	private EPGIdentify epgIdentify;
	private ImageView ivRetry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epg_results);
		findView();
		setListener();
		init();
	}
	
    @Override
    public void findView() {
    	ivRetry = (ImageView)findViewById(R.id.iv_retry);
    	ivRetry.setVisibility(View.GONE);
    	listView = (ListView) findViewById(R.id.lv_epg_results);
    	listView.setCacheColorHint(Color.TRANSPARENT);
    	listView.setDivider(null);
	}

    @Override
    public void setListener() {
    	ivRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retry();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EPGColumn column = adapter.getItem(position);
				openItem(column);
			}
            
        });
	}
    
    @Override
    public void init() {
    	String currentTime = getIntent().getStringExtra("intent_name_system_time");
    	epgIdentify = (EPGIdentify) getIntent().getSerializableExtra("intent_name_identify");
    	List<EPGColumn> list = getList(epgIdentify);
    	if(currentTime == null) {
    		// Without a system time in the intent, the adapter uses the result's own timeStamp.
    		currentTime = epgIdentify.timeStamp;
    	}
        adapter = new EPGResultsAdapter(this, currentTime, list);
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onBackPressed() {
    	finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
	
	private void retry() {
		Intent i = new Intent();
		// Starts identification again on top of this screen, which stays open.
		i.setClass(this, EPGIdentifyActivity.class);
		startActivity(i);
	}
	
	private void openItem(EPGColumn epgColumn){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		AdvMessage am = new AdvMessage();
		am.type = 0;
		am.columnId = epgColumn.id;
		if (epgIdentify.containAdvertising()) {
			// When the result carries an ad, the message type changes from 0 to 2 and its tags are
			// converted from the result's adv.
			am.type = 2;
			am.tagGoods = Advertising.changeAdvertisingToTVColumnInfoTag(epgIdentify.adv);
		}
		intent.putExtra("intent_name_adv", am);
		startActivity(intent);
		finish();
        overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	/**
	 * 获取识别的台列表
	 * @param epg
	 * @return
	 */
	private List<EPGColumn> getList(EPGIdentify epg) {
		List<EPGTV> epgTVs = epg.list;
		List<EPGColumn> columnList = new ArrayList<EPGColumn>();
		for(EPGTV tv : epgTVs) {
			// Channels without columns are skipped. The kept first column is given the channel's
			// image and id, so the adapter and openItem need only the column.
			EPGColumn column = tv.columns.columns.isEmpty() ? null : tv.columns.columns.get(0);
			if(column != null) {
				column.imgTV = tv.img;
				column.tvId = tv.id;
				columnList.add(column);
			}
		}
		return columnList;
	}

}
