/*
 * Horizontal scroll view for a programme timeline. On every scroll change it maps the scroll
 * position to a time of day ("HH:00" or "HH:30") and sends that text to the host activity's
 * handler. At either scroll edge, dragging shifts the inner child by half the finger movement, and
 * releasing slides it back. A posted runnable polls scrollX to report when scrolling has stopped.
 * initWidth must run before the first scroll change, because dayWidth is a divisor there.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

import com.ralrebex.hdty.activity.BaseActivity;

/**
 * 时间轴所在的HorizontalScrollView
 * 滑动到边界时内部视图随手势偏移，松手后回弹
 */
public class EPGTimelineView extends HorizontalScrollView{
	private static final String TAG = "EPGTimelineView";
	
	/**
	 * Each run compares scrollX with the value saved newCheck ms earlier. If they are equal, it
	 * calls the listener once and stops; otherwise it saves the new position and reposts itself.
	 */
	private Runnable scrollerTask;  
	private int initialPosition;
	private int newCheck = 100;
	
	private OnScrollStoppedListener onScrollStoppedListener;
	
	private BaseActivity activity;

	public int stateScroll = 0;
	
	public final static int SCROLL_STATE_UNSCROLL = 0;
	public final static int SCROLL_STATE_SCROLLING = 1;
	public final static int SCROLL_STATE_SCROLL_END = 2;
	
	/**
	 * Pixels per 24 hours: 48 half-hour steps of unitWidth px each, set by initWidth.
	 */
	public int dayWidth;
	/**
	 * Pixel shift, set by init, added to scrollX before it is mapped to a time.
	 */
	private int offset;
	public int unitWidth;
	
	public boolean isInit = false;
	
	public interface OnScrollStoppedListener{  
        void onScrollStopped();  
    }
	
	public EPGTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context instanceof BaseActivity){
			activity = (BaseActivity)context;
			scrollerTask = new Runnable() {  
				
				@Override  
				public void run() {  
					int newPosition = getScrollX();  
					if(initialPosition - newPosition == 0){//has stopped  

						if(onScrollStoppedListener!=null){  

							onScrollStoppedListener.onScrollStopped();  
						}  
					}else{  
						initialPosition = getScrollX();  
						EPGTimelineView.this.postDelayed(scrollerTask, newCheck);  
					}  
				}    
			};  
		}
	}

	public void setOnScrollStoppedListener(OnScrollStoppedListener listener){  
		onScrollStoppedListener = listener;  
	}  

	/**
	 * The runnable exists only when the context was a BaseActivity.
	 */
	public void startScrollerTask(){  

		initialPosition = getScrollX();  
		EPGTimelineView.this.postDelayed(scrollerTask, newCheck);  
	}  

	private View inner;
	//记录按下的点
	private float x;

	private Rect normal = new Rect();

	@Override
	protected void onFinishInflate() {
		// The first child is the view the edge drag moves; with no child, touches go straight to
		// the scroll view.
		if (getChildCount() > 0) {  
			inner = getChildAt(0);  
		}  
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret;
		if (inner == null) {  
			ret = super.onTouchEvent(ev);  
		} else {  
			commOnTouchEvent(ev);
			ret = super.onTouchEvent(ev);
		}  
		return ret;  
	}

	public void commOnTouchEvent(MotionEvent ev) {  
		int action = ev.getAction();  
		switch (action) {  
		case MotionEvent.ACTION_DOWN:  
			x = ev.getX();  
			break;  
		case MotionEvent.ACTION_UP:  
			if (isNeedAnimation()) {  
				animation();  
			}  
			break;  
		case MotionEvent.ACTION_MOVE:  
			int offset = 0;
			float preX = x;  
			float nowX = ev.getX();  
			// Positive when the finger moves left.
			int deltaX = (int) (preX - nowX);
			//下面代码会调用onScrollChanged方法哦！  
			scrollBy(offset, deltaX);  
			x = nowX;  
			if (isNeedMove()) {  
				// 初始化头部矩形  
				if (normal.isEmpty()) {  
					// 保存正常的布局位置  
					normal.set(inner.getLeft(), inner.getTop(),  
							inner.getRight(), inner.getBottom());  
				}
				// At an edge the child follows half the finger movement. Dragging 40 px right at
				// the left edge gives deltaX -40 and moves it 20 px right. normal keeps the
				// child's bounds from the first such move.
				inner.layout(inner.getLeft() - deltaX / 2, inner.getTop(),  
						inner.getRight()- deltaX / 2, inner.getBottom());  
			}  
			break;  
		default:  
			break;  
		}  

	}
	/**
	 * Puts the child back at its saved bounds and plays a 200 ms translation from the dragged
	 * offset to 0, so it appears to slide back. Emptying normal means the next release will not
	 * animate.
	 */
	public void animation() {  
		// 开启移动动画  
		TranslateAnimation  ta = new TranslateAnimation (inner.getLeft() - normal.left, 0, 0, 0);  
		ta.setDuration(200);  
		inner.startAnimation(ta);
		// 设置回到正常的布局位置  
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);  
		normal.setEmpty();  
	}  

	//是否需要开启动画  
	public boolean isNeedAnimation() {  
		return !normal.isEmpty();  
	}  

	public boolean isNeedMove() {  
		// Largest scrollX, where the child's right end meets the view's right edge.
		int offset = inner.getMeasuredWidth() - getWidth();  
		int scrollX = getScrollX();  
		// 0是左边界，后面那个是右边界  
		return scrollX == 0 || scrollX == offset;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(stateScroll != SCROLL_STATE_SCROLL_END){
			stateScroll = SCROLL_STATE_SCROLLING;
		}
		// Position inside the day, in pixels. With unitWidth 4 (dayWidth 192), offset 0 and l 250,
		// r is 58, compute gives 14 and the text is "07:00"; a count of 15 would give "07:30".
		int r = (offset + l)%dayWidth;
		
		if(r == 0) {
			setMessage("00:00");
		}else {
			int count = compute(r, unitWidth);

			StringBuffer sb = new StringBuffer();
			if(count != 0){
				// Each count is half an hour, so two make an hour, and odd counts end in ":30".
				int hour = count/2;
				if(hour == 24){
					hour = 0;
				}
				if(hour < 10){
					sb.append("0");
				}
				sb.append(hour);
				if((count%2) != 0){
					sb.append(":30");
				}else {
					sb.append(":00");
				}
				setMessage(sb.toString());
				super.onScrollChanged(l, t, oldl, oldt);
				return;
			}
			setMessage("00:00");
		}
	}

	/**
	 * Sends the text as what 28 with the string in obj; the context must be a BaseActivity.
	 */
	private void setMessage(String string) {
		Message msg = new Message();
		msg.what = 28;
		msg.obj = string;
		((BaseActivity) activity).handler.sendMessage(msg);
	}
	
	/**
	 * Counts how many whole units can be removed while a positive remainder stays, which is
	 * ceil(length/unit)-1 for positive length. 58 and 4 give 14, 8 and 4 give 1, and any length up
	 * to unit gives 0.
	 */
	private int compute(int length, int unit) {
		int i = 0;
		while(length > 0){
			int tmp = length - unit;
			if(tmp > 0){
				length = tmp;
				i++;
			}else {
				break;
			}
		}
		return i;
	} 
	
	public void init(int offset) {
		this.offset = offset;
	}

	/**
	 * A display width of 480 or more gives 4 px per half hour (192 px per day); a narrower one
	 * gives 3 px (144 px).
	 */
	public void initWidth() {
		Display display = ((BaseActivity)activity).getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		if(width >= 480){
			unitWidth = 4;
		}else {
			unitWidth = 3;
		}
		dayWidth = 48 * unitWidth;
	}
}
