/*
 * Fills in a nav bar that the given container already holds, finding each part by its resource id;
 * every method returns the builder so calls chain. Both tool methods inflate a tools layout into
 * the tools area, and each call replaces whatever an earlier one put there.
 */
package cn.m4399.operate.support.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;

/**
 * Binds the nav bar (layout m4399_ope_nav_bar) inside a container: title, back and tools.
 */
public class NavToolsBuilder {

    private final View container;

    public NavToolsBuilder(View container) {
        this.container = container;
    }

    public NavToolsBuilder title(String title) {
        ((TextView) container.findViewById(ResUtils.id("m4399_ope_id_tv_nav_title"))).setText(title);
        return this;
    }

    public NavToolsBuilder onBack(View.OnClickListener listener) {
        container.findViewById(ResUtils.id("m4399_ope_id_nav_back")).setOnClickListener(listener);
        return this;
    }

    public NavToolsBuilder singleTool(int layout, View.OnClickListener listener) {
        inflateTools(layout).setOnClickListener(listener);
        return this;
    }

    public NavToolsBuilder tools(int layout, NavToolsButton... buttons) {
        View tools = inflateTools(layout);
        for (NavToolsButton button : buttons) {
            // Each button id is looked up only in the inflated tools view; an id missing from that
            // layout makes findViewById return null and this line throws.
            tools.findViewById(button.id).setOnClickListener(button.listener);
        }
        return this;
    }

    private View inflateTools(int layout) {
        ViewGroup parent = (ViewGroup) container.findViewById(ResUtils.id("m4399_ope_id_ll_nav_tools"));
        // Inflating against the parent without attaching gives the tools the parent's layout
        // params; addView below attaches them.
        View tools = LayoutInflater.from(container.getContext()).inflate(layout, parent, false);
        parent.removeAllViews();
        parent.addView(tools);
        return tools;
    }

    public static class NavToolsButton {
        final int id;
        final View.OnClickListener listener;

        public NavToolsButton(int id, View.OnClickListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }
}
