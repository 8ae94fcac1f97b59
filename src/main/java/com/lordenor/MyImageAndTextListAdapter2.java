/*
 * Shows NewsBean items as list rows with a title, an address and a place-type picture. Each row is
 * built once per position and cached, rather than reusing convertView. getPlaceImgId picks the
 * picture by matching keywords from the Const tables. addSubList and clear change the shared
 * backing list and call notifyDataSetChanged, and clear also empties the row cache.
 */
package com.lordenor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyImageAndTextListAdapter2 extends ArrayAdapter<NewsBean> {
     
    private AsyncImageLoader imageLoader=new AsyncImageLoader();
    private List<NewsBean>    dataList;
    /**
     * Rows built so far, keyed by list position. A cached position is returned as it is, so later
     * changes to its item are not shown until clear empties the map.
     */
    private Map<Integer,View> viewMap=new HashMap<Integer,View>();  
    public MyImageAndTextListAdapter2(Activity activity, List<NewsBean> newsList) {
        // dataList is the same list handed to the superclass, so addSubList and clear change what
        // getItem and getCount see.
        super(activity, 0 , newsList);
        dataList =newsList;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //行视图按位置缓存，未缓存时才创建
    	View rowView = viewMap.get(position);
        if(rowView==null)
        {
        	LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
            NewsBean newsBean = getItem(position);
            rowView = inflater.inflate(R.layout.css_plusonelist, null);
            TextView textViewname=(TextView)rowView.findViewById(R.id.name);
            textViewname.setText(newsBean.getTitle());  
            TextView textViewaddress=(TextView)rowView.findViewById(R.id.place);
            textViewaddress.setText(newsBean.getAddress());
          //按地点类型设置图片
            ImageView imageView=(ImageView)rowView.findViewById(R.id.img);
        	if(newsBean.getImage()!=null&&newsBean.getImage().length()>0)
        	{
        		int imgid=getPlaceImgId(newsBean.getImage());
             	imageView.setBackgroundResource(imgid);
        	}
        	else
        	{
        		imageView.setImageResource(R.drawable.img3);
        	}
        	viewMap.put(position, rowView);
        }
      
        return rowView;   
    }  
    public int getPlaceImgId(String placeName)
    {
    	// Returns the image id for the first group i that has a keyword appearing anywhere in
    	// placeName. Groups are scanned in order, so an earlier group wins when several match, and
    	// with no match the id at index 12 is used.
    	for( int i=0;i<Const.PLACE_TYPE.length;i++)
    	   for( int j=0;j<Const.PLACE_TYPE[i].length;j++)
         	{
         		if(placeName.indexOf(Const.PLACE_TYPE[i][j])>=0)
         		{
         		   return 	Const.PLACE_IMG_ID[i];
         		}
         	}
			  return Const.PLACE_IMG_ID[12];
    }
    public void addSubList(List<NewsBean>  dataList)
    {
    	this.dataList.addAll(dataList);
    	this.notifyDataSetChanged();
    }
    @Override  
    public void clear() {  
       
    	if(dataList!=null){  
	        dataList.clear();
	        viewMap.clear();
	        this.notifyDataSetChanged();
    	}
    }  
}
