/*
 * Shows one rental bike's details fetched from the server and lets a signed-in user start a rental
 * or open its photos full screen. onCreate binds the views, then reads store_id and bike_id from
 * the launching intent and posts bike_id to the bike info endpoint. A successful reply is stored
 * in the bike field, and the text views and up to three thumbnails are filled from it. The rent
 * and photo handlers both read that field and do nothing while it is null. Renting checks stock
 * first, then login, and either opens the deal screen with both ids or asks the user to log in.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.BikeDetailResponse;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.activity.PhotoBrowserActivity;
import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class BikeInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rounded corners with radius 8, and the bundled bike picture in place of a thumbnail whose
     * load fails or whose URI is empty. The same options serve all three thumbnail slots.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(8))
            .showImageOnFail(R.drawable.bike_image).showImageForEmptyUri(R.drawable.bike_image).build();

    private Bike bike;
    private TextView tv_storename, tv_bike_brand, tv_bike_type, tv_bike_kind, tv_bike_size, tv_bike_price, tv_bike_per_day,
                        tv_bike_per_hour, tv_bike_pledge, tv_bike_color, tv_bike_desc;
    private LinearLayout ll_image_container;
    private ImageView iv_bike1, iv_bike2, iv_bike3;
    /**
     * Both ids come from the launching intent and are forwarded unchanged to the deal screen.
     */
    private long store_id, bike_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_bike_info);
        initViews();
        initDatas();
    }

    private void initViews() {
        tv_storename = (TextView) findView(R.id.bike_belong_to);
        tv_bike_brand = (TextView)findView(R.id.bike_brand);
        tv_bike_type = (TextView)findView(R.id.bike_type);
        tv_bike_kind = (TextView)findView(R.id.bike_kind);
        tv_bike_size = (TextView)findView(R.id.bike_size);
        tv_bike_color = (TextView)findView(R.id.bike_color);
        tv_bike_price = (TextView)findView(R.id.bike_price);
        tv_bike_per_day = (TextView)findView(R.id.bike_per_day);
        tv_bike_pledge = (TextView)findView(R.id.bike_pledge);
        tv_bike_desc = (TextView)findView(R.id.bike_desc);
        ll_image_container = (LinearLayout)findView(R.id.image_container);
        iv_bike1 = (ImageView)findView(R.id.bike_info_iv1);
        iv_bike2 = (ImageView)findView(R.id.bike_info_iv2);
        iv_bike3 = (ImageView)findView(R.id.bike_info_iv3);
        // All three thumbnails share this activity as their listener, and onClick tells them apart
        // by view id.
        iv_bike1.setOnClickListener(this);
        iv_bike2.setOnClickListener(this);
        iv_bike3.setOnClickListener(this);
        Button button = (Button)findViewById(R.id.bt_bike_info_rent_bike);
        // Hides the right-hand navigation button.
        findViewById(R.id.navi_right).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.navi_title)).setText("车辆信息");
        // The back arrow just closes this screen.
        findViewById(R.id.navi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDatas() {
        // A missing extra yields 0, and that value is still sent as bike_id.
        store_id = getIntent().getLongExtra("store_id", 0);
        bike_id = getIntent().getLongExtra("bike_id", 0);
        String store_name = getIntent().getStringExtra("store_name");
        getBikeDetails();
    }

    /**
     * 车辆信息请求接口
     */
    private void getBikeDetails() {
        RequestParams params = new RequestParams();
        params.put("bike_id", bike_id);
        // Until this succeeds, bike stays null and both click handlers do nothing. A failed
        // request shows the network error toast and is not retried.
        HttpClient.post("/merchant/bike/info",  params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(R.string.network_or_server_error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                final BikeDetailResponse response = JSONParser.fromJson(responseString, BikeDetailResponse.class);
                // The screen is filled and bike is set only for a reply judged successful.
                // Otherwise bike stays null and both handlers remain inert.
                if (response.isSuccess(BikeInfoActivity.this)) {
                    bike =  response.getBike();
                    Log.i("Selvedex_log", bike.toString());
                    String store_name = getIntent().getStringExtra("store_name");
                    // A missing store_name extra shows as empty text rather than "null".
                    tv_storename.setText(store_name == null ? "" : store_name);
                    tv_bike_brand.setText(bike.getBrand_name());
                    tv_bike_type.setText(getBikeType(bike.getType()));
                    tv_bike_kind.setText(bike.getSeries());
                    // Size and unit are joined with no separator, so 17 with unit "in" displays as
                    // "17in".
                    tv_bike_size.setText(bike.getFrame_size() + bike.getFrame_size_unit());
                    // Money values get the yuan suffix 元 appended. For example, 30 becomes "30元".
                    tv_bike_per_day.setText(bike.getRent_per_day() + "元");
                    tv_bike_price.setText(bike.getPrice() + "元");
                    tv_bike_desc.setText(bike.getDesc());
                    tv_bike_color.setText(bike.getColor());
                    tv_bike_pledge.setText(bike.getDeposit() + "元");
                    List<RemoteImage> images = bike.getImages();
                    // Only the thumbnail URLs are shown here. The full-size URLs are used when a
                    // thumbnail is tapped.
                    LoadImage(images);
                }
            }
        });
    }

    /**
     * Maps the server's type code to a label: 0 mountain, 1 road, 2 folding, 3 tandem, 4
     * children's, 5 touring, 6 other. Any other code falls through to the default and returns
     * null.
     */
    private String getBikeType(int type) {
        String bikeType = null;
        switch (type) {
            case 0:
                bikeType = "山地车";
                break;
            case 1:
                bikeType = "公路车";
                break;
            case 2:
                bikeType = "折叠车";
                break;
            case 3:
                bikeType = "双人车";
                break;
            case 4:
                bikeType = "儿童车";
                break;
            case 5:
                bikeType = "旅行车";
                break;
            case 6:
                bikeType = "其它";
                break;
            default:
                break;
        }
        return bikeType;
    }

    /**
     * With no images the whole container is hidden. Otherwise thumbnails fill the slots in list
     * order and unused slots are hidden. Images past the third are not shown.
     */
    private void LoadImage(List<RemoteImage> images) {
        // images must be non-null, because size() is called on it directly.
        int total = images.size();
        if (total == 0) {
            ll_image_container.setVisibility(View.GONE);
        } else if (total == 1) {
            imageLoader.displayImage(images.get(0).getThumb(), iv_bike1, options);
            iv_bike2.setVisibility(View.GONE);
            iv_bike3.setVisibility(View.GONE);
        } else if (total == 2) {
            imageLoader.displayImage(images.get(0).getThumb(), iv_bike1, options);
            imageLoader.displayImage(images.get(1).getThumb(), iv_bike2, options);
            iv_bike3.setVisibility(View.GONE);
        } else {
            imageLoader.displayImage(images.get(0).getThumb(), iv_bike1, options);
            imageLoader.displayImage(images.get(1).getThumb(), iv_bike2, options);
            imageLoader.displayImage(images.get(2).getThumb(), iv_bike3, options);
        }
    }

    /**
     * Does nothing until the details have loaded. A stock of 0 or less shows the "no bikes
     * available to rent" toast instead of checking login.
     */
    public void needRentClick(View view) {
        if (bike != null) {
            if (bike.getStock() > 0) {
                if (isLogin()) {
                    Intent intent = new Intent(this, CreateDealActivity.class);
                    intent.putExtra("store_id", store_id);
                    intent.putExtra("bike_id", bike_id);
                    startActivity(intent);
                } else {
                    loginConfirm();
                }
            } else {
                showToast("暂无车辆可出租");
            }
        }
    }

    /**
     * Opens the photo browser on the full-size URLs of all images, not just the three shown. The
     * slot tapped chooses the start page, so tapping the second thumbnail sends current_item 1.
     */
    @Override
    public void onClick(View v) {
        // 车辆详情尚未加载
        if (bike == null) {
            return;
        }
        Intent intent = new Intent(this,PhotoBrowserActivity.class);
        ArrayList<String> photos = new ArrayList<String>();
        for(int i = 0;i<bike.getImages().size();i++){
            photos.add(bike.getImages().get(i).getUrl());
        }
        // For a view id outside the three slots, no extras are added but the browser is still
        // started.
        switch (v.getId()) {
            case R.id.bike_info_iv1:
                    intent.putExtra("photos",photos);
                    intent.putExtra("current_item",0);
                break;
            case R.id.bike_info_iv2:
                    intent.putExtra("photos",photos);
                    intent.putExtra("current_item",1);
                break;
            case R.id.bike_info_iv3:
                    intent.putExtra("photos",photos);
                    intent.putExtra("current_item",2);
                break;
        }
        startActivity(intent);
    }

    /**
     * Logged in means the application holds a User and that user reports isLogin true.
     */
    private boolean isLogin() {
        User user = Application.getInstance().getUser(User.class);
        return  user != null && user.isLogin();
    }

    //*************************************************账户检查*************************************************//
    public void loginConfirm()
    {
        // 未登录,提示用户登录
        new CommentUtils()
        {
            @Override
            public void confirmListener()
            {
                // addFlags(0) adds no flags. finish() removes this screen, so it is not left
                // behind the login screen.
                startActivity(new Intent(context, LoginActivity.class).addFlags(0));
                finish();
            }
            // Choosing "think later" runs no action here, and the user stays on the details
            // screen.
            @Override
            public void cancelListener()
            {
            }
        }.commenDialog(context,getString(R.string.app_login_hint),getString(R.string.instant_login),getString(R.string.think_later));
    }
}
