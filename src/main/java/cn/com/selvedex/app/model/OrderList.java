/*
 * One row of an order list: order id and number, store name and logo, brand name and series, total
 * price, a pickup time string, an int status and a bike image. The two images are RemoteImage
 * objects nested inside the parcel with writeParcelable and readParcelable. writeToParcel and
 * OrderList(Parcel) must keep the same field order, and CREATOR lets the framework call the
 * private constructor.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

//订单列表
public class OrderList implements Parcelable {

    private long order_id;
    private String order_no;
    private String store_name;
    private RemoteImage store_logo;
    private String brand_name;
    private String brand_series;
    private long total_price;
    private String get_time;
	private int status;
	private RemoteImage bikeImage;
	

	public long getOrder_id() {
		return order_id;
	}

	public void setOrder_id(long order_id) {
		this.order_id = order_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGet_time() {
		return get_time;
	}

	public void setGet_time(String get_time) {
		this.get_time = get_time;
	}

	public long getTotal_price() {
		return total_price;
	}

	public void setTotal_price(long total_price) {
		this.total_price = total_price;
	}

	public String getBrand_series() {
		return brand_series;
	}

	public void setBrand_series(String brand_series) {
		this.brand_series = brand_series;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public RemoteImage getStore_logo() {
		return store_logo;
	}

	public void setStore_logo(RemoteImage store_logo) {
		this.store_logo = store_logo;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public RemoteImage getBikeImage() {
		return bikeImage;
	}

	public void setBikeImage(RemoteImage bikeImages) {
		this.bikeImage = bikeImages;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(order_id);
		dest.writeString(order_no);
		dest.writeString(store_name);
		// writeParcelable records the object's class name before its data and accepts null, which
		// readParcelable returns as null.
		dest.writeParcelable(store_logo, 0);
		dest.writeString(brand_name);
		dest.writeString(brand_series);
		dest.writeLong(total_price);
		dest.writeString(get_time);
		dest.writeInt(status);
		// Written last, so it must also be read last in OrderList(Parcel).
		dest.writeParcelable(bikeImage, 0);
	}

	/**
	 * Looked up by name when an OrderList is unmarshalled from a Parcel.
	 */
	public static final Creator<OrderList> CREATOR = new Creator<OrderList>() {

		@Override
		public OrderList[] newArray(int size) {
			return new OrderList[size];
		}

		@Override
		public OrderList createFromParcel(Parcel source) {
			return new OrderList(source);
		}
	};

	public OrderList(){}
	/**
	 * Private, so Parcel data reaches an OrderList only through CREATOR; reads follow
	 * writeToParcel one for one.
	 */
	private OrderList(Parcel in) {
		order_id = in.readLong();
		order_no = in.readString();
		store_name = in.readString();
		// RemoteImage's class loader is passed so the class name stored in the parcel can be
		// resolved when the nested object is rebuilt.
		store_logo = in.readParcelable(RemoteImage.class.getClassLoader());
		brand_name = in.readString();
		brand_series = in.readString();
		total_price = in.readLong();
		get_time = in.readString();
		status = in.readInt();
		bikeImage = in.readParcelable(RemoteImage.class.getClassLoader());
	}

	/**
	 * Labels bikeImage as "bikeImages" in the output, matching the setter's parameter name rather
	 * than the field.
	 */
	@Override
	public String toString() {
		return "OrderList{" +
				"order_id=" + order_id +
				", order_no='" + order_no + '\'' +
				", store_name='" + store_name + '\'' +
				", store_logo=" + store_logo +
				", brand_name='" + brand_name + '\'' +
				", brand_series='" + brand_series + '\'' +
				", total_price=" + total_price +
				", get_time='" + get_time + '\'' +
				", status=" + status +
				", bikeImages=" + bikeImage +
				'}';
	}
}
