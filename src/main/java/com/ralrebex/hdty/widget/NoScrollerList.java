package com.ralrebex.hdty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView as tall as all its rows, for use inside a ScrollView (it never scrolls itself). */
public class NoScrollerList extends ListView {

    public NoScrollerList(Context context) {
        super(context);
    }

    public NoScrollerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollerList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expand);
    }
}
