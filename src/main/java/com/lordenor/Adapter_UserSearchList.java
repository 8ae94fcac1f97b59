/*
 * Binds search-result rows from five parallel lists read at the same position: avatar urls, names,
 * sexes, ids and num texts. The name list sets the row count and the item, so imgurl, sex and num
 * must be at least as long. A row is inflated once and its widgets are cached in a ViewHolder tag.
 * Each bind resets the background, then sets the avatar, name, sex icon and num.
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

public class Adapter_UserSearchList extends BaseAdapter{
	static class ViewHolder {

		ImageView imageview,sex;
		RelativeLayout reLayout;
		TextView textview_time,textview_name,num,textview_add;
	}
	private LayoutInflater mInflater;
	private List<String> imgurl,name,sex,id,num;
	public Adapter_UserSearchList(Context context,List<String> imgurl,List<String> name,List<String> sex,List<String> id,List<String> num) {
		this.mInflater = LayoutInflater.from(context);
		this.imgurl=imgurl;
		this.name=name;
		this.sex=sex;
		this.id=id;
		this.num=num;
		}
	@Override
	public int getCount() {
		// Counted from name rather than imgurl, unlike the other user adapters; any of imgurl, sex
		// or num that is shorter than name makes get(position) throw IndexOutOfBoundsException for
		// the trailing rows.
		return name.size();
	}

	@Override
	public Object getItem(int position) {
		return name.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.css_usersearchlist, null);
			holder = new ViewHolder();	
			holder.reLayout=(RelativeLayout)convertView.findViewById(R.id.back);
			holder.imageview = (ImageView) convertView.findViewById(R.id.img);
			holder.textview_name = (TextView)convertView.findViewById(R.id.name);
			holder.sex=(ImageView)convertView.findViewById(R.id.sex);
			holder.num=(TextView)convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so the row background is the same whichever view is reused.
		holder.reLayout.setBackgroundColor(Color.TRANSPARENT);
			// Unlike the other user lists, which clear it, a load exception here falls back to the
			// default avatar, so a recycled row never keeps a stale image.
			if(imgurl.get(position)!=null&&(imgurl.get(position).length()!=0)){
				try{
					 
				    	holder.imageview.setBackgroundDrawable(Myapp.loadImgFromUrl(imgurl.get(position)));
					}catch(Exception e){
						// The same sex-to-avatar mapping as the no-url branch: STRING_SEX[0] to
						// USER_IMG_ID[0], STRING_SEX[1] to USER_IMG_ID[1], and any other value to
						// USER_IMG_ID[2].
						if (sex.get(position).equals(Const.STRING_SEX[0])) {
				        	holder.imageview.setBackgroundResource(Const.USER_IMG_ID[0]);
				        } else if (sex.get(position).equals(Const.STRING_SEX[1])) {
					    	holder.imageview.setBackgroundResource(Const.USER_IMG_ID[1]);
					    } else {
				        	holder.imageview.setBackgroundResource(Const.USER_IMG_ID[2]);
				        }
			          
					}
			}else{
				if (sex.get(position).equals(Const.STRING_SEX[0])) {
					holder.imageview.setBackgroundResource(Const.USER_IMG_ID[0]);
				} else if (sex.get(position).equals(Const.STRING_SEX[1])) {
					holder.imageview.setBackgroundResource(Const.USER_IMG_ID[1]);
				} else {
					holder.imageview.setBackgroundResource(Const.USER_IMG_ID[2]);
				}
			}
		
		// Name comes from the list that sets the count, so it exists for every valid position.
		holder.textview_name.setText(name.get(position));
		// The female icon for STRING_SEX[0], as Adapter_UserList draws it; the male one otherwise.
		if(!sex.get(position).equals(Const.STRING_SEX[0])){
			holder.sex.setBackgroundResource(R.drawable.icn_jiaoji_male);
		}else{
			holder.sex.setBackgroundResource(R.drawable.icn_jiaoji_female);
	
		}
		holder.num.setText(num.get(position));
		return convertView;
	}
}
