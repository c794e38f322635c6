package cn.m4399.operate;

/**
 * What {@link TouchHelper} reads from and reports to the view it moves.
 */
interface TouchListener {
    // A finger went down on the ball
    void onDragStart();

    // The touch became a drag (true) or the drag ended (false)
    void onDragState(boolean dragging);

    // The touch ended without a drag: a tap
    void onDragCancel();

    // A drag ended and the ball settled on an edge
    void onDragEnd();

    // The ball tucks itself into its edge (true) or comes out (false)
    void setHidden(boolean hidden);

    void onClickable(boolean clickable);

    void moveBy(int offsetX, int offsetY);

    int getOffsetX();

    int getOffsetY();

    int getScreenWidth();

    int getScreenHeight();

    int getSize();
}
