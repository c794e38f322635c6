package cn.m4399.operate.recharge.ui.fragment.abs;

import android.app.Fragment;

/**
 * Base of the fragments that each show one type of recharge.
 */
public abstract class TypeFragment extends Fragment {
}
