/*
 * Binds the same user tiles as Adapter_UserList from its own layout, with a fourth parallel list
 * of distance texts shown for each user. Count and item come from the url list, so sex, num and
 * distance must each hold at least that many entries. A row is inflated once and its widgets are
 * cached in a ViewHolder tag. Every field is then set again on each bind.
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

public class Adapter_UserList_Distance extends BaseAdapter{
		static class ViewHolder {
		TextView num,distance;
		RelativeLayout user_back;
		ImageView img,sex;
	}
	private LayoutInflater mInflater;
	private List<String> imgurl,sex,num;
	/**
	 * Parallel to imgurl: entry i is the distance text for user i.
	 */
	private List<String> distance;//距离
	public Adapter_UserList_Distance(Context context,List<String>imgurl,List<String> sex,List<String>num,List<String>distance) {
		this.mInflater = LayoutInflater.from(context);
		this.imgurl=imgurl;
		this.sex=sex;
		this.num=num;
		this.distance=distance;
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
			convertView = mInflater.inflate(R.layout.css_userlist_distance, null);
			holder = new ViewHolder();
			holder.user_back=(RelativeLayout)convertView.findViewById(R.id.user_back);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			holder.distance=(TextView)convertView.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			  holder = (ViewHolder) convertView.getTag();
		}
		holder.user_back.setBackgroundResource(R.drawable.bg_user);
			// A non-empty url is loaded synchronously on the calling thread; an exception clears
			// the avatar, so a recycled row never keeps another user's.
			if(imgurl.get(position)!=null&&(imgurl.get(position).length()!=0)){
				try{
					holder.img.setBackgroundDrawable(Myapp.loadImgFromUrl(imgurl.get(position)));
				}catch(Exception e){
					holder.img.setBackgroundDrawable(null);
				}
			}else{
				// Without a url the default avatar is chosen by sex: STRING_SEX[0] to
				// USER_IMG_ID[0], STRING_SEX[1] to USER_IMG_ID[1], and anything else to
				// USER_IMG_ID[2].
				if (sex.get(position).equals(Const.STRING_SEX[0])) {
					holder.img.setBackgroundResource(Const.USER_IMG_ID[0]);
				} else if (sex.get(position).equals(Const.STRING_SEX[1])) {
					holder.img.setBackgroundResource(Const.USER_IMG_ID[1]);
				} else {
					holder.img.setBackgroundResource(Const.USER_IMG_ID[2]);
				}
			}
			// STRING_SEX[0] gets the female icon; every other value, matched or not, gets the male
			// one.
			if(!sex.get(position).equals(Const.STRING_SEX[0])){
				holder.sex.setBackgroundResource(R.drawable.icn_jiaoji_male);
			}else{
				holder.sex.setBackgroundResource(R.drawable.icn_jiaoji_female);
		
			}
			holder.num.setText(num.get(position));
			// The distance text is shown exactly as stored, with no unit or formatting added here.
			holder.distance.setText(distance.get(position));
		return convertView;
	}
}
