/*
 * Loads the user's identify history on a background thread and shows it in a list, or a no-data
 * message when there is none. init calls refreshData, which starts the loading indicator and runs
 * IdentifyHistoryRunnable. doSucceed later receives an IdentifyHistories object in msg.obj and
 * fills the adapter from it.
 */
package com.ralrebex.hdty.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.IdentifyHistoriesAdapter;
import com.ralrebex.hdty.model.IdentifyHistories;
import com.ralrebex.hdty.runnable.IdentifyHistoryRunnable;

/**
 * 识别历史
 */
public class IdentifyHistoriesActivity extends BaseNetActivity implements
        View.OnClickListener {

    private static String TAG = "IdentifyHistorysActivity";

    private ImageView imageViewBack;

    private IdentifyHistoriesAdapter mAdapter;

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_msg);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        super.findView();
        imageViewBack = (ImageView) findViewById(R.id.imageview_sys_msg_back);
        // The system-message layout is reused here, so the title text is replaced in code.
        TextView textView = (TextView) findViewById(R.id.textview_title);
        textView.setText(getString(R.string.identify_history));
        mListView = (ListView) findViewById(R.id.listview_sys_message);
        // A cache colour hint of 0 is transparent, so the list's background shows through while it
        // scrolls.
        mListView.setCacheColorHint(0);
    }

    @Override
    public void setListener() {
        imageViewBack.setOnClickListener(this);
    }

    @Override
    public void init() {
        refreshData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imageview_sys_msg_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);

    }

    @Override
    protected void doSucceed(Message msg) {
        IdentifyHistories mItems = (IdentifyHistories) msg.obj;
        // The adapter is created on the first result only, and each later result is handed to that
        // same adapter through addAllItem.
        if (mAdapter == null) {
            mAdapter = new IdentifyHistoriesAdapter(this);
            mListView.setAdapter(mAdapter);
        }
        // A null or empty history list adds nothing and leaves the adapter as it was.
        if (mItems.historyList != null && mItems.historyList.size() > 0) {
            mAdapter.addAllItem(mItems.historyList);
        }
        // The adapter count is checked, not the new list, so items from earlier loads keep the
        // list showing.
        if (mAdapter.getCount() == 0) {
            setNoDataInfo(getResources().getString(R.string.info_no_data_identify_info));
            setNoDataViewVisible();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void refreshData() {
        // The loading indicator starts before the worker thread, so it is visible for the whole
        // request.
        startLoading();
        Thread getIdentifyHistorys = new Thread(new IdentifyHistoryRunnable(
                this));
        getIdentifyHistorys.start();
    }

}
