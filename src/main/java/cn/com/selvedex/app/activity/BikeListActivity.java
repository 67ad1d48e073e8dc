/*
 * Lists the merchant's bikes, optionally narrowed to one store, and opens the edit screen for a
 * tapped bike or for a new one. The list is fetched from the bike list endpoint in onCreate and
 * again on every onResume, so returning from the edit screen reloads it. The navigation bar's
 * store picker refetches the list with a store_id. Each successful fetch replaces the bikes field,
 * rebuilds the adapter from it and saves it under "BikeListData", and a failed fetch reads that
 * saved list back instead. Store names for the picker come from GlobalData, which starts loading
 * them when the views are set up.
 */
package cn.com.selvedex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selvedex.app.GlobalData;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.net.BikeListResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.SimpleBaseAdapter;

public class BikeListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    ListView list;
    View footerView;
    /**
     * Shared by both fetch callbacks and the adapter. It is null until the first response arrives
     * or the saved list is read back.
     */
    List<Bike> bikes;
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bike_image)
            .showImageOnFail(R.drawable.bike_image)
            .displayer(new RoundedBitmapDisplayer(8))
            .cacheInMemory(true)
            .cacheOnDisc(true).build();
    /**
     * True while the store dialog is showing, so another tap on the right button does not open a
     * second one. It is reset when a store is picked or the dialog is cancelled.
     */
    boolean popup = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_list);
        initView();
        getBikeListInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getBikeListInfo();
    }

    public void onBackClick(View view) {
        hiddenKeyboard();
        finish();
    }

    public void onRightClick(View view) {
        getStore();
    }

    public void addBikeInfo(View view){
        // Adding a bike needs at least one store in GlobalData's list. Otherwise only a toast asks
        // the user to add a store first.
        if(GlobalData.getInstance().getStoreList().size() == 0){
            showToast("请先新增车店信息");
        }else {
            startActivity(new Intent(this, BikeEditActivity.class));
        }
    }

    public void initView(){
        ((TextView)findViewById(R.id.navi_title)).setText("我的车辆");
        list = (ListView) findViewById(R.id.bike_listView);
        // Inflating against the list without attaching lets the footer use the list's layout
        // params. addFooterView then attaches it.
        footerView = getLayoutInflater().inflate(R.layout.bike_list_foot,list,false);
        list.addFooterView(footerView);
        list.setOnItemClickListener(this);
        // A null listener starts the store load with no callback, so the list is ready for
        // addBikeInfo and the picker.
        GlobalData.getInstance().loadStoreList(null);
    }

    //*************************************************车辆列表*************************************************//
    public void getBikeListInfo() {
        // The loading view appears only when nothing is listed yet. A refresh over an existing
        // list keeps it visible.
        if (bikes == null || bikes.size() == 0) {
            showLoading();
        }
        RequestParams params = new RequestParams();
        // Sends no store_id, so the request asks for every store's bikes.
        HttpClient.get("/merchant/bike/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Falls back to the last saved list, which may be a store-filtered one if that was
                // the last successful fetch.
                bikes = readParcelableList("BikeListData", Bike.class);
                list.setAdapter(new BikeListViewAdapter(BikeListActivity.this, bikes));
                showToast(R.string.network_or_server_error);
                hiddenLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BikeListResponse bikeListResponse = JSONParser.fromJson(responseString, BikeListResponse.class);
                // On an unsuccessful reply the current list and adapter stay as they are, but the
                // loading view is still hidden.
                if (bikeListResponse.isSuccess(context)) {
                    bikes = bikeListResponse.getData();
                    if(bikes.isEmpty()){
                        showToast("请添加车辆");//车辆为空
                    }else{
                        Log.i("bikeListResponse",bikes.toString());
                    }
                    list.setAdapter(new BikeListViewAdapter(BikeListActivity.this, bikes));
                    // Saved so the failure branches of both fetch methods can show it later.
                    writeParcelableList("BikeListData", bikes);
                }
                hiddenLoadingView();
            }
        });
    }

    //*************************************************进入车辆详情*************************************************//
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer's item is null, so tapping the footer falls through the null check and does
        // nothing.
        Bike bike = (Bike) parent.getItemAtPosition(position);
        if (bike != null) {
            Intent intent = new Intent();
            intent.setClass(this, BikeEditActivity.class);
            intent.putExtra("bike", bike);
            startActivity(intent);
        }
    }

    //*************************************************获取店铺列表*************************************************//
    public void getStore() {
        // Reloads the stores before showing the picker, so stores added since launch appear.
        GlobalData.getInstance().loadStoreList(new GlobalData.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete() {
                List<Store> storeList = GlobalData.getInstance().getStoreList();
                showDialog(storeList);
            }
        });
    }

    public void showDialog(List<Store> storeList) {


        // Ignored while a dialog is already open. An empty store list only shows a toast.
        if(popup == false){
            if (storeList.isEmpty()) {
                showToast("你还没有添加店铺");
            } else {
                final int size = storeList.size();
                // Index 0 is "All" and stores are shifted by one, so storeId[0] stays null. With
                // stores A (id 5) and B (id 9), mItems is [全部, A, B] and storeId is [null, 5, 9],
                // and picking B gives which = 2, which loads store 9.
                final String[] mItems = new String[size + 1];
                final Long[] storeId = new Long[size + 1];
                mItems[0] = "全部";
                for (int i = 0; i < size; i++) {
                    mItems[i + 1] = storeList.get(i).getName();
                    storeId[i + 1] = storeList.get(i).getStore_id();
                }
                // 这里的mItems length 用于控制有几个item选项
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("店铺列表");
                builder.setItems(mItems, new DialogInterface.OnClickListener() {

                    // which 表示0 1 2 ... num(num为具体item的个数)
                    public void onClick(DialogInterface dialog, int which) {
                        popup = false;
                        // which 0 is "All" and reloads the unfiltered list rather than passing the
                        // null id.
                        if(which > 0){
                            loadStoreBikeList(storeId[which]);
                        }else{
                            getBikeListInfo();
                        }
                    }

                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        popup = false;
                    }
                });
                builder.create().show();
                // Set after show(). Picking an item or cancelling clears it.
                popup = true;
            }
        }
    }

    //*************************************************按店铺刷新车辆列表*************************************************//
    public void loadStoreBikeList(Long storeId) {
        // Shows the loading view only when the list is empty, as in getBikeListInfo.
        if (bikes == null || bikes.size() == 0) {
            showLoading();
        }
        RequestParams params = new RequestParams();
        // Restricts the same endpoint to one store.
        params.put("store_id", storeId);
        HttpClient.get("/merchant/bike/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                bikes = readParcelableList("BikeListData", Bike.class);
                list.setAdapter(new BikeListViewAdapter(BikeListActivity.this, bikes));
                showToast(getString(R.string.network_or_server_error));
                hiddenLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BikeListResponse bikeListResponse = JSONParser.fromJson(responseString, BikeListResponse.class);
                if (bikeListResponse.isSuccess(context)) {
                    bikes = bikeListResponse.getData();
                    if(bikes.isEmpty()){
                        hiddenLoadingView();
                        showToast("请添加车辆");
                    }
                    list.setAdapter(new BikeListViewAdapter(BikeListActivity.this, bikes));
                    writeParcelableList("BikeListData", bikes);
                }
                hiddenLoadingView();
            }
        });
    }

    class BikeListViewAdapter extends SimpleBaseAdapter<Bike>{
        /**
         * Every row is inflated from bike_list_item_a. Rows are rebuilt whenever a fetch replaces
         * the adapter.
         */
        public BikeListViewAdapter(Context context,List<Bike> datas){super(context, datas, R.layout.bike_list_item_a);}

        @Override
        public void reuseItemView(int position, View convertView, ViewHolder holder) {
            // Reads the activity's bikes field. It is the same list the adapter was built with,
            // because every setAdapter call passes bikes.
            Bike bike = bikes.get(position);
            ImageView imageView = (ImageView) holder.getView(R.id.bike_image);//车辆主图片
            List<RemoteImage> imageList = bike.getImages();
            // The bundled picture is used when the bike has no images or its first image has no
            // thumbnail.
            if (imageList != null && imageList.size() > 0) {
                RemoteImage image = imageList.get(0);
                if (image.getThumb() == null) {
                    imageView.setImageResource(R.drawable.bike_image);
                } else {
                    imageLoader.displayImage(image.getThumb(), imageView, options);
                }
            } else {
                imageView.setImageResource(R.drawable.bike_image);
            }

            //车辆数据初始化
            TextView brand_name=(TextView)holder.getView(R.id.brand_store_name);//车品牌名称
            TextView store_name=(TextView)holder.getView(R.id.first_icon_text).findViewById(R.id.info_text);//车辆所在店名
            ((TextView)holder.getView(R.id.first_icon_text).findViewById(R.id.info_icon)).setBackgroundResource(R.drawable.ic_home_red);//车辆所在店名ICON
            TextView rent_per=(TextView)holder.getView(R.id.second_icon_text).findViewById(R.id.info_text);//车辆日租额
            ((TextView)holder.getView(R.id.second_icon_text).findViewById(R.id.info_icon)).setBackgroundResource(R.drawable.ic_money);//车辆日租额ICON

            ArrayList<RemoteImage> images = (ArrayList<RemoteImage>) bike.getImages();
            if(images != null && images.size() != 0){
                imageLoader.displayImage(images.get(0).getThumb(), imageView, options);
            }

            // The brand name must be non-null, because it is trimmed. A brand of "其它" (other)
            // shows only the series. Any other brand is joined to the series with no space, such
            // as "X" plus "Y1" giving "XY1".
            if(bike.getBrand_name().trim().equals("其它")){
                brand_name.setText(bike.getSeries());
            }else{
                brand_name.setText(bike.getBrand_name()+bike.getSeries());
            }

            // The hint "store name unknown" shows when the store name is empty.
            store_name.setHint("店铺名未知");//店铺名
            store_name.setHintTextColor(getResources().getColor(R.color.text_white));
            store_name.setTextColor(getResources().getColor(R.color.text_white));
            store_name.setText(bike.getStore_name());

            // Stock and daily rent in one line. Stock 3 and rent 50 display as "3辆 / 日租 50元 ".
            rent_per.setText(bike.getStock()+"辆 / 日租 "+bike.getRent_per_day()+"元 ");//车辆存量和日租额
            rent_per.setTextColor(getResources().getColor(R.color.text_white));
            ((RelativeLayout)holder.getView(R.id.rent_instant)).setVisibility(View.GONE);
        }
    }
}
