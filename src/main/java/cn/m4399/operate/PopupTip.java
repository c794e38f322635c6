/*
 * Shows queued messages beside the ball one at a time in its own window added through the
 * WindowManager. add lays out each message and makes the first one current; showItem switches the
 * current message, arms a five-second auto-advance for non-dismissible ones and runs onPage so the
 * owner can place the window again. showAt adds the window on its first call and updates its
 * layout after that, and dismiss empties the queue, clears the current message and removes the
 * window. The base view's next and close actions arrive through onNextClicked and onCloseClicked.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球旁的提示，在自己的窗口中逐条显示多条消息
 */
@SuppressLint("ViewConstructor")
class PopupTip extends PopupView {
    private static final long AUTO_CLOSE_MILLIS = 5000;

    interface ClickListener {
        void onClick();
    }

    static class TextItem {
        String text;
        String title;
        String[] lines;
        /**
         * True when a listener was given, so the look link is shown.
         */
        boolean hasLink;
        int textHeight;
        int titleHeight;
        int hintHeight;
        ClickListener listener;
        boolean dismissible;
    }

    private final List<TextItem> items = new ArrayList<>();
    /**
     * Position of textItem in items; earlier messages stay in the list, so the counts subtract it.
     */
    private int index;
    /**
     * Whether the view is added to the window manager, so addView runs once and
     * removeViewImmediate only when the view was added.
     */
    private boolean showing;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    // Places the tip again once its message, and so its height, changes
    private final Runnable onPage;

    private final Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            onNextClicked(true);
        }
    };

    PopupTip(Context context, Runnable onPage) {
        super(context, PopupView.builder(context).getStyle());
        this.onPage = onPage;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.params = WindowParamsFactory.create(context);
        // The look link moves on to the next message before it runs the message's listener
        setListener(new ClickListener() {
            @Override
            public void onClick() {
                // The listener is read first because onNextClicked replaces textItem, or clears it
                // by dismissing when this was the last message.
                ClickListener listener = textItem.listener;
                onNextClicked(true);
                listener.onClick();
            }
        });
    }

    /**
     * Queues a message; the first one shows at once.
     */
    void add(PopupModel content, ClickListener listener) {
        TextItem item = new TextItem();
        item.title = content.title;
        // Null content becomes empty text, so the layout always has a string to measure.
        item.text = content.content == null ? "" : content.content;
        item.hasLink = listener != null;
        item.listener = listener;
        item.dismissible = content.dismissible;
        layoutTitle(item, style.dimens);
        setBodyPaint();
        layoutText(item, paint, style.dimens);
        items.add(item);
        // Only the first queued message shows at once; later ones wait and count as hints.
        if (textItem == null) showItem(0);
        requestLayout();
        invalidate();
    }

    private void showItem(int i) {
        index = i;
        textItem = items.get(i);
        // The previous message's pending auto-advance is cancelled, so each message gets a full
        // five seconds.
        removeCallbacks(autoClose);
        if (!textItem.dismissible) postDelayed(autoClose, AUTO_CLOSE_MILLIS);
        // onPage runs after textItem changes, so the owner measures the new message's height.
        onPage.run();
        requestLayout();
        invalidate();
    }

    void showAt(int x, int y) {
        params.x = x;
        params.y = y;
        if (showing) {
            // Later calls only move the window to the new x and y.
            windowManager.updateViewLayout(this, params);
        } else {
            showing = true;
            windowManager.addView(this, params);
        }
    }

    boolean isShowing() {
        return showing;
    }

    void dismiss() {
        removeCallbacks(autoClose);
        // With no current message, the owner's placeTip does nothing until a new message is added.
        items.clear();
        textItem = null;
        if (showing) {
            showing = false;
            windowManager.removeViewImmediate(this);
        }
    }

    @Override
    boolean isSingleLine() {
        return !hasNext();
    }

    @Override
    int getHintCount() {
        // Messages after the current one: with 3 queued and index 0 this gives 2, and on the last
        // message 0.
        return items.size() - index - 1;
    }

    @Override
    boolean hasNext() {
        return index < items.size() - 1;
    }

    @Override
    void onCloseClicked(boolean autoDismiss) {
        dismiss();
    }

    @Override
    void onNextClicked(boolean autoDismiss) {
        // On the last message an automatic advance dismisses the tip; with autoDismiss false the
        // tip stays as it is.
        if (hasNext()) showItem(index + 1);
        else if (autoDismiss) dismiss();
    }
}
