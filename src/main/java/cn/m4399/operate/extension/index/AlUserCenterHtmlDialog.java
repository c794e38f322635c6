/*
 * Secondary user-center page opened from the main dialog. It picks its behaviour by comparing the
 * title with localized strings. The information-center page gets a software layer. The feedback
 * page gets a JS bridge and a two-button toolbar, and every other page gets a back button plus one
 * close tool. When the router action is supported, links under a fixed prefix are turned into
 * native router jumps, and the current page is reloaded.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.extension.ics.CustomerServiceWebFragment;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.NavToolsBuilder;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.RouterHelper;

public class AlUserCenterHtmlDialog extends AlHtmlCloseDialog {

    /**
     * Used both as the toolbar title and as the key for choosing page behaviour, so it must equal
     * the localized resource text exactly to trigger the special cases.
     */
    private final String title;

    public AlUserCenterHtmlDialog(@NonNull final Activity activity, String title, String url) {
        // Passes position 0 to HtmlDialog; the builder gets only the layout, because the
        // superclass fills in the rest.
        super(activity, url, 0, new AbsDialog.Builder()
                .setLayout(ResUtils.layout("m4399_ope_dialog_user_center_general_html")));
        this.title = title;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss(), which has already unregistered the close receiver; a nested
        // WebView with this id is destroyed only when one exists in the web view's hierarchy.
        WebView nativeWebView = (WebView) webView.findViewById(ResUtils.id("m4399_native_webview"));
        if (null != nativeWebView) nativeWebView.destroy();
    }

    @Override
    protected void initViews() {
        super.initViews();

        View webContainer = findViewById(ResUtils.id("m4399_ope_id_ll_container"));

        // Only the information-center page draws its container in software; all other titles keep
        // the default layer type.
        if (this.title.equals(ResUtils.text(ResUtils.string("m4399_ope_usercenter_information_center")))) {
            webContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The feedback title gets a different toolbar and a JS bridge; any other title falls
        // through to a back button and a single close tool.
        if (this.title.equals(ResUtils.text(ResUtils.string("m4399_ope_feedback")))) {
            setupFeedbackView(webContainer);
        } else {
            new NavToolsBuilder(webContainer)
                    .title(title)
                    .onBack(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    })
                    .singleTool(ResUtils.layout("m4399_ope_extension_nav_tools_single_text"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeOwnerPage();
                                }
                            });
        }
    }

    @Override
    protected UrlInterceptor[] urlInterceptors() {
        // Returning null means no URL is intercepted at all when the router action is unavailable.
        if (!RouterHelper.isSupported("com.m4399.gamecenter.action.ROUTER")) return null;
        return new UrlInterceptor[]{new UrlInterceptor() {
            @Override
            public void intercept(WebView view, String url) {
                try {
                    // The page id is the file name following the prefix.
                    String pageId = url.replace(prefix(), "").replace(".html", "");
                    // Support is checked again at click time because the router action can become
                    // unavailable after the interceptor array was built.
                    if (RouterHelper.isSupported("com.m4399.gamecenter.action.ROUTER")) {
                        RouterHelper.routeTo(getOwnerActivity(), Integer.parseInt(pageId));
                        // After routing, the dialog reloads currentUrl with a fresh interceptor
                        // array built by urlInterceptors().
                        webView.load(currentUrl, AlUserCenterHtmlDialog.this,
                                AlUserCenterHtmlDialog.this.urlInterceptors());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @NonNull
            @Override
            public String prefix() {
                return "http://a.4399.cn/mobile/";
            }
        }};
    }

    /**
     * Registers the complaints handler under the name CommitComplaintsSuccess, so the page's
     * successful submit closes this dialog.
     */
    private void setupFeedbackView(View webContainer) {
        ComplaintsJSHandler jsHandler = new ComplaintsJSHandler();
        webView.addJsInterface(jsHandler, "CommitComplaintsSuccess");
        jsHandler.setListener(new ComplaintsJSHandler.Listener() {
            @Override
            public void onCommitted() {
                AlUserCenterHtmlDialog.this.dismiss();
            }
        });

        // Two toolbar buttons are bound by view id inside the given layout: one opens customer
        // service, the other closes the owner page.
        new NavToolsBuilder(webContainer)
                .onBack(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).title(title)
                .tools(ResUtils.layout("m4399_ope_quit_nav_tools_iv_text"),
                        new NavToolsBuilder.NavToolsButton(ResUtils.id("m4399_ope_id_iv_service"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the customer-service web fragment in
                                        // UserCenterActivity, using the online-config URL as the
                                        // entry page and a localized title.
                                        AbsActivity.with(getOwnerActivity(), UserCenterActivity.class)
                                                .fragment(CustomerServiceWebFragment.class)
                                                .extra("AbsFragment.KEY_FRAGMENT_TITLE",
                                                        ResUtils.text(ResUtils.string("m4399_ope_customer_service_web_title")))
                                                .extra("HtmlFragment.KEY_ENTRY_URL", SdkManager.getInstance().onlineConfig().customerServiceUrl)
                                                .start();
                                    }
                                }),
                        new NavToolsBuilder.NavToolsButton(ResUtils.id("m4399_ope_id_tv_to_game"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeOwnerPage();
                                    }
                                }));
    }
}
