/*
 * Builds the customer-service screen: inflates its layout, sets the nav bar's title from the
 * arguments, makes back finish the host activity, and loads the argument's entry URL into the web
 * view.
 */
package cn.m4399.operate.extension.ics;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.NavToolsBuilder;
import cn.m4399.operate.support.component.webview.HtmlWebViewClient;
import cn.m4399.operate.support.component.webview.WebViewWrapper;

/**
 * The customer-service page: title and entry URL come from the arguments.
 */
public class CustomerServiceWebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.layout("m4399_ope_fragment_customer_service"), container, false);
        new NavToolsBuilder(view)
                .title(getArguments().getString("AbsFragment.KEY_FRAGMENT_TITLE"))
                .onBack(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back closes the whole activity, not just this fragment.
                        getActivity().finish();
                    }
                });
        WebViewWrapper webView = (WebViewWrapper) view.findViewById(ResUtils.id("m4399_ope_id_webview"));
        // The client is set before load, so load keeps it and never reads its owner dialog, which
        // is why null can be passed for it below.
        webView.setWebViewClient(new HtmlWebViewClient(getActivity(), webView));
        webView.load(getArguments().getString("HtmlFragment.KEY_ENTRY_URL"), null, null);
        return view;
    }
}
