/*
 * Lists EPG categories in a popup and acts as its own click listener. A click logs the chosen
 * category id, marks the entries with that id as selected and all others as unselected, refreshes
 * the list, and asks EPGActivity to close the popup with the choice. The selected flag on each
 * EPGType drives both the text's selected state and the visibility of the check image.
 */
package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.EPGActivity;
import com.ralrebex.hdty.model.EPGType;
import com.ralrebex.hdty.util.LogRecord;

import java.util.List;

public class EPGTypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<EPGType> list = null;
    private Activity activity = null;

    public EPGTypeAdapter(Activity a, List<EPGType> types) {
        this.activity = a;
        list = types;
    }

    @Override
    public int getCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null == list ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and does not reuse convertView, so each row always
        // reflects the current selected flags.
        View view = LayoutInflater.from(activity).inflate(R.layout.epg_category_item, null);
        TextView name = (TextView) view.findViewById(R.id.textview_epg_category_item);

        EPGType type = (EPGType) getItem(position);
        name.setText(type.name);
        name.setSelected(type.selected);
        ImageView imageViewSelected = (ImageView) view.findViewById(R.id.selected_epg);
        imageViewSelected.setVisibility(type.selected ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions are one higher than list indexes, so a click at position 3 refers to
        // list entry 2. The category id is sent as the last log field under action code 39.
        LogRecord.getInstance(activity).setLogData(activity, "39", "", "", "",
                "", "", "", "", String.valueOf(((EPGType) getItem(position - 1)).id));
        // Selection is updated before the popup is closed, so the list already shows the new
        // choice. The cast that follows requires the adapter to have been built with an
        // EPGActivity.
        updateTypeData(position - 1);
        ((EPGActivity) activity).closePopUp((EPGType) getItem(position - 1));
    }

    private void updateTypeData(int position) {
        EPGType type = list.get(position);
        for (int i = 0; i < list.size(); ++i) {
            EPGType temp = list.get(i);
            // Compares by id, so every entry that shares the clicked id becomes selected.
            temp.selected = (temp.id == type.id);
        }
        notifyDataSetChanged();
    }

}
