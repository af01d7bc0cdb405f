package com.ralrebex.hdty.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.Adapter;

/**
 * The pages of a {@link com.ralrebex.hdty.widget.PagedView}: getView(i) is page i. Subclasses give
 * the count, items and views; notifyDataSetChanged() makes the PagedView take the pages again.
 */
public abstract class PagedAdapter implements Adapter {

    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }
}
