/*
 * Lets a banner expose its view and take new data.
 */
package com.melneza.customview;

import android.view.View;

public interface BannerViewBehavior {

	public View getView();

	public void update(Object o);
}
