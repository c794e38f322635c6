/*
 * Puts a draggable ball on the game activity's window and shows queued tips beside it. attach
 * builds a FloatWindowView from the builder's icons, position and logo style, registers this
 * object as the view's listener and as the SdkManager's ball. The view reports moves through
 * onPositionChanged, which stores the corner and places the tip again, and drags, which hide the
 * tip until the drag ends. The PopupTip is made on the first message and calls back into placeTip
 * whenever its current message changes. After destroy the view and tip references are null, so
 * every null-checked method does nothing.
 */
package cn.m4399.operate;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮球：把球放到游戏的窗口上，并在球旁显示提示
 */
public class FloatBall implements FloatWindowView.FloatWindowListener {
    private static final String BADGE_MESSAGE = "message";

    private final PopupModel.Builder model;
    /**
     * Counts per badge kind; only the message count is written here, and callers get the live map.
     */
    private final Map<String, Integer> badgeCounts = new HashMap<>();
    private FloatWindowView view;
    private PopupTip tip;
    private PopupModel.TouchLockListener touchLockListener;
    // False while the ball is tucked into its edge
    private boolean clickable = true;
    /**
     * Top-left corner last reported by the view; placeTip measures the tip's position from it.
     */
    private int ballX;
    private int ballY;

    FloatBall(PopupModel.Builder model) {
        this.model = model;
    }

    /**
     * Shows the ball on the game activity's window, where the user left it or at the configured
     * position.
     */
    void attach() {
        BaseFloatView.Config config = new BaseFloatView.Config();
        config.icon = model.icon;
        config.activeIcon = model.activeIcon;
        config.style.position = model.position;
        config.style.logo = model.logoStyle;
        view = new FloatWindowView(model.activity, config);
        view.setListener(this);
        view.restorePosition();
        view.show();
        // Registering with the SdkManager lets other SDK code reach this ball.
        SdkManager.getInstance().floatBall = this;
    }

    void restore() {
        if (view != null) view.show();
    }

    void hide() {
        if (view != null) view.hide();
        if (tip != null) tip.dismiss();
    }

    void destroy() {
        hide();
        // With view null, showMessage returns at once and the show, hide and mode calls do
        // nothing.
        view = null;
        tip = null;
    }

    public void setVisible(boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the content beside the ball, after the messages already there.
     *
     * @param listener Called by the tip's look link; null shows no link.
     */
    void showMessage(PopupModel content, PopupModel.ClickListener listener) {
        if (view == null) return;
        // The tip is made lazily; its page callback places it again because each message may have
        // a different height.
        if (tip == null) {
            tip = new PopupTip(model.activity, new Runnable() {
                @Override
                public void run() {
                    placeTip();
                }
            });
        }
        tip.add(content, listener);
        // Placement comes after add because placeTip returns early while the tip has no current
        // message.
        placeTip();
        if (content.highlighted) playAnimation();
    }

    void showTip(PopupModel content) {
        showMessage(content, null);
    }

    void setRedDot(boolean visible) {
        if (view != null) view.setMode(visible ? BaseFloatView.MODE_RED_DOT : BaseFloatView.MODE_NORMAL);
    }

    /**
     * A positive count turns the red dot on; zero or less leaves the dot as it is, so clearing it
     * needs setRedDot(false).
     */
    void updateCount(int count) {
        badgeCounts.put(BADGE_MESSAGE, count);
        if (count > 0) setRedDot(true);
    }

    Map<String, Integer> getBadgeCounts() {
        return badgeCounts;
    }

    void setTouchLockListener(PopupModel.TouchLockListener listener) {
        this.touchLockListener = listener;
    }

    /**
     * Brings a tucked ball out, then shrinks and grows it back once.
     */
    void playAnimation() {
        if (view == null || !view.isShowing()) return;
        view.show();
        final View ball = view;
        // Shrinks to 60% over 300 ms, then the end action grows it back to full size over another
        // 300 ms.
        ball.animate().scaleX(0.6f).scaleY(0.6f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                ball.animate().scaleX(1f).scaleY(1f).setDuration(300);
            }
        });
    }

    /**
     * Puts the tip on the open side of the ball, its arrow pointing at the ball's centre.
     */
    private void placeTip() {
        // The arrow side is set before computeHeight, so the measured height fits the tip's layout
        // for that side.
        if (view == null || !view.isShowing() || tip == null || tip.textItem == null) return;
        int size = view.getSize();
        int width = tip.style.dimens.width;
        tip.layout.setArrow(view.edge, tip.style.dimens.arrowSize);
        int height = tip.computeHeight();
        int centerX = ballX + size / 2;
        int centerY = ballY + size / 2;
        // The tip sits on the open side of the ball. Example: size 48, ball at (0, 200) on the
        // left edge, width 200, height 100 gives x = 48 and y = 224 - 50 = 174.
        int x = view.edge == TouchHelper.EDGE_LEFT ? ballX + size
                : view.edge == TouchHelper.EDGE_RIGHT ? ballX - width : centerX - width / 2;
        int y = view.edge == TouchHelper.EDGE_TOP ? ballY + size
                : view.edge == TouchHelper.EDGE_BOTTOM ? ballY - height : centerY - height / 2;
        // Clamping keeps the tip on screen; the arrow percentages come after clamping, so the
        // arrow still points at the ball's centre. In the example the y percent is (224 - 174) /
        // 100 = 0.5, the middle of the tip's side.
        x = Math.max(0, Math.min(x, view.getScreenWidth() - width));
        y = Math.max(0, Math.min(y, view.getScreenHeight() - height));
        tip.layout.setPercent((float) (centerX - x) / width, (float) (centerY - y) / height);
        tip.showAt(x, y);
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onClickableChanged(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void onPositionChanged(int x, int y) {
        ballX = x;
        ballY = y;
        placeTip();
    }

    @Override
    public void onDragVisibility(boolean dragging) {
        // The tip is only hidden, not dismissed, during a drag; onPositionChanged keeps its place
        // current, so it reappears beside the ball's new spot.
        if (tip != null) tip.setVisibility(dragging ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A tap: the ball's touch-lock listener learns whether it only woke the tucked ball.
     */
    @Override
    public void onDragFinish() {
        // clickable is false while the ball is tucked, so the listener gets locked = true when the
        // tap only woke the ball.
        if (touchLockListener != null) touchLockListener.onTouch(!clickable);
    }

    @Override
    public void onDragRelease() {
        // Saves where the user left the ball, the place that attach's restorePosition reads back.
        view.savePosition(false);
    }
}
