/*
 * Binds one tile per entry of the day list. Each tile shows the day text and takes its background
 * from the index position and the canfollow flag. Its text colour comes from the light flag, and
 * its dot's visibility from the point flag, each flag compared with "1".
 */
package com.lordenor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter that shows one tile per entry; the four lists are parallel and day sets the count.
 */
public class Adapter_Ancal extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<String> day,light,point,canfollow;
	/**
	 * Position drawn with the kal_tile3 background; a value outside 0..size-1 marks no tile.
	 */
	private int index;
	
	public Adapter_Ancal(Context context,List<String> day,List<String> light,List<String> point,List<String> canfollow,int index)
	{
		mInflater = LayoutInflater.from(context);	
		this.day=day;
		this.light=light;
		this.point=point;
		this.canfollow=canfollow;
		this.index=index;
	}


	/**
	 * The count comes from day alone, so light, point and canfollow need at least as many entries,
	 * or getView throws at the missing position.
	 */
	public int getCount() 
	{
		return 	day.size();
	}

	public Object getItem(int position) 
	{
		return day.get(position);//获取数据
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		// A new tile is inflated only when there is no view to recycle; reused tiles get their
		// holder back from the tag.
		if(convertView==null)
		{
			convertView = mInflater.inflate(R.layout.css_ancal, null); 
			holder = new ViewHolder();
			holder.textview_day = (TextView)convertView.findViewById(R.id.ItemText);
			holder.imageview = (ImageView)convertView.findViewById(R.id.ItemImage);
			holder.reLayout = (LinearLayout)convertView.findViewById(R.id.back);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}	
		holder.textview_day.setText(day.get(position));
		// The selected position wins over canfollow: with index 2, position 2 gets kal_tile3 even
		// if its canfollow is "1", while position 4 with canfollow "1" gets kal_tile2.
		if(position==index)
		{
			holder.reLayout.setBackgroundResource(R.drawable.kal_tile3);
		}
		else
		{
			if(canfollow.get(position).equals("1"))
			{
				holder.reLayout.setBackgroundResource(R.drawable.kal_tile2);
			}
			else
			{
				holder.reLayout.setBackgroundResource(R.drawable.kal_tile);
			}
		}		
		// Text is black only when light is exactly "1"; any other value, including empty, shows
		// gray.
		if(light.get(position).equals("1"))
		{
			holder.textview_day.setTextColor(Color.BLACK);
		}
		else
		{
			holder.textview_day.setTextColor(Color.GRAY);
		}	
		holder.imageview.setBackgroundResource(R.drawable.point);
		// Every bind sets visibility both ways, so a recycled tile never keeps the previous tile's
		// dot.
		if(!point.get(position).equals("1"))
		{
			holder.imageview.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.imageview.setVisibility(View.VISIBLE);
		}
		return convertView;	
	}

	private class ViewHolder
	{
		LinearLayout reLayout;		
		TextView 		textview_day;
		ImageView 		imageview;
	}
}
