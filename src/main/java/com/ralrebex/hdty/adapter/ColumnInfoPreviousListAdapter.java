/*
 * Lists OldColumn entries, each row showing the entry's begin and title fields, and returns the
 * tapped entry to the host activity. getView inflates the row layout only when no recycled view is
 * given, and it caches the two TextViews in an OldColumnHolder stored as the view's tag.
 * onItemClick copies just the entry's id into a new TVColumn and puts it in the result intent
 * under "intent_name_column_info_column". It then sets result code 3007 and finishes the activity.
 */
package com.ralrebex.hdty.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.ColumnInfoActivity;
import com.ralrebex.hdty.model.OldColumn;
import com.ralrebex.hdty.model.TVColumn;

import java.util.List;

public class ColumnInfoPreviousListAdapter extends ArrayAdapter<OldColumn> implements AdapterView.OnItemClickListener
{
    private ColumnInfoActivity activity;

    private LayoutInflater mInflater;

    /**
     * Row cache, so findViewById runs only when a row view is first inflated.
     */
    public class OldColumnHolder
    {
        TextView textviewBegin;

        TextView textviewTitle;
    }

    public ColumnInfoPreviousListAdapter(ColumnInfoActivity activity,
            int textViewResourceId, List<OldColumn> objects)
    {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        OldColumnHolder holder;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.column_info_list_item,
                    null);
            holder = new OldColumnHolder();
            holder.textviewBegin = (TextView) convertView
                    .findViewById(R.id.textView_column_info_list_item_title);
            holder.textviewTitle = (TextView) convertView
                    .findViewById(R.id.textView_column_info_list_item_content);

            convertView.setTag(holder);
        }
        else
        {
            // Recycled view: its tag already holds the holder made when it was inflated.
            holder = (OldColumnHolder) convertView.getTag();

        }

        OldColumn column = getItem(position);
        holder.textviewBegin.setText(column.begin);
        holder.textviewTitle.setText(column.title);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        Intent intent = new Intent();
        OldColumn oldColumn = getItem(position);
        // Only the id is carried over; every other TVColumn field keeps its default value.
        TVColumn newColumn = new TVColumn();
        newColumn.id = oldColumn.id;
        intent.putExtra("intent_name_column_info_column", newColumn);
        activity.setResult(3007, intent);
        activity.finish();
    }

}
