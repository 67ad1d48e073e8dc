/*
 * Shows the user's unfinished rental orders in a pull-to-refresh list, fetched from /order/list in
 * pages of 10 with status-102 orders dropped by manageOrderList. initData loads the first page and
 * replaces both the list and the adapter, while loadMore appends the next page after the last
 * shown order id. A row tap opens the order detail screen, and the arrow icon on each row sends
 * the user by order status to the detail screen with a QR prompt or to payment. getOrderdetail and
 * popUpQrCode work as a pair: fetching an order's detail builds the QR content string, then a
 * dialog shows it as a QR code, and its refresh button repeats the fetch.
 */
package cn.com.selvedex.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.activity.PayActivity;
import cn.com.selvedex.app.activity.RentOrderDetialActivity;
import cn.com.selvedex.app.model.OrderDetial;
import cn.com.selvedex.app.model.OrderList;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.net.OrderDetialResponse;
import cn.com.selvedex.app.net.OrderListResponse;
import cn.com.selvedex.app.selvedex_util.OrderUtil;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.zxing_tools.BitmapUtil;

import com.google.zxing.WriterException;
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

public class UnderwayListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    /**
     * Rows are read from this list by position in reuseItemView and onClick, so it must stay in
     * step with the adapter's data; initData replaces it wholesale and loadMore grows it.
     */
    private ArrayList<OrderList> orderLists = new ArrayList<OrderList>();
    private SimpOrderListAdapter adapter;
    /**
     * Overwritten on every row bind, so it holds whichever row was bound last, not a selected
     * order.
     */
    OrderList orderList = new OrderList();
    /**
     * Empty or failing image URLs fall back to the bike_image drawable, and loaded images get
     * corners rounded by 8 and are cached in memory and on disc.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.bike_image)
            .showImageOnFail(R.drawable.bike_image)
            .displayer(new RoundedBitmapDisplayer(8)).cacheInMemory(true)
            .cacheOnDisc(true).build();
    /**
     * Stays false through the first onStart after the view is built, so the list is not requested
     * twice.
     */
    private boolean refetchOnStart = false;
    /**
     * Row whose detail the QR dialog's refresh button fetches again.
     */
    private int currentPosition;
    private int order_id;
    private OrderDetial orderDetial;
    /**
     * QR content set by getOrderdetail just before popUpQrCode encodes it.
     */
    private String uri;
    /**
     * Used as the side length of the QR bitmap.
     */
    private int mScreenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_orderlist, null);
        // Reset here because onStart runs right after view creation, and initData below already
        // sends the first request.
        refetchOnStart = false;
        getSuccessView(view);
        Log.i("OrderListDebug", "onCreateView_UnderwayListFragment");
        initData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // For example, the first start after onCreateView sees false and skips, while a start
        // after returning from the detail or payment screen sees true and reloads.
        if (refetchOnStart) {
            Log.i("OrderListDebug", "休息一下!!!");
            initData();
        }
        refetchOnStart = true;
        Log.i("OrderListDebug", "onstart_UnderwayListFragment");
        // Redraws rows even when no reload was sent; the adapter exists only once getSuccessView
        // has run in onCreateView.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs the visibility change; no data is loaded here.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i("OrderListDebug", isVisibleToUser + "=======可见_UnderwayListFragment");
        } else {
            Log.i("OrderListDebug", isVisibleToUser + "=======不可见_UnderwayListFragment");
        }
    }

    /**
     * Must run before initData, whose callbacks use listView and adapter.
     */
    protected void getSuccessView(View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        listView = (PullToRefreshListView) view.findViewById(R.id.myorder_listView);
        listView.setOnItemClickListener(this);
        listView.setCanRefresh(true);
        // Paging stays off until a full first page arrives.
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
        // Starts with an adapter over the empty list so onStart can notify it before any data has
        // arrived.
        adapter = new SimpOrderListAdapter(getActivity(), orderLists);
        listView.setAdapter(adapter);
    }

    private void initData() {
        // last_id 0 asks for the first page.
        RequestParams params = new RequestParams();
        params.put("page_size", 10);
        params.put("last_id", 0);
        params.put("user_type", 0);
        // 3 = unfinished, the same filter loadMore uses for the next pages (5 is "待退款" only).
        params.put("order_status", 3);

        HttpClient.post("/order/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                // Ends the pull-to-refresh header on failure as well as success, and turns paging
                // off.
                listView.refreshComplete(null);
                listView.setCanLoadMore(false);
                CommentUtils.showToast(context.getString(R.string.network_or_server_error),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                listView.refreshComplete(null);
                OrderListResponse response = JSONParser.fromJson(responseString, OrderListResponse.class);
                if (response.isSuccess(getActivity())) {
                    // The list and adapter are both replaced, so the rows reuseItemView reads by
                    // position match the new adapter's data.
                    orderLists = response.getData();
                    orderLists = manageOrderList(orderLists);
                    adapter = new SimpOrderListAdapter(context, orderLists);
                    listView.setAdapter(adapter);
                    // Paging is enabled when the server returned a full page of 10, counted before
                    // status-102 orders are dropped, and some order of it is shown for loadMore to
                    // go on from. orderLists may be null here when the server returned nothing.
                    if (orderLists != null && !orderLists.isEmpty() && response.getData().size() == 10) {
                        listView.setCanLoadMore(true);
                    } else {
                        listView.setCanLoadMore(false);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the row through the parent rather than from orderLists.
        OrderList orderList = (OrderList) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), RentOrderDetialActivity.class);
        intent.putExtra("order_id", orderList.getOrder_id());
        // Tells the detail screen it was opened from this list.
        intent.putExtra("from_order_list", true);
        startActivity(intent);

    }

    class SimpOrderListAdapter extends SimpleBaseAdapter<OrderList> implements View.OnClickListener {

        public SimpOrderListAdapter(Context context, List<OrderList> data) {
            super(context, data, R.layout.item_orderlist);
        }

        @Override
        public void reuseItemView(int position, View convertView, ViewHolder holder) {

            // Indexes the fragment's list rather than the adapter's data, and also overwrites the
            // shared orderList field.
            orderList = orderLists.get(position);
            String bikeImageUrl = "";
            RemoteImage bikeImage = orderList.getBikeImage();
            // A missing image or thumb leaves the URL empty, which the options turn into the
            // bike_image placeholder.
            if (bikeImage != null && bikeImage.getThumb() != null) {
                bikeImageUrl = bikeImage.getThumb();
            }
            ImageView imageView = (ImageView) holder
                    .getView(R.id.bike_image);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(bikeImageUrl, imageView, options);
            TextView brand_name = (TextView) holder.getView(R.id.brand_store_name);

            TextView store_name = (TextView) holder.getView(R.id.second_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.second_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_home_red);
            TextView countView = (TextView) holder.getView(R.id.third_icon_text).findViewById(R.id.info_text);
            holder.getView(R.id.third_icon_text).findViewById(R.id.info_icon).setBackgroundResource(R.drawable.ic_money);
            // Arrow drawable by status: 20 shows getbike, 30, 60, 65 and 66 show returnbike, 10
            // shows pay, and any other status hides the arrow.
            holder.getView(R.id.iv_item_orderlist_right).setVisibility(View.VISIBLE);//设置该箭头组件为可见
            if (orderList.getStatus() == 20) {
                holder.getView(R.id.iv_item_orderlist_right).setBackgroundResource(R.drawable.getbike_orderlist_item);
            } else if (orderList.getStatus() == 30 || orderList.getStatus() == 60
                    || orderList.getStatus() == 66 || orderList.getStatus() == 65) {
                holder.getView(R.id.iv_item_orderlist_right).setBackgroundResource(R.drawable.returnbike_orderlist_item);
            } else if (orderList.getStatus() == 10) {
                holder.getView(R.id.iv_item_orderlist_right).setBackgroundResource(R.drawable.pay_orderlist_item);
            } else {
                holder.getView(R.id.iv_item_orderlist_right).setVisibility(View.GONE);
            }

            // One listener serves every row, so the position tag set next is how onClick finds the
            // order.
            holder.getView(R.id.iv_item_orderlist_right).setOnClickListener(this);
            holder.getView(R.id.iv_item_orderlist_right).setTag(position);

            // When the trimmed brand is "其它" only the series is shown; otherwise brand and series
            // are joined with no space.
            if (orderList.getBrand_name().trim().equals("其它")) {
                brand_name.setText(orderList.getBrand_series());
            } else {
                brand_name.setText(orderList.getBrand_name()
                        + orderList.getBrand_series());
            }
            store_name.setText(orderList.getStore_name());
            // The hint shows only when the store name text is empty.
            store_name.setHint("店铺名未知");
            store_name.setText(orderList.getStore_name());

            // Price is shown with the 元 suffix appended.
            countView.setText(orderList.getTotal_price() + "元");

            ImageView stateView = (ImageView) holder.getView(R.id.state);
            int state = orderList.getStatus();
            // OrderUtil sets the status icon on stateView from the status code.
            OrderUtil.transformStatus(state, stateView);

        }

        @Override
        public void onClick(View view) {
            // Walks the list to find the index equal to the tapped view's position tag.
            for (int i = 0; i < orderLists.size(); i++) {
                if (i == (int) view.getTag()) {

                    // Statuses 20, 30 and 60 open the detail screen with alert_qrcode set, 10
                    // opens payment, and 65 or 66 open payment with isDebt set; anything else only
                    // shows a toast.
                    if (orderLists.get(i).getStatus() == 20 || orderLists.get(i).getStatus() == 30
                            || orderLists.get(i).getStatus() == 60) {
                        Intent intent = new Intent(getActivity(), RentOrderDetialActivity.class);
                        intent.putExtra("order_id", orderLists.get(i).getOrder_id());
                        intent.putExtra("alert_qrcode", true);
                        startActivity(intent);
                    } else if (orderLists.get(i).getStatus() == 10) {
                        Intent intent = new Intent(getActivity(), PayActivity.class);
                        intent.putExtra("from_order_detail", true);
                        intent.putExtra("order_id", orderLists.get(i).getOrder_id());
                        startActivity(intent);
                    } else if (orderLists.get(i).getStatus() == 65 || orderLists.get(i).getStatus() == 66) {
                        Intent intent = new Intent(getActivity(), PayActivity.class);
                        intent.putExtra("order_id", orderLists.get(i).getOrder_id());
                        intent.putExtra("from_order_detail", true);
                        intent.putExtra("isDebt", true);
                        startActivity(intent);
                    } else {
                        CommentUtils.showToast("到此一游!!!", Toast.LENGTH_SHORT);
                    }
                }
            }


            Log.i("OrderListDebug", "点击了条目:" + view.getTag() + "<========>订单状态:" + orderLists.get((int) view.getTag()).getStatus());

        }
    }

    /**
     * Returns null for null or empty input, otherwise a new list without status-102 orders, so an
     * input of only 102s yields an empty list, not null; for example statuses [10, 102, 20] give
     * [10, 20].
     */
    private ArrayList<OrderList> manageOrderList(ArrayList<OrderList> orders) {
        ArrayList<OrderList> list = null;
        if (orders != null && orders.size() > 0) {
            list = new ArrayList<OrderList>();
            for (OrderList order : orders) {
                if (order.getStatus() != 102) {
                    list.add(order);
                }
            }
        }
        return list;
    }

    public void loadMore() {
        // 拉取订单
        long last_id = orderLists.get(orderLists.size() - 1).getOrder_id();
        RequestParams params = new RequestParams();
        params.put("page_size", 10);
        params.put("last_id", last_id);
        params.put("user_type", 0);
        params.put("order_status", 3);
        HttpClient.post("/order/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                listView.loadMoreComplete();
                // A failed page turns paging off until the next refresh succeeds with a full page.
                listView.setCanLoadMore(false);
                CommentUtils.showToast(context.getString(R.string.network_or_server_error),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                listView.loadMoreComplete();
                OrderListResponse response = JSONParser.fromJson(responseString, OrderListResponse.class);
                if (response.isSuccess(getActivity())) {
                    ArrayList<OrderList> orders = response.getData();
                    // The empty check runs before filtering. So an empty reply, or one without data,
                    // stops paging, but a page filtered down to nothing still appends nothing.
                    if (orders == null || orders.isEmpty()) {
                        listView.setCanLoadMore(false);
                    } else {
                        orders = manageOrderList(orders);
                        // The new orders go into both the fragment's list and the adapter, keeping
                        // the row lookup in reuseItemView in step with the adapter's data.
                        orderLists.addAll(orders);
                        adapter.addAll(orders);
                        adapter.notifyDataSetChanged();
                        // As in initData, paging continues after a full page of 10 from the server
                        // that left some order to go on from.
                        if (!orders.isEmpty() && response.getData().size() == 10) {
                            listView.setCanLoadMore(true);
                        } else {
                            listView.setCanLoadMore(false);
                        }
                    }
                }
            }
        });
    }

    public void popUpQrCode() {

        // Expects uri to have been set by getOrderdetail before this runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_showqrcode, null);
        ImageView img = (ImageView) view.findViewById(R.id.qr_code_img);

        view.findViewById(R.id.iv_about_phone_showqrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials the company_phone string directly rather than opening the
                // dialer.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + getString(R.string.company_phone))));
            }
        });

        builder.setView(view);
        alertDialog = builder.create();

        // Refresh closes this dialog and fetches the detail again, which builds a fresh uri and
        // opens a new dialog.
        view.findViewById(R.id.qrecode_f5_showqrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                getOrderdetail(currentPosition);
            }
        });

        try {
            // Builds a square bitmap as wide as the screen; if the bitmap is null or a
            // WriterException is thrown, the dialog still shows with an empty image.
            Bitmap bitmap = BitmapUtil.createQRCode(uri, mScreenWidth);
            if (bitmap != null) {
                img.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        alertDialog.show();
    }

    private void getOrderdetail(int position) {

        // The order id from the list is narrowed to int before it is sent.
        order_id = (int) orderLists.get(position).getOrder_id();
        Log.i("Order_log", "order_id:" + order_id);
        RequestParams params = new RequestParams();
        params.put("order_id", order_id);
        HttpClient.post("/order/detail", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                CommentUtils.showToast(context.getString(R.string.network_or_server_error),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                OrderDetialResponse response = JSONParser.fromJson(responseString, OrderDetialResponse.class);
                // Unlike the list calls, isSuccess here is called without the activity.
                if (response.isSuccess()) {
                    orderDetial = response.getData();
                    Log.i("OrderListDebug", orderDetial.toString());
                    // Puts user id, order id, status and deal code into the content parameter,
                    // then shows the dialog that encodes it.
                    uri = "http://www.bikerent.example/bar_code?content="
                            + "user_id=" + orderDetial.getUser_id()
                            + "&order_id=" + orderDetial.getOrder_id()
                            + "&order_status=" + orderDetial.getStatus()
                            + "&deal_code=" + orderDetial.getDeal_code();
                    popUpQrCode();
                }
            }
        });
    }
}
