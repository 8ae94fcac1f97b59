/*
 * Shows user tiles from three parallel lists of avatar urls, sex strings and num texts, all read
 * at the same position. The url list sets the row count and the item, so sex and num must hold at
 * least as many entries. Rows are inflated once and their widgets cached in a ViewHolder tag.
 * Every bind sets the background, avatar, sex icon and num again, so nothing from a recycled row
 * survives.
 */
package com.lordenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class Adapter_UserList extends BaseAdapter{
		static class ViewHolder {
		TextView num;
		RelativeLayout user_back;
		ImageView img,sex;
	}
	private LayoutInflater mInflater;
	private List<String> imgurl,sex,num;
	public Adapter_UserList(Context context,List<String>imgurl,List<String> sex,List<String>num) {
		this.mInflater = LayoutInflater.from(context);
		this.imgurl=imgurl;
		this.sex=sex;
		this.num=num;
		}
	@Override
	public int getCount() {
		return imgurl.size();
	}

	@Override
	public Object getItem(int position) {
		return imgurl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.css_userlist, null);
			holder = new ViewHolder();	
			holder.user_back=(RelativeLayout)convertView.findViewById(R.id.user_back);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			  holder = (ViewHolder) convertView.getTag();
		}
		holder.user_back.setBackgroundResource(R.drawable.bg_user);
			// A null or empty url falls back to a default avatar chosen by sex; a failed load
			// clears the avatar, so a recycled row never keeps another user's.
			if(imgurl.get(position)!=null&&(imgurl.get(position).length()!=0)){
				try{
					holder.img.setBackgroundDrawable(Myapp.loadImgFromUrl(imgurl.get(position)));
				}catch(Exception e){
					holder.img.setBackgroundDrawable(null);
				}
			}else{
				// Default avatar by sex: STRING_SEX[0] takes USER_IMG_ID[0], STRING_SEX[1] takes
				// USER_IMG_ID[1], and any other value takes USER_IMG_ID[2].
				if (sex.get(position).equals(Const.STRING_SEX[0])) {
					holder.img.setBackgroundResource(Const.USER_IMG_ID[0]);
				} else if (sex.get(position).equals(Const.STRING_SEX[1])) {
					holder.img.setBackgroundResource(Const.USER_IMG_ID[1]);
				} else {
					holder.img.setBackgroundResource(Const.USER_IMG_ID[2]);
				}
			}
			// Only STRING_SEX[0] gets the female icon; STRING_SEX[1] and any unmatched value get
			// the male one, so the icon has two outcomes while the default avatar has three.
			if(!sex.get(position).equals(Const.STRING_SEX[0])){
				holder.sex.setBackgroundResource(R.drawable.icn_jiaoji_male);
			}else{
				holder.sex.setBackgroundResource(R.drawable.icn_jiaoji_female);
		
			}
			holder.num.setText(num.get(position));

		return convertView;
	}
}
