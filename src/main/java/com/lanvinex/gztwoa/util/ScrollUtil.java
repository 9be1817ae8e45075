/*
 * Builds 500 ms vertical slide animations that also set a view's visibility when they finish: the
 * out animation hides the view with GONE, and the in animation shows it with VISIBLE. The
 * animations are returned unstarted, and starty and endy are pixel offsets from the view's own
 * position.
 */
package com.lanvinex.gztwoa.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ScrollUtil {

	public static Animation getOutAnim(int starty,int endy,final View moveView) {

		TranslateAnimation outAnim = new TranslateAnimation(0, 0, starty,
				endy);
		outAnim.setDuration(500);
		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is hidden here, after the slide completes, so the slide plays out
				// before the view disappears.
				moveView.setVisibility(View.GONE);
			}
		});

		return outAnim;
	}

	public static Animation getInAnim(int starty,int endy,final View moveView) {
		TranslateAnimation inAnim = new TranslateAnimation(0, 0, starty, endy);
		inAnim.setDuration(500);
		inAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moveView.setVisibility(View.VISIBLE);
			}
		});

		return inAnim;
	}

}
