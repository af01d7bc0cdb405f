/*
 * Lists the TVs of an EPGIdentify, one row per TV, showing the TV's name and the name of its first
 * column. Count, items and rows all read epgIdentify.list again on each call, so the adapter shows
 * whatever that list holds when the view next asks.
 */
package com.ralrebex.hdty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.EPGColumn;
import com.ralrebex.hdty.model.EPGIdentify;
import com.ralrebex.hdty.model.EPGTV;

import java.util.List;

public
class EPGIdentityAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Neither this object nor its list may be null, because getCount reads the list directly.
	 */
	private EPGIdentify epgIdentify;
	
	public EPGIdentityAdapter(Context context,EPGIdentify epgIdentify){
		this.context = context;
		this.epgIdentify = epgIdentify;
	}

	@Override
	public int getCount() {
		List<EPGTV> list = epgIdentify.list;
		return list.size();
	}

	@Override
	public EPGTV getItem(int position) {
		List<EPGTV> list = epgIdentify.list;
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;  
        // Rows are recycled through a ViewHolder stored as the view's tag, so the child lookups
        // run once per inflated view.
        if (convertView == null) {  
            viewHolder = new ViewHolder();  
            convertView = LayoutInflater.from(context).inflate(R.layout.epg_identify_item, null);  
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);  
            viewHolder.tvColumn = (TextView) convertView.findViewById(R.id.tv_column);  
    
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
        } 
        List<EPGTV> list = epgIdentify.list;
        EPGTV  item = list.get(position);
        
        viewHolder.tvName.setText(item.name);
        List<EPGColumn> columns = item.columns.columns;
        // Only the first column's name is shown. A TV with no columns shows an empty tvColumn.
        if(columns != null && !columns.isEmpty()){
        	viewHolder.tvColumn.setText(columns.get(0).name);
        } else {
        	viewHolder.tvColumn.setText("");
        }

        return convertView;
	}
	
	  public final class ViewHolder {  
	        public ImageView ivIcon;  
	        public TextView tvName;  
	        public TextView tvColumn;  
	    }  
}
