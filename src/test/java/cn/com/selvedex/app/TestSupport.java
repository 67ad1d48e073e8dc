/*
 * Helpers shared by the Robolectric tests: starting the backend, driving the main looper, calling
 * the backend through the app's own HTTP client, and logging in. The app's requests run on
 * background threads and post their callbacks to the main looper, which only runs them when a test
 * idles it. waitFor and drain idle it repeatedly, with short real sleeps in between. Call
 * startBackend before call or login, and drain after each test so late callbacks stay out of the
 * next test.
 */
package cn.com.selvedex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.function.BooleanSupplier;

import org.apache.http.Header;

import backend.Backend;
import cn.com.selvedex.app.net.UserResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * Shared by the Robolectric tests: the stand-in backend on the app's port, and waiting for the
 * app's HTTP callbacks, which arrive on the main looper only while it is idled.
 */
public final class TestSupport {
    public static final int PORT = 18080;

    private TestSupport() {
    }

    /** Starts the stand-in backend with fresh state from its seed data. */
    public static Backend startBackend() {
        try {
            // The checked IOException is rethrown as an AssertionError, so callers need no throws
            // clause and the test fails.
            return Backend.start(PORT);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // This runs only the tasks due at the current looper time; tasks posted with a delay stay
        // queued until idleFor advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in wall-clock milliseconds, not looper time; a condition that already
        // holds returns after a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout is checked after the condition, so a condition that becomes true right
            // at the deadline still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits (20 s at most) until no request of the app's HTTP client is running, so that their
     * callbacks arrive in this test and not in the next one's set-up. Requests to a stopped backend
     * take several seconds: the client retries them.
     */
    public static void drain() {
        long end = System.currentTimeMillis() + 20000;
        // Unlike waitFor, hitting the 20 s limit does not fail the test; the method just stops
        // waiting.
        while (requestRunning() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle delivers the callback that the request which just ended has posted.
        idle();
    }

    private static boolean requestRunning() {
        // A request counts as running while any live thread has a frame of android-async-http's
        // AsyncHttpRequest on its stack; this is a snapshot, so a request that has not yet started
        // executing is not seen.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A call through the app's own client (POST; the backend takes GET as well), its reply parsed
     * by the app's JSONParser into the given type (e.g. a response class, or Gson's JsonObject).
     */
    public static <T> T call(String path, Class<T> type, Object... keysAndValues) {
        RequestParams params = new RequestParams();
        // Arguments alternate key and value. Keys must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException. Values pass through String.valueOf, so 0 becomes "0" and
        // null becomes "null".
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        // The one-element array lets the anonymous handler hand back the body, since a captured
        // local must be effectively final.
        final String[] reply = new String[1];
        HttpClient.post(path, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                reply[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The error is thrown while the callback runs during idle() inside waitFor, so it
                // ends the waiting test instead of letting it time out.
                throw new AssertionError(path + " failed: " + statusCode, throwable);
            }
        });
        waitFor(() -> reply[0] != null);
        return JSONParser.fromJson(reply[0], type);
    }

    /** Logs in through the app's own client (password 123456) and stores the user. */
    public static void login(String mobile) {
        UserResponse reply = call("/user/login", UserResponse.class,
                "mobile", mobile, "login_type", 0, "password", "123456", "version_type", 0);
        if (!reply.isSuccess()) {
            throw new AssertionError(reply.getMessage());
        }
        // Storing the user on the Application singleton makes later app code in the same test see
        // a logged-in user.
        Application.getInstance().setUser(reply.getUser());
    }
}
