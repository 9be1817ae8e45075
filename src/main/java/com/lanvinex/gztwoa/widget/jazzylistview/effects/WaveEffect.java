/*
 * Starts a row shifted left by its own width, fully past its left edge, and animates it back to
 * its laid-out position.
 */
package com.lanvinex.gztwoa.widget.jazzylistview.effects;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.lanvinex.gztwoa.widget.jazzylistview.JazzyEffect;

/**
 * 从左侧滑入。
 */
public class WaveEffect implements JazzyEffect {

	@Override
	public void setupAnimation(View item, ViewPropertyAnimator animator) {
		// getWidth is 0 before the row has been laid out, and then the row does not move at all.
		item.setTranslationX(-item.getWidth());
		animator.translationX(0);
	}
}
