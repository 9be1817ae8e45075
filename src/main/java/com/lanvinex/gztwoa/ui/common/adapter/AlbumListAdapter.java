/*
 * Fills an album list with one row per Album, keeping a holder in each row's tag so child views
 * are looked up only on first inflation. The cover is loaded by the caller's Universal Image
 * Loader instance with the caller's display options, from a local file path. The name and image
 * count are set as plain text. The list is the caller's own and is read again on every getCount
 * and getView.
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
import com.melneza.model.Album;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册列表：每行显示相册第一张图片作封面、相册名和图片数。
 */
public class AlbumListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Album> data;
	/**
	 * Supplied by the caller together with options, so the loader's configuration is set up
	 * outside this class.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater inflater;

	public AlbumListAdapter(Context context, List<Album> data,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.mContext = context;
		this.data = data;
		this.imageLoader = imageLoader;
		this.options = options;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_album, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Album item = data.get(position);
		imageLoader.displayImage("file://" + item.getStrFirstImagePath(), holder.iv, options);
		holder.tvName.setText(item.getStrName());
		// The count is turned into a String because setText(int) would treat the number as a
		// string resource id.
		holder.tvCount.setText(String.valueOf(item.getnCount()));
		return convertView;
	}

	private class ViewHolder {
		ImageView iv;
		TextView tvName, tvCount;
	}
}
