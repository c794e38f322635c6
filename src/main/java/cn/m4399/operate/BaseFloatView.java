package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 悬浮球的绘制：图标，拖动时的高亮图标，红点，以及收进屏幕边缘时的半隐藏
 */
@SuppressLint("ViewConstructor")
class BaseFloatView extends View {
    static final int MODE_NORMAL = 0;
    static final int MODE_RED_DOT = 1;
    private static final int SIZE_DP = 48;

    final Config config;
    // The screen side the ball sits on (TouchHelper.EDGE_*); a hidden ball tucks into it
    int edge;
    private final int size;
    private final Drawable icon;
    private final Drawable activeIcon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;
    private boolean hidden;
    private int mode = MODE_NORMAL;

    BaseFloatView(Context context, Config config) {
        super(context);
        this.config = config;
        this.size = (int) (context.getResources().getDisplayMetrics().density * SIZE_DP);
        this.icon = ResUtils.getDrawable(config.icon).mutate();
        this.activeIcon = ResUtils.getDrawable(config.activeIcon).mutate();
    }

    public int getSize() {
        return size;
    }

    void applyDragState(boolean dragging) {
        this.dragging = dragging;
        invalidate();
    }

    void applyHidden(boolean hidden) {
        this.hidden = hidden;
        invalidate();
    }

    void applyMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hidden) {
            // Half of the ball goes past its edge, and the rest fades
            int half = size / 2;
            canvas.translate(edge == TouchHelper.EDGE_LEFT ? -half : edge == TouchHelper.EDGE_RIGHT ? half : 0,
                    edge == TouchHelper.EDGE_TOP ? -half : edge == TouchHelper.EDGE_BOTTOM ? half : 0);
        }
        int inset = 0;
        if (config.style.logo != 0) {
            inset = size / 8;
            paint.setColor(Color.WHITE);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        Drawable logo = dragging ? activeIcon : icon;
        logo.setBounds(inset, inset, size - inset, size - inset);
        logo.setAlpha(hidden ? 128 : 255);
        logo.draw(canvas);
        if (mode == MODE_RED_DOT) {
            paint.setColor(Color.RED);
            canvas.drawCircle(size * 0.85f, size * 0.15f, size * 0.12f, paint);
        }
    }

    static class Config {
        final Style style = new Style();
        // Drawable ids of the ball and of the ball while it is dragged
        int icon;
        int activeIcon;

        static class Style {
            // 0 left, 1 bottom, 2 right, 3 top centre: where the ball first shows
            int position;
            // 0 the icon alone, otherwise the icon on a white disc
            int logo;
        }
    }
}
