/*
 * Plays a video URL from the launch intent in a Vitamio VideoView with a media controller.
 * onCreate returns early and leaves mVideoView null when the decoder libraries are not ready or
 * the URL is missing or empty. Once the player is prepared, a start event is logged and the
 * loading text is hidden five seconds later through handler; completion logs an end event.
 * recordLog writes a log only when the intent's intent_name_from is 2.
 */
package com.ralrebex.hdty.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.GroupColumnInfoTagIntent;
import com.ralrebex.hdty.util.Dates;
import com.ralrebex.hdty.util.LogRecord;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 
 * @ClassName: VideoViewActivity
 * @Description: 视频播放
 * 
 */
public class VideoViewActivity extends Activity{
	private VideoView mVideoView;
	/**
	 * Passed to setVideoLayout on each configuration change; nothing in this class changes it from
	 * 0.
	 */
	private int mLayout = 0;
	private String pathUri;
	private static final String TAG = "VideoViewActivity"; 
	private int mFrom;//区分从哪个界面进行视频播放跳转过来
	private GroupColumnInfoTagIntent mGroupColumnInfoTagIntent;
	private TextView textViewLoading;
	/**
	 * Created on the main thread together with the activity, so message 106 hides the loading text
	 * on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 106: // 隐藏loading框
				textViewLoading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 初始化数据
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (!LibsChecker.checkVitamioLibs(this, R.string.init_decoders,R.raw.libarm))// 插件库是否可用
			return;
		setContentView(R.layout.videoview);
		pathUri = getIntent().getStringExtra("intent_name_url_video");
		Console.d(TAG, "pathUri = " + pathUri);
		if (pathUri == null || "".equals(pathUri)) {
			Toast.makeText(this, "抱歉无法播放该视频~", Toast.LENGTH_SHORT).show();
			return;
		}
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setVideoURI(Uri.parse(pathUri)); // 设置视频的路径 
		mVideoView.setVideoQuality(16);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {// 视频就绪准备就绪监听事件

			@Override
			public void onPrepared(MediaPlayer mp) {
				recordLog(0);
				mVideoView.setSubShown(true);
				//延迟5s，取消显示loading框
				Message msg = new Message();
				msg.what = 106;
				// Sent five seconds after onPrepared, so the loading text stays over the first
				// seconds of playback.
				handler.sendMessageDelayed(msg, 5000);
			}
		});
		// 播放完毕监听事件
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				recordLog(1);
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				Console.d(TAG, "播放错误...");
				// Returning false reports the error as not handled here.
				return false;
			}
		});
		mVideoView.setMediaController(new MediaController(this)); // 显示VideoView的控制条
		mVideoView.requestFocus();
		textViewLoading = (TextView) findViewById(R.id.textview_videoview_loading);
		String copytRightText = getIntent().getStringExtra("intent_name_copyright_video");
		if(copytRightText != null){
			textViewLoading.setText("正在加载"+copytRightText+"视频...");
		}

	}

	/**
	 * 视频切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The null check covers both early returns in onCreate, where mVideoView is never
		// assigned.
		if (mVideoView != null)
			mVideoView.setVideoLayout(mLayout, 0);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 记录视频播放点播日志
	 */
	private void recordLog(int start) {
		Intent it = getIntent();
		if (it != null) {
			mFrom = it.getIntExtra("intent_name_from", 0);
			// The log is written only when from is 2. start 0 gives action "21" and 1 gives "22",
			// so completion sends "22" with the column id and the current time; any other start
			// value would send an empty action.
			if (mFrom == 2) {
				mGroupColumnInfoTagIntent = (GroupColumnInfoTagIntent) it.getSerializableExtra("intent_name_data");
				String action = "";
				switch (start) {
				case 0:
					action = "21";
					break;
				case 1:
					action = "22";
					break;
				}
				LogRecord.getInstance(this).setLogData(this, action,
						mGroupColumnInfoTagIntent.columnId, Dates.getTimeNow(), "", "", "", "", "", "");
			}
		}
	}

}
