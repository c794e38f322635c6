/*
 * Dialog base that shows an HTML page in a cancelable, full-width dialog and dismisses itself when
 * the close broadcast arrives. The constructor registers a local receiver for
 * IndexHelper.closeFilter() and dismiss() unregisters it, so the receiver lives exactly as long as
 * the dialog is open. initViews() wires a click on the parent layout to closeOwnerPage() and sets
 * the web container's corners to radius 0. Subclasses can apply their own radius afterwards.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ActivityCheck;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

/**
 * Html dialog which dismisses itself when the close broadcast is received.
 */
public abstract class AlHtmlCloseDialog extends HtmlDialog {

    /**
     * Root layout from the dialog layout; kept protected so subclasses can pass it to
     * IndexHelper.applyCorner again with their own radius.
     */
    protected RelativeLayout parentLayout;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;

    public AlHtmlCloseDialog(@NonNull final Activity activity, String url, int position,
                             AbsDialog.Builder builder) {
        // The caller's builder is changed in place before the superclass sees it, so cancelable,
        // animation, full width and theme always override whatever the subclass set.
        super(activity, url, position, builder.setCancelable(true)
                .setAnimation(ResUtils.style("m4399.Operate.Anim.UserCenterDialog"))
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTheme(ResUtils.style("m4399.Operate.UserCenterDialog.Theme")));
        setOwnerActivity(activity);
        // Registered in the constructor rather than on show, so a dialog that is built but never
        // shown still holds a receiver until dismiss() is called.
        registerCloseReceiver(activity);
    }

    private void registerCloseReceiver(final Activity activity) {
        this.broadcastManager = LocalBroadcastManager.getInstance(activity);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A close broadcast that arrives after the owner activity has died is ignored, so
                // the dialog is never dismissed against a dead window.
                if (!ActivityCheck.isAlive(activity)) {
                    return;
                }

                dismiss();
            }
        };
        broadcastManager.registerReceiver(receiver, IndexHelper.closeFilter());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Both fields are set in registerCloseReceiver, so this check only matters if dismiss runs
        // before the constructor has finished registering.
        if (null != broadcastManager && null != receiver) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Clicking the parent layout closes the whole owner page, not just this dialog; the cast
        // requires the layout to declare this id as a RelativeLayout.
        parentLayout = (RelativeLayout) findViewById(ResUtils.id("m4399_ope_id_rl_parent"));
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOwnerPage();
            }
        });
        CornerLinearLayout webContainer = (CornerLinearLayout) findViewById(ResUtils.id("m4399_ope_id_ll_container"));
        // Radius 0 gives square corners here; subclasses that want rounded corners call
        // applyCorner again after super.initViews().
        IndexHelper.applyCorner(parentLayout, webContainer, 0);
    }

    /**
     * Overridable hook shared by the parent-layout click and the subclasses' close buttons; it
     * closes the owner activity through IndexHelper.
     */
    protected void closeOwnerPage() {
        IndexHelper.close(getOwnerActivity());
    }
}
