/*
 * Shows a list of earlier programmes taken from an EPG that is fetched in the background. init,
 * and a tap on the error view, run an AsyncTask that calls EPGService.getEPG with the system time
 * passed in the intent. A "result-code" of "0" is parsed into EPGTVs; any other outcome returns
 * null and shows the error view. All visibility changes go through the handler: messages 1 and 2
 * control the waiting view, and 40 and 41 control the error view. Message 1 also starts a
 * 20-second checker thread, which message 2 interrupts.
 */
package com.ralrebex.hdty.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.PreviousColumnAdapter;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.EPGColumns;
import com.ralrebex.hdty.model.EPGTV;
import com.ralrebex.hdty.model.EPGTVs;
import com.ralrebex.hdty.service.EPGService;

import org.json.JSONObject;

public class PreviousColumnListActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imageViewBack;
	private ListView listView;
	private View viewWaiting;
	private View viewErrorInfo;

	private Thread loadingCheckerThread;

	private String systemTime;

	/**
	 * Runs on the UI thread, so the background checker thread can change views by sending
	 * messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				viewWaiting.setVisibility(View.VISIBLE);
				// Arms the 20-second timeout. A second start while a checker is alive does not
				// restart the count.
				startLoadingChecker(20000L);
				break;
			case 2:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			case 40:
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;
			case 41:
				viewErrorInfo.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previous_column_list);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imageViewBack = (ImageView) findViewById(R.id.imageview_previous_column_list_back);
		listView = (ListView) findViewById(R.id.listview_previous_column_list);
		viewWaiting = findViewById(R.id.view_previous_column_list_waiting);
		viewErrorInfo = findViewById(R.id.view_previous_column_list_error_info);
	}

	@Override
	public void setListener() {
		imageViewBack.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
	}

	@Override
	public void init() {
		startLoading();
		// May be null when the extra is absent; showColumns then falls back to the response's
		// timestamp.
		systemTime = getIntent().getStringExtra("intent_name_system_time");
		AsycLoadPreviousListTask task = new AsycLoadPreviousListTask();
		task.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageview_previous_column_list_back:
			finish();
			break;
		}
	}

	class ErrorInfoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startLoading();
			AsycLoadPreviousListTask task = new AsycLoadPreviousListTask();
			task.execute();
			// Hides the error view at once, before the retry's outcome is known.
			v.setVisibility(View.GONE);
		}
	}

	class AsycLoadPreviousListTask extends AsyncTask<Void, Void, EPGTVs> {

		@Override
		protected void onPreExecute() {
			startLoading();
		}

		@Override
		protected EPGTVs doInBackground(Void... params) {
			EPGTVs tvs = null;
			EPGService service = EPGService.getService();
			try {
				String ret = service.getEPG(PreviousColumnListActivity.this, systemTime, null, null);
				if (ret != null) {
					JSONObject response = (new JSONObject(ret)).getJSONObject("Response");
					if (response != null) {
						String returnCode = response.getString("result-code");
						// Only "0" counts as success. Any parse exception is caught, and the task
						// returns null.
						if (returnCode != null && "0".equals(returnCode)) {
							tvs = EPGTVs.json2EPGTVs(getActivity(), response);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tvs;
		}

		@Override
		protected void onPostExecute(EPGTVs result) {
			// A null result shows the error view; either way, the waiting view is cleared.
			if (result == null) {
				showErrorInfo();
			} else {
				hideErrorInfo();
				showColumns(result);
			}
			stopLoading();
		}
	}

	/**
	 * Lists the programmes of every channel that had begun by the system time; a row returns its
	 * column to the caller (PreviousColumnAdapter).
	 */
	private void showColumns(EPGTVs tvs) {
		// Keeps programmes whose begin time is not after the reference time, compared as strings.
		// This works only when both strings use the same fixed-width format; for example
		// "08:30".compareTo("09:00") < 0 keeps the programme. With no time at all, every programme
		// is kept.
		String time = systemTime != null ? systemTime : tvs.timeStamp;
		EPGColumns columns = new EPGColumns();
		for (EPGTV tv : tvs.tvList) {
			for (EPGColumn column : tv.columns.columns) {
				if (time == null || column.begin.compareTo(time) <= 0) {
					columns.columns.add(column);
				}
			}
		}
		PreviousColumnAdapter adapter = new PreviousColumnAdapter(this, columns, time);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	protected void showErrorInfo() {
		handler.sendEmptyMessage(40);
	}

	protected void hideErrorInfo() {
		handler.sendEmptyMessage(41);
	}

	protected void startLoading() {
		handler.sendEmptyMessage(1);
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(2);
	}

	// shows the error view if loading is not stopped within the given time
	private void startLoadingChecker(final long time) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					Thread.sleep(time);
					stopLoading();
					showErrorInfo();
				} catch (InterruptedException ie) {
					stopLoading();
				}
			}

		};
		if (loadingCheckerThread == null) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		} else {
			if (!loadingCheckerThread.isAlive()) {
				loadingCheckerThread = new Thread(runnable);
				loadingCheckerThread.start();
			}
		}
	}

	/**
	 * Interrupts only a live checker, so a late or repeated stop has no effect.
	 */
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null)
			if (loadingCheckerThread.isAlive())
				loadingCheckerThread.interrupt();
	}
}
