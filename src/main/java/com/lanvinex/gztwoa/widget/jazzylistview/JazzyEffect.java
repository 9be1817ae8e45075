package com.lanvinex.gztwoa.widget.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * 列表项进入可见区时的动画效果。
 */
public interface JazzyEffect {

	/** 把 item 设成动画的起始状态，并在 animator 上设好要回到的正常状态 */
	void setupAnimation(View item, ViewPropertyAnimator animator);
}
