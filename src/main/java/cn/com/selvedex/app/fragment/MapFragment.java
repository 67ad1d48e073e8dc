/*
 * Shows rental stores on a Baidu map around the user's location, with 500 m and 2000 m rings drawn
 * around that location. View setup reads the search keyword from the hosting activity, configures
 * the location client, seeds the location from the current or default city, and requests up to 50
 * stores. Each successful response replaces the store list and redraws all overlays, giving each
 * marker its list index as z-index, which the marker click handler uses to fill an info window
 * with name, phone, street and up to two bikes. Location fixes move the shared rings and labels.
 * Locating runs only while the fragment is resumed, and a connectivity receiver registered for the
 * fragment's whole life also starts and stops it.
 */
package cn.com.selvedex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.activity.StoreInfoActivity;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.CityInfo;
import cn.com.selvedex.app.model.StoreCompact;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.StoreCompactListResponse;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.util.NetworkUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseFragment;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightImageButton;
import totem.widget.HighlightLinearLayout;

public class MapFragment extends BaseFragment {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Created lazily here or in addInfoOverlay, whichever runs first, and set to convert from
     * COMMON coordinates; each store position passes through it before becoming a marker.
     */
    CoordinateConverter converter;
    /**
     * Passed as the location icon in both reLocate configurations; nothing in this class assigns
     * it, so it is null there.
     */
    BitmapDescriptor mCurrentMarker = null;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    LocationClient mLocClient; //定位
    /**
     * Last window built by a marker click; map clicks hide the window only once one has been
     * built.
     */
    InfoWindow mInfoWindow;
    User user;
    private CityInfo cityInfo;
    /**
     * Replaced by each successful response; entry i matches the marker drawn with z-index i, and
     * the marker click handler reads entries by that index.
     */
    private List<StoreCompact> storeCompactList;
    /**
     * Static, so shared by every instance of this fragment; initView and the location listener
     * write it, and addInfoOverlay centres both rings on it.
     */
    private static LatLng myLocation; //我的位置
    /**
     * One degree of latitude is about 111 km, so 0.0045 degrees south puts the "500m" label near
     * the southern edge of the 500 m ring.
     */
    private static LatLng location500Away; //500米标注的位置
    /**
     * 0.018 degrees is about 2000 m, placing the "2000m" label near the southern edge of the 2000
     * m ring.
     */
    private static LatLng location2000Away;
    /**
     * Handles returned by addOverlay so location fixes can move the rings without a redraw; null
     * until the first addInfoOverlay, which the listener checks.
     */
    private static Circle myLocationCircle500;
    private static Circle myLocationCircle2000;
    /**
     * Overwritten by each marker added, so after a redraw it holds the last store's marker.
     */
    private Marker marker = null;
    private static Text location500AwayText;
    private static Text location2000AwayText; //2000米标注
    /**
     * Keyword sent with every store request; searchData replaces it and onResume reuses it, so a
     * search survives pause and resume.
     */
    String mapSearchKeyword=null;
    /**
     * "lat,lng" text sent as the center parameter; it keeps its previous value when the current
     * city has no coordinates.
     */
    String center = "";
    boolean isFirstLoc = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the fragment,
     * not just its view.
     */
    BroadcastReceiver networkStateChangedBroadcastReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkStateChangedBroadcastReceiver = new NetworkStateChangedBroadcastReceiver();
        // Registered on the activity, so onDestroy must unregister it from the same activity
        // before the fragment goes away.
        getActivity().registerReceiver(networkStateChangedBroadcastReceiver, intentFilter);

    }



    @Nullable
    @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Cleared first; initView then replaces it with the text of the activity's search box.
        mapSearchKeyword="";
        View view = inflater.inflate(R.layout.fragment_mapview,null);
        initView(view);

        return view;
    }
    public void initView(View view)
    {
        // Read from the activity's layout, so that layout must already hold input_where_to when
        // this view is created.
        mapSearchKeyword=((EditText)getActivity().findViewById(R.id.input_where_to)).getText().toString().trim();
        mMapView = (MapView)view.findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        //初始化地图
        mBaiduMap = mMapView.getMap();
        cityInfo = Application.getCityInfo();
        user=  Application.getInstance().getUser(     User.class);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);//开启定位图等
        //定位初始化
        mLocClient = new LocationClient(getActivity());
        // myListener is set by its field initializer at construction, so it is never null here.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps

        // bd09ll fixes come back in the map's own coordinates and need no conversion, unlike store
        // positions.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // 1000 ms asks for a new fix about every second while the client is started.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);

       // A city with zero latitude or longitude counts as unlocated and falls back to the default
       // city. Example: a city at (30.0, 120.0) gives myLocation (30.0, 120.0), the 500 m label at
       // (29.9955, 120.0) and the 2000 m label at (29.982, 120.0).
       if(Application.getCityInfo()!=null&&Application.getCityInfo().getLongitude()!=0&& Application.getCityInfo().getLatitude()!=0) {
           myLocation = new LatLng(Application.getCityInfo().getLatitude(),Application.getCityInfo().getLongitude());
           location500Away=new LatLng(Application.getCityInfo().getLatitude()-0.0045,Application.getCityInfo().getLongitude());
           location2000Away=new LatLng(Application.getCityInfo().getLatitude()-0.018,Application.getCityInfo().getLongitude());

       }
        else {
           myLocation = new LatLng(Application.getDefaultCityInfo().getLatitude(), Application.getDefaultCityInfo().getLongitude());
           location500Away=new LatLng(Application.getDefaultCityInfo().getLatitude()-0.0045, Application.getDefaultCityInfo().getLongitude());
           location2000Away=new LatLng(Application.getDefaultCityInfo().getLatitude()-0.018,Application.getDefaultCityInfo().getLongitude());
       }
        if (converter == null) {
            converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
        }
        Log.i("Selvedex_log","mylocation onCreateView="+myLocation.toString());
        // Page 1 with a page size of 50 loads up to 50 stores; onResume sends the same request
        // again each time the fragment resumes.
        loadNearStores(cityInfo.getCityCode(),50,1,mapSearchKeyword);


       HighlightImageButton relocateButton=(HighlightImageButton)view.findViewById(R.id.relocate);
        relocateButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                reLocate();
            }


        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override

            public void onMapClick(LatLng latLng) {
                // Tapping empty map closes any open store window.
                if (mInfoWindow!= null) {
                    mBaiduMap.hideInfoWindow();
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false leaves POI taps to the map's default handling.
                return false;
            }
        });
        /**添加地图监听~~~覆盖物**/
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 获取infoWindow 的TextView 可以设置颜色等
                LayoutInflater inflater= LayoutInflater.from(getActivity());
                // The z-index is this store's position in storeCompactList; it is copied into a
                // final so the window's click opens this marker's store.
                final int markerZIndex=marker.getZIndex();
                final HighlightLinearLayout view=(HighlightLinearLayout)inflater.inflate(R.layout.marker_info_window,null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent  intent =new Intent();
                        intent.setClass(getActivity(),StoreInfoActivity.class);
                        // StoreInfoActivity receives the store id under the "s_id" extra.
                        intent.putExtra("s_id",storeCompactList.get(markerZIndex).getStore_id());
                        Log.i("ssid", "" + storeCompactList.get(markerZIndex).getStore_id());
                        startActivity(intent);
                    }
                });
                LatLng ll = marker.getPosition();
                view.findViewById(R.id.store_name).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_home_black);
                TextView store_name = (TextView) view.findViewById(R.id.store_name).findViewById(R.id.info_text);
                // Text widths are set in ems: 7 for the name, 15 for the street and bike lines.
                store_name.setEms(7);
                store_name.setText(storeCompactList.get(marker.getZIndex()).getName());
                store_name.setTextColor(getResources().getColor(R.color.text_white));

                view.findViewById(R.id.telephone).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.phone_icon);
                TextView phone_number = (TextView) view.findViewById(R.id.telephone).findViewById(R.id.info_text);
                phone_number.setLinkTextColor(getResources().getColor(R.color.text_white));
                phone_number.setText(storeCompactList.get(marker.getZIndex()).getTelephone());
                // The hint shows when the store has no telephone text.
                phone_number.setHint(R.string.phone_number_unknown_currently);
                phone_number.setHintTextColor(getResources().getColor(R.color.text_white));
                phone_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // ACTION_CALL dials the shown text directly; an empty number yields just
                        // "tel:".
                        Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse("tel:" + ((TextView)v).getText().toString().trim()));
                        startActivity(intent);

                    }
                });


                view.findViewById(R.id.location).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.location_icon);
                TextView street = (TextView) view.findViewById(R.id.location).findViewById(R.id.info_text);
                street.setText(storeCompactList.get(marker.getZIndex()).getStreet());
                street.setEms(15);
                street.setTextColor(getResources().getColor(R.color.text_white));

                String carInfoFormat = getResources().getString(R.string.format_bike_info);

                TextView carBigNumber=(TextView)view.findViewById(R.id.first_bike_info).findViewById(R.id.info_icon);
                carBigNumber.setBackgroundResource(R.drawable.number_background);
                // Rows are labelled "1" and "2" for the first and second bike.
                carBigNumber.setText("1");

                TextView carInfo = (TextView) view.findViewById(R.id.first_bike_info).findViewById(R.id.info_text);
                carInfo.setEms(15);
                carInfo.setTextColor(getResources().getColor(R.color.dark_dark_gray));
                TextView carBigNumber2=(TextView)view.findViewById(R.id.second_bike_info).findViewById(R.id.info_icon);
                carBigNumber2.setBackgroundResource(R.drawable.number_background);
                carBigNumber2.setText("2");

                TextView carInfo2 = (TextView) view.findViewById(R.id.second_bike_info).findViewById(R.id.info_text);
                carInfo2.setEms(15);
                carInfo2.setTextColor(getResources().getColor(R.color.dark_dark_gray));

                // Indexed by bike number, so bike 0 fills the first row and bike 1 the second.
                TextView carInfos[]={carInfo,carInfo2};
                if(!storeCompactList.get(marker.getZIndex()).getBikes().isEmpty()) {
                    Iterator it =storeCompactList.iterator();
                    // With one bike the second row is hidden; with more, the loop stops at two.
                    // Example: three bikes fill rows 1 and 2 with bikes 0 and 1, and bike 2 is not
                    // shown.
                    if(storeCompactList.get(marker.getZIndex()).getBikes().size()==1)
                       view.findViewById(R.id.second_bike_info).setVisibility(View.GONE);

                    for(int num=0;num<2&&num<storeCompactList.get(marker.getZIndex()).getBikes().size();num++) {

                        Bike bike = storeCompactList.get(marker.getZIndex()).getBikes().get(num);

                        String texts = "";
                        // When the trimmed brand equals "其它" only the series goes into the text;
                        // otherwise brand and series are joined, followed by deposit and daily
                        // rent.
                        if (bike.getBrand_name().trim().equals("其它"))
                            texts = String.format(carInfoFormat, bike.getSeries(), bike.getDeposit(), bike.getRent_per_day());
                        else
                            texts = String.format(carInfoFormat, bike.getBrand_name() + bike.getSeries(), bike.getDeposit(), bike.getRent_per_day());

                        carInfos[num].setText(texts);


                        if (it.hasNext())
                            it.next();
                    }
                }
                else
                {
                    //自行车图标，没车，暂时只显示一行
                    view.findViewById(R.id.second_bike_info).findViewById(R.id.info_icon).setVisibility(View.GONE);
                    // With no bikes the first row is hidden and the second row, without its icon,
                    // shows the no-bike message.
                    view.findViewById(R.id.first_bike_info).setVisibility(View.GONE);
                    carInfo2.setText(R.string.no_bike_currently);

                }

                // The window is anchored at the marker position with a y offset of -80, lifting it
                // above the marker.
                mInfoWindow = new InfoWindow(view, ll, -80);
                // 显示InfoWindow
                mBaiduMap.showInfoWindow(mInfoWindow); // 显示在点击的marker上
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        //设置缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
        // The map starts at zoom level 15; addInfoOverlay sets the same level on every redraw.
        mBaiduMap.setMapStatus(msu);

    }
    //暂时全部加载
    public void addInfoOverlay()
    {
        BitmapDescriptor markerIcon;
        // Every store marker uses this one bubble bitmap.
        Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.drawable.rent_bubble_icon);
        markerIcon= BitmapDescriptorFactory.fromBitmap(bmp);
        //覆盖物
        BitmapDescriptor bdA= BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        if (converter == null) {
            converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
        }

        // Removes previous markers, rings and labels, so the static handles point at removed
        // overlays until the lines below replace them.
        mBaiduMap.clear(); //清空
            OverlayOptions ooCircle500 = new CircleOptions().fillColor(0x4BDD4D1C)
                    .center(myLocation).stroke(new Stroke(2, 0x1EDD4D1C))
                    .radius(500);
            OverlayOptions ooText500 = new TextOptions().fontSize(30).fontColor(getResources().getColor(R.color.line_black))
                    .text("500m").rotate(0).position(location500Away);
            OverlayOptions ooCircle2000 = new CircleOptions().fillColor(0x4BDD4D1C)
                    .center(myLocation).stroke(new Stroke(2, 0x1EDD4D1C))
                    .radius(2000);
        OverlayOptions ooText2000 = new TextOptions().fontSize(30).fontColor(getResources().getColor(R.color.line_black))
                .text("2000m").rotate(0).position(location2000Away);

        // addOverlay returns a general overlay; the casts hold only because each option type above
        // creates that kind.
        location500AwayText=(Text)mBaiduMap.addOverlay(ooText500);
        location2000AwayText=(Text)mBaiduMap.addOverlay(ooText2000);
        myLocationCircle500=(Circle)mBaiduMap.addOverlay(ooCircle500);
        myLocationCircle2000=(Circle)mBaiduMap.addOverlay(ooCircle2000);

        double lat = 0.0f;
        double lng = 0.0f;

        if(storeCompactList!=null)
        for (int i=0;i<storeCompactList.size();i++) {

            lat += storeCompactList.get(i).getLatitude();
            lng +=  storeCompactList.get(i).getLongitude();

            LatLng latLng = new LatLng(storeCompactList.get(i).getLatitude(),storeCompactList.get(i).getLongitude());
            // Store coordinates are converted from COMMON to the map's BD09 system before placing
            // the marker.
            LatLng coorBD09 = converter.coord(latLng).convert();
            OverlayOptions ooA = new MarkerOptions().position(coorBD09)
               .icon(markerIcon).zIndex(i);

            marker = (Marker) mBaiduMap.addOverlay(ooA);

           }
        Log.i("Selvedex_log","onAddInfosOverlay");
        CityInfo cityInfo=Application.getCityInfo();
        // The camera centres on the current city's coordinates, not on myLocation: zoom is set at
        // once, then the move is animated.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(cityInfo.getLatitude(),cityInfo.getLongitude()));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
        mBaiduMap.animateMapStatus(mapStatusUpdate);

    }
    /**
     * Builds the store query from the current city, keyword and paging; a successful reply
     * replaces storeCompactList and redraws every overlay.
     */
    private void loadNearStores(String cityCode, int pageSize,int pageIndex,String keyWord) {
        String url="";
        RequestParams params = new RequestParams();

        String city_code="";
        // The city code comes from the current city when it has one, else from the default city.
        if(Application.getCityInfo()!=null&&Application.getCityInfo().getCityCode()!=null)
            city_code=Application.getCityInfo().getCityCode();
        else
            city_code=Application.getDefaultCityInfo().getCityCode();

        // The center parameter is sent only when both coordinates are non-zero; otherwise the
        // server gets no position.
        if(Application.getCityInfo()!=null&&Application.getCityInfo().getLatitude()!=0&& Application.getCityInfo().getLongitude()!=0) {
            center = Application.getCityInfo().getLatitude() + "," + Application.getCityInfo().getLongitude();
            params.put("center", center);
        }

        cityInfo = Application.getCityInfo();
        // 城市按城市编码查询，景区按景区编号查询
        if (cityInfo.isCity()){
            url = "/store/list";
            params.put("city_code", city_code);}
        else {
            url = "/store/list_by_scenic_key";
            // Scenic areas send scenic_id instead of city_code, so the city code above is sent
            // only for cities.
            params.put("scenic_id",cityInfo.getScenic_id());
        }
        params.put("keyword",keyWord);

        params.put("page_size", pageSize);
        params.put("page_index", pageIndex);
        Log.i("Selvedex_log", " map loading params: "+params.toString());
        HttpClient.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A fragment whose view is gone has no map or resources to use.
                if(getView()==null)
                    return;
                hiddenLoadingView();
                StoreCompactListResponse response = JSONParser.fromJson(responseString, StoreCompactListResponse.class);
                Log.i("Selvedex_log", " map fragment response: "+response.toString());
                // A reply that fails this check changes nothing: the old list and overlays stay
                // and no message is shown.
                if (response.isSuccess(Application.getInstance().getApplicationContext())) {
                    storeCompactList= response.getStoreCompactList();

                    // An empty result shows a toast, yet addInfoOverlay still runs and clears old
                    // markers, leaving just the rings.
                    if(storeCompactList.size()==0)
                    {

                        CommentUtils.showToast("亲，没有找到吖~~", Toast.LENGTH_SHORT);
                    }
                    addInfoOverlay();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(getView()==null)
                    return;
                // Failures keep the current markers and only report the error.
                CommentUtils.showToast(getString(R.string.network_or_server_error), Toast.LENGTH_LONG);
                hiddenLoadingView();
            }
        });
    }
    /**
     * Storing the keyword makes later onResume reloads repeat this search rather than the old one.
     */
    public  void searchData(String  keyword) { //按关键字重新加载
         mapSearchKeyword = keyword;
        Log.i("Selvedex_log","MapFrament更新"+cityInfo.getCity()+"");
         loadNearStores(cityInfo.getCityCode(),50,1,keyword);

    }
    @Override
    public void onActivityCreated (@Nullable  Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.i("Selvedex_log", "MapFragment onActivity!");
    }
    @Override
    public void onStart(){

        super.onStart();
        Log.i("Selvedex_log", "MapFragment onStart!");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads stores with the current keyword, so the list is refreshed after
        // returning from another screen.
        loadNearStores(cityInfo.getCityCode(),50,1,mapSearchKeyword);
        mMapView.onResume();
        // Without a connection locating stays off; the connectivity receiver starts it if the
        // network returns while the fragment is resumed.
        if(NetworkUtils.isNetworkConnected( Application.getInstance().getApplicationContext() ))
            mLocClient.start();
        Log.i("Selvedex_log", "MapFragment onResume!");
    }
    @Override
    public void onPause() {
        super.onPause();
        // The window is hidden and locating stopped so no fixes reach the map while paused.
        mBaiduMap.hideInfoWindow();
        mMapView.onPause();
        mLocClient.stop();
        Log.i("Selvedex_log", "MapFragment onPause!");
    }
    @Override
    public void onStop(){

        super.onStop();
        Log.i("Selvedex_log", "MapFragment onStop!");
    }
    @Override
     public void onDestroy() {
        // Unregistered on the same activity it was registered on in onCreate, before the
        // superclass tears down.
        if (networkStateChangedBroadcastReceiver != null)

            getActivity().unregisterReceiver(networkStateChangedBroadcastReceiver);
            super.onDestroy();

    }
    @Override
    public void onDestroyView(){
        // Each view has its own map, so the map is destroyed with the view. Failures here are
        // caught and printed so that mMapView.onDestroy() and super.onDestroyView() still run.
        try {
            mBaiduMap.setMyLocationEnabled(false);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

            mMapView.onDestroy();

        super.onDestroyView();
        Log.i("Selvedex_log", "MapFragment onDestroy View!");

    }

    //重新定位
    private void reLocate()
    {
        // Switching to FOLLOWING moves the map to the current location data; switching straight
        // back to NORMAL stops it tracking later fixes, so the user can pan again.
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        //设置地位跟随状态、位置图标等属性
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    mCurrentMode, true, mCurrentMarker));
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        //设置地位跟随状态、位置图标等属性
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker));


    }
    //定位的监听器
    public class MyLocationListenner implements BDLocationListener {
        /**
         * 定位请求回调函数
         * @param location 定位结果
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("Selvedex_log","onReceiveLocation");
            //map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null){
                return;
            }

            // Each fix overwrites the shared static points, so later redraws centre the rings on
            // the device instead of the city.
            myLocation=new LatLng(location.getLatitude(),location.getLongitude());
            location500Away=new LatLng(location.getLatitude()-0.0045,location.getLongitude());
            location2000Away=new LatLng(location.getLatitude()-0.018,location.getLongitude());

            // Accuracy 0 and a fixed direction of 100 are sent with every fix rather than values
            // from the location result.
            MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(0) //精度
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            // Moves the map's own location marker to this fix.
            mBaiduMap.setMyLocationData(locData);
            Log.i("Selvedex_log","myLocation:"+myLocation.toString());
            // On every fix, first or later, the rings and labels follow the new location; the null
            // checks skip fixes that arrive before the first addInfoOverlay.
            if (isFirstLoc) {
                isFirstLoc = false;

                if(myLocationCircle500!=null&&myLocationCircle2000!=null) {
                    myLocationCircle500.setCenter(myLocation);
                    myLocationCircle2000.setCenter(myLocation);
                }
                if(location500AwayText!=null&&location2000AwayText!=null)
                {
                    location500AwayText.setPosition(location500Away);
                    location2000AwayText.setPosition(location2000Away);
                }

            }
            else
            {
                if(myLocationCircle500!=null&&myLocationCircle2000!=null) {
                    myLocationCircle500.setCenter(myLocation);
                    myLocationCircle2000.setCenter(myLocation);
                }
                if(location500AwayText!=null&&location2000AwayText!=null)
                {
                    location500AwayText.setPosition(location500Away);
                    location2000AwayText.setPosition(location2000Away);
                }

            }
            Log.i("Selvedex_log","onReceiveLocation:my location"+myLocation.toString());
        }
    }
    //网络状态改变时启停定位
    class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a resumed fragment locates; onResume starts locating again after a pause.
            if(!isResumed())
                return;
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // An available network starts locating and any other state stops it.
            if (networkInfo != null && networkInfo.isAvailable() ) {
                Log.i("Selvedex_log", "network state changed :" + getResources().getString(R.string.network_usable));
                mLocClient.start();

            } else {
                Log.i("Selvedex_log", "network state changed :" + getResources().getString(R.string.network_disable));
                mLocClient.stop();

            }

        }
    }
    /**
     * Initialised at construction, before onCreateView, so initView can register it.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
}
