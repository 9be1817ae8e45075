/*
 * Adapts a list of Organization items to grid cells that show an icon and a name. App, Add and
 * Users items each supply a name and an image string. The image string is loaded through Glide
 * with a rounded transform, as a drawable resource when it parses as an integer and as a URL
 * otherwise. Each constructor sets only one host, a Fragment or an Activity, and getView picks the
 * Glide request owner from whichever is non-null.
 */
package com.melneza.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.model.Add;
import com.melneza.model.App;
import com.melneza.model.Organization;
import com.melneza.model.Users;
import com.melneza.utils.GlideRoundTransform;

import java.util.List;

public class GridAppAdapter extends BaseAdapter{
	private List<Organization> data;
	private LayoutInflater inflater;
	/**
	 * One transform, built with 10, is created per adapter and shared by every cell.
	 */
	GlideRoundTransform transform;
	Activity activity;
	private Fragment fragment;

	public GridAppAdapter(Fragment fragment,
			List<Organization> data){
		this.fragment = fragment;
		this.data = data;
		// The fragment must already be attached, because its Activity supplies the inflater and
		// the transform context.
		inflater = LayoutInflater.from(fragment.getActivity());
		transform = new GlideRoundTransform(fragment.getActivity(),10);
	} 

	public GridAppAdapter(Activity activity,
			List<Organization> data){
		this.activity = activity;
		this.data = data;
		inflater = LayoutInflater.from(activity);
		transform = new GlideRoundTransform(activity,10);
	} 
	@Override
	public int getCount() {
		// A null list gives an empty grid instead of an exception.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		// Cells are recycled: a view is inflated and its child views are cached in a ViewHolder
		// tag only when the grid passes none to reuse.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item_applist, null);
			
			vh.iv = (ImageView) convertView.findViewById(R.id.app_icon);
			vh.tvName = (TextView) convertView.findViewById(R.id.app_name);

			convertView.setTag(vh);
		} else{ 
			vh = (ViewHolder) convertView.getTag();
		}
		
		String strImgUrl = "";
		if(data.get(position) instanceof  App){
			App item = (App) data.get(position);
			// Concatenating "" turns a null name into the text "null".
			vh.tvName.setText(item.strName + "");
			strImgUrl = item.strImgUrl;
		}else if(data.get(position) instanceof Add){
			Add item = (Add) data.get(position);
			vh.tvName.setText(item.strName + "");
			strImgUrl = item.strImgUrl;
		} else if (data.get(position) instanceof Users){
			Users users = (Users) data.get(position);
			strImgUrl = users.strAvatar;
			vh.tvName.setText(users.strNickName + "");
		}
		if(!TextUtils.isEmpty(strImgUrl)){
			// a numeric value is a drawable resource id, anything else a URL
			try{
				// A non-numeric string throws NumberFormatException, which the catch below handles
				// by loading the same string as a URL. For example, "17" loads resource 17, while
				// a web address falls through to the catch.
				int id = Integer.valueOf(strImgUrl);	 
				if(fragment != null){

					Glide.with(fragment).load(id).centerCrop().transform(transform).placeholder(R.drawable.subscriptions).error(R.drawable.subscriptions).into(vh.iv);

				}else{

					Glide.with(activity).load(id).centerCrop().transform(transform).placeholder(R.drawable.subscriptions).error(R.drawable.subscriptions).into(vh.iv);

				}
			}catch (Exception e){
				if(fragment != null){

					Glide.with(fragment).load(strImgUrl).centerCrop().transform(transform).placeholder(R.drawable.subscriptions).error(R.drawable.subscriptions).into(vh.iv);
				}else{

					Glide.with(activity).load(strImgUrl).centerCrop().transform(transform).placeholder(R.drawable.subscriptions).error(R.drawable.subscriptions).into(vh.iv);
				}
			}
		}else{
			// With no image string, fragment-hosted grids show the subscriptions drawable and
			// activity-hosted grids show default_contact.
			if(fragment != null){
				Glide.with(fragment).load(R.drawable.subscriptions).centerCrop().transform(transform).into(vh.iv);
			}else {
				Glide.with(activity).load(R.drawable.default_contact).centerCrop().transform(transform).into(vh.iv);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView iv;
		TextView tvName;
	}
}
