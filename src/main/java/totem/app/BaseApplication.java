/*
 * Keeps the running Application in a static field set in onCreate; getInstance() returns null
 * until onCreate has run.
 */
package totem.app;

/**
 * The application base: gives the running instance to code without a Context.
 */
public class BaseApplication extends android.app.Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
