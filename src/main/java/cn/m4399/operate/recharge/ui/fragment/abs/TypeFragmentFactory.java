package cn.m4399.operate.recharge.ui.fragment.abs;

import cn.m4399.operate.recharge.model.RechargeType;

/**
 * Creates the fragment of one type of recharge.
 */
public interface TypeFragmentFactory {
    TypeFragment create(boolean justOne, boolean missingCard) throws RechargeType.UnsupportedTypeException;
}
