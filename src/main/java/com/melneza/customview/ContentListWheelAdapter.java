package com.melneza.customview;

/**
 * The simplest adapter for wheel items. Just displays an array of strings
 */
public class ContentListWheelAdapter implements WheelAdapter {

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	// Values
	private String[] content = null;
	private String format;

	/**
	 * Constructor
	 * 
	 * @param items the items
	 */
	public ContentListWheelAdapter(String[] items) {
		this.content = items;
	}

	@Override
	public int getItemsCount() {
		// A null array counts as an empty wheel rather than an error.
		return content != null ? content.length : 0;
	}

	@Override
	public String getItem(int index) {
		// index must lie in 0..getItemsCount()-1; with a null array every call throws.
		return content[index];
	}

	@Override
	public int getMaximumLength() {
		return 200;
	}
}
