/*
 * Shows a horizontally swipeable row of banner images. The constructor puts one ViewPager inside
 * this view and binds it to the inner adapter, which builds its pages from the shared banners
 * list. Callers pass new data to update, which replaces the list and tells the adapter to refresh.
 * Because getItemPosition returns POSITION_NONE, every page is then rebuilt and its image is
 * loaded again through Glide.
 */
package com.melneza.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.model.BannerList;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页横幅：ViewPager 里每页一张横幅图片，左右滑动切换。
 */
public class MainBannerView extends BannerBaseView {

	/**
	 * This is the adapter's only data source. It changes only in update, which always calls
	 * notifyDataSetChanged right after; a PagerAdapter needs that call whenever its count changes.
	 */
	private final List<BannerList> banners = new ArrayList<BannerList>();
	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new ImageView that is also its own key object, so isViewFromObject
			// can compare by identity and destroyItem can cast the key back to a View.
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(getContext()).load(banners.get(position).strImageurl)
					.placeholder(R.drawable.default_image).error(R.drawable.default_image).into(iv);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 数据更新后所有页重建
			return POSITION_NONE;
		}
	};

	public MainBannerView(Context context) {
		super(context);
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(adapter);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void update(List<BannerList> list) {
		banners.clear();
		if (list != null)
			banners.addAll(list);
		adapter.notifyDataSetChanged();
	}
}
