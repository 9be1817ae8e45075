/*
 * Callback that receives the vertical scroll position and flags for the first scroll and for
 * dragging.
 */
package com.melneza.interfaces;

public interface ScrollViewListener {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
}
