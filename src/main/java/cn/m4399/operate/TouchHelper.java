package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

/**
 * Turns touches on the ball into drags, edge snaps and taps. Once settled, the ball tucks itself
 * into its edge after a while; a tap on the tucked ball only brings it out.
 */
class TouchHelper {
    // The screen side the ball sits on, as PopupView.Arrow's gravity of a tip beside it
    static final int EDGE_LEFT = 1;
    static final int EDGE_RIGHT = 2;
    static final int EDGE_TOP = 3;
    static final int EDGE_BOTTOM = 4;
    private static final long HIDE_DELAY_MILLIS = 3000;

    private final TouchListener host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setHidden(true);
        }
    };
    int edge;
    // Where the ball shows, kept inside the screen
    int displayX;
    int displayY;
    // Where the drag has taken the ball
    int currentX;
    int currentY;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    TouchHelper(TouchListener host) {
        this.host = host;
    }

    /**
     * Brings the ball out and settles it on the nearest edge.
     */
    void refresh() {
        setHidden(false);
        snap();
    }

    void update(int x, int y) {
        currentX = x;
        currentY = y;
        int maxX = host.getScreenWidth() - host.getSize();
        int maxY = host.getScreenHeight() - host.getSize();
        displayX = Math.max(0, Math.min(x, maxX));
        displayY = Math.max(0, Math.min(y, maxY));
        int left = displayX, right = maxX - displayX, top = displayY, bottom = maxY - displayY;
        int min = Math.min(Math.min(left, right), Math.min(top, bottom));
        edge = min == left ? EDGE_LEFT : min == right ? EDGE_RIGHT : min == top ? EDGE_TOP : EDGE_BOTTOM;
    }

    void stop() {
        handler.removeCallbacks(hideTask);
        dragging = false;
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(hideTask);
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                dragging = false;
                host.onDragStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of a quarter of the ball makes the touch a drag
                if (!dragging && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > host.getSize() / 4f) {
                    dragging = true;
                    setHidden(false);
                    host.onDragState(true);
                }
                if (dragging) {
                    host.moveBy((int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    host.onDragState(false);
                    snap();
                    host.onDragEnd();
                } else {
                    host.onDragCancel();
                    refresh();
                }
                break;
        }
        return true;
    }

    private void setHidden(boolean hidden) {
        host.setHidden(hidden);
        host.onClickable(!hidden);
    }

    private void snap() {
        update(host.getOffsetX(), host.getOffsetY());
        int x = displayX, y = displayY;
        if (edge == EDGE_LEFT) x = 0;
        else if (edge == EDGE_RIGHT) x = host.getScreenWidth() - host.getSize();
        else if (edge == EDGE_TOP) y = 0;
        else y = host.getScreenHeight() - host.getSize();
        host.moveBy(x - host.getOffsetX(), y - host.getOffsetY());
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY_MILLIS);
    }
}
