/*
 * Wraps a focusable PopupWindow around a ListView of subject entries served by PopupMenuAdapter.
 * The constructor builds the list and window once; addData and clear then change the adapter's
 * contents, and showAsDropDown invalidates the adapter before each display so the rows are
 * rebuilt. Item clicks go to the listener passed in, if there is one, with positions that count a
 * zero-size header view.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.WrapperListAdapter;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.adapter.PopupMenuAdapter;
import com.ralrebex.hdty.model.HomeDataModel;
import com.ralrebex.hdty.util.DensityUtil;

import java.util.ArrayList;

public class ChannelPopupMenu {
	public PopupWindow mPopupWindow;
    private ListView mListView;
    private Context mContext;
    private PopupMenuAdapter mAdapter;

    public ChannelPopupMenu(final Context context,
    		ArrayList<HomeDataModel.SubjectDataModel> subArr,
                            final AdapterView.OnItemClickListener listener) {
        mContext = context;

        // The same dimension sets both the list width and the popup window width, so the two stay
        // equal.
        final int width = mContext.getResources().getDimensionPixelSize(R.dimen.epg_category_width);

        mListView = new ListView(context);
        
        // The header takes no space but still counts as position 0, so the first subject reaches
        // the listener as position 1, and the ListView wraps the adapter, which showAsDropDown
        // relies on.
        ImageView headView = new ImageView(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
        headView.setLayoutParams(params);
        
        mListView.addHeaderView(headView);

        // A cache color hint of 0 keeps the list from filling with a solid color while scrolling
        // over its custom background.
        mListView.setCacheColorHint(0);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,
        		 ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(lp);
        // This padding is in raw pixels, while the divider height below is converted from dp.
        mListView.setPadding(20, 0, 20, 20);
        mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        mListView.setSelector(android.R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        Drawable divider = mContext.getResources().getDrawable(R.color.popup_list_divider);
        mListView.setDivider(divider);
        mListView.setDividerHeight(DensityUtil.dp2px(context, 1));
        mListView.setBackgroundResource(R.drawable.bg_category);

        // The incoming listener may be null; clicks are then ignored rather than failing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }

            }
        });

        
        mAdapter = new PopupMenuAdapter(context,subArr);
        mListView.setAdapter(mAdapter);
        
        // Height is fixed at 240 dp. Passing true makes the window focusable, so it takes key
        // input and the list can be navigated while it is open.
        mPopupWindow = new PopupWindow(mListView, width, DensityUtil.dp2px(mContext, 240), true);
    }
    
    public void clear(){
    	// The adapter is not notified here; the list refreshes on the next addData or
    	// showAsDropDown.
    	mAdapter.clear();
    }

    public void addData(ArrayList<HomeDataModel.SubjectDataModel> subArr){
    	mAdapter.addData(subArr);
    	mAdapter.notifyDataSetChanged();
    }

    public void showAsDropDown(View anchor, int xoff, int yoff,String id) {
    	
    	// the list has a header view, so its adapter is wrapped
    	WrapperListAdapter ad  = (WrapperListAdapter) mListView.getAdapter();
    	PopupMenuAdapter pma = (PopupMenuAdapter) ad.getWrappedAdapter();
    	// Invalidating makes the list drop its current rows and rebuild them from the adapter
    	// before the window appears.
    	pma.notifyDataSetInvalidated();
    	
    	mPopupWindow.setOutsideTouchable(true);        
        // A non-null background is what lets outside touches and the back key dismiss the
        // PopupWindow on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();

    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
