/*
 * Shows a list of provinces built from an area list, which is read from a saved areas.json file
 * when one exists or else fetched from the server's /area/list endpoint, written to that file and
 * read back through GlobalData. The areas field holds the data that both the adapter and the click
 * handler index by list position. A row tap either returns the chosen province name to the caller,
 * when the isHaveToBack extra is true, or opens ChooseCityActivity with the row position. A
 * confirmed result from that screen is passed straight back to this screen's caller.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selvedex.app.GlobalData;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Area;
import cn.com.selvedex.app.model.City;
import cn.com.selvedex.app.net.AreaResponse;
import cn.com.selvedex.app.util.CleanCache;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.FileUtils;
import totem.util.JSONParser;
import totem.widget.HighlightImageButton;
import totem.widget.SimpleBaseAdapter;

public class ChooseProvinceActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
			
	HighlightImageButton  navi_back, navi_right;
	TextView tv_title;
	ListView listView;

	ArrayList<City> cities;
	ArrayList<String> provinces;
	/**
	 * Area records in display order; list row n shows and selects areas.get(n). Stays null until
	 * loaded from the file or the server.
	 */
	List<Area> areas;
	
	/**
	 * Overwritten each time a row is bound, so it holds the province of the last row drawn, not of
	 * any selected row.
	 */
	String province;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_list);
		initViews();
		// Read after initViews. The flag is only checked when a row is clicked, and that cannot
		// happen before onCreate returns.
		isHaveToBack = getIntent().getBooleanExtra("isHaveToBack", false);
	}

	
	private void initViews() {
		//导航栏
		tv_title = (TextView)findView(R.id.navi_title);
		findView(R.id.bike_list_navi_right).setVisibility(View.GONE);
		tv_title.setText("省份列表");
		
		navi_back = (HighlightImageButton)findView(R.id.navi_back);
		navi_back.setOnClickListener(this);
		
		//列表
		listView = (ListView) findView(R.id.bike_listView);
		listView.setOnItemClickListener(this);
		
		//判断地区数据文件是否存在
		if (FileUtils.exists(this, "areas.json")) {
			printCurrentTime();
			Log.i("Selvedex_log", CleanCache.getFileNameList(CleanCache.getFileDirPath(this)).toString());
			areas=GlobalData.getInstance().getAreaList(context);
			printCurrentTime();
			if (areas != null){
				Log.i("Selvedex_log", "areas existed:" + areas.toString());
			}
			showInfo();
		}else{
			getAreas();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		default:
			break;
		}		
	}

	private void getAreas() {
		Log.i("Selvedex_log", "执行getAreas");
		RequestParams params = new RequestParams();
		showLoading();
		// On failure or an unsuccessful answer the loading view is hidden and no adapter is set, so
		// the list stays empty.
		HttpClient.post("/area/list", params, new TextHttpResponseHandler() {   
	        @Override  
	        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	        	hiddenLoadingView();
			}
	        @Override  
	        public void onSuccess(int statusCode, Header[] headers, String responseString) {
	        	AreaResponse response = JSONParser.fromJson(responseString, AreaResponse.class);
	        	Log.i("response", responseString);
	        	Log.i("response", ""+response.getCode());
	        	hiddenLoadingView();
	            if (response.isSuccess(context)) {
	            	if (areas!= null) {
						Log.i("Selvedex_log", areas.toString());
					}
	            	//将数据存入areas.json中
	            	FileUtils.writeListToJsonFile(getApplicationContext(), "areas.json", response.getData());
	            	areas=GlobalData.getInstance().getAreaList(context);
	            	showInfo();
	            }
	        }
	    });
	}
	
	private void showInfo() {
		// A new adapter is built over the current areas list on every call, including after a
		// server fetch replaces the list.
		listView.setAdapter(new SimpleProvinceListAdapter(this, areas));
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the ChooseCityActivity launch. A confirmed city
		// choice is forwarded unchanged to this screen's caller. A cancelled one leaves this
		// screen open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	class SimpleProvinceListAdapter extends SimpleBaseAdapter<Area> {
		public SimpleProvinceListAdapter(Context context, List<Area> data) {
			super(context, data, R.layout.city_list_item);
		}

		@Override
		public void reuseItemView(int position, View convertView,SimpleBaseAdapter<Area>.ViewHolder holder) {
			// Indexes the activity's areas field rather than the adapter's own data; showInfo
			// passes that same list when it builds the adapter.
			Area area =areas.get(position);
			province = area.getProvince();
			TextView tv_name = (TextView) holder.getView(R.id.citylist_city_name);
			tv_name.setText(province);
		}
	}

	/**
	 * Defaults to false and is set from the intent extra in onCreate. When true, a row tap returns
	 * the province name directly instead of moving on to the city list.
	 */
	boolean isHaveToBack=false;
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (isHaveToBack) {
			
			String province=areas.get(position).getProvince();
			Intent intent = new Intent();
			intent.putExtra("province", province);
			setResult(RESULT_OK, intent);
			finish();
			
		}else {
			Intent intent = new Intent(ChooseProvinceActivity.this,ChooseCityActivity.class);
			// Only the row index is sent, not the province name.
			intent.putExtra("province_position",position);
			startActivityForResult(intent, 1);
		}
	}
	
	public void printCurrentTime(){
	SimpleDateFormat formatter =new SimpleDateFormat ("yyyy:MM:dd HH:mm:ss.SSS", Locale.CHINA);
	 formatter.format(new Date());
	}
	
}
