package com.melneza.customview;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 * wheelView focused item has been changed
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel  
	 *            the wheel wheel
	 * @param oldValue  
	 *            the old focused item number
	 * @param newValue  
	 *            the new focused item number
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
