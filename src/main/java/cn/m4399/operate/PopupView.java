/*
 * Draws a tip bubble: a white rounded box with a triangular arrow on one edge, an optional title,
 * wrapped body lines with an optional highlighted "look" link, a close icon and, in multi-line
 * mode, a "next" hint. Before measuring, the static layoutTitle and layoutText fill the TextItem's
 * lines and heights; onMeasure then uses computeHeight, and onDraw walks down the box while
 * advancing currentY. The draw steps record the close, look and next hit rectangles that
 * onTouchEvent checks, so touches only match after a first draw. Subclasses supply isSingleLine,
 * getHintCount, hasNext and the click handlers; here they return false, 0 or do nothing.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.PopupTip.ClickListener;
import cn.m4399.operate.PopupTip.TextItem;
import cn.m4399.operate.PopupView.Style.Dimens;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮动提示的基类
 */
@SuppressLint("ViewConstructor")
class PopupView extends View {
    /**
     * Reused across draws so onDraw allocates nothing; the three Rects below are the touch areas
     * written during drawing.
     */
    private final RectF roundRect = new RectF();
    private final Path arrowPath = new Path();
    private final Rect closeRect = new Rect();
    private final Rect lookRect = new Rect();
    private final Rect nextRect = new Rect();
    final Style style;
    final Arrow layout;
    final Paint paint;

    /**
     * Running baseline position while onDraw lays text out top to bottom; reset at the start of
     * each draw.
     */
    private int currentY;
    /**
     * Static, so every instance shares these texts; each constructor reloads them.
     */
    private static String nextText;
    private static String clickLookText;

    private ClickListener listener;
    TextItem textItem;

    PopupView(Context context, Style style) {
        super(context);
        this.style = style;
        this.layout = new Arrow();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        nextText = ResUtils.getString(ResUtils.stringId("m4399_ope_pop_next"));
        clickLookText = ResUtils.getString(ResUtils.stringId("m4399_ope_pop_click_look"));
    }

    /**
     * Greedy wrap: from start, end shrinks one char at a time until the piece fits textWidth, then
     * the next line starts where that one ended. Empty text gives an empty array. Each shrink step
     * measures again, so long lines cost many measurements.
     */
    private static String[] wrapLines(TextItem item, Paint paint, int textWidth) {
        List<String> textLines = new ArrayList<>();
        int start = 0;
        int end = item.text.length();
        // Take the longest piece that fits, then go on with the rest
        while (start < end) {
            if (paint.measureText(item.text, start, end) <= textWidth) {
                textLines.add(item.text.substring(start, end));
                start = end;
                end = item.text.length();
            } else {
                end--;
            }
        }

        String[] labelLines = new String[textLines.size()];
        for (int i = 0; i < textLines.size(); i++) {
            labelLines[i] = textLines.get(i);
        }
        textLines.clear();
        return labelLines;
    }

    /**
     * The link text is appended to the last line when the combined width is strictly below
     * textWidth, otherwise it becomes its own extra line; text with no lines gets no link.
     */
    private static String[] wrapWithSuffix(TextItem item, Paint paint, int textWidth) {
        String[] labelLines = wrapLines(item, paint, textWidth);
        if (labelLines.length != 0) {
            String lastLine = labelLines[labelLines.length - 1];
            if (paint.measureText(lastLine + clickLookText) < textWidth) {
                labelLines[labelLines.length - 1] = lastLine + clickLookText;
            } else {
                String[] newLines = new String[labelLines.length + 1];
                System.arraycopy(labelLines, 0, newLines, 0, labelLines.length);
                newLines[labelLines.length] = clickLookText;
                labelLines = newLines;
            }
        }
        return labelLines;
    }

    /**
     * The bubble is inset by layout's offsets so the arrow has room on the chosen side; arrowSize
     * also serves as the corner radius.
     */
    private void drawBackground(Canvas canvas) {
        float tipY = 0.0f;
        setWhitePaint();

        roundRect.set(layout.left, layout.top, getWidth() - layout.right,
                getHeight() - layout.bottom);
        canvas.drawRoundRect(roundRect, style.dimens.arrowSize, style.dimens.arrowSize, paint);

        float tipX = getWidth() * layout.percentX;
        float centerY = getHeight() * layout.percentY;
        // Integer shift before widening, e.g. arrowWidth 22 gives halfWidth 11.
        float halfWidth = style.dimens.arrowWidth >> 1;
        float leftX;
        float topY;
        float rightX;
        float bottomY;

        // The arrow's tip sits on the view's edge, its base on the bubble's edge
        if (layout.gravity == TouchHelper.EDGE_RIGHT) {
            // right
            tipX = getWidth();
            leftX = tipX - style.dimens.arrowSize;
            rightX = leftX;
            topY = centerY - halfWidth;
            bottomY = centerY + halfWidth;
            tipY = centerY;
        } else if (layout.gravity == TouchHelper.EDGE_LEFT) {
            // left
            leftX = style.dimens.arrowSize;
            rightX = leftX;
            topY = centerY - halfWidth;
            bottomY = centerY + halfWidth;
            tipX = 0.0f;
            tipY = centerY;
        } else if (layout.gravity == TouchHelper.EDGE_TOP) {
            // top
            topY = style.dimens.arrowSize;
            bottomY = topY;
            leftX = tipX - halfWidth;
            rightX = tipX + halfWidth;
        } else {
            // bottom
            tipY = getHeight();
            topY = tipY - style.dimens.arrowSize;
            bottomY = topY;
            leftX = tipX - halfWidth;
            rightX = tipX + halfWidth;
        }
        arrowPath.reset();
        arrowPath.moveTo(tipX, tipY);
        arrowPath.lineTo(leftX, topY);
        arrowPath.lineTo(rightX, bottomY);
        arrowPath.close();

        canvas.drawPath(arrowPath, paint);
    }

    private void drawIcon(Canvas canvas) {
        // The icon is an iconSize square placed one iconSize in from the bubble's top-right
        // corner.
        int left = getWidth() - style.dimens.iconSize * 2 - layout.right;
        int top = style.dimens.iconSize + layout.top;
        int right = getWidth() - style.dimens.iconSize - layout.right;
        int bottom = style.dimens.iconSize * 2 + layout.top;
        Drawable icon = style.icon.icon;

        icon.setBounds(left, top, right, bottom);

        // The tap area extends touchSlop past the icon on every side.
        closeRect.set(left - style.dimens.touchSlop, top - style.dimens.touchSlop,
                right + style.dimens.touchSlop, bottom + style.dimens.touchSlop);
        icon.draw(canvas);
    }

    private void drawTitle(Canvas canvas) {
        if (EmptyChecker.notEmpty(new CharSequence[]{textItem.title})) {
            setTitlePaint();
            // Advance by the text size first so currentY becomes this line's baseline.
            currentY += style.dimens.titleTextSize;
            canvas.drawText(textItem.title, style.dimens.padding + layout.left, currentY, paint);
            currentY += style.dimens.titleSpacing;
        }
    }

    private void drawBody(Canvas canvas) {
        if (!EmptyChecker.notEmpty(new CharSequence[]{textItem.title})) {
            // Without a title the body starts lower, e.g. top 0 and padding 32 move currentY from
            // 32 to 48.
            currentY *= 1.5;
        }
        setBodyPaint();
        String[] bodyText = textItem.lines;
        // All lines but the last are drawn here; the last is drawn separately so the link can
        // follow it.
        for (int row = 0; row < bodyText.length - 1; row++) {
            String lineText = bodyText[row];
            currentY += style.dimens.textSize;
            canvas.drawText(lineText, style.dimens.padding + layout.left, currentY, paint);
            currentY += style.dimens.lineSpacing;
        }

        if (bodyText.length == 0) {
            return;
        }
        String lastLine = bodyText[bodyText.length - 1];
        int baseline = currentY + style.dimens.textSize;
        if (textItem.hasLink) {
            // The link text is cut off here and drawn on its own in the highlight color
            lastLine = lastLine.substring(0, lastLine.length() - 4);
            float textWidth = paint.measureText(lastLine);
            setLookPaint();
            canvas.drawText(clickLookText, style.dimens.padding + textWidth + layout.left, baseline, paint);

            // Hot area runs from the top of the last line down to touchSlop below its baseline,
            // widened by touchSlop left and right.
            int hotStart = (int) (textWidth + style.dimens.padding + layout.left);
            int hotEnd = (int) (hotStart + paint.measureText(clickLookText));
            lookRect.set(hotStart - style.dimens.touchSlop, currentY,
                    hotEnd + style.dimens.touchSlop, baseline + style.dimens.touchSlop);
        }

        // The link paint changed color and alpha, so the body paint is restored before drawing the
        // last line.
        setBodyPaint();
        canvas.drawText(lastLine, style.dimens.padding + layout.left, baseline, paint);
        currentY = baseline + style.dimens.lineSpacing;
    }

    private void drawNextHint(Canvas canvas) {
        if (!isSingleLine()) {
            String hintText = String.format(nextText, getHintCount());
            setHintPaint();
            // Right-aligns the hint hintMargin inside the bubble's right edge.
            int left = (int) (getWidth() - layout.right - style.dimens.hintMargin -
                    paint.measureText(hintText));
            int baseline = currentY + style.dimens.textSize;
            // At minimum height the hint is pinned to the bottom padding, above a bottom arrow.
            if (getHeight() - layout.top - layout.bottom == style.dimens.minHeight) {
                baseline = getHeight() - layout.bottom - style.dimens.padding;
            }
            canvas.drawText(hintText, left, baseline, paint);

            int right = (int) (left + paint.measureText(hintText));
            nextRect.set(left - style.dimens.touchSlop, currentY,
                    right + style.dimens.touchSlop, baseline + style.dimens.touchSlop);
        }
    }

    /**
     * Content plus top and bottom padding; below minHeight, a titled tip is raised to minHeight
     * while an untitled one only gains one more padding. E.g. padding 32, content 60 gives 124;
     * with minHeight 170 that becomes 170 with a title or 156 without, plus arrowSize for a top or
     * bottom arrow. Left and right arrows eat into the fixed width instead.
     */
    int computeHeight() {
        if (textItem == null) {
            return 0;
        }
        float contentHeight = computeContentHeight();
        int height = (int) (contentHeight + style.dimens.padding * 2);
        if (height < style.dimens.minHeight) {
            if (EmptyChecker.notEmpty(new CharSequence[]{textItem.title})) {
                height = style.dimens.minHeight;
            } else {
                height += style.dimens.padding;
            }
        }
        // An arrow at the bottom or top adds to the height
        int heightOffset = (layout.gravity == TouchHelper.EDGE_BOTTOM || layout.gravity == TouchHelper.EDGE_TOP ?
                style.dimens.arrowSize : 0);
        return height + heightOffset;
    }

    /**
     * Strict comparisons, so a touch exactly on an edge is a miss.
     */
    private boolean contains(Rect rect, float x, float y) {
        return x > rect.left && x < rect.right &&
                y > rect.top && y < rect.bottom;
    }

    /**
     * All paint setters mutate the one shared Paint, so each draw step must set its paint before
     * drawing.
     */
    void setTitlePaint() {
        paint.setTextSize(style.dimens.titleTextSize);
        paint.setColor(style.colors.highlight);
        paint.setAlpha(255);
    }

    void setBodyPaint() {
        paint.setColor(style.colors.body);
        paint.setAlpha(128);
        paint.setTextSize(style.dimens.textSize);
    }

    void setHintPaint() {
        paint.setColor(style.colors.hint);
        paint.setAlpha(66);
        paint.setTextSize(style.dimens.textSize);
    }

    /**
     * Leaves text size unchanged; it is used only to fill shapes.
     */
    private void setWhitePaint() {
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
    }

    private void setLookPaint() {
        paint.setTextSize(style.dimens.textSize);
        paint.setColor(style.colors.highlight);
        paint.setAlpha(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textItem == null) {
            return;
        }
        drawBackground(canvas);

        // Title, body, icon and hint must run in this order because each step advances or reads
        // currentY left by the one before.
        currentY = layout.top + style.dimens.padding;
        drawTitle(canvas);
        drawBody(canvas);

        drawIcon(canvas);
        drawNextHint(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (textItem == null) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, mode),
                    MeasureSpec.makeMeasureSpec(0, mode));
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(style.dimens.width, mode),
                    MeasureSpec.makeMeasureSpec(computeHeight(), mode));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once text is set, every event is consumed so the view keeps receiving the gesture, but
        // only ACTION_DOWN acts, with priority close, then link, then next.
        boolean handled = true;
        // 只在按下时响应事件
        if (textItem == null) {
            handled = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();
            if (contains(closeRect, touchX, touchY)) {
                onCloseClicked(true);
            } else if (textItem.hasLink && contains(lookRect, touchX, touchY)) {
                notifyLookClick();
            } else if (hasNext() && contains(nextRect, touchX, touchY)) {
                onNextClicked(true);
            }
        }
        return handled;
    }

    void setListener(ClickListener listener) {
        this.listener = listener;
    }

    private void notifyLookClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    boolean isSingleLine() {
        return false;
    }

    int getHintCount() {
        return 0;
    }

    boolean hasNext() {
        return false;
    }

    private float computeContentHeight() {
        float contentHeight;
        if (isSingleLine()) {
            contentHeight = textItem.textHeight + textItem.titleHeight;
        } else {
            contentHeight = textItem.textHeight + textItem.titleHeight + textItem.hintHeight;
        }
        return contentHeight;
    }

    /**
     * Title height is titleSpacing + titleTextSize when a title is present, else 0.
     */
    static void layoutTitle(TextItem item, Dimens dimens) {
        item.titleHeight = (EmptyChecker.notEmpty(new CharSequence[]{item.title})) ?
                dimens.titleSpacing + dimens.titleTextSize : 0;
    }

    /**
     * textHeight counts lines plus the gaps between them, e.g. 3 lines at textSize 24 and
     * lineSpacing 16 give 72 + 32 = 104. hintHeight is always one line, and computeContentHeight
     * adds it only when not single-line.
     */
    static void layoutText(TextItem item, Paint paint, Dimens dimens) {
        String[] textLines = (item.hasLink ?
                wrapWithSuffix(item, paint, dimens.textWidth) :
                wrapLines(item, paint, dimens.textWidth));
        item.lines = textLines;
        int lineCount = textLines.length;
        item.hintHeight = dimens.textSize + dimens.lineSpacing;
        item.textHeight = dimens.textSize * lineCount + dimens.lineSpacing * (lineCount - 1);
    }

    void onCloseClicked(boolean autoDismiss) {

    }

    void onNextClicked(boolean autoDismiss) {

    }

    static Builder builder(Context context) {
        return new Builder(context);
    }

    static class Style {
        final Colors colors;
        final Dimens dimens;
        final IconHolder icon;

        Style() {
            this.colors = new Colors();
            this.dimens = new Dimens();
            this.icon = new IconHolder();
        }

        static class Colors {
            int highlight;
            int body;
            int hint;
        }

        static class Dimens {
            int width;
            int minHeight;
            int padding;
            int titleSpacing;
            int lineSpacing;
            int iconSize;
            int hintMargin;
            int titleTextSize;
            int textSize;
            int arrowSize;
            int arrowWidth;
            int textWidth;
            int touchSlop;
        }

        static class IconHolder {
            Drawable icon;
        }
    }

    static class Arrow {
        int bottom;
        int gravity;
        int right;
        int top;
        int left;
        float percentX;
        float percentY;

        // gravity: 1 left, 3 top, 4 bottom, anything else right
        void setArrow(int gravity, int arrOffset) {
            this.gravity = gravity;
            this.right = this.left = this.top = this.bottom = 0;
            if (gravity == TouchHelper.EDGE_LEFT) {
                this.left = arrOffset;
            } else if (gravity == TouchHelper.EDGE_TOP) {
                this.top = arrOffset;
            } else if (gravity == TouchHelper.EDGE_BOTTOM) {
                this.bottom = arrOffset;
            } else {
                this.right = arrOffset;
            }
        }

        /**
         * Fractions of the view's width and height at which the arrow tip sits.
         */
        void setPercent(float percentX, float percentY) {
            this.percentX = percentX;
            this.percentY = percentY;
        }
    }

    static class Builder {
        private final Context context;
        private final Style style;

        private Builder(Context context) {
            this.context = context;
            this.style = new Style();
            applyDefaults();
        }

        /**
         * Converts dp and sp to pixels for the current display, e.g. at density 2 padding is 32,
         * lineSpacing 16, width 400 and textWidth 400 - 64 - 16 = 320. iconSize and arrowSize
         * reuse lineSpacing, and arrowWidth is arrowSize times the square root of 2.
         */
        private void applyDefaults() {
            float defDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f,
                    context.getResources().getDisplayMetrics());
            float defScaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    1.0f, context.getResources().getDisplayMetrics());
            style.dimens.padding = (int) (defDensity * 16.0f);
            style.dimens.titleSpacing = (int) (defScaledDensity * 10.0f);
            style.dimens.lineSpacing = (int) (defDensity * 8.0f);
            style.dimens.iconSize = style.dimens.lineSpacing;
            style.dimens.hintMargin = (int) (defDensity * 22.0f);
            style.dimens.titleTextSize = (int) (defScaledDensity * 14.0f);
            style.dimens.textSize = (int) (defScaledDensity * 12.0f);
            style.dimens.arrowSize = style.dimens.lineSpacing;
            style.dimens.arrowWidth = (int) (style.dimens.arrowSize * 1.4142135f);
            style.dimens.minHeight = (int) (defDensity * 85.0f);
            style.dimens.width = (int) (defDensity * 200.0f);
            style.dimens.textWidth = style.dimens.width - style.dimens.padding * 2 - style.dimens.lineSpacing;
            style.dimens.touchSlop = (int) (defDensity * 10.0f);
            style.colors.highlight = Color.parseColor("#ff9515");
            style.colors.body = Color.BLACK;
            style.colors.hint = Color.BLACK;
            style.icon.icon = ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_ball_pop_delete"));
        }

        /**
         * Returns the live Style, so changes made by callers affect any view built from it.
         */
        Style getStyle() {
            return style;
        }
    }
}
