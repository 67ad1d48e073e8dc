/*
 * Models one message and carries it between Android components as a Parcelable. writeToParcel and
 * the private Parcel constructor must handle the same six fields in the same order, and CREATOR
 * links the two.
 */
package cn.com.selvedex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message to the user from /user/message_list. status 0 is unread and 1 read; object_id is the
 * order the message is about; create_time is in ms since the epoch.
 */
public class Message implements Parcelable {

    private long message_id;
    private String title;
    private String content;
    private long object_id;
    private int status;
    private long create_time;

    public long getMessage_id() {
        return message_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getObject_id() {
        return object_id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this object, and the new status is what writeToParcel sends onward.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreate_time() {
        return create_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is long, string, string, long, int, long. The Parcel constructor reads it back
        // in exactly this order, so any added field must go into both at the same place.
        dest.writeLong(message_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(object_id);
        dest.writeInt(status);
        dest.writeLong(create_time);
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild Messages.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }

        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }
    };

    /**
     * This is the only declared constructor and it is private, so other code cannot call new
     * Message(); CREATOR is its public route.
     */
    private Message(Parcel in) {
        message_id = in.readLong();
        title = in.readString();
        content = in.readString();
        object_id = in.readLong();
        status = in.readInt();
        create_time = in.readLong();
    }

    @Override
    public String toString() {
        return "Message{" +
                "message_id=" + message_id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", object_id=" + object_id +
                ", status=" + status +
                ", create_time=" + create_time +
                '}';
    }
}
