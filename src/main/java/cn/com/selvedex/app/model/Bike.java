/*
 * Holds one bike listing as a plain bean: ids, brand and store names, frame size with its unit, a
 * type code, colour, price, day and hour rent, deposit, stock, a description, available dates,
 * images and a model string. Android passes it between components through a Parcel. writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order with matching
 * types, and CREATOR is how the framework calls that constructor. A Bike made with the no-arg
 * constructor keeps Java defaults (0 or null) until its setters run.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Bike implements Parcelable {
	
	private long bike_id;
	private long store_id;
	private long brand_id;
	private String brand_name;
	
	private String series;
	private String store_name;
	
	/**
	 * Parceled with writeDouble and readDouble, so a fractional size survives the round trip; the
	 * unit text travels separately in frame_size_unit.
	 */
	private double frame_size;
	
	private String frame_size_unit;
	private int type;//自行车类型
	private String color;
	private int price;
	private long rent_per_day;
	private long rent_per_hour;
	private long deposit;
	private int stock;
	private String desc;
	
	/**
	 * Written with writeStringList and read back with createStringArrayList. After unparceling it
	 * is an ArrayList whatever list type was set, and a null list comes back null.
	 */
	private List<String> availableDate;
	/**
	 * Unlike availableDate, the Parcel constructor always allocates a new list before filling it,
	 * so a null list written here is read back as an empty list, not null.
	 */
	private List<RemoteImage> images;
	private String model;//车模
	
	public List<String> getAvailableDate() {
		return availableDate;
	}
	public void setAvailableDate(List<String> availableDate) {
		this.availableDate = availableDate;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public long getRent_per_day() {
		return rent_per_day;
	}
	public void setRent_per_day(long rent_per_day) {
		this.rent_per_day = rent_per_day;
	}
	public long getRent_per_hour() {
		return rent_per_hour;
	}
	public void setRent_per_hour(long rent_per_hour) {
		this.rent_per_hour = rent_per_hour;
	}
	public long getDeposit() {
		return deposit;
	}
	public void setDeposit(long deposit) {
		this.deposit = deposit;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getStore_name() {
		return store_name;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	public long getBike_id() {
		return bike_id;
	}
	public void setBike_id(long bike_id) {
		this.bike_id = bike_id;
	}
	public long getStore_id() {
		return store_id;
	}
	public void setStore_id(long store_id) {
		this.store_id = store_id;
	}
	public long getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(long brand_id) {
		this.brand_id = brand_id;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public double getFrame_size() {
		return frame_size;
	}
	public void setFrame_size(double frame_size) {
		this.frame_size = frame_size;
	}
	public String getFrame_size_unit() {
		return frame_size_unit;
	}
	public void setFrame_size_unit(String frame_size_unit) {
		this.frame_size_unit = frame_size_unit;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public int getStock() {
		return stock;
	}
	public void setStock(int stock) {
		this.stock = stock;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public List<RemoteImage> getImages() {
		return images;
	}
	public void setImages(List<RemoteImage> images) {
		this.images = images;
	}
	
	/**
	 * 0 means none of the written fields carries a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Each write pairs with the read at the same position in Bike(Parcel). The order is not the
	 * declaration order: model goes after availableDate and before images. A new field must be
	 * added at the same position on both sides, or every later read shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(bike_id);
		dest.writeLong(store_id);
		dest.writeLong(brand_id);
		dest.writeString(brand_name);
		dest.writeString(series);
		dest.writeString(store_name);
		dest.writeDouble(frame_size);
		dest.writeString(frame_size_unit);
		dest.writeInt(type);
		dest.writeString(color);
		dest.writeInt(price);
		dest.writeLong(rent_per_day);
		dest.writeLong(rent_per_hour);
		dest.writeLong(deposit);
		dest.writeInt(stock);
		dest.writeString(desc);
		dest.writeStringList(availableDate);
		dest.writeString(model);
		dest.writeTypedList(images);
	}
	
	/**
	 * Parcelable unmarshalling looks up this public static field by its name, CREATOR, to rebuild
	 * a Bike.
	 */
	public static final Creator<Bike> CREATOR = new Creator<Bike>() {
		
		@Override
		public Bike[] newArray(int size) {
			return new Bike[size];
		}
		
		@Override
		public Bike createFromParcel(Parcel source) {
			return new Bike(source);
		}
	};
	
	public Bike(){}
	/**
	 * Private, so Parcel data reaches a Bike only through CREATOR; reads mirror writeToParcel
	 * exactly.
	 */
	private Bike(Parcel in) {
		bike_id = in.readLong();
		store_id = in.readLong();
		brand_id = in.readLong();
		brand_name = in.readString();
		series = in.readString();
		store_name = in.readString();
		frame_size = in.readDouble();
		frame_size_unit = in.readString();
		type = in.readInt();
		color = in.readString();
		price = in.readInt();
		rent_per_day = in.readLong();
		rent_per_hour = in.readLong();
		deposit = in.readLong();
		stock = in.readInt();
		desc = in.readString();
		availableDate = in.createStringArrayList();
		model = in.readString();
		// readTypedList appends into an existing list rather than creating one, so the list must
		// exist before the call.
		images = new ArrayList<RemoteImage>();
		in.readTypedList(images, RemoteImage.CREATOR);
	}
	
	/**
	 * Lists images before model, unlike the parcel order, and prints the images through the list's
	 * own toString.
	 */
	@Override
	public String toString() {
		return "Bike{" +
				"bike_id=" + bike_id +
				", store_id=" + store_id +
				", brand_id=" + brand_id +
				", brand_name='" + brand_name + '\'' +
				", series='" + series + '\'' +
				", store_name='" + store_name + '\'' +
				", frame_size=" + frame_size +
				", frame_size_unit='" + frame_size_unit + '\'' +
				", type=" + type +
				", color='" + color + '\'' +
				", price=" + price +
				", rent_per_day=" + rent_per_day +
				", rent_per_hour=" + rent_per_hour +
				", deposit=" + deposit +
				", stock=" + stock +
				", desc='" + desc + '\'' +
				", availableDate=" + availableDate +
				", images=" + images +
				", model='" + model + '\'' +
				'}';
	}
}
