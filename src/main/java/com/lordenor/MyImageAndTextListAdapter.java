package com.lordenor;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event/place rows of css_eventlist: name from getTitle(), time from getContent(), add from
 * getAddress(), and the picture at the getImage() URL, loaded through AsyncImageLoader.
 */
public class MyImageAndTextListAdapter extends ArrayAdapter<NewsBean> {
     
    private AsyncImageLoader imageLoader=new AsyncImageLoader();
    private List<NewsBean>    dataList;
    /**
     * Rows are cached by position and never recycled, so an image that arrives later can be set on
     * the row it was asked for.
     */
    private Map<Integer,View> viewMap=new HashMap<Integer,View>();  
    public MyImageAndTextListAdapter(Activity activity, List<NewsBean> newsList) {
        // Resource 0 because getView inflates its own layout. The superclass gets the same list as
        // dataList, so addSubList's addAll changes getCount and getItem.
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
            rowView = inflater.inflate(R.layout.css_eventlist, null);
            TextView textViewname=(TextView)rowView.findViewById(R.id.name);
            textViewname.setText(newsBean.getTitle());  
            TextView textViewtime=(TextView)rowView.findViewById(R.id.time);
            textViewtime.setText(newsBean.getContent());
            TextView textViewadd=(TextView)rowView.findViewById(R.id.add);
            textViewadd.setText(newsBean.getAddress());
            //异步加载图片
            final ImageView imageView=(ImageView)rowView.findViewById(R.id.img);
            // A cache hit comes back at once; otherwise the placeholder stays until the callback
            // brings the picture.
            Drawable cachedImage=imageLoader.loadDrawable(newsBean.getImage(), new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					// A null result leaves the placeholder. Rows are never recycled, so the
					// callback cannot set a picture on another item's row.
					if(imageDrawable!=null)
						imageView.setImageDrawable(imageDrawable);
				}
			});
            if(cachedImage==null)
            {
            	imageView.setImageResource(R.drawable.img);
            }
            else
            {
            	imageView.setImageDrawable(cachedImage);
            }
        	// A row stays tied to the first item seen at its position; a later change to that item
        	// does not rebuild it.
        	viewMap.put(position, rowView);
        }
      
        return rowView;   
    }  
    /**
     * Appends a copy of the page's items to the list handed to the superclass; the caller reuses
     * its page list.
     */
    public void addSubList(List<NewsBean>  dataList)
    {
    	this.dataList.addAll(dataList);
    	this.notifyDataSetChanged();
    }
}
