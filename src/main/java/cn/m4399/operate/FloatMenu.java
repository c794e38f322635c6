package cn.m4399.operate;

/**
 * Holds what the ball offers to the things shown beside it.
 */
final class FloatMenu {
    interface Host {
        // See BaseFloatView.MODE_*
        void setMode(int contentMode);

        void onPositionChanged(int x, int y);

        void onScreenSizeChanged(int width, int height);
    }
}
