/*
 * Backs a list view with a list of strings, one inflated row each, reusing rows through a holder
 * stored in the view's tag.
 */
package com.lordenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One text row per string, in list order, so a row position is the index into the callers'
 * parallel lists (category ids, option order).
 */
public class Adapter_EventCategoryList extends BaseAdapter{
	/**
	 * Stored in a row's tag so a recycled row skips the findViewById lookup.
	 */
	static class ViewHolder {
		TextView text;
	}
	private LayoutInflater mInflater;
	private ArrayList<String> text;
	public Adapter_EventCategoryList(Context context,ArrayList<String> text) {
		this.mInflater = LayoutInflater.from(context);
		// Kept by reference: later changes to the caller's list show after notifyDataSetChanged.
		this.text=text;
		}
	@Override
	public int getCount() {
		return text.size();
	}

	@Override
	public Object getItem(int position) {
		return text.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so item-click ids index the same parallel lists.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.css_eventcategorylist, null);
			holder = new ViewHolder();	
			holder.text = (TextView)convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			  holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(text.get(position));

		return convertView;
	}
}
