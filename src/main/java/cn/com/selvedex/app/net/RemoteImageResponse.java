/*
 * Adds one RemoteImage to BaseResponse; ImageUploader reads getData().getName() from it after
 * isSuccess, and toString shows only the data field.
 */
package cn.com.selvedex.app.net;

import cn.com.selvedex.app.model.RemoteImage;

import totem.net.BaseResponse;

/**
 * The stored image returned by POST /upload/image.
 */
public class RemoteImageResponse extends BaseResponse {

    private RemoteImage data;

    public RemoteImage getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteImageResponse{" +
                "data=" + data +
                '}';
    }
}
