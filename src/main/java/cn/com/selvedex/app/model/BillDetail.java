/*
 * Holds one order's bill: booked and actual rental days, money amounts (long except deptMoney, an
 * int), the order number and a set of event times kept as ready-made strings. Within this class
 * only bookRentDays and deptMoney have setters, and every other field is assigned only in the
 * Parcel constructor. An instance made with the no-arg constructor therefore reports 0 or null for
 * those fields. writeToParcel and BillDetail(Parcel) carry the fields in declaration order, with
 * deptMoney last on both sides.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BillDetail implements Parcelable {
	private int bookRentDays;//	预计租凭天数
	private int actRentDays;//	实际租凭天数
	private long oneDayRentMoney;//	平均租金
	private long actRentMoney;//	实际租金
	private long penalty;//	罚金
	private long earnMoney;//	进账
	private long userPrePayAllMoney;//	用户付款
	private long refundToUserAllMoney;//	退款
	private String orderNo;//	订单号
	/**
	 * Booked start and end times are kept as strings; no date parsing or formatting happens in
	 * this class.
	 */
	private String bookStartTimeStr;
	private String bookEndTimeStr;
	private String getTimeStr;//	提车时间（实际的）
	private String returnTimeStr;//	还车时间（实际的）
	private String applyRefundTimeStr;//	申请退款时间
	private String payTimeStr;//	付款时间
	private String createTimeStr;//	创建时间
	private String cancelTimeStr;//	取消订单的时间
	private String refundedTimeStr;//	退款完成时间
	/**
	 * An int, while the other amounts are long. writeInt and readInt must stay matched if the type
	 * changes, or the parcel reads misalign.
	 */
	private int deptMoney;//	应付罚金
	
	public int getDeptMoney() {
		return deptMoney;
	}
	
	public void setDeptMoney(int deptMoney) {
		this.deptMoney = deptMoney;
	}
	
	public void setBookRentDays(int bookRentDays) {
		this.bookRentDays = bookRentDays;
	}
	
	public int getBookRentDays() {
		return bookRentDays;
	}
	
	public int getActRentDays() {
		return actRentDays;
	}
	
	public long getOneDayRentMoney() {
		return oneDayRentMoney;
	}
	
	public long getActRentMoney() {
		return actRentMoney;
	}
	
	public long getPenalty() {
		return penalty;
	}
	
	public long getEarnMoney() {
		return earnMoney;
	}
	
	public long getUserPrePayAllMoney() {
		return userPrePayAllMoney;
	}
	
	public long getRefundToUserAllMoney() {
		return refundToUserAllMoney;
	}
	
	public String getOrderNo() {
		return orderNo;
	}
	
	public String getBookStartTimeStr() {
		return bookStartTimeStr;
	}
	
	public String getBookEndTimeStr() {
		return bookEndTimeStr;
	}
	
	public String getGetTimeStr() {
		return getTimeStr;
	}
	
	public String getReturnTimeStr() {
		return returnTimeStr;
	}
	
	public String getApplyRefundTimeStr() {
		return applyRefundTimeStr;
	}
	
	public String getPayTimeStr() {
		return payTimeStr;
	}
	
	public String getCreateTimeStr() {
		return createTimeStr;
	}
	
	public String getCancelTimeStr() {
		return cancelTimeStr;
	}
	
	public String getRefundedTimeStr() {
		return refundedTimeStr;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * 0 means no file descriptors are among the written values.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bookRentDays);
		dest.writeInt(actRentDays);
		dest.writeLong(oneDayRentMoney);
		dest.writeLong(actRentMoney);
		dest.writeLong(penalty);
		dest.writeLong(earnMoney);
		dest.writeLong(userPrePayAllMoney);
		dest.writeLong(refundToUserAllMoney);
		dest.writeString(orderNo);
		dest.writeString(bookStartTimeStr);
		dest.writeString(bookEndTimeStr);
		dest.writeString(getTimeStr);
		dest.writeString(returnTimeStr);
		dest.writeString(applyRefundTimeStr);
		dest.writeString(payTimeStr);
		dest.writeString(createTimeStr);
		dest.writeString(cancelTimeStr);
		dest.writeString(refundedTimeStr);
		dest.writeInt(deptMoney);
	}
	
	/**
	 * Found by name by Parcelable unmarshalling; newArray gives an array of nulls for the
	 * framework to fill.
	 */
	public static final Creator<BillDetail> CREATOR = new Creator<BillDetail>() {
		
		@Override
		public BillDetail[] newArray(int size) {
			return new BillDetail[size];
		}
		
		@Override
		public BillDetail createFromParcel(Parcel source) {
			return new BillDetail(source);
		}
	};
	
	/**
	 * Leaves all fields at defaults, and only setBookRentDays and setDeptMoney can change them
	 * afterwards.
	 */
	public BillDetail(){}
	/**
	 * Private, so Parcel data reaches a BillDetail only through CREATOR.
	 */
	private BillDetail(Parcel in) {
		bookRentDays = in.readInt();
		actRentDays = in.readInt();
		oneDayRentMoney = in.readLong();
		actRentMoney = in.readLong();
		penalty = in.readLong();
		earnMoney = in.readLong();
		userPrePayAllMoney = in.readLong();
		refundToUserAllMoney = in.readLong();
		orderNo = in.readString();
		bookStartTimeStr = in.readString();
		bookEndTimeStr = in.readString();
		getTimeStr = in.readString();
		returnTimeStr = in.readString();
		applyRefundTimeStr = in.readString();
		payTimeStr = in.readString();
		createTimeStr = in.readString();
		cancelTimeStr = in.readString();
		refundedTimeStr = in.readString();
		deptMoney = in.readInt();
	}
	
	/**
	 * Prints every field, including the ones with no getter exposure difference, in declaration
	 * order.
	 */
	@Override
	public String toString() {
		return "BillDetail{" +
				"bookRentDays=" + bookRentDays +
				", actRentDays=" + actRentDays +
				", oneDayRentMoney=" + oneDayRentMoney +
				", actRentMoney=" + actRentMoney +
				", penalty=" + penalty +
				", earnMoney=" + earnMoney +
				", userPrePayAllMoney=" + userPrePayAllMoney +
				", refundToUserAllMoney=" + refundToUserAllMoney +
				", orderNo='" + orderNo + '\'' +
				", bookStartTimeStr='" + bookStartTimeStr + '\'' +
				", bookEndTimeStr='" + bookEndTimeStr + '\'' +
				", getTimeStr='" + getTimeStr + '\'' +
				", returnTimeStr='" + returnTimeStr + '\'' +
				", applyRefundTimeStr='" + applyRefundTimeStr + '\'' +
				", payTimeStr='" + payTimeStr + '\'' +
				", createTimeStr='" + createTimeStr + '\'' +
				", cancelTimeStr='" + cancelTimeStr + '\'' +
				", refundedTimeStr='" + refundedTimeStr + '\'' +
				", deptMoney=" + deptMoney +
				'}';
	}
}
