/*
 * Inserts new children at the top of a vertical list with a slide-down effect. A placeholder child
 * sits after all real children. Each insertion puts a spacer of the new child's size into it, then
 * runs a layout animation that drops every child by the child height plus the gap. When that
 * animation ends, the real child is added at index 0, leftover offsets are cleared and the spacer
 * is removed. Only one insertion is pending at a time; starting another finishes the earlier one
 * first.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class DownAnimationLinearLayout extends LinearLayout {

	/**
	 * Delay as a fraction of the 600 ms duration, so each next child starts 30 ms after the one
	 * before it.
	 */
	private static final float DOWN_DELAY = (float) 0.05;
	private static final int DOWN_DURATION = 600;
	private LinearLayout blank;
	private Context context;
	/**
	 * Non-null from the start of an insertion's animation until its end step runs; used to finish
	 * a still-running insertion before a new one begins.
	 */
	private Animation.AnimationListener pendingListener;
	
	public DownAnimationLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public DownAnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Placeholder that stays after all real children, since those are always inserted at index
		// 0; it holds the temporary spacer.
		blank = new LinearLayout(context);
		this.addView(blank);
		this.context = context;
	}

	/**
	 * Re-adds a fresh placeholder so addViewInTop always finds one after the list is cleared.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		blank = new LinearLayout(context);
		this.addView(blank);
	}

	public void addViewInTopWithAnimation(final View v, final int childWidth, final int childHeight, final int childInteval, final LayoutParams lp) {
		// Exact class match, so subclasses take the animated path. A Rotate2Trianlge whose
		// isAnimation() is false goes straight in at index 0, with no animation and no start().
		if(v.getClass().equals(Rotate2Trianlge.class)){
			if(((Rotate2Trianlge)v).isAnimation()){
				addViewInTop(v, childWidth, childHeight, childInteval, lp);
			} else {
				this.addView(v, 0, lp);
			}
		} else {
			addViewInTop(v, childWidth, childHeight, childInteval, lp);
		}
	}
	
	private void addViewInTop(final View child, final int childWidth, final int childHeight, final int childInteval, final LayoutParams layoutParams) {
		// Runs the previous insertion's end step at once, adding its child and clearing the
		// spacer; that step ignores its argument, so null is passed.
		if(pendingListener != null){
			pendingListener.onAnimationEnd(null);
		}
		// Spacer the size of the new child, held in the placeholder until the real child takes its
		// place at the end.
		View v = new View(context);
		v.setLayoutParams(new LayoutParams(childWidth, childHeight));
		blank.addView(v);
		
		// Moves each child down from its place by childHeight+childInteval px; for example, 80 and
		// 10 give a 90 px drop.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.ABSOLUTE, (childHeight+childInteval));
        animation.setDuration(DOWN_DURATION);  
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
		LayoutAnimationController lac = new LayoutAnimationController(animation);  
		// Reverse order starts with the last child, which is the placeholder.
		lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
		lac.setDelay(DOWN_DELAY);
		setLayoutAnimation(lac);
		pendingListener = new Animation.AnimationListener() {  
		    @Override
			public void onAnimationStart(Animation animation) {  
		    }  
		      
		    @Override
			public void onAnimationRepeat(Animation animation) {  
		    }  
		      
		    @Override
			public void onAnimationEnd(Animation animation) {
		        // fillAfter keeps children drawn shifted, so their animations are cleared before
		        // the real child takes the slot. A child that already has a parent is not added
		        // again. An earlier listener still pending is finished before it is replaced.
		        int size = getChildCount();
		        for(int i = 0; i < size; i++){
		        	View v = getChildAt(i);
		        	v.clearAnimation();
		        }
		        ViewParent vp = child.getParent();
		        if(vp != null){
		        	// 已有父视图时不再添加
		        } else {
		        	// Added without the given layout params, and started only once it is attached.
		        	if(child.getClass().equals(Rotate2Trianlge.class)){
		        		DownAnimationLinearLayout.this.addView(child, 0);
		        		((Rotate2Trianlge) child).start();
		        	} else {
		        		if(layoutParams != null){
		        			DownAnimationLinearLayout.this.addView(child, 0, layoutParams);
		        		}else {
							DownAnimationLinearLayout.this.addView(child, 0);
						}
		        	}
		        }
		        // Removing the spacer leaves the new child as the only added height.
		        blank.removeAllViews();
		        pendingListener = null;
		    }  
		};
		setLayoutAnimationListener(pendingListener);
		startLayoutAnimation();
	}
}
