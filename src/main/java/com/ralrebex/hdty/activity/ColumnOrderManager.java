package com.ralrebex.hdty.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralrebex.hdty.R;

/**
 * 对栏目上方预约信息进行管理(显示预约、设置点击事件、设置时间)
 */
public class ColumnOrderManager {
	private View parent;
	private TextView tvTime;

	/**
	 * The single shared instance; it is bound to the parent view passed on the latest getInstance
	 * call.
	 */
	private static ColumnOrderManager instance;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent delayed by show to hide the bar automatically.
			case 0: // 消失预约帧
				hide();
				break;
			default:
				break;
			}
		};
	};

	private ColumnOrderManager(View parent) {
		this.parent = parent;
		this.parent.setClickable(true);
		tvTime = (TextView) parent.findViewById(R.id.tv_time);
	}
	
	/**
	 * 设置预约页面点击事件
	 * @param onClickListener
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		parent.setOnClickListener(onClickListener);
	}

	/**
	 * 得到预约页面时间
	 * @return TextView
	 */
	public TextView getTimeView() {
		return tvTime;
	}
	
	/**
	 * 显示预约页面
	 * @param millis 显示时长(毫秒)，到时自动隐藏
	 */
	public void show(int millis) {
		// A pending hide is dropped so the display time restarts from this call.
		handler.removeMessages(0);
		// The enter animation runs only when the bar was not visible, so repeated calls only
		// extend the time.
		if (this.parent.getVisibility() == View.GONE
				|| this.parent.getVisibility() == View.INVISIBLE) {
			this.parent.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(parent.getContext(),
					R.anim.column_order_in);
			this.parent.clearAnimation();
			this.parent.startAnimation(anim);
		}
		handler.sendEmptyMessageDelayed(0, millis);
	}
	
	/**
	 * 显示预约页面
	 * @param text 显示的时间文字
	 * @param millis 显示时长(毫秒)，到时自动隐藏
	 */
	public void show(String text, int millis) {
		tvTime.setText(text);
		show(millis);
	}

	/**
	 * 隐藏预约页面
	 */
	public void hide() {
		// Clears any pending auto-hide so a manual hide is not followed by a second one.
		handler.removeMessages(0);
		Animation anim = AnimationUtils.loadAnimation(parent.getContext(),
				R.anim.column_order_out);
		this.parent.startAnimation(anim);
		this.parent.setVisibility(View.GONE);
	}

	/**
	 * Later calls with the same parent return the existing instance; a different parent replaces it.
	 */
	public static synchronized ColumnOrderManager getInstance(View parent) {
		if (instance == null || instance.parent != parent) {
			if (instance != null) {
				instance.handler.removeMessages(0);
			}
			instance = new ColumnOrderManager(parent);
		}
		return instance;
	}
}
