package cn.m4399.operate;

import android.app.Activity;

/**
 * 悬浮球提示的内容；{@link #builder(Activity)} 描述悬浮球本身，{@link ContentBuilder} 描述一条提示。
 */
class PopupModel {
    String title;
    String content;
    // false: the tip closes by itself after a while
    boolean dismissible;
    // true: the ball plays its animation when the tip arrives
    boolean highlighted;

    static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    interface ClickListener extends PopupTip.ClickListener {
    }

    interface TouchLockListener {
        /**
         * @param locked True when the ball was tucked into the edge and the touch only woke it.
         */
        void onTouch(boolean locked);
    }

    static class Builder {
        final Activity activity;
        int icon;
        int activeIcon;
        // 0 left, 1 bottom, 2 right, 3 top, as OperateConfig.PopWinPosition's ordinal
        int position;
        int logoStyle;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        Builder setIcons(int icon, int activeIcon) {
            this.icon = icon;
            this.activeIcon = activeIcon;
            return this;
        }

        Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        Builder setLogoStyle(int logoStyle) {
            this.logoStyle = logoStyle;
            return this;
        }
    }

    static class ContentBuilder {
        private final PopupModel model = new PopupModel();

        ContentBuilder setTitle(String title) {
            model.title = title;
            return this;
        }

        ContentBuilder setContent(String content) {
            model.content = content;
            return this;
        }

        ContentBuilder setDismissible(boolean dismissible) {
            model.dismissible = dismissible;
            return this;
        }

        ContentBuilder setHighlighted(boolean highlighted) {
            model.highlighted = highlighted;
            return this;
        }

        PopupModel build() {
            return model;
        }
    }
}
