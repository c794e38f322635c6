package cn.m4399.operate.recharge.model;

/**
 * State of a recharge order, stored by its code.
 */
public enum OrderState {
    FAILED(0),
    SUCCESS(1),
    // 2 and 3 are the pending states: paid, then being checked
    PAID(2),
    CHECKING(3);

    private final int code;

    OrderState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    static OrderState of(int code) {
        for (OrderState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }
}
