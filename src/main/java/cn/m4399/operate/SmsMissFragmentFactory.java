/*
 * Factory that returns a new SmsMissFragment on every call, whatever the justOne and missingCard
 * flags say, and never throws the declared exception.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.model.RechargeType;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.operate.recharge.ui.fragment.concrete.SmsMissFragment;

public class SmsMissFragmentFactory implements TypeFragmentFactory {
    @Override
    public TypeFragment create(boolean justOne, boolean missingCard) throws RechargeType.UnsupportedTypeException {
        return new SmsMissFragment();
    }
}
