/*
 * Runs one interactive activity at a time. start records the activity id, points the action and
 * preload services at the host URL, loads preload data from the cache or on a background thread,
 * and launches a LoaderThread that polls the server for the activity status. Each good poll
 * response becomes an Action, which handleAction merges into the shared mAction and posts as a
 * step code to the internal Handler H; H forwards it to the caller's handler. handleClick sends a
 * chosen option on its own thread while pausing polling, and stop ends the poller and clears
 * mActiveId so start can run again.
 */
package com.ralrebex.hdty.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Action;
import com.ralrebex.hdty.model.ActionPreloadData;
import com.ralrebex.hdty.model.PreloadData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 互动服务类,包含了互动状态页面管理和状态管理
 * 
 */
public class InteractionService {

	private static final String TAG = "InteractionService";

	/**
	 * Step codes 0–6 are both the parsed Action.step values and the what codes H dispatches on;
	 * sendActionMessage forwards them unchanged to the outer handler.
	 */
	public static final int ACTION_STATE_RULE = 0;
	public static final int ACTION_STATE_INITAIL = 1;
	public static final int ACTION_STATE_SELECT = 2;
	public static final int ACTION_STATE_WAIT_RESULT = 3;
	public static final int ACTION_STATE_RESULT = 4;
	public static final int ACTION_STATE_STATISTICS = 5;
	public static final int ACTION_STATE_RANK = 6;
	public static final int START_SERVICE_AGAIN = 7;
	public static final int START_SERVICE_AGAIN_DELAY = 2000;

	/**
	 * Poll interval bounds in seconds. setNoticeTime does not clamp to the nearest bound: any
	 * value outside [2,15] falls back to 2. mDelayTime is static, so every instance sees the same
	 * interval.
	 */
	private final static int MIN_NOTICE_TIME = 2;
	private final static int MAX_NOTICE_TIME = 15;
	/**
	 * Countdown length in seconds, used when the action's duration is missing, unparsable or
	 * negative.
	 */
	private final static int DEFAULT_DURATION_TIME = 30;
	private static int mDelayTime = MIN_NOTICE_TIME;

	/**
	 * Remaining countdown seconds for message 308. The tick chain reposts only while this is >= 0,
	 * so setting -1 stops it.
	 */
	private int mTimeCount = -1;
	private static InteractionService instance = null;

	private Context mContext = null;

	private LoaderThread mThread;
	private Thread mPreloadThread;
	private String mActiveId;

	/**
	 * Receives every step, timer and template-path message. Each send checks it for null first, so
	 * nothing is forwarded before start sets it.
	 */
	private static Handler mOutHandler;

	/**
	 * Becomes true once the first valid action has been stored. handleAction uses it to choose
	 * between the first-response and update paths, and LoaderThread polls with empty parameters
	 * only while it is false. stop resets it.
	 */
	private boolean mInitialSuccess;
	/**
	 * Set by handleAction when the first response arrives at step 2, 3, 4 or 5.
	 */
	private boolean mIsContinue;

	/**
	 * Current merged activity state, read by the poller, the click thread and H.
	 */
	private Action mAction;

	private PreloadData mData;

	/**
	 * Root folder for template zips, <filesDir>/AD. Message 309 reports
	 * outputDirectory/templet_id/file_name/ from it.
	 */
	private String outputDirectory;

	public static final String ZIP_BG_ICON = "templet_icon.png";
	public static final String ZIP_BG_REPEAT = "templet_tile.png";
	public static final String ZIP_BG_RECT = "templet_rectangle.png";
	public static final String ZIP_BG_ROUND = "templet_circle.png";

	/**
	 * 统计页和结果页停留时间
	 */
	private long mStatisticsShowTime = 5000;
	/**
	 * Pause before the next poll in result-show and statistics modes, in milliseconds.
	 */
	private long mResultShowTime = 5000;

	public String isAdvance = null;

	public void setStaticShowTime(int showStaticTime) {
		// Seconds to milliseconds, e.g. 3 becomes 3000.
		mStatisticsShowTime = showStaticTime*1000;
	}

	public void setReusltShowTime(int showReusltTime) {
		mResultShowTime = showReusltTime*1000;
	}
	private InteractionService(Context context) {
		mContext = context;
		outputDirectory = mContext.getFilesDir().getAbsolutePath() + "/AD";

	}

	/**
	 * Only the first call's context is kept. Later calls ignore their argument, and that context
	 * drives the file paths and requests.
	 */
	public static synchronized InteractionService getService(Context context) {
		if (instance == null) {
			instance = new InteractionService(context);
		}
		return instance;
	}

	/**
	 * Posts message 310 to the outer handler with no payload.
	 */
	public void sendActionStopMsg() {
		if (mOutHandler != null) {
			Message message = mOutHandler
					.obtainMessage(310);
			message.what = 310;
			mOutHandler.sendMessage(message);
		}
	}

	/**
	 * Posts message 311 to the outer handler with no payload.
	 */
	public void sendActionChangeTVMsg() {
		if (mOutHandler != null) {
			Message message = mOutHandler
					.obtainMessage(311);
			message.what = 311;
			mOutHandler.sendMessage(message);
		}
	}

	/**
	 * 启动类
	 * 
	 * @param actionId
	 *            :互动ID
	 * @param actionHostUrl
	 *            :主机地址
	 * @return true:成功　false:失败
	 */
	public synchronized boolean start(String actionId, final String actionHostUrl,
			Handler out) {
		boolean start = false;
		// Accepts a start only when no activity is active. A second start before stop returns
		// false, even for a different id.
		if (actionId != null && !actionId.equals(mActiveId)&& mActiveId == null) {
			mActiveId = actionId;
			Console.e("mActiveId", "InterAction Service start mActiveId = "
					+ mActiveId);
			initHostUrl(actionHostUrl);
			// A null time fails to parse and yields the 2-second interval. If mAction is left over
			// from an earlier run with status 0, 1 or 3, the interval is 15 instead.
			setNoticeTime(null);

			// With cached preload data the template path is posted at once. Otherwise a thread
			// fetches the preload response and parses it in procPreloadData.
			mData = ActionPreloadData.getInstance().getData(mActiveId);
			if (mData != null) {
				Message msg = new Message();
				msg.what = 309;
				H.sendMessage(msg);
			} else {
				Thread t = new Thread(){
					public void run() {
						procPreloadData(PreloadService.getService().getPreload(mContext, mActiveId));
					}
				};
				// Recorded so procPreloadData and handlePreloadData can tell whether they still
				// belong to the current run. stop or a new start replaces this field, and the
				// stale thread's result is then dropped.
				mPreloadThread = t;
				t.start();
			}

			mOutHandler = out;
			// 开始轮询线程
			mThread = new LoaderThread();
			mThread.start();
			start = true;
		} 
		return start;
	}

	/**
	 * 恢复活动逻辑
	 */
	public synchronized void resume() {
		Console.d(TAG, "resume");
		if (mThread != null) {
			mThread.setPause(false);
		}
	}

	/**
	 * 暂停活动逻辑
	 */
	public synchronized void pause() {
		if (mThread != null) {
			mThread.setPause(true);
		}
	}

	/**
	 * 关闭活动逻辑
	 */
	public synchronized boolean stop() {
		boolean result = false;
		try {
			// Drops queued step, 308 timer and 309 messages so nothing more reaches the outer
			// handler.
			H.removeCallbacksAndMessages(null);
			if (mThread != null) {
				// setStop sets the exit flag and invalidates any response in flight. interrupt
				// wakes the thread from sleep, and the run loop treats that as exit.
				mThread.setStop();
				mThread.interrupt();
				mThread = null;
			}
			result = true;
		} catch (Exception e) {
			return result;
		} finally {
			// Runs even if the steps above throw, so start can accept a new id afterwards. mAction
			// and mData are left as they are.
			mActiveId = null;
			mPreloadThread = null;
			mInitialSuccess = false;
			Console.e("MT", "InterActionService stop success");
		}
		return result;
	}

	/**
	 * 初始化主机地址
	 * 
	 * @param mActionHostUrl
	 *            :主机地址
	 */
	private void initHostUrl(String mActionHostUrl) {
		Console.d(TAG, "mActionHostUrl=" + mActionHostUrl);
		// Both services get the same host URL through static setters.
		ActionService.setmActionHostUrl(mActionHostUrl);
		PreloadService.setmActionHostUrl(mActionHostUrl);
	}

	/**
	 * 清空主机地址
	 */
	private void clearHostUrl() {
		ActionService.clearmActionHostUrl();
		PreloadService.clearmActionHostUrl();
	}

	/**
	 * 处理心跳消息
	 * 
	 * @param ret
	 *            互动消息
	 */
	private void procActionData(String ret) {
		// Expects {"Response":{"result-code":"0",...}}. Any other code, a JSON error or a null
		// Action is ignored, and the poll simply repeats. The notice time is applied before
		// handleAction, so the poller's next sleep uses it.
		if (ret != null) {
			try {
				JSONObject responseJson = new JSONObject(ret);
				JSONObject response = responseJson
						.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						Action a = Action.json2Action(response);
						if (a != null) {
							setNoticeTime(a.notice_time);
							handleAction(a);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 处理预加载消息
	 * 
	 * @param ret
	 *            预加载消息
	 */
	private void procPreloadData(String ret) {
		// Same response envelope as procActionData. After parsing, the lock check drops the result
		// if this thread is no longer mPreloadThread. Otherwise the data is cached under the
		// activity id.
		if (ret != null) {
			try {
				JSONObject responseJson = new JSONObject(ret);
				JSONObject response = responseJson
						.getJSONObject("Response");
				if (response != null) {
					String returnCode = response
							.getString("result-code");
					if (returnCode != null
							&& "0".equals(returnCode)) {
						PreloadData data = PreloadData
								.json2PreloadData(response);
						if (data != null) {
							synchronized (this) {
								if (Thread.currentThread() != mPreloadThread) {
									return;
								}
								mData = data;
								ActionPreloadData.getInstance().setData(mActiveId,
										data);
							}
							// Runs outside the lock because it downloads the zip over the network.
							handlePreloadData(data);
						}
					}
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}
	}

	/**
	 * 设置主持人提醒时间。
	 * 
	 * @param time
	 *            设置的时间
	 */
	public void setNoticeTime(String time) {
		// 活动状态 0:未审核 1:未开始 3:已结束
		if (mAction != null
				&& (mAction.activity_status.equals(String
						.valueOf(0))
						|| mAction.activity_status.equals(String
								.valueOf(1)) || mAction.activity_status
							.equals(String.valueOf(3)))) {
			// Statuses 0, 1 and 3 slow polling to the 15-second maximum.
			mDelayTime = MAX_NOTICE_TIME;
		} else {
			// Examples: "8" gives 8; "20" gives 2; "abc" or null parses to 0, which gives 2.
			int num = 0;
			try {
				num = Integer.parseInt(time);
			} catch (Exception e) {

			}
			if (num > MAX_NOTICE_TIME || num < MIN_NOTICE_TIME) {
				mDelayTime = MIN_NOTICE_TIME;
			} else {
				mDelayTime = num;
			}
		}
		Console.d(TAG, "mDelayTime=" + mDelayTime);
	}

	/**
	 * 更新活动信息
	 * 
	 * @param action
	 *            :需要更新的活动信息
	 */
	private void updateInteractionData(Action action) {
		// Copies only non-null, non-empty fields. A partial response therefore keeps earlier
		// values, and an empty list never clears a previous one. Requires mAction to be set, which
		// the update path in handleAction guarantees.
		if (action.step != null && !action.step.isEmpty()) {
			mAction.step = action.step;
		}

		if (action.notice_time != null && !action.notice_time.isEmpty()) {
			mAction.notice_time = action.notice_time;
		}

		if (action.activity_name != null && !action.activity_name.isEmpty()) {
			mAction.activity_name = action.activity_name;
		}

		if (action.activity_status != null
				&& !action.activity_status.isEmpty()) {
			mAction.activity_status = action.activity_status;
		}

		if (action.real_time != null && !action.real_time.isEmpty()) {
			mAction.real_time = action.real_time;
		}

		if (action.description != null && !action.description.isEmpty()) {
			mAction.description = action.description;
		}

		if (action.link_id != null && !action.link_id.isEmpty()) {
			mAction.link_id = action.link_id;
		}

		if (action.title != null && !action.title.isEmpty()) {
			mAction.title = action.title;
		}

		if (action.show_desc != null && !action.show_desc.isEmpty()) {
			mAction.show_desc = action.show_desc;
		}

		if (action.count != null && !action.count.isEmpty()) {
			mAction.count = action.count;
		}

		if (action.option_num != null && !action.option_num.isEmpty()) {
			mAction.option_num = action.option_num;
		}

		if (action.user_option_id != null && !action.user_option_id.isEmpty()) {
			mAction.user_option_id = action.user_option_id;
		}
		if (action.user_option_content != null
				&& !action.user_option_content.isEmpty()) {
			mAction.user_option_content = action.user_option_content;
		}

		if (action.user_option_url != null
				&& !action.user_option_url.isEmpty()) {
			mAction.user_option_url = action.user_option_url;
		}

		if (action.user_option_score != null
				&& !action.user_option_score.isEmpty()) {
			mAction.user_option_score = action.user_option_score;
		}

		if (action.type != null && !action.type.isEmpty()) {
			mAction.type = action.type;
		}

		if (action.duration != null && !action.duration.isEmpty()) {
			mAction.duration = action.duration;
		}

		if (action.limit_num != null && !action.limit_num.isEmpty()) {
			mAction.limit_num = action.limit_num;
		}

		if (action.comment != null && !action.comment.isEmpty()) {
			mAction.comment = action.comment;
		}

		if (action.status != null && !action.status.isEmpty()) {
			mAction.status = action.status;
		}

		if (action.isAnswer != null && !action.isAnswer.isEmpty()) {
			mAction.isAnswer = action.isAnswer;
		}

		if (action.score != null && !action.score.isEmpty()) {
			mAction.score = action.score;
		}

		if (action.total_score != null && !action.total_score.isEmpty()) {
			mAction.total_score = action.total_score;
		}

		if (action.display != null && !action.display.isEmpty()) {
			mAction.display = action.display;
		}

		if (action.activity_score != null && !action.activity_score.isEmpty()) {
			mAction.activity_score = action.activity_score;
		}

		if (action.avatar != null && !action.avatar.isEmpty()) {
			mAction.avatar = action.avatar;
		}

		if (action.item_score != null && !action.item_score.isEmpty()) {
			mAction.item_score = action.item_score;
		}

		if (action.rate != null && !action.rate.isEmpty()) {
			mAction.rate = action.rate;
		}

		if (action.percent != null && !action.percent.isEmpty()) {
			mAction.percent = action.percent;
		}

		if (action.option_list != null && !action.option_list.isEmpty()) {
			mAction.option_list = action.option_list;
		}

		if (action.score_list != null && !action.score_list.isEmpty()) {
			mAction.score_list = action.score_list;
		}

		if (action.stat_list != null && !action.stat_list.isEmpty()) {
			mAction.stat_list = action.stat_list;
		}

		if (action.top != null && !action.top.isEmpty()) {
			mAction.top = action.top;
		}

		if (action.messageList != null && !action.messageList.isEmpty()) {
			mAction.messageList = action.messageList;
		}
	}

	/**
	 * 外部业务handler发送消息
	 * 
	 * @param step
	 *            :消息id
	 */
	public void sendActionMessage(int step) {
		if (mOutHandler != null) {
			Action action = new Action();
			// For step 1 the shared mAction itself is sent. Every other step sends a new Action
			// filled by setData from mAction.
			if (ACTION_STATE_INITAIL == step) {
				action = mAction;
			} else {
				action.setData(mAction);
			}
			Message message = mOutHandler.obtainMessage(step);
			message.what = step;
			message.obj = action;
			mOutHandler.sendMessage(message);
		}
	}

	/**
	 * 处理心跳消息,逻辑调度
	 * 
	 * @param a
	 *            :活动信息,其step为 0:预告状态 1:开始状态 2:显示选项状态 3:等待下一题状态 4:显示结果状态 5:统计排名 6:正式获奖
	 */
	private synchronized void handleAction(Action a) {
		// The first response is stored as is. If its step cannot be parsed, the method returns
		// with mInitialSuccess already true, so no message is posted but later responses take the
		// update path.
		if (!mInitialSuccess) {
			mAction = a;
			mInitialSuccess = true;
			int step = 0;
			try {
				step = Integer.parseInt(a.step);
			} catch (Exception e) {
				return;
			}
			Console.d(TAG, "step=" + step);
			switch (step) {
			case ACTION_STATE_SELECT:
				mIsContinue = true;
				break;
			case ACTION_STATE_WAIT_RESULT:
				mIsContinue = true;
				break;
			case ACTION_STATE_RESULT:
				mIsContinue = true;
				break;
			case ACTION_STATE_STATISTICS:
				mIsContinue = true;
				break;
			default:
				break;
			}
			Message msg = new Message();
			msg.what = step;
			H.sendMessage(msg);
		} else {
			// Update path. Both steps must parse, otherwise the response is skipped.
			int stepNow = 0;
			int stepNew = 0;
			try {
				stepNow = Integer.parseInt(mAction.step);
				stepNew = Integer.parseInt(a.step);
			} catch (Exception e) {
				Console.e(TAG, "Step value is invalid!!!");
				return;
			}
			Console.w(TAG, "stepNew=" + stepNew);
			// For statuses 0, 1 and 3 only a step change refreshes. The new status is copied
			// before the merge.
			if (mAction.activity_status.equals(0 + "")
					|| mAction.activity_status.equals(1
							+ "")
					|| mAction.activity_status
							.equals(3 + "")) {
				if (stepNow == stepNew) {
					Console.w(TAG, "未审核、未开始、已结束 return");
					return;
				}
				
				mAction.activity_status = a.activity_status;
				switch (stepNow) {
				case ACTION_STATE_WAIT_RESULT:
					break;
				case ACTION_STATE_RESULT:
					break;
				case ACTION_STATE_RANK:
					break;
				}
				
			} else {
				// Skips when the step is unchanged and either the link_id is the same or the step
				// is 1. For example, step 2 with link "a" then step 2 with link "b" refreshes, but
				// step 1 with "a" then step 1 with "b" does not.
				if (stepNow == stepNew
						&& (mAction.link_id.equals(a.link_id) || stepNow == ACTION_STATE_INITAIL)) {
					Console.w(TAG, "当前互动内容与上一次相同则不刷新界面 return");
					return;
				}
				switch (stepNow) {
				case ACTION_STATE_WAIT_RESULT:
					break;
				case ACTION_STATE_RESULT:
					break;
				case ACTION_STATE_RANK:
					break;
				}
			}
			// Merges the response, then posts the new step to H, which forwards it.
			updateInteractionData(a);
			Message msg = new Message();
			msg.what = stepNew;
			H.sendMessage(msg);
		}
	}

	/**
	 * 预加载消息进行逻辑调度
	 * 
	 * @param data
	 *            ：预加载数据
	 */
	private void handlePreloadData(PreloadData data) {
		Console.e(TAG, "data.file_name=" + data.file_name);
		Console.e(TAG, "data.templet_id=" + data.templet_id);
		Console.e(TAG, "data.zip_url=" + data.zip_url);
		// The zip is downloaded only when the template id, file name and URL are all non-empty. A
		// successful download posts 309 only if this is still the current preload thread.
		if (data.templet_id.length() > 0 && data.file_name.length() > 0
				&& data.zip_url.length() > 0) {
			boolean result = PreloadService.getService().downloadZipFile(
					outputDirectory, data.templet_id, data.file_name,
					data.zip_url);
			if (result) {
				synchronized (this) {
					if (Thread.currentThread() == mPreloadThread) {
						Message msg = new Message();
						msg.what = 309;
						H.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * 用户点击后发送消息
	 * 
	 * @param index
	 *            ：点击位置(选项1，选项2，选项3)
	 */
	public void handleClick(final int index) {
		// The poller is captured and paused first, which also clears its mValid flag so its
		// in-flight response is discarded. The answer is sent only at step "2", with the option_id
		// at index and act "7". It gets up to two attempts.
		final LoaderThread loader = mThread;
		if (mThread != null) {
			mThread.setPause(true);
		}
		Thread t = new Thread() {
			@Override
			public void run() {
				int count = 2;
				boolean result = false;
				for (int i = count; i > 0; i--) {
					String ret = null;
					try {
						if (mAction.step.equals("2")) {
							ret = ActionService.getService().getActionStatus(
									mContext, mActiveId, mAction.link_id,
									mAction.option_list.get(index).option_id,
									"7", isAdvance);
						}
						Console.e("handleClick", ret);
						if (ret != null) {
							JSONObject responseJson = new JSONObject(ret);
							JSONObject response = responseJson
									.getJSONObject("Response");
							if (response != null) {
								String returnCode = response
										.getString("result-code");
								if (returnCode != null
										&& "0".equals(returnCode)) {
									Action a = Action.json2Action(response);
									if (a != null) {
										// Ends the retry loop after a good response.
										i = 0;
										result = true;
										synchronized (InteractionService.this) {
											// If stop or a new start replaced the poller, the
											// response is dropped and the old loader stays paused.
											if (loader != mThread) {
												return;
											}
											setNoticeTime(a.notice_time);
											handleAction(a);
										}
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
				if (!result) {
					// Both attempts failed; message 104 is routed through H to the outer handler.
					H.sendEmptyMessage(104);
				}
				if (loader != null) {
					loader.setPause(false);
				}
			}
		};
		t.start();
	}

	/**
	 * 循环处理逻辑
	 */
	private Handler H = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Console.e(TAG, "msg.what=" + msg.what);
			switch (msg.what) {
			case ACTION_STATE_RULE:
				sendActionMessage(msg.what);
				break;

			case ACTION_STATE_INITAIL:
				sendActionMessage(msg.what);
				break;

			case ACTION_STATE_SELECT:
				sendActionMessage(msg.what);
				break;
			case ACTION_STATE_RANK:
				sendActionMessage(msg.what);
				break;
			case ACTION_STATE_WAIT_RESULT: // 题目ask
				sendActionMessage(msg.what);
				// For type "1", starts a countdown from the duration. removeMessages restarts any
				// running chain instead of adding a second one. Example: duration "10" sends 10,
				// 9, …, 0, one second apart, then stops.
				if (mAction.type.equals("1")) {
					mTimeCount = -1;
					try {
						mTimeCount = Integer.parseInt(mAction.duration);
					} catch (Exception e) {
					}
					if (mTimeCount < 0) {
						mTimeCount = DEFAULT_DURATION_TIME;
					}
					H.removeMessages(308);
					Message m = H.obtainMessage();
					m.what = 308;
					H.sendMessage(m);
				}
				break;
			case ACTION_STATE_RESULT: // 显示正确答案result
				// Type "0" switches the poller to statistics mode. Type "1" stops the countdown
				// and makes the poller wait mResultShowTime before its next poll.
				if (mAction.type.equals("0")) {
					if (mThread != null) {
						mThread.setIsStatisticMode(true);
					}
				} else if (mAction.type.equals("1")) {
					mTimeCount = -1;
					if (mThread != null) {
						mThread.setIsResultShowMode(true);
					}
				}
				sendActionMessage(msg.what);
				break;
			case ACTION_STATE_STATISTICS: // 比例
				sendActionMessage(msg.what);
				break;

			case 308: // 通知计时器开始
				// Each tick sends the current count as obj, then reposts itself one second later.
				if (mTimeCount >= 0) {
					// 通知界面显示计时器
					if (mOutHandler != null) {
						Message message = mOutHandler
								.obtainMessage(308);
						message.what = 308;
						message.obj = mTimeCount;
						mOutHandler.sendMessage(message);
					}
					mTimeCount--;
					msg = obtainMessage(308);
					msg.what = 308;
					H.sendMessageDelayed(msg, 1000);
				}
				break;
			case 309:
				if (mOutHandler != null) {
					Message message = mOutHandler.obtainMessage();
					message.what = 309;
					// Needs mData to be set; start or the preload thread sets it before posting
					// 309.
					message.obj = outputDirectory + "/" + mData.templet_id
							+ "/" + mData.file_name + "/";

					mOutHandler.sendMessage(message);
				}
				break;
			case 101:
				if (mOutHandler != null) {
					mOutHandler.sendEmptyMessage(101);
				}
				break;

			case 104:
				if (mOutHandler != null) {
					mOutHandler.sendEmptyMessage(104);
				}
				break;
			// Messages 312 and 313 pause and resume the poller through H.
			case 312:
				if (mThread != null) {
					mThread.setPause(true);
				}
				break;
			case 313:
				if (mThread != null) {
					mThread.setPause(false);
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * 后台主要线程,不断循环获取心跳
	 */
	private class LoaderThread extends Thread {
		/**
		 * Read in the loop condition. setStop or an interrupt sets it.
		 */
		boolean mExit;

		/**
		 * Reset to true at the start of each loop. setPause(true) and setStop clear it, so a
		 * response fetched while paused or stopping is not processed.
		 */
		private boolean mValid;// 用于有效返回的数据
		private boolean mPause;// 暂停
		
		private boolean mIsStatisticMode;//统计信息模式
		private boolean mIsResutShowMode;//显示结果模式

		LoaderThread() {
		}

		@Override
		public void run() {
			while (!mExit) {
				mValid = true;
				try {
					String ret = null;
					if (!mPause) {
						// Until the first action is accepted, polls with empty link, option and
						// act parameters.
						if (!mInitialSuccess) {
							ret = ActionService.getService().getActionStatus(
									mContext, mActiveId, "", "", "", "");
							if (ret != null) {
								Console.d(TAG, ret);
							} else {
								Console.e(TAG, "ret is null!!!");
							}

							if (!mPause && mValid) {
								procActionData(ret);
							}
							Thread.sleep(mDelayTime * 1000);
						}

						
						// Result-show mode holds off one result interval before the next request,
						// then turns itself off.
						if(mIsResutShowMode){
							Thread.sleep(mResultShowTime);
							setIsResultShowMode(false);
						} 
						if(!mIsStatisticMode){
						  // Normal polling picks the act code from the step: step "2" sends act
						  // "2" with the link id, step "3" sends act "4", and any other step sends
						  // none.
						  if (mAction.step != null && mAction.step.equals("2")) {
							Console.d(TAG, "act = 2");
							ret = ActionService.getService().getActionStatus(
									mContext, mActiveId, mAction.link_id, "",
									"2", isAdvance);
						  } else if (mAction.step != null && mAction.step.equals("3")) {
							Console.d(TAG, "act = 4");
							ret = ActionService.getService().getActionStatus(
									mContext, mActiveId, mAction.link_id, "",
									"4", isAdvance);
						   } else {
							Console.d(TAG, "act = ");
							ret = ActionService.getService().getActionStatus(
									mContext, mActiveId, "", "", "", isAdvance);
						   }
						
						   if (ret != null) {
						    	Console.d(TAG, ret);
						   } else {
							   Console.e(TAG, "ret is null!!!");
						   }
						
						   if (!mPause && mValid) {
						      procActionData(ret);
						   }
						
						   Thread.sleep(mDelayTime * 1000);
						} else {
						  // Statistics mode at step "4" waits one result interval, then requests
						  // act "5". continue skips the normal poll sleep.
						  if (mAction.step != null && mAction.step.equals("4")) {
							
							Thread.sleep(mResultShowTime);
							if (mAction.step.equals("4")) {
								ret = ActionService.getService().getActionStatus(
										mContext, mActiveId, mAction.link_id, "",
										"5", isAdvance);
							}
							if (ret != null) {
								Console.e(TAG, ret);
							} else {
								Console.e(TAG, "ret is null!!!");
							}

							if (!mPause && mValid) {
								procActionData(ret);
							}
							continue;
						} else if (mAction.step != null
								&& mAction.step.equals("5")) {
							// At step "5" it waits the statistics interval, then leaves statistics
							// mode so the next loop polls normally.
							Thread.sleep(mStatisticsShowTime);
							setIsStatisticMode(false);
						} else {
							// Any other step (the server moved on past the statistics) leaves
							// statistics mode, so normal polling goes on.
							setIsStatisticMode(false);
						}
                      }
					} else {
						// Paused while an answer is being sent: wait instead of spinning.
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					// An interrupt, such as the one stop sends, ends the loop. Other exceptions
					// are logged, and the loop continues.
					Console.e(TAG, "InterruptedException");
					Console.printStackTrace(e);
					mExit = true;
				} catch (Exception e) {
					Console.e(TAG, "Exception");
					Console.printStackTrace(e);
				}
			}
			
		}

		/**
		 * Pausing also invalidates the response in flight. Resuming leaves mValid false until the
		 * next loop resets it.
		 */
		public void setPause(boolean flag) {
			if (flag) {
				mPause = true;
				mValid = false;
			} else {
				mPause = false;
			}
		}

		public void setStop() {
			mExit = true;
			mValid = false;
		}

		private void setIsStatisticMode(boolean isStaticticMode) {
			this.mIsStatisticMode = isStaticticMode;
		}
		
		private void setIsResultShowMode(boolean b){
			this.mIsResutShowMode = b;
		}
	}
}
