/*
 * Measures the status bar height and the screen size for an Activity, caching each in a static
 * field where 0 means not measured yet. After the first nonzero result, later calls return the
 * cached value whichever Activity is passed. The dialogs in this package size their windows from
 * these values.
 */
package com.lanvinex.gztwoa.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

public class WidgetSizeUtil {
    private static int nScreenHigh = 0;
    private static int nScreenWidth = 0;
    private static int nStatusBarHigh = 0;

    public static int getStatusBarHigh(Activity activity) {
        // If the window is not laid out yet, frame.top can be 0. That result is not treated as
        // cached, so the next call measures again.
        if (nStatusBarHigh == 0) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            nStatusBarHigh = frame.top;
        }

        return nStatusBarHigh;
    }

    @SuppressLint("NewApi")
    public static int getScreenHigh(Activity activity) {
        if (nScreenHigh == 0) {
            // Display.getSize exists from API 13, and older platforms fall back to the deprecated
            // getHeight and getWidth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(point);
                nScreenHigh = point.y;
            } else {
                nScreenHigh = activity.getWindowManager().getDefaultDisplay().getHeight();
            }
        }

        return nScreenHigh;
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity activity) {
        if (nScreenWidth == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(point);
                nScreenWidth = point.x;
            } else {
                nScreenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            }
        }
        return nScreenWidth;
    }

}
