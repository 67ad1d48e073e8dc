/*
 * Plain holder for three int credit figures with getters, setters and toString; unlike the other
 * models here it does not implement Parcelable.
 */
package cn.com.selvedex.app.model;

public class CreditData{
	private int user_capacity;//用户运力
	/**
	 * Kept separately from user_credit_amount; nothing in the class derives one from the other.
	 */
	private int user_valid_credit_amount;
	private int user_credit_amount;//用户信用分

	public int getUser_capacity() {
		return user_capacity;
	}

	public void setUser_capacity(int user_capacity) {
		this.user_capacity = user_capacity;
	}

	public int getUser_valid_credit_amount() {
		return user_valid_credit_amount;
	}

	public void setUser_valid_credit_amount(int user_valid_credit_amount) {
		this.user_valid_credit_amount = user_valid_credit_amount;
	}

	public int getUser_credit_amount() {
		return user_credit_amount;
	}

	public void setUser_credit_amount(int user_credit_amount) {
		this.user_credit_amount = user_credit_amount;
	}

	@Override
	public String toString() {
		return "CreditData{" +
				"user_capacity=" + user_capacity +
				", user_valid_credit_amount=" + user_valid_credit_amount +
				", user_credit_amount=" + user_credit_amount +
				'}';
	}
}
