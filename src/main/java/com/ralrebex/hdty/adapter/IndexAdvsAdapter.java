/*
 * Feeds the home screen's ad carousel with one full-size ImageView per ad. Views are built lazily
 * in instantiateItem and then cached in advViews, so a page that is swiped away and back reuses
 * its view. The cache is tied to the identity of advsList: assigning a new list object rebuilds
 * all views, while changing the current list in place does not. Each view's click handler reports
 * an analytics event and then opens a web page or the main screen, depending on the ad type.
 */
package com.ralrebex.hdty.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.HomeActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.IndexAdv;
import com.ralrebex.hdty.util.ImageUtil;
import com.miaozhen.appmonitor.sdk.AMAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexAdvsAdapter extends PagerAdapter {

	private final static String TAG = IndexAdvsAdapter.class.getName();
	
	private HomeActivity activity;
	public List<IndexAdv> advsList = new ArrayList<IndexAdv>();
	public List<ImageView> advViews = new ArrayList<ImageView>();
	// The ad list the cached views were built for; a new list (a refresh) rebuilds them.
	private List<IndexAdv> viewsBuiltFor;

	public IndexAdvsAdapter(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return advsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached; it stays in advViews and is added back when the page returns.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// The check compares references, so only replacing advsList with another list clears the
		// cache.
		if (viewsBuiltFor != advsList) {
			advViews.clear();
			viewsBuiltFor = advsList;
		}
		int size = advViews.size();
		// Views are built in order up to the requested page; for example, with an empty cache and
		// position 2, views 0, 1 and 2 are created.
		if (size <= position) {
			for (int k = size; k <= position; k++) {
				addAdvView(k);
			}
		}

		ImageView temp = advViews.get(position);
		container.addView(temp);

		return temp;
	}

	private void addAdvView(int position) {
		final IndexAdv adv = advsList.get(position);
		ImageView curView = new ImageView(activity);
		Console.d(TAG,"add View ******************************"+ adv.img);
		ImageUtil.getInstance().setImage(activity, activity.handler, curView, adv.img);
		curView.setLayoutParams(activity.mAdvImageParams);
		curView.setScaleType(ImageView.ScaleType.FIT_XY);
		curView.setBackgroundResource(R.drawable.bg_system_message_icon);
		// The ad is stored as the view's tag so the click handler can read it back.
		curView.setTag(adv);
		
		curView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				IndexAdv tempAdv = (IndexAdv)v.getTag();
				// The click is ignored if the view carries no ad tag.
				if (tempAdv == null) {
					return;
				}
				//广告统计
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userID", activity.application.account.userId);
				params.put("adbName", tempAdv.name);
				AMAgent.onEvent(activity, "首页轮播广告位", "点击", params);
				// For type 1, a blank or missing url does nothing. A banner value of "0" or "1"
				// sets whether the web view shows a title, and any other value leaves that extra
				// unset. For type 2, the ad's tvId and id go to openMainActivity, and other types
				// only log the event.
				if(tempAdv.type == 1) {
					if (adv.url == null || adv.url.trim().length() == 0) {
						return;
					}
					Intent browserIntent = new Intent(activity , WebViewActivity.class);
					browserIntent.putExtra("intent_url", adv.url);
					if ("0".equals(adv.banner)) {
						browserIntent.putExtra("webview_need_title", false);
					} else if ("1".equals(adv.banner)) {
						browserIntent.putExtra("webview_need_title", true);
					}
					activity.startActivity(browserIntent);
				}else if(tempAdv.type == 2){
					activity.openMainActivity(tempAdv.tvId, tempAdv.id);
				}
				
			}
		});

		advViews.add(curView);
	}
}
