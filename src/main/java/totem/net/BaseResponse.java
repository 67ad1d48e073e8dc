/*
 * Holds the code and message fields that Gson fills from a JSON reply by field name; a missing
 * code stays 0, which is not success.
 */
package totem.net;

import android.content.Context;
import android.widget.Toast;

/**
 * The common part of every JSON reply: {"code":1,"message":"..."}. Code 1 is success.
 */
public class BaseResponse {
    public static final int SUCCESS = 1;

    private int code;
    private String message = "";

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // A JSON null message is reported as an empty string.
        return message == null ? "" : message;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    /**
     * Like isSuccess(), and on a failure shows the server's message to the user.
     */
    public boolean isSuccess(Context context) {
        if (isSuccess()) {
            return true;
        }
        // Nothing is shown when there is no context or when the server sent no message text.
        if (context != null && getMessage().length() > 0) {
            Toast.makeText(context, getMessage(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
