// Stand-in for the Umeng social share SDK, which no registry serves: an image to share, from a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final Context context;
	private final int drawableRes;

	public UMImage(Context context, int drawableRes) {
		this.context = context;
		this.drawableRes = drawableRes;
	}
}
