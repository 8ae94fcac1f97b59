/*
 * Builds message list rows from parallel lists, one row per entry of name. Each row shows the
 * name, time and message text, plus a marker image whose visibility follows the isNew value. Its
 * backgrounds and avatar image are fixed drawables, set again on every bind.
 */
package com.lordenor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class Adapter_MessageList extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Parallel lists: the entries at one position belong to one row; getView reads name, time,
	 * message and isNew.
	 */
	private List<String> imgurl,name,time,message,isNew;
	
	public Adapter_MessageList(Context context,List<String> imgurl,List<String> name,List<String> time,List<String> message,List<String> isNew)
	{
		mInflater = LayoutInflater.from(context);	
		this.imgurl=imgurl;
		this.name=name;
		this.time=time;
		this.message=message;
		this.isNew=isNew;
	}


	/**
	 * The row count follows name alone, so time, message and isNew must hold at least as many
	 * entries.
	 */
	public int getCount() 
	{
		return 	name.size();
	}

	public Object getItem(int position) 
	{
		return name.get(position);//获取数据
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		// A view is inflated only when there is none to recycle; the holder keeps the seven
		// findViewById results for later binds.
		if(convertView==null)
		{
			convertView = mInflater.inflate(R.layout.css_messagelist, null); 
			holder = new ViewHolder();
			holder.reLayout = (RelativeLayout)convertView.findViewById(R.id.back);
			holder.user = (RelativeLayout)convertView.findViewById(R.id.user);
			holder.imageview = (ImageView)convertView.findViewById(R.id.img);
			holder.imagenew = (ImageView)convertView.findViewById(R.id.imgnew);
			holder.textview_name = (TextView)convertView.findViewById(R.id.name);
			holder.textview_time = (TextView)convertView.findViewById(R.id.time);
			holder.textview_message = (TextView)convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}	
        // Backgrounds are set on every bind because a recycled row may come from any position.
        holder.reLayout.setBackgroundColor(Color.TRANSPARENT); 
        holder.user.setBackgroundResource(R.drawable.bg_user); 
        holder.imageview.setBackgroundResource(R.drawable.bg_user_male); 
        // The marker shows only when isNew is exactly "FALSE"; any other value, such as "TRUE" or
        // "false", hides it.
        if(!isNew.get(position).equals("FALSE"))
        {
        	holder.imagenew.setVisibility(View.INVISIBLE);
        }
        else
        {
        	holder.imagenew.setVisibility(View.VISIBLE);
        }
		holder.textview_name.setText(name.get(position));
		holder.textview_time.setText(time.get(position));
		holder.textview_message.setText(message.get(position));	
		return convertView;	
	}

	private class ViewHolder
	{
		RelativeLayout reLayout;		
		RelativeLayout user;		
		TextView textview_name;
		TextView textview_time;
		TextView textview_message;
		ImageView imageview;
		ImageView imagenew;
	}
}
