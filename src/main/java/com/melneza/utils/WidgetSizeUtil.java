/*
 * Measures status bar height and screen size from an Activity and keeps each result in a static
 * field, so the first nonzero measurement is returned to every later caller in the process,
 * whatever Activity it passes. A zero result is not kept, so measurement is retried on the next
 * call.
 */
package com.melneza.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowManager;

public class WidgetSizeUtil {
private static int nStatusBarHigh = 0;
private static int nScreenHigh = 0;
private static int nScreenWidth = 0;

	public static int getStatusBarHigh(Activity activity)
	{
		if(nStatusBarHigh == 0)
		{
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The top of the window's visible display frame is taken as the status bar height.
			nStatusBarHigh = frame.top;
		}
		return nStatusBarHigh;
	}
	
	@SuppressLint("NewApi")
	public static int getScreenHigh(Activity activity)
	{
		if(nScreenHigh == 0)
		{
			// API 13 and later use Display.getSize; older versions fall back to the deprecated
			// getHeight, and getScreenWidth likewise to getWidth.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				WindowManager wm = activity.getWindowManager();
		        Point pt = new Point();
		        wm.getDefaultDisplay().getSize(pt);
		        nScreenHigh = pt.y;
			}
			else
			{
				nScreenHigh = activity.getWindowManager().getDefaultDisplay().getHeight();
			}
		}
		return nScreenHigh;
	}
	
	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity activity)
	{
		if(nScreenWidth == 0)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				WindowManager wm = activity.getWindowManager();
		        Point pt = new Point();
		        wm.getDefaultDisplay().getSize(pt);
		        nScreenWidth = pt.x;
			}
			else
			{
				nScreenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			}
		}
		return nScreenWidth;
	}

}
