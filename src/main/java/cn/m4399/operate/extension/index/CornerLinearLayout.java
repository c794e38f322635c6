/*
 * LinearLayout version of the corner clipping. setCornerRadii stores per-corner radii, onMeasure
 * caches the measured size, and onDraw clips the canvas to a rounded rectangle at the scroll
 * offset before normal drawing. The dialogs look up their web container as this type and pass it
 * to IndexHelper.applyCorner.
 */
package cn.m4399.operate.extension.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CornerLinearLayout extends LinearLayout {

    /**
     * Pairs of x and y radii, clockwise from the top-left corner; all zeros mean no rounding.
     */
    private float[] cornerRadii = new float[]{0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F};
    private int width;
    private int height;

    public CornerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set corner radius of view.
     *
     * @param topLeft     Top left corner radius.
     * @param topRight    Top right corner radius.
     * @param bottomRight Bottom right corner radius.
     * @param bottomLeft  Bottom left corner radius.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // For example, setCornerRadii(20, 20, 0, 0) rounds only the two top corners with a
        // 20-pixel arc.
        cornerRadii[0] = cornerRadii[1] = topLeft;
        cornerRadii[2] = cornerRadii[3] = topRight;
        cornerRadii[4] = cornerRadii[5] = bottomRight;
        cornerRadii[6] = cornerRadii[7] = bottomLeft;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // The scroll offset moves the clip rectangle along with the scrolled content, so the
        // rounded edge stays at the view's visible bounds.
        int x = getScrollX();
        int y = getScrollY();
        Path clipPath = new Path();
        // A zero size before measuring gives an empty clip rectangle.
        RectF rect = new RectF(x, y, x + width, y + height);
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the size that onDraw uses for the clip rectangle.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }
}
