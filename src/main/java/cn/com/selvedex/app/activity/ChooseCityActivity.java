/*
 * Lists the cities of one province and returns the tapped city to the caller. When an areas.json
 * file exists, the area list comes from GlobalData. Otherwise it is fetched by POST, written to
 * that file on success, and then read back through GlobalData. On either path initCityListData
 * picks the province at the province_position extra and binds its cities. A tap returns the city,
 * its districts and the province name with RESULT_OK.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selvedex.app.GlobalData;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Area;
import cn.com.selvedex.app.model.City;
import cn.com.selvedex.app.net.AreaResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.FileUtils;
import totem.util.JSONParser;
import totem.widget.HighlightImageButton;
import totem.widget.SimpleBaseAdapter;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	List<Area> areas;
	List<City> cities;
	String province;

	/**
	 * The activity itself, passed to the list adapter.
	 */
	Context context = ChooseCityActivity.this;

	ListView listView;
	TextView tv_title;
	HighlightImageButton navi_back;
	HighlightImageButton navi_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_list);
		
		// initViews must come first, because initDatas can call initCityListData at once, and that
		// needs listView.
		initViews();		
		initDatas();
	}
	
	private void initDatas(){
		//初始化城市和区县列表
		if(FileUtils.exists(this, "areas.json")){
			areas = GlobalData.getInstance().getAreaList(this);
			initCityListData();
		}else{
			getAreas();
		}
	}
	
	private void initCityListData(){
		// Defaults to the first province when the extra is missing. The position must lie within
		// areas.
		int position = getIntent().getIntExtra("province_position", 0);
		province = areas.get(position).getProvince();
		cities = areas.get(position).getCities();
		listView.setAdapter(new SimpleCityListAdapter(context, cities));	
	}
	
	private void initViews(){
		
		tv_title = (TextView) findView(R.id.navi_title);
		findView(R.id.bike_list_navi_right).setVisibility(View.GONE);
		tv_title.setText("城市列表");
		
		navi_back = (HighlightImageButton) findView(R.id.navi_back);
		navi_back.setOnClickListener(this);		
		
		listView = (ListView) findView(R.id.bike_listView);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getAreas(){
		
		RequestParams params = new RequestParams();		

        HttpClient.post("/area/list", params,
                new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                AreaResponse areaResponse = JSONParser.fromJson(responseString,
                        AreaResponse.class);
                // Only a successful response is cached. The list is then loaded through
                // GlobalData, just as when the file already existed.
                if (areaResponse.isSuccess()) {
                	FileUtils.writeListToJsonFile(
    						ChooseCityActivity.this.getApplicationContext(),
    						"areas.json", areaResponse.getData());
                	// Replaces areas and binds the province's cities once the response has been
                	// written to areas.json.
                	areas = GlobalData.getInstance().getAreaList(ChooseCityActivity.this);
                	initCityListData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
            }

        });
	}

	class SimpleCityListAdapter extends SimpleBaseAdapter<City> {

		public SimpleCityListAdapter(Context context, List<City> data) {
			super(context, data, R.layout.city_list_item);
		}

		@Override
		public void reuseItemView(int position, View view, ViewHolder holder) {
			
			// Reads from the activity's cities field, the same list given to this adapter in
			// initCityListData.
			TextView city_id = (TextView) holder.getView(R.id.citylist_city_id);
			TextView city_name = (TextView) holder.getView(R.id.citylist_city_name);
			// Concatenating into a String makes setText show the code as text, instead of taking a
			// numeric value as a resource id.
			city_id.setText(""+cities.get(position).getCity_code());
			city_name.setText(cities.get(position).getCity_name());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast relies on the adapter handing back City items by position.
		City city = (City) parent.getItemAtPosition(position);		
	
		ArrayList<String> districts = city.getDistricts();
		
		Intent intent = new Intent();
		// City is passed as an intent extra, so it must be Serializable or Parcelable. The
		// districts list travels the same way.
		intent.putExtra("city", city);
		intent.putExtra("districts", districts);
		intent.putExtra("province", province);
      
		setResult(RESULT_OK, intent);  
		finish();
	}
	
	
}
