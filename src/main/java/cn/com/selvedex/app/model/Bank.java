/*
 * Pairs a long bank id with its name. toString returns the bare name, so a bank without a name
 * yields null.
 */
package cn.com.selvedex.app.model;

/**
 * A bank a payout card can belong to. toString gives the name that spinners show.
 */
public class Bank {

    private long bank_id;
    private String bank_name;

    public long getBank_id() {
        return bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    @Override
    public String toString() {
        return bank_name;
    }
}
