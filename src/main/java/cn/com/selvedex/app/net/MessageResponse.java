/*
 * Holds one page of messages with two fields beside data: the server's time and whether another
 * page follows, so a caller can page back through older messages until has_more is false.
 */
package cn.com.selvedex.app.net;

import java.util.ArrayList;

import cn.com.selvedex.app.model.Message;

import totem.net.BaseResponse;

/**
 * A page of messages (/user/message_list), newest first: has_more tells whether older ones follow,
 * current_time is the server's time in ms.
 */
public class MessageResponse extends BaseResponse {

    private ArrayList<Message> data;
    private long current_time;
    private boolean has_more;

    public ArrayList<Message> getData() {
        return data;
    }

    public long getCurrent_time() {
        return current_time;
    }

    /**
     * The getter names keep the underscores of the fields, so isHas_more reads has_more and
     * getCurrent_time reads current_time.
     */
    public boolean isHas_more() {
        return has_more;
    }

    @Override
    public String toString() {
        return "MessageResponse{" +
                "data=" + data +
                ", current_time=" + current_time +
                ", has_more=" + has_more +
                '}';
    }
}
