/*
 * Builds the list view on each onCreateView and then fetches the first page of orders through
 * initData. Pulling down repeats that fetch, and loadMore fetches the page after the last order
 * shown. A first page replaces both orderLists and the adapter, while later pages are appended to
 * both, because reuseItemView reads rows from orderLists by position. Each page is filtered by
 * manageOrderList, and load-more is turned on only when the server returned a full ten and
 * something remained after filtering. Tapping a row opens that order's detail screen.
 */
package cn.com.selvedex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.activity.RentOrderDetialActivity;
import cn.com.selvedex.app.model.OrderList;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.net.OrderListResponse;
import cn.com.selvedex.app.selvedex_util.OrderUtil;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseFragment;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;

/**
 * Shows the user's orders with order_status 4, ten per page, with pull-to-refresh and paging keyed
 * by the last order id.
 */
public class CompleteListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in getSuccessView. The request callbacks use it, so they depend on the view having been
     * created.
     */
    private PullToRefreshListView listView;
    private SimpOrderListAdapter adapter;
    /**
     * Must hold the same rows in the same order as the adapter's data. After initData it is null
     * when the first page comes back empty.
     */
    private ArrayList<OrderList> orderLists = new ArrayList<>();
    /**
     * Corners are rounded with a radius of 8 pixels; an empty or failed image URL falls back to
     * bike_image.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.bike_image)
            .showImageOnFail(R.drawable.bike_image)
            .displayer(new RoundedBitmapDisplayer(8))
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation rebuilds the list and sends a fresh first-page request.
        return getSuccessView();
    }

    /**
     * Builds a new list view and adapter each time. The adapter starts on the current orderLists,
     * so rows from an earlier load stay visible until the new response arrives.
     */
    protected View getSuccessView() {
        View view = View.inflate(getActivity(), R.layout.fragment_orderlist, null);
        listView = (PullToRefreshListView) view.findViewById(R.id.myorder_listView);
        listView.setOnItemClickListener(this);
        listView.setCanRefresh(true);
        // Load-more stays off until a first page turns out to be full.
        listView.setCanLoadMore(false);
        listView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        adapter = new SimpOrderListAdapter(getActivity(), orderLists);
        listView.setAdapter(adapter);
        initData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i("tracetag", isVisibleToUser + "=======可见_CompleteListFragment");
        } else {
            Log.i("tracetag", isVisibleToUser + "=======不可见_CompleteListFragment");
        }
    }

    private void initData() {
        RequestParams params = new RequestParams();
        // The page size of 10 must match the size checks in both success callbacks, which decide
        // whether another page may exist.
        params.put("page_size", 10);
        // last_id 0 asks for the first page; loadMore sends the id of the last order shown
        // instead.
        params.put("last_id", 0);
        // user_type and order_status are sent unchanged on every page, so later pages keep the
        // same filter.
        params.put("user_type", 0);
        params.put("order_status", 4);
        HttpClient.post("/order/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The refresh header is closed on failure too. Paging is switched off, so loadMore
                // cannot start from the rows of an earlier load.
                listView.refreshComplete(null);
                listView.setCanLoadMore(false);
                CommentUtils.showToast(context.getString(R.string.network_or_server_error), Toast.LENGTH_SHORT);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listView.refreshComplete(null);
                OrderListResponse orderListResponse = JSONParser.fromJson(responseString, OrderListResponse.class);
                // On an unsuccessful response the earlier rows and paging state stay as they were.
                if (!orderListResponse.isSuccess(getActivity())) {
                    return;
                }
                // The list and the adapter are replaced together: reuseItemView reads orderLists
                // rather than the adapter's own data, so both must hold the same items.
                orderLists = orderListResponse.getData();
                // Drops orders with status 102; an empty page comes back as null.
                orderLists = manageOrderList(orderLists);
                // A new adapter is built instead of calling notifyDataSetChanged, because
                // orderLists now points to a different list object than the old adapter holds.
                adapter = new SimpOrderListAdapter(context, orderLists);
                listView.setAdapter(adapter);

                //判断是否加载更多
                if (orderLists != null && !orderLists.isEmpty() && orderListResponse.getData().size()==10) {
                    // The ten are counted before status-102 orders are dropped, and some order
                    // must be left for loadMore to go on from.
                    listView.setCanLoadMore(true);

                } else {
                    // Reached for a short page, such as nine orders, for an empty or null page, or
                    // when filtering left nothing. With ten raw orders of which two have status
                    // 102, eight rows show and paging stays on.
                    listView.setCanLoadMore(false);
                }
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is taken from the list view rather than by indexing orderLists directly.
        OrderList orderList = (OrderList) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), RentOrderDetialActivity.class);//将被打开的窗口
        // Only the order id goes to the detail screen; nothing else from the row is passed.
        intent.putExtra("order_id", orderList.getOrder_id());
        // Tells the detail screen it was opened from the order list.
        intent.putExtra("from_order_list",true);
        startActivity(intent);
    }

    /**
     * An inner class, so reuseItemView can read the fragment's orderLists and options.
     */
    class SimpOrderListAdapter extends SimpleBaseAdapter<OrderList> {

        public SimpOrderListAdapter(Context context, List<OrderList> data) {
            super(context, data, R.layout.item_orderlist);
        }

        @Override
        public void reuseItemView(int position, View convertView, ViewHolder holder) {
            // Indexes orderLists rather than the adapter's data, which is why the two must stay in
            // step.
            OrderList orderList = orderLists.get(position);
            // An empty URL makes the loader show bike_image through showImageForEmptyUri.
            String bikeImageUrl = "";
            RemoteImage bikeImage = orderList.getBikeImage();
            if (bikeImage != null && bikeImage.getThumb() != null) {
                bikeImageUrl = bikeImage.getThumb();
            }
            ImageView imageView = (ImageView) holder.getView(R.id.bike_image);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(bikeImageUrl, imageView, options);

            TextView brand_name = (TextView) holder.getView(R.id.brand_store_name);

            // The second and third info rows share one layout, each holding an info_text and an
            // info_icon, so the same ids are looked up under different parents.
            TextView store_name = (TextView)holder.getView(R.id.second_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.second_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_home_red);

            TextView countView = (TextView)holder.getView(R.id.third_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.third_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_money);


            // For brand "其它" only the series is shown; otherwise brand and series are joined with
            // no separator.
            if(orderList.getBrand_name().trim().equals("其它")){
                brand_name.setText(orderList.getBrand_series());
            }else{
                brand_name.setText(orderList.getBrand_name() +
                        orderList.getBrand_series());
            }

            store_name.setText(orderList.getStore_name());
            // The hint shows only while the store name text is empty.
            store_name.setHint("店铺名未知");
            store_name.setText(orderList.getStore_name());

            // The total price gets the suffix 元, so 120 shows as 120元.
            countView.setText(orderList.getTotal_price() + "元");

            ImageView stateView = (ImageView) holder.getView(R.id.state);
            int state = orderList.getStatus();
            // Passes the status and the image view to OrderUtil, which sets the state image.
            OrderUtil.transformStatus(state,stateView);
        }
    }
    /**
     * Returns null for null or empty input, otherwise a new list without status-102 orders, which
     * may itself be empty.
     */
    private ArrayList<OrderList> manageOrderList(ArrayList<OrderList> orders) {
        ArrayList<OrderList> list = null;
        if (orders != null && orders.size() > 0) {
            list = new ArrayList<>();
            for (OrderList order : orders) {
                 // Ten orders with two at status 102 give a list of eight. Ten orders all at 102
                 // give an empty list that is not null.
                 if (order.getStatus() != 102) {
                    list.add(order);
                }
            }
        }
        return list;
    }
    public void loadMore() {
        // Requires orderLists to be non-empty; the next page starts after the last order's id.
        long last_id = orderLists.get(orderLists.size() - 1).getOrder_id();

        // Same filter as initData except last_id, so each page continues the same result set.
        RequestParams params = new RequestParams();
        params.put("page_size", 10);
        params.put("last_id", last_id);
        params.put("user_type", 0);
        params.put("order_status",4);

        HttpClient.post("/order/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The load-more footer is closed before anything else, whatever the outcome.
                listView.loadMoreComplete();
                listView.setCanLoadMore(false);
                CommentUtils.showToast(context.getString(R.string.network_or_server_error), Toast.LENGTH_SHORT);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listView.loadMoreComplete();
                OrderListResponse orderListResponse = JSONParser.fromJson(responseString, OrderListResponse.class);
                if (!orderListResponse.isSuccess(getActivity())) {
                    return;
                }
                ArrayList<OrderList> orders = orderListResponse.getData();

                // An empty page, or one without data, ends paging; a non-empty page is filtered,
                // and the result may be empty but never null.
                if (orders == null || orders.isEmpty()) {
                    listView.setCanLoadMore(false);
                } else {
                    orders = manageOrderList(orders);
                    // Appended to both the field and the adapter so that positions in
                    // reuseItemView keep matching.
                    orderLists.addAll(orders);
                    adapter.addAll(orders);
                    // Redraws the list so the appended rows appear.
                    adapter.notifyDataSetChanged();
                    //判断是否加载更多
                    if (!orders.isEmpty() && orderListResponse.getData().size()==10) {
                        // Same rule as for the first page: a full ten raw orders with at least one
                        // kept allows another page.
                        listView.setCanLoadMore(true);
                    } else {
                        listView.setCanLoadMore(false);
                    }
                }
            }
        });
    }
}
