/*
 * Loads the normal_btn_alpha animation once and hands out that same cached instance on every call.
 */
package com.melneza.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melneza.R;

/**
 * 动画类
 */
public class AnimationHelper {
	
	private static Animation mNormalAlphaAnimation = null;
	
	 public static Animation getNormalAlphaAnimation(Context context){
		 // Only the first call's context is used; later contexts are ignored.
		 if(mNormalAlphaAnimation == null){
			 mNormalAlphaAnimation = AnimationUtils.loadAnimation(context, R.anim.normal_btn_alpha);  
		 }
		 return mNormalAlphaAnimation;
	 }
}
