/*
 * Starts a row at 1% of its size around its pivot and animates both axes back to full size.
 */
package com.lanvinex.gztwoa.widget.jazzylistview.effects;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.lanvinex.gztwoa.widget.jazzylistview.JazzyEffect;

/**
 * 从中心放大出现。
 */
public class GrowEffect implements JazzyEffect {

	@Override
	public void setupAnimation(View item, ViewPropertyAnimator animator) {
		item.setScaleX(0.01f);
		item.setScaleY(0.01f);
		animator.scaleX(1f).scaleY(1f);
	}
}
