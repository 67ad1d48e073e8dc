/*
 * Holds process-wide state behind static accessors. onCreate records the single instance, starts
 * an empty current city and sets up the image loader and the map SDK, so getInstance and
 * getCityInfo return null until it has run. The user is cached in a field and mirrored to private
 * preferences as JSON. getUser reads the preferences only while the field is null; setUser writes
 * both the field and the preferences.
 */
package cn.com.selvedex.app;

import android.content.SharedPreferences;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.com.selvedex.app.model.CityInfo;
import cn.com.selvedex.app.model.User;
import totem.app.BaseApplication;

/**
 * The app: keeps the logged-in user (across restarts) and the current city.
 */
public class Application extends BaseApplication {
    private static final String PREFS = "application";
    private static final String KEY_USER = "user";

    /**
     * Set only in onCreate, and never cleared afterwards.
     */
    private static Application instance;
    private static CityInfo cityInfo;
    private User user;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        cityInfo = new CityInfo();
        // Must run before any screen displays a remote image; the list adapters call
        // ImageLoader.getInstance().displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SDKInitializer.initialize(this);
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * The logged-in user, or null when logged out.
     */
    public <T> T getUser(Class<T> clazz) {
        // Once the field is filled, later calls never reread the preferences, so only setUser
        // changes the result.
        if (user == null) {
            String json = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_USER, null);
            if (json != null) {
                user = new Gson().fromJson(json, User.class);
            }
        }
        // A user of another type gives null rather than a cast error; after logout,
        // getUser(User.class) returns null because isInstance(null) is false.
        return clazz.isInstance(user) ? clazz.cast(user) : null;
    }

    /**
     * Stores the logged-in user; null logs out.
     */
    public void setUser(User user) {
        this.user = user;
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, new Gson().toJson(user));
        }
        // commit writes synchronously, so the stored user is on disk before setUser returns.
        editor.commit();
    }

    /**
     * The located or chosen city; until one is known, an empty CityInfo with no code and no
     * position, so callers fall back to the default city.
     */
    public static CityInfo getCityInfo() {
        return cityInfo;
    }

    public static void setCityInfo(CityInfo info) {
        cityInfo = info;
    }

    /**
     * The city used while none is located: Beijing.
     */
    public static CityInfo getDefaultCityInfo() {
        // A new object is built on each call, so a caller may change it without affecting anyone
        // else.
        CityInfo info = new CityInfo();
        info.setProvince("北京市");
        info.setCity("北京市");
        info.setBikeStoreCity("北京市");
        info.setCityCode("131");
        info.setBikeStoreCityCode("131");
        info.setLatitude(39.915);
        info.setLongitude(116.404);
        return info;
    }
}
