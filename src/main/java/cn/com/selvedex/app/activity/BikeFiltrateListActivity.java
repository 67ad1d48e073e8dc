/*
 * Shows a paged list of bikes that match a filter handed over by the launching screen, fetched
 * from the server ten rows at a time. onCreate reads the filter and sends the first request, and
 * the pull-to-refresh listener sets pageIndex and isRefresh before each new request. The response
 * handler reads those two fields to decide whether to replace the list or append to it. A page of
 * exactly ten rows turns load-more on, and a shorter page turns it off. Tapping a row opens the
 * bike's detail screen, while each row's rent button checks login and stock before opening the
 * order screen.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.FiltrateToServer;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.BikeListResponse;
import cn.com.selvedex.app.util.CommentUtils;

import com.google.gson.Gson;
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
import totem.widget.HighlightRelativeLayout;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;

public class BikeFiltrateListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private SimpleBikeListAdapter simpleBikeListAdapter;
    /**
     * Page numbers start at 1. Refresh resets this to 1, and load-more increments it before the
     * request is sent and takes it back when the page does not come.
     */
    private int pageIndex = 1;
    /**
     * Chooses what the next response does: true replaces the list, false appends to it. Each
     * listener sets it just before getFiltrateBike, and the asynchronous handler and loadFailed
     * read it later.
     */
    private boolean isRefresh = true;
    /**
     * Rows received so far. A refresh replaces it with the server's list, which is also the list
     * handed to the new adapter, and load-more appends to it.
     */
    private List<Bike> bikes = new ArrayList<Bike>();
    /**
     * Filter read from the intent. It is sent unchanged with every page request, whether refresh
     * or load-more.
     */
    private FiltrateToServer filtrate;

    /**
     * Thumbnails get rounded corners of radius 8 and fall back to the bike drawable when loading
     * fails or the URI is empty. They are cached on disk but not in memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(8))
            .showImageOnFail(R.drawable.bike_image)
            .showImageForEmptyUri(R.drawable.bike_image).cacheInMemory(false)
            .cacheOnDisc(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bikelistfiltrate);
        initView();
        Intent intent = getIntent();
        // The first request goes out with the field defaults, pageIndex 1 and isRefresh true, so
        // it takes the refresh branch of the handler.
        filtrate = (FiltrateToServer) intent.getSerializableExtra("filtrate");
        getFiltrateBike(filtrate);
    }

    public void initView() {

        TextView title = (TextView) findViewById(R.id.navi_title);
        title.setText("筛选车辆列表");
        findViewById(R.id.bike_list_navi_right).setVisibility(View.GONE);
        findViewById(R.id.navi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.filtratebike_listView);
        listView.setCanRefresh(true);
        // Load-more starts off and is switched on only after the handler sees a full page of ten
        // rows.
        listView.setCanLoadMore(false);
        listView.setOnItemClickListener(this);
        listView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                isRefresh = true;
                getFiltrateBike(filtrate);
            }

            @Override
            public void onLoadMore() {
                // For example, after a full first page this asks for page 2. If that request
                // fails, loadFailed brings the index back to 1, so the next load-more asks for
                // page 2 again.
                pageIndex++;
                isRefresh = false;
                getFiltrateBike(filtrate);
            }
        });

        findViewById(R.id.btn_filtrate_list_bike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the filter screen through its static reference, then opens MainActivity
                // with "tofirst" set to true. It closes this screen too, so neither filter screen
                // is left on the back stack.
                FiltrateActivity.filtrateActivity.finish();
                Intent intent = new Intent(BikeFiltrateListActivity.this,MainActivity.class);
                intent.putExtra("tofirst",true);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is read through the adapter view rather than the bikes list. The detail screen
        // gets the store id, store name and bike id, plus the back flag.
        Bike bike = (Bike) adapterView.getItemAtPosition(position);
        long store_id = bike.getStore_id();
        String store_name = bike.getStore_name();
        long bike_id = bike.getBike_id();
        Intent intent = new Intent(context, BikeInfoActivity.class);
        intent.putExtra("store_id", store_id);
        intent.putExtra("store_name", store_name);
        intent.putExtra("bike_id", bike_id);
        intent.putExtra("back_current_page", true);
        startActivity(intent);
    }

    public void getFiltrateBike(FiltrateToServer fts) {
        RequestParams params = new RequestParams();
        String code = "";
        // The city code comes from the current city info when both that info and its code are
        // non-null. Otherwise it falls back to the default city's code.
        if (null != Application.getCityInfo() && null != Application.getCityInfo().getBikeStoreCityCode()) {
            code = Application.getCityInfo().getBikeStoreCityCode();
        } else {
            code = Application.getDefaultCityInfo().getBikeStoreCityCode();
        }
        params.put("city_code", code);
        // The page size of 10 matches the "== 10" checks in the handler that decide whether
        // another page may exist.
        params.put("page_size",10);
        params.put("page_index", pageIndex);
        // The whole filter object is serialized to JSON with Gson and sent as the single "param"
        // field.
        params.put("param", new Gson().toJson(fts));
        HttpClient.post("/bike/seek", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure a toast is shown and the page is given up, as on an unsuccessful
                // response.
                CommentUtils.showToast(getString(R.string.network_or_server_error), Toast.LENGTH_SHORT);
                loadFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BikeListResponse bikeListResponse = JSONParser.fromJson(responseString, BikeListResponse.class);
                hiddenLoadingView();
                if (bikeListResponse.isSuccess(Application.getInstance().getApplicationContext())) {
                    if (isRefresh) {
                        listView.refreshComplete(null);
                        // A refresh replaces the list rather than merging into it. An empty result
                        // hides the list view and shows the no-bike layout instead.
                        bikes = bikeListResponse.getData();
                        if (bikes.size() == 0) {
                            findViewById(R.id.ll_no_bike).setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.ll_no_bike).setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        // Each refresh builds a fresh adapter, so load-more afterwards appends
                        // through this new instance.
                        simpleBikeListAdapter = new SimpleBikeListAdapter(context, bikes);
                        listView.setAdapter(simpleBikeListAdapter);
                        // For example, 10 rows turn load-more on, while 7 rows mean the server had
                        // less than a full page, so it is turned off.
                        if (bikes != null && bikes.size() == 10) {
                            listView.setCanLoadMore(true);
                        } else {
                            listView.setCanLoadMore(false);
                        }
                    } else {
                        ArrayList<Bike> newBikes = (ArrayList<Bike>) bikeListResponse.getData();
                        // An empty page closes the indicator and turns load-more off without
                        // changing pageIndex.
                        if (newBikes.isEmpty()) {
                            listView.loadMoreComplete();
                            listView.setCanLoadMore(false);
                        } else {
                            // New rows are added both to the field list and to the adapter, and
                            // the view is then told to redraw.
                            bikes.addAll(newBikes);
                            simpleBikeListAdapter.addAll(newBikes);
                            simpleBikeListAdapter.notifyDataSetChanged();
                            listView.loadMoreComplete();
                            // The same full-page rule as on refresh decides whether load-more
                            // stays available, for example 10 rows keep it on and 3 rows switch it
                            // off.
                            if (newBikes.size() == 10) {
                                listView.setCanLoadMore(true);
                            } else {
                                listView.setCanLoadMore(false);
                            }
                        }
                    }
                } else {
                    loadFailed();
                }
            }
        });
    }

    /**
     * Closes the pull or load-more indicator of a page that did not come, so that the next
     * load-more asks for the same page again.
     */
    private void loadFailed() {
        if (isRefresh) {
            listView.refreshComplete(null);
        } else {
            listView.loadMoreComplete();
            pageIndex--;
        }
    }

    /**
     * Shows the login prompt dialog. Confirming opens LoginActivity with "back_current_page" set
     * to true, and cancelling does nothing.
     */
    public void loginConfirm() {
        new CommentUtils() {
            @Override
            public void confirmListener() {
                startActivity(new Intent(context, LoginActivity.class).putExtra("back_current_page", true).addFlags(0));
            }

            @Override
            public void cancelListener() {
            }
        }.commenDialog(context, getString(R.string.app_login_hint), getString(R.string.instant_login), getString(R.string.think_later));
    }

    /**
     * A user counts as logged in only when a stored user object exists and it reports itself
     * logged in.
     */
    private boolean isLogin() {
        User user = Application.getInstance().getUser(User.class);
        return null != user && user.isLogin();
    }

    /**
     * Binds each bike to the bike_list_item_a layout. It reads the activity's image loader,
     * display options and helper methods through the enclosing instance.
     */
    class SimpleBikeListAdapter extends SimpleBaseAdapter<Bike> {

        public SimpleBikeListAdapter(Context context, List<Bike> data) {
            super(context, data, R.layout.bike_list_item_a);
        }

        @Override
        public void reuseItemView(final int position, View convertView, ViewHolder holder) {

            Bike bike = getItem(position);
            String brand_name, rent_per_day;
            ImageView bike_img = (ImageView) holder.getView(R.id.bike_image);

            TextView tv_brand_store_name = (TextView) holder.getView(R.id.brand_store_name);
            TextView tv_store_name = (TextView) holder.getView(R.id.first_icon_text).findViewById(R.id.info_text);

            holder.getView(R.id.first_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_home_red);
            TextView tv_rent_per_day = (TextView) holder.getView(R.id.second_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.second_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_money);

            holder.getView(R.id.rent_instant).setVisibility(View.VISIBLE);
            // The thumb of the first image is used when the bike has any images. Otherwise thumb
            // stays null, and the loader shows the empty-URI drawable set in options.
            String thumb = null;
            List<RemoteImage> image_list = bike.getImages();
            if (image_list.size() != 0) {
                thumb = image_list.get(0).getThumb();
            }
            BikeFiltrateListActivity.this.imageLoader.displayImage(thumb, bike_img, options);

            // When the trimmed brand name equals the literal shown, only the series is displayed.
            // Otherwise the brand and series are joined with no separator.
            if (bike.getBrand_name().trim().equals("其它")) {
                brand_name = bike.getSeries();
                tv_brand_store_name.setText(brand_name);
            } else {
                brand_name = bike.getBrand_name() + bike.getSeries();
                tv_brand_store_name.setText(brand_name);
            }
            tv_store_name.setText(bike.getStore_name());
            // The hint appears in place of the store name whenever that name is empty.
            tv_store_name.setHint(getResources().getString(R.string.unknown_bike_store_name));

            String rent_price_format = getResources().getString(R.string.format_bike_rent_price);
            rent_per_day = String.format(rent_price_format, bike.getStock(), bike.getRent_per_day());
            // The shown price is the daily rent followed by the literal suffix. The formatted
            // string built just above is not what gets displayed.
            tv_rent_per_day.setText(bike.getRent_per_day() + "元/日");
            HighlightRelativeLayout rentInstant = (HighlightRelativeLayout) holder.getView(R.id.rent_instant);
            // The listener captures the final position and looks the bike up again at click time,
            // through getItem.
            rentInstant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order: login first, then stock of zero or less, which
                    // shows a toast. Only then does it open CreateDealActivity with the bike and
                    // store ids.
                    if (!isLogin()) {
                        loginConfirm();
                    } else if (getItem(position).getStock() <= 0) {
                        showToast(getResources().getString(R.string.no_bike_currently));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("bike_id", getItem(position).getBike_id());
                        intent.putExtra("store_id", getItem(position).getStore_id());
                        intent.setClass(context, CreateDealActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
