/*
 * Shows one point on a Baidu map with a draggable marker: either the location of a Store passed as
 * the "store" extra, or a "lat,lng" string passed as "coordinate". initOverlay converts the input
 * to BD09 for display. Dragging the marker converts the new position back and stores it in
 * coordinate, which onRightClick returns as the activity result. Tapping the marker shows a popup
 * with the store name or a current-position label. The MapView follows the activity's pause,
 * resume and destroy.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.util.CoorConverter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;

import totem.app.BaseActivity;

public class StoreMapActivity extends BaseActivity{
	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// UI相关
	private LatLng position = null;
	private InfoWindow mInfoWindow;
	private Marker mMarker;

	/**
	 * Holds the point as "latitude,longitude" in the input coordinate system. Each marker drag
	 * overwrites it, and onRightClick returns it.
	 */
	String coordinate;
	Store store;// 地图上定位的商店
	BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_my_location);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_map);
		initView();
		initData();
	}

	private void initView() {
		mMapView = ((MapView) findView(R.id.map));
		mBaiduMap = mMapView.getMap();

		// The zoom level is set once here. initOverlay later only moves the centre, so this zoom
		// level stays.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
		mBaiduMap.setMapStatus(msu);
	}

	private void initData() {
		store = getIntent().getParcelableExtra("store");
		coordinate = getIntent().getStringExtra("coordinate");
		TextView titleView = (TextView) findView(R.id.navi_title);

		// 车店地图定位
		if (store != null) {
			titleView.setText("车店位置");
			initOverlay(store.getLatitude(), store.getLongitude(), true); // 设置车店的经纬度和marker图标
		} else {
			titleView.setText("当前位置");
			// Only the first two comma-separated parts are read: "31.2,121.5" gives latitude 31.2
			// and longitude 121.5. A malformed number is caught, and the map is left without a
			// marker.
			String[] coorArray = coordinate.split(",");
			try {
				double latitude = Double.parseDouble(coorArray[0]);
				double longitude = Double.parseDouble(coorArray[1]);
				initOverlay(latitude, longitude, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The popup is a Button turned into a bitmap. Tapping the window only hides it.
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.baidu_map_popup);
				if (store != null) {
					button.setText(store.getName());
				} else if (coordinate != null) {
					button.setText("当前位置");
				}
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};

				LatLng markerPosition = marker.getPosition();
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(button), markerPosition, -47,
						listener);
				mBaiduMap.showInfoWindow(mInfoWindow);

				return true;
			}
		});

	}

	public void onRightClick(View v) {
		Intent intent = new Intent();
		// When there is no coordinate the result is never set, and the caller receives
		// RESULT_CANCELED.
		if (coordinate != null) {
			intent.putExtra("coordinate", coordinate);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	public void onBackClick(View v) {
		finish();
	}

	/**
	 * 初始化mapview，marker并设置监听
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param draggable
	 *            marker是否可拖动
	 */
	public void initOverlay(double latitude, double longitude, boolean draggable) {
		LatLng coorGcj = new LatLng(latitude, longitude);

		CoordinateConverter converter = new CoordinateConverter();
		// COMMON is the Baidu SDK type for GCJ-02 input. convert returns the BD09 point that the
		// map draws in.
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(coorGcj);
		LatLng coorBD09 = converter.convert();
		// 设置中心点的标记的位置
		OverlayOptions markerOptions = new MarkerOptions().position(coorBD09)
				.icon(bitmapDescriptor).zIndex(0).draggable(draggable);
		// 添加中心点的标记点
		mMarker = ((Marker) this.mBaiduMap.addOverlay(markerOptions));

		// 设置mapStatus的移动范围
		LatLng southwest = new LatLng(coorBD09.latitude - 0.05,
				coorBD09.longitude - 0.05);
		LatLng northeast = new LatLng(coorBD09.latitude + 0.05,
				coorBD09.longitude + 0.05);
		LatLngBounds bounds = new LatLngBounds.Builder().include(northeast)
				.include(southwest).build();
		// The bounds reach 0.05 degrees on each side of the marker, so their centre is the marker
		// itself. For example, latitude 30.00 gives 29.95 and 30.05, with centre 30.00. The map
		// simply centres on the marker.
		MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(bounds
				.getCenter());
		mBaiduMap.setMapStatus(status);

		// 地图的拖动监听
		mBaiduMap
				.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
					public void onMarkerDrag(Marker marker) {
					}

					public void onMarkerDragEnd(Marker marker) {
						// 将百度坐标转化为高德坐标
						LatLng coor = CoorConverter.gcj02FromBd09(marker
								.getPosition().latitude, marker.getPosition().longitude);
						// The dragged position is converted back from BD09 before it is saved, so
						// coordinate stays in the same system that initOverlay received.
						coordinate = coor.latitude + "," + coor.longitude;
						position = coor;
						showToast("新位置：" + coordinate, Toast.LENGTH_LONG);
					}

					public void onMarkerDragStart(Marker marker) {
					}
				});

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// bitmapDescriptor is recycled only after the map view is destroyed, because every marker
		// added by initOverlay uses it.
		super.onDestroy();
		// 回收 bitmap 资源
		bitmapDescriptor.recycle();
	}

	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	/**
	 * 重新添加Overlay
	 * 
	 * @param view
	 */
	public void resetOverlay(View view) {
		// initData reads both intent extras again, so a dragged coordinate is replaced by the
		// original one before the marker is redrawn.
		clearOverlay(null);
		initData();
	}

}
