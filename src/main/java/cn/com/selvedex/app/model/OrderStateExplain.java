/*
 * Wraps one label string fixed at construction, with no setter. getState and toString both return
 * it unchanged, so a null label gives null.
 */
package cn.com.selvedex.app.model;

/**
 * One label of the order status spinners ("全    部", "待支付", ...). The lists map the label to
 * their order_status filter themselves; toString gives the label for the spinner rows.
 */
public class OrderStateExplain {

    private String state;

    public OrderStateExplain(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return state;
    }
}
