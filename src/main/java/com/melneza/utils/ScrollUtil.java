/*
 * Builds half-second vertical slide animations that also change a view's visibility when they end.
 * The out animation hides the view with GONE, and the in animation shows it with VISIBLE.
 */
package com.melneza.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ScrollUtil
{

	public static Animation getOutAnim(int from ,int to,final View moveView)
	{
		 // Moves only along Y, from the given offset to the given offset in pixels relative to the
		 // view's own position; X stays at 0.
		 Animation outAnim = new TranslateAnimation(0, 0, from, to );  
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
				moveView.setVisibility(View.GONE);  
			}
		});
		 return outAnim;
	}
	
	public static Animation getInAnim(int from ,int to,final View moveView)
	{
		 Animation inAnim = new TranslateAnimation(0, 0, from, to);   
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
