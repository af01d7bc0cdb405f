/*
 * Keeps its own list of subjects, filled by addData, and draws each one as a name whose selected
 * state and colour follow subject.selected.
 */
package com.ralrebex.hdty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.HomeDataModel;

import java.util.ArrayList;

/**
 * Rows of the subject filter of Home: the subject's name, highlighted when it is the one selected.
 */
public class PopupMenuAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the adapter: addData copies the references in, so later changes to the caller's
     * list don't reach it, while a change to a shared subject's selected flag shows on the next
     * getView.
     */
    private ArrayList<HomeDataModel.SubjectDataModel> mData = new ArrayList<HomeDataModel.SubjectDataModel>();

    public PopupMenuAdapter(Context context, ArrayList<HomeDataModel.SubjectDataModel> data) {
        mContext = context;
        addData(data);
    }

    /**
     * Neither clear nor addData notifies, so callers must call notifyDataSetChanged to redraw.
     */
    public void clear() {
        mData.clear();
    }

    public void addData(ArrayList<HomeDataModel.SubjectDataModel> data) {
        if (data != null) {
            mData.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public HomeDataModel.SubjectDataModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_top_popup_menu, parent, false);
        }
        HomeDataModel.SubjectDataModel subject = mData.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_popup_menu_name);
        name.setText(subject.name);
        // Both the state and the colour are set on every call, so a recycled row never keeps the
        // previous subject's highlight.
        name.setSelected(subject.selected);
        name.setTextColor(mContext.getResources().getColor(subject.selected ? R.color.home_tv_time_unstart
                : R.color.text_white));
        return convertView;
    }
}
