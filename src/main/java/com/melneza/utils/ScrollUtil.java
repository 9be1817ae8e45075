package com.melneza.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ScrollUtil
{

	/**
	 * Slides the view vertically from offset from to offset to over 500 ms, then hides it with
	 * GONE so it stops taking layout space.
	 */
	public static Animation getOutAnim(int from ,int to,final View moveView)
	{
		 // TranslateAnimation takes x from, x to, y from, y to; only y moves here.
		 Animation mHiddenAction = new TranslateAnimation(0, 0, from, to );  
		 mHiddenAction.setDuration(500);
		 mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				moveView.setVisibility(View.GONE);  
			}
		});
		 return mHiddenAction;
	}
	
	/**
	 * Same slide as getOutAnim, but the view is made VISIBLE only once the animation ends, so it
	 * may not show while moving unless already visible.
	 */
	public static Animation getInAnim(int from ,int to,final View moveView)
	{
		 Animation mHiddenAction = new TranslateAnimation(0, 0, from, to);   
		 mHiddenAction.setDuration(500);
		 mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
			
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
		 return mHiddenAction;
	}
}
