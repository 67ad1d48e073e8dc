/*
 * Checks, under Robolectric, how BaseResponse.isSuccess treats a parsed server reply. A failure
 * code returns false and toasts the server's own message, code 1 returns true with no toast, and
 * JSONParser.fromJsonOrNull gives null for a body that is not JSON.
 */
package totem.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import totem.util.JSONParser;

@RunWith(RobolectricTestRunner.class)
public class BaseResponseTest {

    @Test
    public void failureCodeShowsTheServersMessageAndSuccessShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseResponse failed = JSONParser.fromJson("{\"code\":1002,\"message\":\"密码错误\"}", BaseResponse.class);
        assertFalse(failed.isSuccess(activity));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // Clears the failure's toast, so the null check below passes only if the success case
        // shows none.
        ShadowToast.reset();
        assertTrue(JSONParser.fromJson("{\"code\":1,\"message\":\"ok\"}", BaseResponse.class).isSuccess(activity));
        assertNull(ShadowToast.getLatestToast());
        // A body that is not JSON, such as an HTML error page, must give null rather than throw.
        assertNull(JSONParser.fromJsonOrNull("<html>", BaseResponse.class));
    }
}
