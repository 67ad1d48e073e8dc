/*
 * Shows the splash image for three seconds and then opens MainActivity. Alongside this it starts a
 * Baidu location request and preloads the brand list. When a location arrives, MyLocationListener
 * copies it into a CityInfo, stores it through Application.setCityInfo and sends an ordered
 * broadcast with ACTION so receivers know a location is available. The location client is stopped
 * in onPause, so updates stop once the splash leaves the foreground.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.GlobalData;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.CityInfo;
import cn.com.selvedex.app.util.NetworkUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import totem.activity.SplashBaseActivity;

public class SplashActivity extends SplashBaseActivity {

    private static final String TAG ="selvedex_SplashActivity" ;
    private final int SPLASH_DISPLAY_SECONDS = 3;
    private CityInfo cityInfo;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private String ACTION = "cn.com.selvedex.app.splash.getLocation.success";

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is launched again from the launcher while its task already exists, this
        // activity is not the task root. Finishing at once leaves the existing task as it was
        // instead of starting the app over.
        if (!isTaskRoot()
                && getIntent().getAction() != null
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        showSplash(R.drawable.splash, SPLASH_DISPLAY_SECONDS);
        // init location
        this.context = this;
        mLocationClient = new LocationClient(context.getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        getLocationInfo();
        getApplication();
        // 预加载品牌列表
        GlobalData.getInstance().loadBrandList(null);
    }

    /**
     * Location is requested only when a network is connected; otherwise the client is never
     * started and no CityInfo is stored from this screen.
     */
    public void getLocationInfo() {
        if (NetworkUtils.isNetworkConnected(context)) {
            Log.i("Selvedex_log", "splash activity get Location");
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setIsNeedAddress(true);
            // Results are given in Baidu's BD-09 latitude/longitude coordinates.
            option.setCoorType("bd09ll"); //设置定位结果类型
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void splashFinish() {
        Intent intent = new Intent(this, MainActivity.class);
        // NO_ANIMATION skips the transition, and finish removes the splash from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {


            if (location != null ) {
                cityInfo = new CityInfo();

                cityInfo.setLatitude(location.getLatitude());      //纬度
                cityInfo.setLongitude(location.getLongitude());    //经度
                cityInfo.setCity(location.getCity());              //市
                cityInfo.setBikeStoreCity(location.getCity());
                cityInfo.setProvince(location.getProvince());      //省
                cityInfo.setRadius(location.getRadius());          //半径
                cityInfo.setCityCode(location.getCityCode());      //城市编码
                cityInfo.setBikeStoreCityCode(location.getCityCode());

                // GPS fixes also store speed and satellite count, and network fixes store the
                // street address; any other location type stores only the common fields.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    cityInfo.setSpeed(location.getSpeed());        //速度
                    cityInfo.setSatellite(location.getSatelliteNumber());//卫星数
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    cityInfo.setAddr(location.getAddrStr());       //address
                }

                Application.setCityInfo(cityInfo);
                Log.i(TAG, "splash locate finished:" + cityInfo.toString());
                // Ordered broadcast sent with no receiver permission.
                sendOrderedBroadcast(new Intent().setAction(ACTION), null);
            }
        }
    }

}
