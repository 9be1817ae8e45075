/*
 * Adapts FrameLayout subclasses to BannerViewBehavior: the view is itself the banner, and the
 * untyped update casts its argument to a BannerList list for the typed update that subclasses
 * implement.
 */
package com.melneza.customview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.melneza.model.BannerList;

import java.util.List;

/**
 * 横幅的基类：自己就是要显示的视图，update 接收横幅列表。
 */
public abstract class BannerBaseView extends FrameLayout implements BannerViewBehavior {

	public BannerBaseView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void update(Object o) {
		update((List<BannerList>) o);
	}

	public abstract void update(List<BannerList> list);
}
