/*
 * Feeds a grid of square thumbnails for local image files, with a fixed camera tile at position 0.
 * Every image position is shifted by one against the path list.
 */
package com.lanvinex.gztwoa.ui.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melneza.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.gztwoa.util.WidgetSizeUtil;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> imagesPath;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Set to a third of the screen width so that three square cells fill a row; for example, a
	 * 1080 px wide screen gives 360 px cells.
	 */
	private int itemWidth = 0;

	public ImageGridAdapter(Context context, List<String> imagesPath,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.mContext = context;
		this.imagesPath = imagesPath;
		this.imageLoader = imageLoader;
		this.options = options;
		// The context is cast to Activity, so this adapter can only be built from an Activity.
		itemWidth = WidgetSizeUtil.getScreenWidth((Activity) mContext) / 3;
	}

	@Override
	public int getCount() {
		// Adds one for the camera tile; a null list still yields the single camera cell.
		return imagesPath != null ? imagesPath.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 3 maps to imagesPath.get(2); position 0 returns the marker string "camera"
		// instead of a path.
		return position == 0 ? "camera" : imagesPath.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ImageView(mContext);
			((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The 2 px padding on each side leaves visible gaps between the cropped images.
			convertView.setPadding(2, 2, 2, 2);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					itemWidth, itemWidth);
			convertView.setLayoutParams(lp);
		}
		if (position == 0) {
			((ImageView) convertView).setImageResource(R.drawable.camera);
		} else {
			imageLoader.displayImage("file://" + imagesPath.get(position - 1),
					((ImageView) convertView), options);
		}
		return convertView;
	}

}
