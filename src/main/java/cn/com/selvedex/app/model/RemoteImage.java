/*
 * Models one server-held image and passes it between Android components as a Parcelable. name is
 * the only field with a setter; url and thumb are filled only from outside data or a Parcel.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image held by the server: name is what save requests send back, url the full-size picture and
 * thumb the small one. A new RemoteImage without a name marks an upload still under way.
 */
public class RemoteImage implements Parcelable {

    private String name;
    private String url;
    private String thumb;

    /**
     * Leaves all three fields null until set.
     */
    public RemoteImage() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings go out as name, url, thumb, and the Parcel constructor reads them in that
        // same order; null fields survive as null.
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(thumb);
    }

    /**
     * Used by readParcelable when Store, StoreInfo and User rebuild their nested images.
     */
    public static final Creator<RemoteImage> CREATOR = new Creator<RemoteImage>() {

        @Override
        public RemoteImage[] newArray(int size) {
            return new RemoteImage[size];
        }

        @Override
        public RemoteImage createFromParcel(Parcel source) {
            return new RemoteImage(source);
        }
    };

    private RemoteImage(Parcel in) {
        name = in.readString();
        url = in.readString();
        thumb = in.readString();
    }

    @Override
    public String toString() {
        return "RemoteImage{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", thumb='" + thumb + '\'' +
                '}';
    }
}
