/*
 * An abstract page source shaped like a ListAdapter but standing alone; observers registered here
 * learn of changes only when notifyDataSetChanged is called.
 */
package com.ralrebex.hdty.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** The pages of a widget.PagedView, one View a page. */
public abstract class PagedAdapter {
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * DataSetObservable throws for a null observer or one already registered, and unregister
	 * throws for one that is not registered.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}
}
