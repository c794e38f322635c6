/*
 * Shows one centred line of text telling that SMS recharge needs a SIM card, built in code without
 * a layout file.
 */
package cn.m4399.operate.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragment;

/**
 * Tells that SMS recharge needs a SIM card.
 */
public class SmsMissFragment extends TypeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text view takes the inflater's context, as a view inflated from a layout here would.
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(ResUtils.stringId("m4399_rec_sms_miss_card"));
        return view;
    }
}
