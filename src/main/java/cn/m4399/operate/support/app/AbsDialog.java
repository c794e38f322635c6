/*
 * Dialog set up from a Builder: the constructor applies theme, cancelability and owner activity,
 * and onCreate sets the layout, then the width and animation when nonzero, then calls initViews
 * for subclasses. The Builder is kept by reference, so changes made to it after construction still
 * reach layout, width and animation, which are read only in onCreate.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog whose layout, theme, width and window animation come from its Builder.
 */
public class AbsDialog extends Dialog {

    private final Builder builder;

    public AbsDialog(Activity activity, Builder builder) {
        super(activity, builder.theme);
        this.builder = builder;
        setCancelable(builder.cancelable);
        // The owner activity is what WebViewWrapper.load hands to the HtmlWebViewClient it
        // creates.
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(builder.layout);
        Window window = getWindow();
        if (window != null) {
            // A set width keeps the window full height; width 0, the default, leaves the window at
            // the theme's size.
            if (builder.width != 0) window.setLayout(builder.width, ViewGroup.LayoutParams.MATCH_PARENT);
            if (builder.animation != 0) window.setWindowAnimations(builder.animation);
        }
        initViews();
    }

    /**
     * Called once the content view is set.
     */
    protected void initViews() {
    }

    public static class Builder {
        private int layout;
        private boolean cancelable = true;
        private int animation;
        private int width;
        private int theme;

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setAnimation(int style) {
            this.animation = style;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }
    }
}
