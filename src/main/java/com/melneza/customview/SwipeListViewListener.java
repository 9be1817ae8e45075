package com.melneza.customview;

/**
 * 侧滑接口，定义侧滑中的所有动作
 */
public interface SwipeListViewListener {
    /**
     * Called when open animation finishes
     *
     * @param position Position of the item
     * @param toRight  If open to right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     *
     * @param position Position of the item
     * @param fromRight  If open from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when open animation starts
     *
     * @param position Position of the item
     * @param action  Current action
     * @param right  Open to right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when close animation starts
     *
     * @param position Position of the item
     * @param right    If open from right
     */
    void onStartClose(int position, boolean right);

    /**
     * Called when the user clicks on a front view
     *
     * @param position Position of the item
     */
    void onClickFrontView(int position);

    /**
     * Called when the user clicks on a back view
     *
     * @param position Position of the item
     */
    void onClickBackView(int position);

    /**
     * Called when the item has been dismissed
     *
     * @param reverseSortedPositions All dismissed positions, in reversed order
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when the item can't be longer swiped
     */
    void onFirstListItem();

    /**
     * Called when the item can't be longer swiped
     */
    void onLastListItem();

    /**
     * Called when the user begins choice mode
     */
    void onChoiceStarted();

    /**
     * Called when the user ends choice mode
     */
    void onChoiceEnded();

    /**
     * Called when the user enters or exists a item in choice mode
     *
     * @param position Position of the selected item
     * @param selected If item is selected or not
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called before a item layout was being build when the user swiped
     *
     * @return action Action will be executed
     */
    int onChangeSwipeMode(int position);

    /**
     * Called when the list changes
     */
    void onListChanged();

    /**
     * Called while sliding
     *
     * @param position Position of the item
     */
    void onMove(int position, float x);

}
