/*
 * Holds one lazily built AsyncHttpClient tied to the running BaseApplication. get and post obtain
 * it through client() and send base URL plus path. The client, its bound context and the base URL
 * are shared static state, all set together under the class lock. They are rebuilt whenever
 * BaseApplication.getInstance() returns a different object from the bound one.
 */
package totem.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import totem.app.BaseApplication;

/**
 * The app's HTTP client. Paths are relative ("/user/login"); the base URL is the string resource
 * api_base_url. Cookies are kept, so the session opened by login is sent with later calls.
 */
public class HttpClient {
    private static AsyncHttpClient client;
    private static Context boundContext;
    private static String baseUrl;

    private static synchronized AsyncHttpClient client() {
        Context context = BaseApplication.getInstance();
        // Rebuilding when the application object changes keeps the cookie store and the base URL
        // from belonging to an old instance.
        if (client == null || boundContext != context) {
            client = new AsyncHttpClient() {
                // Each request gets its own context over the shared one, which keeps the cookies:
                // requests running at once would otherwise read each other's connection from it.
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                        HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                        Context context) {
                    // A BasicHttpContext with a parent looks up any attribute it does not hold
                    // itself, such as the cookie store, in the shared context.
                    return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                            contentType, responseHandler, context);
                }
            };
            client.setCookieStore(new PersistentCookieStore(context));
            // The resource is looked up by name at run time. The path is appended as it is, so a
            // base URL without a trailing slash needs paths that start with one.
            baseUrl = context.getString(context.getResources()
                    .getIdentifier("api_base_url", "string", context.getPackageName()));
            boundContext = context;
        }
        return client;
    }

    public static void get(String path, RequestParams params, TextHttpResponseHandler handler) {
        AsyncHttpClient c = client();
        c.get(baseUrl + path, params, handler);
    }

    public static void post(String path, RequestParams params, TextHttpResponseHandler handler) {
        AsyncHttpClient c = client();
        c.post(baseUrl + path, params, handler);
    }
}
