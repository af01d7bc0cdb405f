/*
 * Runs sideways icon animations across six RelativeLayouts looked up by id in a given parent view.
 * palyToLeft starts a copy of the start image at the right edge of rl_0, rl_2 and rl_4 and slides
 * it left, while palyToRight does the mirror image on rl_1, rl_3 and rl_5. When a slide ends,
 * AnimListener removes the moving image and puts the end image at the edge it was heading to.
 * RemoveAnimation then fades that image out over ten seconds and removes it. Views added by each
 * call are removed only by these callbacks, so the layouts empty only once the listeners run.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrebex.hdty.R;

import java.util.Random;

public class ChatAnimLayers{
	private Context context;
	private RelativeLayout layout0;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private RelativeLayout layout5;

	/**
	 * Length in ms of each slide; the fade-out uses its own fixed 10000 ms.
	 */
	private int duration = 1000;
	
	public ChatAnimLayers(Context context, View parent){
		this.context = context;
		layout0 = (RelativeLayout) parent.findViewById(R.id.rl_0);
		layout1 = (RelativeLayout) parent.findViewById(R.id.rl_1);
		layout2 = (RelativeLayout) parent.findViewById(R.id.rl_2);
		layout3 = (RelativeLayout) parent.findViewById(R.id.rl_3);
		layout4 = (RelativeLayout) parent.findViewById(R.id.rl_4);
		layout5 = (RelativeLayout) parent.findViewById(R.id.rl_5);
	}
	
	/**
	 * Moves from 0 to 0.8 of the parent's width to the right. The acceleration factor is 1.5 *
	 * (nextFloat() + 0.2), which lies in [0.3, 1.8); for example nextFloat() = 0.5 gives 1.05.
	 * Each icon gets its own factor, so icons started together move at different paces but all
	 * finish after duration.
	 */
	private Animation moveToRight(){
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.8f,
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(duration);	
		Random r = new Random();
		float value =  r.nextFloat() + 0.2f;
		value = 1.5f * value;
		anim.setInterpolator(new AccelerateInterpolator(value));
		return anim;
	}
	
	/**
	 * Mirror of moveToRight: moves 0.8 of the parent's width to the left, with the same random
	 * acceleration range.
	 */
	private Animation moveToLeft(){
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -0.8f,
				Animation.RELATIVE_TO_PARENT,0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(duration);
		Random r = new Random();
		float value = r.nextFloat() + 0.2f;
		value = 1.5f * value;
		anim.setInterpolator(new AccelerateInterpolator(value));
		return anim;
	}
	
	private ImageView generateImageView(int iconID){
		ImageView view = new ImageView(context);
		// CENTER shows the drawable at its own size, without scaling it.
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setImageResource(iconID);
		return view;
	}
	
	/**
	 * start and end are drawable resource ids: start for the sliding icon, end for the image left
	 * behind. One right-aligned LayoutParams object is shared by all three views, each of which
	 * sits in a different layout.
	 */
	public void palyToLeft(int start, int end){
		Animation anim = null;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView view = generateImageView(start);
		layout0.addView(view, params);
		anim = moveToLeft();
		// ALIGN_PARENT_LEFT tells the listener where to place the end image: on the side the icon
		// is moving towards.
		anim.setAnimationListener(new AnimListener(view, RelativeLayout.ALIGN_PARENT_LEFT, end));

		view.startAnimation(anim);
		
		ImageView view2 = generateImageView(start);
		layout2.addView(view2, params);
		anim = moveToLeft();
		anim.setAnimationListener(new AnimListener(view2, RelativeLayout.ALIGN_PARENT_LEFT, end));
		view2.startAnimation(anim);
		
		ImageView view3 = generateImageView(start);
		layout4.addView(view3, params);
		anim = moveToLeft();
		anim.setAnimationListener(new AnimListener(view3, RelativeLayout.ALIGN_PARENT_LEFT, end));
		view3.startAnimation(anim);
		
	}

	/**
	 * Mirror of palyToLeft on the odd layouts: icons start at the left edge, and the end image
	 * goes to the right edge.
	 */
	public void palyToRight(int start, int end){
		Animation anim = null;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		ImageView amView1 = generateImageView(start);
		layout1.addView(amView1, params);
		
		anim = moveToRight();
		anim.setAnimationListener(new AnimListener(amView1, RelativeLayout.ALIGN_PARENT_RIGHT, end));
		amView1.startAnimation(anim);
		
		ImageView amView3 = generateImageView(start);
		layout3.addView(amView3, params);
		
		anim = moveToRight();
		anim.setAnimationListener(new AnimListener(amView3, RelativeLayout.ALIGN_PARENT_RIGHT, end));
		amView3.startAnimation(anim);
		
		ImageView amView5 = generateImageView(start);
		layout5.addView(amView5, params);
		
		anim = moveToRight();
		anim.setAnimationListener(new AnimListener(amView5, RelativeLayout.ALIGN_PARENT_RIGHT, end));
		amView5.startAnimation(anim);

	}
	
	/**
	 * Replaces a finished sliding icon with its end image; verb is the RelativeLayout rule that
	 * places the end image.
	 */
	class AnimListener implements Animation.AnimationListener{
		private View removeView;
		private int verb;
		private int endResId;
		
		public AnimListener(View removeView, int verb, int res){
			this.removeView = removeView;
			this.verb = verb;
			this.endResId = res;
		}
		@Override
		public void onAnimationStart(Animation arg0)
		{
			
		}
		/**
		 * A TranslateAnimation moves only the drawing, not the view, so if the icon were not
		 * removed it would jump back to its starting edge.
		 */
		@Override
		public void onAnimationEnd(Animation arg0) {
			// The parent is read now, because the view is detached once the posted removal runs.
			final ViewGroup vg = (ViewGroup) removeView.getParent();	

			// Removal is posted to run after the current callback, because removing a view from
			// inside its own animation callback during drawing is not allowed. Creating the
			// Handler needs a thread with a Looper, as the UI thread has.
			final Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					vg.removeView(removeView);
				}
			});
			
			// replace the moving view with the end image, which then fades out
			Context context = removeView.getContext();
			ImageView imageV = new ImageView(context);
			imageV.setImageResource(endResId);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(this.verb);
			vg.addView(imageV, params);
		    Animation anim = new RemoveAnimation(1f, 0f, imageV);	
			imageV.startAnimation(anim);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

	}
	
	/**
	 * Fades the given view (named parent) from fromAlpha to toAlpha, then removes it from whatever
	 * parent holds it at that time.
	 */
	class RemoveAnimation extends AlphaAnimation {

		public RemoveAnimation(float fromAlpha, float toAlpha,
				final View parent) {
			super(fromAlpha, toAlpha);
			
			// Ten seconds, so the end image lingers long after the one-second slide.
			this.setDuration(10000); 
			this.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					final Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							ViewGroup vg = (ViewGroup) parent.getParent();
							// getParent() is null once the view is detached, and removal is then
							// skipped.
							if (vg != null)
							{
								vg.removeView(parent);
							}
							
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {

				}
				
			});
		}
		
	}


}
