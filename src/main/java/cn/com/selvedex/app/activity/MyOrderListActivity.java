/*
 * Shows a paged list of orders from /order/list, either the user's own or those of the user's
 * shops depending on the user_type extra, filtered by a spinner of order-state labels. A reload
 * from onResume, a spinner change or pull-to-refresh asks for the first page with last_id 0 and,
 * on success, replaces the list and adapter. Load more asks for the page after the last order_id
 * held in orderLists and appends it. Orders with status 102 are dropped from each page, and paging
 * is switched on only after a page of exactly ten.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.OrderList;
import cn.com.selvedex.app.model.OrderStateExplain;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.net.OrderListResponse;
import cn.com.selvedex.app.selvedex_util.OrderUtil;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;
import totem.widget.SpinnerAdapter;

/**
 * Lists the user's orders (user_type 0) or those of the user's shops (1), filtered by the spinner
 * label. Refresh reloads the first page; load more fetches the next page after the last order_id
 * shown.
 */
public class MyOrderListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private Spinner spinner;
	public PullToRefreshListView listView;
	private SimpOrderListAdapter adapter;
	/**
	 * Orders currently shown: rows are read from this field by position, and loadMore takes the
	 * last entry's order_id as the next last_id, so it must stay in step with what is displayed.
	 */
	private ArrayList<OrderList> orderLists = new ArrayList<>();
	/**
	 * Page length sent as page_size on both first-page and load-more requests.
	 */
	private int pageSize = 10;
	/**
	 * Read once from the launching intent, defaulting to 0, and sent unchanged with every request.
	 */
	private int user_type;

	/**
	 * Options for each row's bike thumbnail: the bike_image drawable stands in for an empty URL or
	 * a failed load, corners are rounded by 8, and images are cached in memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.bike_image)
			.showImageOnFail(R.drawable.bike_image)
			.displayer(new RoundedBitmapDisplayer(8)).cacheInMemory(true)
			.cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_myorder_list);
		user_type = getIntent().getIntExtra("user_type", 0);
		initViews();

	}

	/**
	 * Reloads the first page each time the activity comes back to the foreground, so the list is
	 * fetched afresh after returning from the order detail screen.
	 */
	protected void onResume() {
		super.onResume();
		initDatas();
	}

	private void initViews() {
		((TextView) findView(R.id.navi_title)).setText("我的订单");
		// 为title bar 添加事件
		findViewById(R.id.navi_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		spinner = (Spinner) findView(R.id.order_list_spinner);
		// initSpinner must run before any initDatas call, because initDatas reads the spinner's
		// selected item.
		initSpinner();
		listView = (PullToRefreshListView) findView(R.id.myorder_listView);
		listView.setOnItemClickListener(this);
		listView.setCanRefresh(true);
		// Load more stays off until a full first page arrives.
		listView.setCanLoadMore(false);
		listView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				initDatas();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});

		// Starts over the empty list; each successful reload replaces this adapter.
		adapter = new SimpOrderListAdapter(this, orderLists);
		listView.setAdapter(adapter);

	}

	private void initSpinner() {

		// 设置下拉框初始值
		List<OrderStateExplain> state = new LinkedList<OrderStateExplain>();
		// These labels are what initDatas and loadMore switch on, so they must match the case
		// strings exactly, including the spaces in the first one.
		state.add(new OrderStateExplain("全    部"));
		state.add(new OrderStateExplain("待支付"));
		state.add(new OrderStateExplain("未完成"));
		state.add(new OrderStateExplain("已完成"));
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this,
				R.layout.spinner_item_white, state);
		spinnerAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);

		// Choosing a label reloads from the first page; Android also reports the initial selection
		// once after layout, so this can run alongside the onResume load.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				initDatas();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void initDatas() {
		RequestParams params = new RequestParams();
		params.put("page_size", pageSize);
		// last_id 0 asks for the first page.
		params.put("last_id", 0);
		params.put("user_type", user_type);
		OrderStateExplain order = (OrderStateExplain) spinner
				.getSelectedItem();
		// Two-step mapping: the label becomes a local state code, then the code becomes the
		// order_status sent. For example "待支付" gives code "1" and order_status 2, while "全    部"
		// keeps code "0" and sends order_status 1.
		String stateCode = 0 + "";
		String state = order.getState();
		switch (state) {
		case "全    部":
			break;
		case "待支付":
			stateCode = 1 + "";
			break;
		case "待提车":
			stateCode = 2 + "";
			break;
		case "待还车":
			stateCode = 3 + "";
			break;
		case "待退款":
			stateCode = 4 + "";
			break;
		case "已逾期":
			stateCode = 5 + "";
			break;
		case "已完成":
			stateCode = 6 + "";
			break;
		case "未完成":
			stateCode = 7 + "";
			break;
		case "已欠款":
		default:
			stateCode = -1 + "";
			break;
		}
		// A code with no case here, such as -1, sends no order_status at all.
		switch (stateCode) {
		case "1":
			params.put("order_status", 2);
			break;
		case "2":
			params.put("order_status", 3);
			break;
		case "3":
			params.put("order_status", 4);
			break;
		case "4":
			params.put("order_status", 5);
			break;
		case "5":
			params.put("order_status", 6);
			break;
		case "6":
			params.put("order_status", 4);
			break;
		case "7":
			params.put("order_status", 3);
			break;
		case "0":
			params.put("order_status", 1);
			break;
		default:
			break;
		}
		Log.i("Selvedex_log", "order list params:" + params.toString());

		HttpClient.post("/order/list", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						// Ends the refresh animation and turns paging off.
						listView.refreshComplete(null);
						listView.setCanLoadMore(false);
						showToast(R.string.network_or_server_error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						listView.refreshComplete(null);
						OrderListResponse response = JSONParser.fromJson(responseString,
								OrderListResponse.class);
						if (response.isSuccess(context)) {
							// The field is replaced rather than appended to, so pages loaded
							// earlier are discarded; it becomes null when the page came back
							// empty.
							orderLists = response.getData();
							orderLists = manageOrderList(orderLists);
							adapter = new SimpOrderListAdapter(MyOrderListActivity.this,
									orderLists);
							listView.setAdapter(adapter);
							// The count is taken before status-102 orders are removed, and 10 is
							// the same number as pageSize; some order must be left to go on from.
							if (orderLists != null && !orderLists.isEmpty() && response.getData().size() == 10)
								listView.setCanLoadMore(true);
							else
								listView.setCanLoadMore(false);

						}
					}

				});

	}

	/**
	 * manage list,judge list is empty
	 */
    private ArrayList<OrderList> manageOrderList(ArrayList<OrderList> orderLists) {
        ArrayList<OrderList> lists = null;
        // Returns a new list without status-102 orders for a non-empty page; for a null or empty
        // page it shows the no-orders toast and returns null. A page whose orders are all 102
        // yields an empty list with no toast.
        if (orderLists != null && orderLists.size() > 0) {
            lists = new ArrayList<OrderList>();
            for (OrderList order : orderLists) {
                if(order.getStatus() != 102){
                    lists.add(order);
                }
            }
        } else {
            CommentUtils.showToast(getString(R.string.no_order_message_list),
                    Toast.LENGTH_SHORT);
            lists = null;
        }
        return lists;
    }

	public void loadMore() {
		// last_id is the order_id of the last row shown; load more is only switched on when
		// orderLists is non-empty.
		long last_id = orderLists.get(orderLists.size() - 1).getOrder_id();
		RequestParams params = new RequestParams();
		params.put("page_size", pageSize);
		params.put("last_id", last_id);
		params.put("user_type", user_type);
		OrderStateExplain order = (OrderStateExplain) spinner
				.getSelectedItem();
		String state = order.getState();
		// Maps the label straight to order_status, giving the same values initDatas reaches
		// through its state codes, e.g. "未完成" sends 3 and "已完成" sends 4.
		switch (state) {
		case "全    部":
			params.put("order_status", 1);
			break;
		case "待支付":
			params.put("order_status", 2);

			break;
		case "待提车":
			params.put("order_status", 3);
			break;
		case "待还车":
			params.put("order_status", 4);
			break;
		case "待退款":
			params.put("order_status", 5);
			break;
		case "已逾期":
			params.put("order_status", 6);
			break;
		case "已完成":
			params.put("order_status", 4);
			break;
		case "未完成":

			params.put("order_status", 3);
			break;
		case "已欠款":

			break;
		default:
			break;
		}
		Log.i("Selvedex_log",
				"order list params load more:" + params.toString());
		HttpClient.post("/order/list", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						listView.loadMoreComplete();
						listView.setCanLoadMore(false);
						showToast(R.string.network_or_server_error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Ends the load-more animation before the response is parsed.
						listView.loadMoreComplete();
						OrderListResponse response = JSONParser.fromJson(responseString,
								OrderListResponse.class);
						if (response.isSuccess(context)) {
							ArrayList<OrderList> orders = response.getData();
							// An empty page, or one without data, is checked before
							// manageOrderList, which would toast and return null for it.
							if (orders == null || orders.isEmpty())
								listView.setCanLoadMore(false);
							else {
								orders = manageOrderList(orders);
								// Appended to the field as well, since reuseItemView reads rows
								// from orderLists rather than from the adapter's own data.
								orderLists.addAll(orders);
								adapter.addAll(orders);
								adapter.notifyDataSetChanged();
								// Paging continues only if the server returned a full page of ten
								// and at least one order survived filtering.
								if (!orders.isEmpty() && response.getData().size() == 10)
									listView.setCanLoadMore(true);
								else
									listView.setCanLoadMore(false);
							}
						}
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		OrderList orderList = (OrderList) adapterView
				.getItemAtPosition(position);
		// Opens the order's detail screen, passing its order_id and a flag saying it was reached
		// from this list.
		Intent intent = new Intent(this, RentOrderDetialActivity.class);
		intent.putExtra("order_id", orderList.getOrder_id());
		intent.putExtra("from_order_list", true);
		startActivity(intent);

	}

	/**
	 * Row adapter that inflates item_orderlist for each order.
	 */
	class SimpOrderListAdapter extends SimpleBaseAdapter<OrderList> {

		public SimpOrderListAdapter(Context context, List<OrderList> data) {
			super(context, data, R.layout.item_orderlist);
		}

		@Override
		public void reuseItemView(int position, View convertView,
				ViewHolder holder) {
			// Indexes the activity's orderLists field by position, not the list given to the
			// constructor.
			OrderList orderList = orderLists.get(position);


			// An empty URL makes the loader show the bike_image placeholder through
			// showImageForEmptyUri.
			String bikeImageUrl = "";
			RemoteImage image = orderList.getBikeImage();
			if (image != null && image.getThumb() != null)
				bikeImageUrl = image.getThumb();
			ImageView imageView = (ImageView) holder.getView(R.id.bike_image);
			imageLoader.displayImage(bikeImageUrl, imageView, options);

			TextView brand_name = (TextView) holder.getView(R.id.brand_store_name);
			TextView store_name = (TextView) holder.getView(R.id.second_icon_text)
					.findViewById(R.id.info_text);
			holder.getView(R.id.second_icon_text)
					.findViewById(R.id.info_icon)
					.setBackgroundResource(R.drawable.ic_home_red);
			TextView countView = (TextView) holder.getView(R.id.third_icon_text)
					.findViewById(R.id.info_text);
			holder.getView(R.id.third_icon_text).findViewById(R.id.info_icon)
					.setBackgroundResource(R.drawable.ic_money);
			// For the brand "其它" only the series is shown; otherwise brand and series are joined
			// with no separator. getBrand_name must not return null, or trim throws.
			if (orderList.getBrand_name().trim().equals("其它"))
				brand_name.setText(orderList.getBrand_series());
			else
				brand_name.setText(orderList.getBrand_name()
						+ orderList.getBrand_series());
			store_name.setText(orderList.getStore_name());
			
			// The hint shows "店铺名未知" whenever the store name set here is empty.
			store_name.setHint("店铺名未知");
			store_name.setText(orderList.getStore_name());

            // Total price followed by the "元" suffix.
            countView.setText(orderList.getTotal_price() + "元");
			ImageView stateView = (ImageView) holder.getView(R.id.state);
			int state = orderList.getStatus();

            // The state badge is left to OrderUtil.transformStatus, which receives the raw status
            // and the ImageView.
            OrderUtil.transformStatus(state,stateView);


		}

	}

}
