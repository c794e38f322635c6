package cn.m4399.operate.coupon;

/**
 * Whether a coupon arrived that the user center has not told of yet.
 */
public class CouponState {
    private boolean isNew;

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
