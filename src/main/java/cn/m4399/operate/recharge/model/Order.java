/*
 * Carries one recharge order as twelve immutable values; toArgs hands them out in column order,
 * getOrderNo gives the order number and getState maps the stored int code to an OrderState.
 */
package cn.m4399.operate.recharge.model;

/**
 * A recharge order as the order store keeps it, one field a column.
 */
public class Order {
    private final String uid;
    private final String uname;
    private final String gname;
    private final String gunion;
    private final String server;
    private final String ctype;
    private final String mark;
    private final String pmoney;
    private final String subject;
    private final String ptime;
    private final String porder;
    private final int state;

    public Order(String uid, String uname, String gname, String gunion, String server, String ctype,
                 String mark, String pmoney, String subject, String ptime, String porder, int state) {
        this.uid = uid;
        this.uname = uname;
        this.gname = gname;
        this.gunion = gunion;
        this.server = server;
        this.ctype = ctype;
        this.mark = mark;
        this.pmoney = pmoney;
        this.subject = subject;
        this.ptime = ptime;
        this.porder = porder;
        this.state = state;
    }

    public String getOrderNo() {
        return porder;
    }

    public OrderState getState() {
        // OrderState.of returns null for a code no state has, for example 4, so callers must check
        // the result.
        return OrderState.of(state);
    }

    /**
     * The values of the row in column order.
     */
    public Object[] toArgs() {
        // The array follows the constructor's parameter order, so a new column has to go in at the
        // same place in both.
        return new Object[]{uid, uname, gname, gunion, server, ctype, mark, pmoney, subject, ptime,
            porder, state};
    }
}
