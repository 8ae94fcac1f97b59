/*
 * Fills a list with notice rows from three parallel string lists of times, messages and new-flags,
 * all read at the same position. The time list sets the row count and the item, so the other two
 * must hold at least as many entries. getView inflates a row once and keeps its widgets in a
 * ViewHolder stored as the view's tag, so a reused row only has its widgets bound again.
 */
package com.lordenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Adapter_MessageListNotice extends BaseAdapter{
	static class ViewHolder {
	
		ImageView imagenew;
		TextView textview_message;
		TextView textview_time;
		TextView textview_name;
	}
	private LayoutInflater mInflater;
	private List<String> time,message,isNew;
	public Adapter_MessageListNotice(Context context,List<String> time,List<String> message,List<String> isNew) {
		this.mInflater = LayoutInflater.from(context);
		this.time=time;
		this.message=message;
		this.isNew=isNew;
		}
	@Override
	public int getCount() {
		return time.size();
	}

	@Override
	public Object getItem(int position) {
		return time.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.css_messagelist_notice, null);
			holder = new ViewHolder();	
			holder.textview_time = (TextView) convertView.findViewById(R.id.time);
			holder.textview_message = (TextView)convertView.findViewById(R.id.message);
			holder.imagenew = (ImageView)convertView.findViewById(R.id.imgnew);
			holder.textview_name=(TextView)convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textview_name.setText("+1官方通知");
		// Only the exact string "1" shows the marker; any other value hides it, which also resets
		// a recycled row. INVISIBLE keeps the icon's space, so rows stay aligned.
		if(!(isNew.get(position).equals("1"))){
			holder.imagenew.setVisibility(View.INVISIBLE);
		}else{
			holder.imagenew.setVisibility(View.VISIBLE);
		}
		holder.textview_time.setText(time.get(position));
		holder.textview_message.setText(message.get(position));
	
		return convertView;
	}
}
