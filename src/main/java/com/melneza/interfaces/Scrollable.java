/*
 * Contract for views that expose and set their vertical offset, take a scroll listener and a
 * touch-interception parent.
 */
package com.melneza.interfaces;

import android.view.ViewGroup;

public interface Scrollable {
    int getCurrentScrollY();
    void scrollVerticallyTo(int y);
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
    void setScrollViewCallbacks(ScrollViewListener listener);
}
