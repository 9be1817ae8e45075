package com.melneza.customview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when wheelView scrolling is
 * started. The onScrollingFinished() method is called when wheelView
 * scrolling is finished.
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheelView   
	 *            the wheel view.
	 */
	void onScrollingStarted(WheelView wheelView);

	/**
	 * Callback method to be invoked when scrolling finished.
	 * 
	 * @param wheelView  
	 *            the wheel view.
	 */
	void onScrollingFinished(WheelView wheelView);
}
