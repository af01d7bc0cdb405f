/*
 * Splits a list of emotions into pages of at most PAGE_COUNT each and shows them in a pager. Each
 * page is a seven-column GridView backed by an EmotionsGridAdapter over a sublist. All grid views
 * are created once in the constructor and kept, so instantiateItem and destroyItem only attach and
 * detach them. Clicking a cell posts the cell's tag on the default EventBus: either the Emotion
 * itself or a String for the delete cell.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Emotion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情适配器
 */
public class EmotionPagerAdapter extends PagerAdapter {

    private static final String TAG = EmotionPagerAdapter.class.getName();

    private static final int COLUMN_NUM = 7; // 每行有COLUMN_NUM列
    private static final int ROW_NUM = 3; // 每页有3行

    private static final int PAGE_COUNT = 20; // 每页的表情数目（另有一个删除键）

    private List<Emotion> mEmotions = new ArrayList<Emotion>();
    private List<View> mEmotionViews = new ArrayList<View>();
    private Activity mActivity;

    public EmotionPagerAdapter(Activity activity, List<Emotion> emotions) {
        mActivity = activity;
        // A null list leaves the empty default in place, which gives zero pages.
        if (null != emotions) mEmotions = emotions;
        initViews();
    }

    private void initViews() {
        int pageSize = getCount();
        for (int i = 0; i < pageSize; i++) {
            GridView childView = new GridView(mActivity);
            childView.setNumColumns(COLUMN_NUM);
            childView.setCacheColorHint(mActivity.getResources().getColor(
                    android.R.color.transparent));
            childView.setSelector(android.R.color.transparent);
            childView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Page i covers indexes i*20 up to (i+1)*20, except the last page, which runs to the
            // end of the list. With 45 emotions the pages cover 0-20, 20-40 and 40-45. The
            // sublists are views on mEmotions, not copies.
            childView.setAdapter(new EmotionsGridAdapter(mActivity, mEmotions.subList(i * PAGE_COUNT, (i + 1 == pageSize) ? mEmotions
                    .size() : (i + 1) * PAGE_COUNT)));
            childView.setOnItemClickListener(new EmotionsListener());
            childView.setGravity(Gravity.CENTER);
            mEmotionViews.add(childView);
        }

    }

    @Override
    public int getCount() {
        int size = mEmotions.size();
        Console.d(TAG, "size = " + size);

        // Ceiling division. 45 emotions give 2 + 1 = 3 pages, 40 give exactly 2, and 0 give none.
        return size / PAGE_COUNT + (size % PAGE_COUNT == 0 ? 0 : 1);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mEmotionViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View tempView = mEmotionViews.get(position);
        // The same instance is reused across binds, so a view that is still attached is not added
        // a second time.
        if (tempView.getParent() == null) container.addView(tempView);
        return tempView;
    }

    class EmotionsListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tags come from EmotionsGridAdapter. A cell whose drawable could not be resolved has
            // a null tag and posts nothing.
            Object emotion = view.getTag();

            if (null != emotion) {
                if (emotion instanceof Emotion)
                    EventBus.getDefault().post((Emotion) emotion);
                else if (emotion instanceof String)
                    EventBus.getDefault().post((String) emotion);
            }

        }
    }

}
