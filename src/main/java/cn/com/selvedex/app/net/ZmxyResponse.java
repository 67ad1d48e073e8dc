/*
 * Unlike the other replies, data and the nested Data.url are public fields with no getters, so a
 * caller reads response.data.url directly and must check data for null first; Data is static and
 * needs no enclosing instance.
 */
package cn.com.selvedex.app.net;

import totem.net.BaseResponse;

/**
 * The credit service's authorisation page from /user/authorize_zmxy; ZmxyActivity reads
 * data.url directly.
 */
public class ZmxyResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String url;

        @Override
        public String toString() {
            return "Data{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ZmxyResponse{" +
                "data=" + data +
                '}';
    }
}
