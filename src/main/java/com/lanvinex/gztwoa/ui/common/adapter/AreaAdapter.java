/*
 * Binds a list of Area items to rows that show the name, a check mark on the row whose id equals
 * the id given at construction, and a "more" arrow for areas that have children. Rows are recycled
 * through a tag-stored ViewHolder.
 */
package com.lanvinex.gztwoa.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.model.Area;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

	private Context mContext;
	private List<Area> data;
	private LayoutInflater inflater;
	private int nSelectedID = 0;
	/**
	 * When true, the arrow is GONE on every row; when false, a childless area gets INVISIBLE,
	 * which keeps the space so names stay aligned.
	 */
	private boolean isNoChild=false;

	public AreaAdapter(Context context, List<Area> data, int nSelectedID) {
		super();
		this.mContext = context;
		this.data = data;
		this.inflater = LayoutInflater.from(mContext);
		this.nSelectedID = nSelectedID;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView never reaches data.get on null.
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
		ViewHolder holder;
		// New rows are inflated once and their views cached in the tag; recycled rows reuse the
		// cached lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_area, null);
			holder.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
			holder.ivSelected = (ImageView) convertView
					.findViewById(R.id.iv_select);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Area item = data.get(position);
		if(isNoChild){
			holder.ivMore.setVisibility(View.GONE);
		}else{
			holder.ivMore.setVisibility(item.getChildCount() > 0 ? View.VISIBLE
					: View.INVISIBLE);
		}
		// Example: with nSelectedID 5, only the area with id 5 shows the mark; the default 0
		// matches only an area whose id is 0.
		holder.ivSelected
				.setVisibility(item.getId() == nSelectedID ? View.VISIBLE
						: View.INVISIBLE);
		holder.tv.setText(item.getName());
		return convertView;
	}

	private class ViewHolder {
		ImageView ivMore, ivSelected;
		TextView tv;
	}
	
	public void setNoChild(boolean isNoChild) {
		this.isNoChild = isNoChild;
	}

}
