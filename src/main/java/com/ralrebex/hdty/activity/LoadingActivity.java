/*
 * Runs the startup screen. It shows a cached start image and asks for a fresh one from the
 * network. Once the network is available, it runs a client verification request in the background,
 * and that request may offer an upgrade. A timed checker thread and the request's completion share
 * the isClosed and responseItem state under the activity's monitor. Between them they decide when
 * loading is over, and loading is held on screen for at least DELAYED_TIME. Then the app either
 * shows a first-run feature pager or opens TabActivity. Upgrade downloads run on their own thread
 * and report back through handler message codes.
 */
package com.ralrebex.hdty.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.service.AlarmService;
import com.ralrebex.hdty.service.ClientService;
import com.ralrebex.hdty.util.FileUtil;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.StartPageManager;
import com.ralrebex.hdty.util.URLHelper;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.miaozhen.appmonitor.sdk.AMAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序开始界面
 */
public class LoadingActivity extends BaseActivity {
	public final static String TAG = "LoadingActivity";

	/**
	 * Set in setInitBackground; stopLoading measures from it so the start screen stays up at least
	 * DELAYED_TIME milliseconds.
	 */
	private long startTime;

	/**
	 * True once loading is decided to end without a pending upgrade: no result, no new version, or
	 * the checker timed out. It is read and written under the activity's monitor by both the
	 * checker thread and onPostExecute.
	 */
	private boolean isClosed;

	/**
	 * 是否处于退出状态
	 */
	private boolean isExit;

	private static final int DIALOG_UPGRADE = 0;

	/**
	 * Assigned only in onPostExecute for a non-null result; the checker reads its presence as "an
	 * upgrade dialog now owns the flow".
	 */
	private Response responseItem; // 声明要启动的 request

	private Thread upgradeDownloadThread, loadingCheckerThread;

	/**
	 * Set when the download dialog is first built, so onResume knows a download was started.
	 */
	private boolean isBeginDownload;

	// 设置网络
	private boolean isBeginSetting;

	private ProgressDialog progressDialogUpgrade;
	private static final int DELAYED_TIME = 2000; // 启动延迟

	private StartPageManager mStartPageManager;
	// 启动图片布局
	private RelativeLayout mStartPageLayout;

	private ViewPager features;

	/**
	 * Last scroll state reported by the pager; onPageScrolled needs it to tell a user drag apart
	 * from settling.
	 */
	private int currentState = ViewPager.SCROLL_STATE_IDLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be found before init runs, because init and setInitBackground use features
		// and mStartPageLayout.
		setContentView(R.layout.loading);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		// 找是启动界面
		mStartPageLayout = (RelativeLayout) findViewById(R.id.relativelayout_startpage);
		// 找到欢迎界面
		features = (ViewPager) findViewById(R.id.features);
	}

	@Override
	public void setListener() {
	}

	/**
	 * Returning while a download was started and its dialog is gone leads to TabActivity for an
	 * optional upgrade and ends the process otherwise. Returning from system settings rechecks the
	 * network and, if it is up, starts the upgrade check.
	 */
	@Override
	protected void onResume() {
		/*
		 * 如果已开始下载且下载对话框已关闭, 可选升级时进入主界面, 否则退出程序.
		 */
		if (isBeginDownload) {
			if (progressDialogUpgrade == null || !progressDialogUpgrade.isShowing()) {
				// A mustUpdate of 0 equals Response.TYPE_MUST_NO, meaning the upgrade is optional.
				if (responseItem != null && responseItem.mustUpdate == 0) {
					startActivity(new Intent(getActivity(), TabActivity.class));
					finish();
				} else {
					finish();
					System.exit(0);
				}
			}
		} else if (isBeginSetting) {
			isBeginSetting = false;
			if (!showSettings()) {
				// 可以联网就升级...
				UpgradeTask task = new UpgradeTask();
				task.execute();
			}
		}
		super.onResume();
		AMAgent.onResume(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_UPGRADE: {
			isBeginDownload = true;
			progressDialogUpgrade = new ProgressDialog(this);
			progressDialogUpgrade.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialogUpgrade.setMessage("正在下载 请稍候...");
			progressDialogUpgrade.setCancelable(false);
			progressDialogUpgrade.show();
			return progressDialogUpgrade;
		}
		}
		return null;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_UPGRADE: {
			// Starting the thread here rather than in onCreateDialog means a retry via
			// showDialog(DIALOG_UPGRADE) launches a fresh download every time.
			upgradeDownloadThread = new Thread(new UpgradeDownloadRunnable());
			upgradeDownloadThread.start();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void init() {
		// Stays hidden until showTips(true); dispatchKeyEvent uses its visibility to pick the
		// back-key behaviour.
		features.setVisibility(View.GONE);

		// 设置初始的背景
		setInitBackground();
	}

	/**
	 * 设置初始的背景
	 */
	private void setInitBackground() {

		// Recorded before any network work, so the minimum display time counts from here.
		startTime = System.currentTimeMillis();

		mStartPageManager = new StartPageManager(this);

		NinePatchDrawable mNinePatchDrawable = mStartPageManager.getStartPage();

		// 判断本地的是否存在
		if (null != mNinePatchDrawable) {
			// 设置背景图
			mStartPageLayout.setBackgroundDrawable(mNinePatchDrawable);
		}
		// 从网络上更新欢迎备背景
		mStartPageManager.getNewStartPageFromNet(mStartPageManager);

		// 检测网络连接
		if (!showSettings()) {
			// 可以联网就升级...
			UpgradeTask task = new UpgradeTask();
			task.execute();
		}
	}

	/**
	 * 开启升级检查线程
	 * 
	 * @param time
	 */
	private void startLoadingChecker(final long time) {
		// Sleeps for the given time. If a response arrived and loading isn't closed, an upgrade
		// dialog is in charge and the checker just returns; otherwise it marks loading closed and
		// ends it. An interrupt from stopLoadingChecker ends loading only if onPostExecute already
		// set isClosed.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					Thread.sleep(time);
					synchronized (LoadingActivity.this) {
						if (!isClosed && responseItem != null)
							return;
						isClosed = true;
					}
					stopLoading();
				} catch (InterruptedException e) {
					if (isClosed)
						stopLoading();
				}
			}
		};
		// Only one checker runs at a time; a call while one is alive is ignored.
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}

	/**
	 * 停止升级检查线程
	 */
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive())
			loadingCheckerThread.interrupt();
	}

	/**
	 * 升级检查超时处理...
	 */
	private void stopLoading() {
		// Message 2 makes the handler call showTips. It is sent after at least DELAYED_TIME from
		// startTime: with 500 ms elapsed it waits 1500 ms, and with 3000 ms elapsed it goes at
		// once.
		Message msg = new Message();
		msg.what = 2;
		long currentTime = System.currentTimeMillis();
		long interval = currentTime - startTime;
		if (interval > DELAYED_TIME) {
			handler.sendMessage(msg);
		} else {
			handler.sendMessageDelayed(msg, DELAYED_TIME - interval);
		}
	}

	// 禁用返回键，完全使用触控操作
	@Override
	public void onBackPressed() {

	}

	/** 升级版本确认对话框 */
	private void showConfirmDialog() {
		// Optional upgrade: OK opens the download dialog, while Cancel or the back key dismisses
		// and continues to TabActivity.
		new AlertDialog.Builder(LoadingActivity.this).setTitle("升级提示").setMessage(responseItem.updateMessage).setPositiveButton(getResources()
				.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showDialog(DIALOG_UPGRADE);
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				startActivity(new Intent(getActivity(), TabActivity.class));
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				startActivity(new Intent(getActivity(), TabActivity.class));
				finish();
			}
		}).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * 升级版本强制对话框
	 * 
	 */
	private void showMustprogressDialogUpgrade() {
		// Forced upgrade: Cancel ends the process; setCancelable(false) stops the back key from
		// closing it, so the empty cancel listener is never needed.
		new AlertDialog.Builder(LoadingActivity.this).setTitle("升级提示").setMessage(responseItem.updateMessage).setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDialog(DIALOG_UPGRADE);
						dialog.dismiss();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
				System.exit(0);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		}).setCancelable(false).show().setCanceledOnTouchOutside(false);

	}

	/** 升级版本重新下载对话框 */
	private void showReDownloadDialog() {
		new AlertDialog.Builder(LoadingActivity.this).setTitle("升级失败").setMessage("请检查SD卡和网络设置").setPositiveButton("重试",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Interrupts any live download before showDialog starts a new one through
						// onPrepareDialog.
						if (upgradeDownloadThread != null && upgradeDownloadThread.isAlive()) {
							upgradeDownloadThread.interrupt();
							upgradeDownloadThread = null;
						}
						showDialog(DIALOG_UPGRADE);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
				System.exit(0);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		}).setCancelable(false).show().setCanceledOnTouchOutside(false);
	}

	// 联网设置。。
	private boolean showSettings() {
		// Returns true only when the network is unavailable and the dialog was shown. "设置" sets
		// isBeginSetting so onResume rechecks, and "取消" ends the process.
		boolean isNotify = false;
		if (!URLHelper.networkIsEnable(this)) {
			isNotify = true;
			new AlertDialog.Builder(this).setMessage("联上网络，尽享" + getString(R.string.app_name) + "无限精彩！").setPositiveButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					isBeginSetting = true;
					Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(mIntent);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					System.exit(0);
				}
			}).setCancelable(false).show();
		}
		return isNotify;
	}

	@Override
	protected void onDestroy() {
		Console.d(TAG, "onDestroy");
		// 回收启动界面的背景资源
		if (mStartPageManager != null) {
			// Releases the start-page background held by the manager.
			mStartPageManager.recycleBg();
		}
		mStartPageLayout = null;
		features = null;
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// While the feature pager is hidden, keys take the normal path, where onBackPressed
		// ignores back. While it is shown, two back releases within 2 s exit. The first sets
		// isExit and posts 27 after 2000 ms to clear it. The second cleans up, finishes and posts
		// 1000000 to end the process one second later.
		boolean ret = true;
		if (!features.isShown()) {
			ret = super.dispatchKeyEvent(ev);
		} else {
			if ((ev.getKeyCode() == KeyEvent.KEYCODE_BACK) && (ev.getAction() == KeyEvent.ACTION_UP)) {
				if (isExit) {
					// Notifications default to on when the preference was never written.
					boolean isNotify = PreferenceUtil.getInstance(this).getBoolean("key_notify_check", true);
					if (isNotify) {
						PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, new Intent(getApplicationContext(), AlarmService.class), PendingIntent.FLAG_IMMUTABLE);
						AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
						// Schedules AlarmService 10 × 60 × 1000 = 600000 ms (ten minutes) from
						// now, waking the device if needed.
						alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 60 * 1000, pi);
					}
					application.stopCleaningCache();
					application.savedMsgs.clear();
					finish();
					handler.sendEmptyMessageDelayed(1000000, 1000);
				} else {
					isExit = true;
					new RalrebexToast(this).showToast("再按一次退出程序");
					handler.sendEmptyMessageDelayed(27, 2000);
				}
			} else {
				ret = super.dispatchKeyEvent(ev);
			}
		}
		return ret;
	}

	/**
	 * Runs on the main thread, so worker threads hand their results here. 27 clears the exit flag,
	 * 36/38 set download progress and maximum from arg1, 37 reports a failed download, 39 a
	 * finished one, 2 ends loading, and 1000000 ends the process.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 27:
				isExit = false;
				break;
			case 36: {
				// Assumes the upgrade dialog was already created by showDialog.
				progressDialogUpgrade.setProgress(msg.arg1);
				break;
			}
			case 37: {
				if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing()) {
					dismissDialog(DIALOG_UPGRADE);
				}
				if (upgradeDownloadThread != null && upgradeDownloadThread.isAlive()) {
					upgradeDownloadThread.interrupt();
					upgradeDownloadThread = null;
				}
				// The retry dialog needs responseItem for nothing more than to know an upgrade was
				// offered; with no response there is nothing to retry.
				if (responseItem != null) {
					showReDownloadDialog();
				}
				break;
			}
			case 38: {
				progressDialogUpgrade.setMax(msg.arg1);
				break;
			}
			case 39: {
				Bundle data = msg.getData();
				// Stores the downloaded file's path in preferences under the same key before
				// opening it with FileUtil.openFile.
				File file = (File) data.getSerializable("intent_name_download_file");
				if (progressDialogUpgrade != null && progressDialogUpgrade.isShowing()) {
					progressDialogUpgrade.setProgress(progressDialogUpgrade.getMax());
					dismissDialog(DIALOG_UPGRADE);
				}
				PreferenceUtil.getInstance(getActivity()).putString("intent_name_download_file", file.getAbsolutePath());
				FileUtil.openFile(file, getActivity());
				break;
			}
			case 2:
				// The flag defaults to false, so the first launch shows the feature pager and
				// later launches go straight on.
				boolean isTip = PreferenceUtil.getInstance(LoadingActivity.this).getBoolean("user_start_epg_tips", false);
				showTips(!isTip);
				break;
			case 1000000:
				Console.print("SYSTEM EXIT.");
				System.exit(0);
				break;
			}
		};
	};

	/**
	 * true shows the pager and records the flag, so it appears only once; false opens TabActivity
	 * and finishes.
	 */
	protected void showTips(boolean isTip) {
		if (isTip) {
			features.setVisibility(View.VISIBLE);
			PreferenceUtil.getInstance(this).putBoolean("user_start_epg_tips", true);
			features.setAdapter(new ViewPagerAdapter(this));
			// 滑过最后一页后进入主界面
			ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

				// Guards against starting TabActivity twice; once set, currentState also stops
				// updating.
				boolean goToNextActivity = false;

				@Override
				public void onPageScrollStateChanged(int arg0) {
					if (!goToNextActivity) {
						currentState = arg0;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					// Matches a drag while resting exactly on page index 3, the last of the four
					// images, with zero offset. That is a swipe past the final page, which then
					// calls showTips(false).
					if (currentState == ViewPager.SCROLL_STATE_DRAGGING && arg0 == 3 && arg1 == 0.f && arg2 == 0 && goToNextActivity == false) {
						Console.d(TAG, "go to TabActivity");
						goToNextActivity = true;
						showTips(false);
					}
				}

				@Override
				public void onPageSelected(int arg0) {
				}
			};
			features.setOnPageChangeListener(mOnPageChangeListener);

		} else {
			Console.d(TAG, "start TabActivity");
			startActivity(new Intent(getActivity(), TabActivity.class));
			finish();
		}
	}

	/**
	 * Keeps one ImageView per position in listviews so pages reused by the pager keep their views.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private static final String TAG = "ViewPagerAdapter";

		/** 界面列表 */
		private List<ImageView> listviews = new ArrayList<ImageView>();

		private int[] resIDs = { R.drawable.features_1, R.drawable.features_2, R.drawable.features_3, R.drawable.features_4 };

		/** Activity */
		private Activity mActivity;

		/**
		 * 初始化Adapter
		 * 
		 * @param activity
		 */

		public ViewPagerAdapter(Activity activity) {
			mActivity = activity;
		}

		@Override
		public int getCount() {
			return resIDs.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the pager but leaves it in listviews for reuse by
			// instantiateItem.
			container.removeView(listviews.get(position));// 删除页卡
		}

		/**
		 * 这个方法用来实例化页卡
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {// 这个方法用来实例化页卡

			ImageView temp;
			// Reuses the cached view when one exists at this index, otherwise creates and stores a
			// new one.
			if (listviews.size() > position) {
				temp = listviews.get(position);
			} else {
				temp = new ImageView(mActivity);
				listviews.add(temp);
			}

			temp.setBackgroundResource(resIDs[position]);
			container.addView(temp);
			return temp;
		}
	}

	private class UpgradeTask extends AsyncTask<Void, Void, Response> {
		@Override
		protected void onPreExecute() {
			// Gives the request 8000 ms before the checker ends loading on its own.
			startLoadingChecker(8000);
		}

		@Override
		protected Response doInBackground(Void... params) {
			String ret = ClientService.getService().clientVerify(LoadingActivity.this);
			Console.d(TAG, "ret=" + ret);
			Response item = null;
			if (ret != null) {
				try {
					JSONObject jobj = new JSONObject(ret);
					JSONObject response = jobj.getJSONObject("Response");
					if (response != null) {
						String retCode = response.getString("result-code");
						if (retCode != null) {
							// 获取用户积分规则和URL
							if ("0".equals(retCode) || "3127".equals(retCode)) {
								item = Response.json2Response(response);
								String uid = item.userId;
								try {
									Account user = application.account;
									// The uid is applied only when it is non-empty and numerically
									// above 100000: "100001" is stored, "99999" is ignored, and a
									// non-numeric value is dropped by the catch.
									if (!"".equals(uid) && Long.valueOf(uid) > 100000) {
										Console.d(TAG + "jxj:", "获取uid " + uid);
										user.userId = uid;
										URLHelper.USER_ID = uid;
										PreferenceUtil.getInstance(getActivity()).putString("key_uid", uid);
									}

								} catch (NumberFormatException e) {
								}
								application.systemTime = item.time;
								Console.d(TAG, "item.scoreNew=" + item.scoreNew);
								Console.d(TAG, "item.scorePath=" + item.scorePath);
								PreferenceUtil.getInstance(getActivity()).putString("user_score_new", item.scoreNew);
								PreferenceUtil.getInstance(getActivity()).putString("user_score_path", item.scorePath);

							}
						}
					}
				} catch (JSONException e) {
				}
			}
			return item;
		}

		@Override
		protected void onPostExecute(Response result) {
			// Locks the same monitor as the checker. A null result, or loading already closed by a
			// timeout, just marks it closed. Otherwise the response is kept and an upgrade dialog
			// is shown when newVersion is "1". The interrupt below then lets the checker end
			// loading only if isClosed was set.
			synchronized (LoadingActivity.this) {
				if (result == null || isClosed) {
					isClosed = true;
				} else {
					responseItem = result;
					// 判断有木有更新
					if (Response.UPDATE_YES.equals(responseItem.newVersion)) {
						if (responseItem.mustUpdate == Response.TYPE_MUST_NO) {
							showConfirmDialog();
						} else {
							showMustprogressDialogUpgrade();
						}
					} else
						isClosed = true;
				}
			}
			stopLoadingChecker();
		}
	}

	/**
	 * Fields parsed from the verification reply's "Response" object.
	 */
	public static class Response {
		public static final int TYPE_MUST_NO = 0;// 不必须
		public static final int TYPE_MUST_YES = 1;// 必须的
		public static final String UPDATE_YES = "1";// 更新
		// 新用户判断标志
		public String scoreNew;
		// 积分路径
		public String scorePath;
		// 版本更新状态
		public String newVersion;
		// 包的更新路径
		public String updateURL;
		// 更新的uid
		public String userId;
		public int mustUpdate;
		public String updateMessage;
		public String updateVersion;
		// 应用商城地址
		public String appstoreURL;
		public String time;

		/**
		 * Optional keys default to "". The four update fields are read only when newVersion is
		 * "1", and getString throws JSONException if one is absent. userId stays null when
		 * "user_id" is missing, and optString yields "" for a missing TimeStamp.
		 */
		public static Response json2Response(JSONObject jo) throws JSONException {
			Response item = new Response();
			if (jo.has("score_new"))
				item.scoreNew = jo.getString("score_new");
			else
				item.scoreNew = "";
			if (jo.has("score_path"))
				item.scorePath = jo.getString("score_path");
			else {
				item.scorePath = "";
			}
			if (jo.has("newVersion"))
				item.newVersion = jo.getString("newVersion");
			else
				item.newVersion = "";
			if (UPDATE_YES.equals(item.newVersion)) {
				item.updateVersion = jo.getString("updateVersion");
				item.updateURL = jo.getString("updateURL");
				item.updateMessage = jo.getString("updateMessage");
				item.mustUpdate = Integer.valueOf(jo.getString("mustUpdate"));
			}
			if (jo.has("appstoreURL"))
				item.appstoreURL = jo.getString("appstoreURL");
			else
				item.appstoreURL = "";
			if (jo.has("user_id")) {
				item.userId = jo.getString("user_id");
			}
			item.time = jo.optString("TimeStamp");
			return item;
		}
	}

	/**
	 * Any exception from the download posts 37, which closes the progress dialog and offers a
	 * retry.
	 */
	private class UpgradeDownloadRunnable implements Runnable {
		@Override
		public void run() {
			try {
				FileUtil.downloadInstall(responseItem.updateURL, handler);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 37;
				handler.sendMessage(msg);
			}
		}
	}
}
