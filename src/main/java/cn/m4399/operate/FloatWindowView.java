/*
 * Floating widget view that lives in its own window added through WindowManager and is dragged by
 * a TouchHelper, which calls back into this view through the TouchListener methods. Drag steps
 * arrive as moveBy deltas that add up in offsetX/offsetY. moveTo lets that position sit at most
 * half the widget off-screen, while the window's layoutParams stay fully on screen. Drag and
 * position events are forwarded to an optional FloatWindowListener. The position is stored as a
 * fraction of the screen size by savePosition and read back by restorePosition.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

class FloatWindowView extends BaseFloatView implements FloatMenu.Host, TouchListener {
    // Event listener to float widget.
    public interface FloatWindowListener {
        void onDragStart();

        void onClickableChanged(boolean clickable);

        void onPositionChanged(int x, int y);

        /**
         * Called from onDragState after the view has applied the dragging state.
         */
        void onDragVisibility(boolean dragging);

        /**
         * Called from onDragCancel.
         */
        void onDragFinish();

        /**
         * Called from onDragEnd.
         */
        void onDragRelease();
    }

    // 记录悬浮窗当前状态
    private boolean attached;
    // 获取系统屏幕参数
    private int screenHeight;
    private int screenWidth;
    // 获取touch事件处理的引用
    private final TouchHelper touchHandler = new TouchHelper(this);
    // 悬浮窗的布局参数
    private final WindowManager.LayoutParams layoutParams;
    // 得到WindowManager的实例
    private final WindowManager windowManager;
    // 记录移动后的X
    private int offsetX;
    // 记录移动后的Y
    private int offsetY;
    // 上次更新布局时window的x
    private int lastX;
    // 上次更新布局时window的y
    private int lastY;
    private FloatWindowListener listener;

    /**
     * Screen size is read once from the default display; without a window service both sizes stay
     * 0 until onScreenSizeChanged reports a size.
     */
    FloatWindowView(Context context, BaseFloatView.Config config) {
        super(context, config);

        this.layoutParams = WindowParamsFactory.create(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            this.screenHeight = windowManager.getDefaultDisplay().getHeight();
            this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        }
    }

    @Override
    public void onDragStart() {
        if (listener != null)
            listener.onDragStart();
    }

    @Override
    public void onDragState(boolean dragging) {
        applyDragState(dragging);
        if (listener != null)
            listener.onDragVisibility(dragging);
    }

    @Override
    public void onDragCancel() {
        if (listener != null)
            listener.onDragFinish();
    }

    @Override
    public void setHidden(boolean hidden) {
        applyHidden(hidden);
    }

    @Override
    public void onClickable(boolean clickable) {
        if (listener != null) listener.onClickableChanged(clickable);
    }

    @Override
    public void onDragEnd() {
        if (listener != null)
            listener.onDragRelease();
    }

    @Override
    public void onScreenSizeChanged(int width, int height) {
        // Here window size changed by system alert window. (Not the float window size)
        if (!attached || width == screenWidth && height == screenHeight)
            return;
        screenWidth = width;
        screenHeight = height;
        // A real size change while shown makes the touch helper refresh against the new size.
        touchHandler.refresh();
    }

    @Override
    public void moveBy(int offsetX, int offsetY) {
        // Deltas are dropped while detached, so the window manager is only asked to update a view
        // it holds.
        if (!attached)
            return;
        // Deltas add to the unclamped offset, not to the window position, so a drag past an edge
        // keeps moving the offset up to the half-off limit.
        this.offsetX += offsetX;
        this.offsetY += offsetY;
        this.moveTo(this.offsetX, this.offsetY);
        touchHandler.update(this.offsetX, this.offsetY);
        // Copies the touch helper's edge into the inherited edge field after each step.
        this.edge = touchHandler.edge;
        onPositionChanged(touchHandler.displayX, touchHandler.displayY);

        // Skips the window update when clamping left the window where it was, for example while
        // dragging further past an edge.
        if (this.lastX != layoutParams.x || this.lastY != layoutParams.y) {
            this.lastX = layoutParams.x;
            this.lastY = layoutParams.y;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public int getOffsetX() {
        return offsetX;
    }

    @Override
    public int getOffsetY() {
        return offsetY;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Shows the float widget.
     */
    void show() {
        // The attached flag prevents adding the view twice, and the touch helper is refreshed on
        // every call.
        if (!attached) {
            attached = true;
            windowManager.addView(this, layoutParams);
        }
        touchHandler.refresh();
    }

    /**
     * Hides the float widget.
     */
    void hide() {
        if (attached) {
            // The touch helper is stopped before the view leaves the window manager.
            touchHandler.stop();
            attached = false;
            windowManager.removeViewImmediate(this);
        }
    }

    boolean isShowing() {
        return attached;
    }

    void restorePosition() {
        // -1 marks a fraction that was never saved.
        float pctX = PreferenceStore2.of(this.getClass().getName()).getFloat("pctX", -1f);
        float pctY = PreferenceStore2.of(this.getClass().getName()).getFloat("pctY", -1f);

        // Example: pctX 0.25 on a width of 1080 gives x = 270. These values are used when at least
        // one fraction was saved.
        int x = (int) (screenWidth * pctX);
        int y = (int) (screenHeight * pctY);

        if (pctX == -1 && pctY == -1) {
            // 1: 底部居中, 2: 右侧居中, 3: 顶部居中, 其他: 左侧居中
            int floatMode = config.style.position;
            if (floatMode == 1) moveTo((screenWidth - getSize()) / 2, screenHeight - getSize());
            else if (floatMode == 2) moveTo(screenWidth - getSize(), (screenHeight - getSize()) / 2);
            else if (floatMode == 3) moveTo((screenWidth - getSize()) / 2, 0);
            else moveTo(0, (screenHeight - getSize()) / 2);
        } else moveTo(x, y);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // All touch events go to the touch helper, whose return value decides whether the event is
        // consumed.
        return touchHandler.onTouchEvent(event);
    }

    @Override
    public void onPositionChanged(int x, int y) {
        if (listener != null)
            listener.onPositionChanged(x, y);
    }

    /**
     * Record the present position as a percentage of the screen size.
     *
     * @param presentPosition Use present position.
     */
    @SuppressLint("ApplySharedPref")
    void savePosition(boolean presentPosition) {
        // presentPosition takes the touch helper's current coordinates; otherwise the window's
        // clamped layout position is stored.
        float x = presentPosition ? touchHandler.currentX : layoutParams.x;
        float y = presentPosition ? touchHandler.currentY : layoutParams.y;

        // Example: x = 540 on a width of 1080 stores 0.5, which restorePosition maps back to the
        // same relative spot on any screen size.
        float pctX = x / screenWidth;
        float pctY = y / screenHeight;

        // Each value is committed separately, under the same class-name store and keys that
        // restorePosition reads.
        PreferenceStore2.of(this.getClass().getName())
                .putFloat("pctX", pctX)
                .commit();
        PreferenceStore2.of(this.getClass().getName())
                .putFloat("pctY", pctY)
                .commit();
    }

    /**
     * Move the view to a given location.
     *
     * @param x The new abscissa.
     * @param y The new ordinate.
     */
    private void moveTo(int x, int y) {
        // Keeps two positions. layoutParams.x/y are clamped to [0, screen - size] so the window
        // stays fully visible. offsetX/offsetY are clamped to [-half, screen - half]. Example:
        // width 1080, size 100 and x = -70 give layoutParams.x = 0 and offsetX = -50, while x =
        // 1000 gives layoutParams.x = 980 and leaves offsetX at 1000.
        offsetX = x;
        layoutParams.x = offsetX;
        offsetY = y;
        layoutParams.y = offsetY;

        int half = getSize() / 2;
        int whole = getSize();
        if (x < 0) {
            layoutParams.x = 0;
        } else if (x > screenWidth - whole) {
            layoutParams.x = screenWidth - whole;
        }
        if (y < 0) {
            layoutParams.y = 0;
        } else if (y > screenHeight - whole) {
            layoutParams.y = screenHeight - whole;
        }

        if (x < -half) {
            offsetX = -half;
        } else if (x > screenWidth - half) {
            offsetX = screenWidth - half;
        }
        if (y < -half) {
            offsetY = -half;
        } else if (y > screenHeight - half) {
            offsetY = screenHeight - half;
        }
    }

    @Override
    public void setMode(int contentMode) {
        applyMode(contentMode);
    }

    void setListener(FloatWindowListener listener) {
        this.listener = listener;
    }
}
