/*
 * Feeds a list view with one row per App: its name, its description, an icon loaded through Glide
 * with a shared transform, and a button whose image depends on whether strMyPrivilege is set. Rows
 * are recycled through a ViewHolder kept in the row view's tag. A tap on the button posts the
 * row's App to the default EventBus, so the adapter itself takes no action on it.
 */
package com.melneza.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.model.App;
import com.melneza.utils.CustomFont;
import com.melneza.utils.GlideRoundTransform;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
	private Context mContext;
	private List<App> data;
	private LayoutInflater inflater;
	Activity activity;
	GlideRoundTransform transform;

	public AppListAdapter(Context context, List<App> data, Activity act) {
		this.mContext = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		activity = act;
		// The transform is built once here and reused by every row's icon load, rather than being
		// created on each getView call.
		transform = new GlideRoundTransform(context, 10);
	}

	@Override
	public int getCount() {
		// A null list reads as empty. That means getView, which indexes data directly, is only
		// reached when data is set.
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
		// A new row is inflated, its views are looked up and the custom font is applied once. A
		// recycled row reuses the holder from its tag and skips all of that.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_allapp_list, null);
			holder.btn = (ImageView) convertView.findViewById(R.id.iv_btn);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			CustomFont.setCustomFont(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		App item = data.get(position);

		// Appending "" turns the field into a String, so a null name or description shows as the
		// text null.
		holder.tvName.setText(item.strName + "");
		holder.tvDesc.setText(item.strDesc + "");


		String strImgUrl = item.strImgUrl;
		// With an empty URL no load is started and the row shows the default icon.
		if (!TextUtils.isEmpty(strImgUrl)) {
			Glide.with(activity).load(strImgUrl).centerCrop().transform(transform).placeholder(R.drawable.subscriptions).error(R.drawable.subscriptions).into(holder.iv);
		} else {
			// Clearing cancels any request still pending for the icon view. Without it, a load
			// started for the row's earlier item could later replace the default icon.
			Glide.clear(holder.iv);
			holder.iv.setImageResource(R.drawable.subscriptions);
		}

		if(!TextUtils.isEmpty(item.strMyPrivilege)){
			holder.btn.setImageResource(R.drawable.remove);
		}else{
			holder.btn.setImageResource(R.drawable.accept);
		}
		// The position is refreshed on every bind, but the listener is created only once per
		// holder. Because it reads postition at tap time, a recycled row posts its current App,
		// not the one the listener was first made for.
		holder.postition = position;
		if (holder.listener == null) {
			final ViewHolder finalHolder = holder;
			holder.listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(data.get(finalHolder.postition));
				}
			};
		}
		holder.btn.setOnClickListener(holder.listener);
		return convertView;
	}

	private class ViewHolder {
		ImageView btn;
		ImageView iv;
		TextView tvName;
		TextView tvDesc;
		int postition;
		View.OnClickListener listener;
	}

}
