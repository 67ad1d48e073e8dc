/*
 * Shows the signed-in user's rental orders as two pager pages (underway and complete) with a
 * sliding tab indicator, plus a spinner-filtered pull-to-refresh list fed by the "/order/list"
 * endpoint. onCreateView inflates the view once and reuses it. On each pass it shows either a
 * login prompt or the order area, depending on the current user, and hides both when offline. For
 * a signed-in user, loadData fetches the first page of all orders and moves the pager to the
 * second page when every order has status 90 or 95. initDatas loads a filtered first page and
 * loadMore appends the next one; both drop status-102 orders through manageOrderList and feed
 * SimpOrderListAdapter through the shared orderLists_store.
 */
package cn.com.selvedex.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.activity.LoginActivity;
import cn.com.selvedex.app.activity.RentOrderDetialActivity;
import cn.com.selvedex.app.model.OrderList;
import cn.com.selvedex.app.model.OrderStateExplain;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.User;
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

import totem.app.BaseFragment;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;
import totem.widget.SpinnerAdapter;

public class MyOrderListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private View rootView;
    private View emptyView;
    private LinearLayout ll_myorderlist_unlogin;
    private ImageView iv_tab_myorderlist;
    private TextView tv_myorderlist_underway;
    private TextView tv_myorderlist_complete;
    private ViewPager vp_myorderlist_fragment;

    private MyFragmentPagerAdapter adapter;
    /**
     * Page fragments in pager order: index 0 is the underway page and index 1 the complete page,
     * matching the tab clicks in onClick and the cases in onPageSelected.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    /**
     * Pager page currently selected. onPageSelected writes it, and the indicator math in
     * onPageScrolled and initTabLineWidth reads it.
     */
    private int currentIndex = 0;
    /**
     * Horizontal distance between the two tabs, and (below) the first tab's left edge. Both are
     * measured in initTabLineWidth and stay 0 until the first layout pass.
     */
    private float tabStep;
    private float left;

    private SimpOrderListAdapter orderlist_adapter;
    /**
     * Orders shown in the store list. It is replaced on each initDatas success and appended to by
     * loadMore, and the row adapter reads rows from it by position.
     */
    private ArrayList<OrderList> orderLists_store = new ArrayList<OrderList>();
    /**
     * Bike thumbnails get rounded corners of radius 8 and are cached in memory and on disk; an
     * empty or failing URI shows the bike_image drawable instead.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bike_image)
            .showImageOnFail(R.drawable.bike_image).displayer(new RoundedBitmapDisplayer(8)).cacheInMemory(true)
            .cacheOnDisc(true).build();
    private PullToRefreshListView myorder_listView_store;
    private Spinner order_list_spinner_store;
    /**
     * Spinner position recorded after each selection has started its initDatas request.
     */
    private int currentSelectedSpinner = 0;

    private LinearLayout ll_myorderlist;
    private RelativeLayout rl_myorderlist;
    private ImageView iv_spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user is read on every call, not only on first inflation, so the login prompt or
        // order area follows the current login state each time the fragment's view is created.
        User user = Application.getInstance().getUser(User.class);
        Log.i("yangwang", "onCreateView_MyOrderListFragment");
        // A kept root view may still be attached to the container of an earlier pass; a view can
        // have only one parent, so it is detached before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        else {
            rootView = inflater.inflate(R.layout.fragment_myorderlist, null);
            ll_myorderlist = (LinearLayout) rootView.findViewById(R.id.ll_myorderlist);
            rl_myorderlist = (RelativeLayout) rootView.findViewById(R.id.rl_myorderlist);
            ll_myorderlist_unlogin = (LinearLayout) rootView.findViewById(R.id.ll_myorderlist_unlogin);
            // 获取spinner 和 listview
            order_list_spinner_store = (Spinner) rootView.findViewById(R.id.order_list_spinner_store);
            iv_spinner = (ImageView) rootView.findViewById(R.id.iv_spinner);
            myorder_listView_store = (PullToRefreshListView) rootView.findViewById(R.id.myorder_listView_store);

            // initView runs only on first inflation, so the two page fragments are added to
            // fragments once per fragment instance.
            initView(rootView);
        }
        if (user == null || !user.isLogin()) {
            // A fresh prompt is inflated on every signed-out pass, but it is only added when the
            // container is empty. After the first pass, the prompt on screen is the first one,
            // with its own click listener.
            emptyView = LayoutInflater.from(context).inflate(R.layout.mess_emptyview, null);
            TextView dateView = (TextView) emptyView.findViewById(R.id.date);
            emptyView.findViewById(R.id.empty_title).setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            TextView empty_content = (TextView) emptyView.findViewById(R.id.empty_content);
            empty_content.setText("亲，您还没登录，请点击登录吆！");

            empty_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing login activity in the task and
                    // finishes those above it, instead of stacking a new one.
                    startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
            if (ll_myorderlist_unlogin.getChildCount() == 0) {
                ll_myorderlist_unlogin.addView(emptyView);
            }
            rl_myorderlist.setVisibility(View.GONE);
            ll_myorderlist_unlogin.setVisibility(View.VISIBLE);

        }
        else {
            // 登陆后将"未登陆"界面隐藏
            ll_myorderlist_unlogin.setVisibility(View.GONE);
            rl_myorderlist.setVisibility(View.VISIBLE);

            // When signed in, the spinner, its arrow and the store list are hidden, so only the
            // tabbed pager is shown.
            order_list_spinner_store.setVisibility(View.GONE);
            iv_spinner.setVisibility(View.GONE);
            myorder_listView_store.setVisibility(View.GONE);

            // The indicator listener is registered before loadData starts, so measuring waits for
            // layout while the request may later switch pages.
            initTabLineWidth();
            loadData();
        }

        ((TextView) rootView.findViewById(R.id.navi_title)).setText("我的订单");
        rootView.findViewById(R.id.navi_right).setVisibility(View.GONE);
        rootView.findViewById(R.id.navi_back).setVisibility(View.GONE);
        rootView.findViewById(R.id.view_2dp).setVisibility(View.GONE);

        // When offline, both the order area and the login prompt are hidden, whatever the login
        // state. The kept root view may come from an offline pass, so the area is shown first.
        ll_myorderlist.setVisibility(View.VISIBLE);
        if (!CommentUtils.isNetworkAvailable(context)) {
            ll_myorderlist.setVisibility(View.GONE);
            ll_myorderlist_unlogin.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void initView(View view) {
        iv_tab_myorderlist = (ImageView) view.findViewById(R.id.iv_tab_myorderlist);
        tv_myorderlist_complete = (TextView) view.findViewById(R.id.tv_myorderlist_complete);
        tv_myorderlist_complete.setOnClickListener(this);
        tv_myorderlist_underway = (TextView) view.findViewById(R.id.tv_myorderlist_underway);
        tv_myorderlist_underway.setOnClickListener(this);
        fragments.add(new UnderwayListFragment());
        fragments.add(new CompleteListFragment());

        vp_myorderlist_fragment = (ViewPager) view.findViewById(R.id.vp_myorderlist_fragment);
        adapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        vp_myorderlist_fragment.setAdapter(adapter);
        vp_myorderlist_fragment.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    /**
     * Loads the first page of orders for the status chosen in the spinner and replaces the store
     * list and its adapter with the result.
     */
    public void initDatas() {
        RequestParams params = new RequestParams();
        // The first page is asked for with last_id 0 and page size 10. The success handler's
        // full-page check compares against the same 10.
        params.put("page_size", 10);
        params.put("last_id", 0);
        params.put("user_type", 0);

        // The state label must match a case below character for character, including the spaces
        // inside "全    部", because the labels come from initSpinner.
        OrderStateExplain order = (OrderStateExplain) order_list_spinner_store.getSelectedItem();
        String state = order.getState();
        // 条件对应关系：全部：status=1；未完成：status=3；已完成：status=4
        switch (state) {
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
            case "全    部":
                params.put("order_status", 1);
                break;
            // An unknown label sends no order_status at all, leaving the filter to the server's
            // default.
            default:
                break;

        }

        Log.i("Selvedex_log", "order list params:" + params.toString());
        HttpClient.post("/order/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The pull-to-refresh header is closed on failure as well as success, so it never
                // stays spinning.
                myorder_listView_store.refreshComplete(null);
                myorder_listView_store.setCanLoadMore(false);

                showToast(R.string.network_or_server_error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                myorder_listView_store.refreshComplete(null);
                OrderListResponse response = JSONParser.fromJson(responseString, OrderListResponse.class);
                // success
                if (response.isSuccess(context)) {
                    orderLists_store = response.getData();

                    // The raw page is replaced by its filtered copy, so orderLists_store holds
                    // only orders whose status is not 102.
                    orderLists_store = manageOrderList(orderLists_store);

                    // A new adapter is built on every refresh rather than updating the old one, so
                    // the list restarts from the new first page.
                    orderlist_adapter = new SimpOrderListAdapter(context, orderLists_store);
                    myorder_listView_store.setAdapter(orderlist_adapter);

                    // The count is taken before the status-102 filter. Exactly 10 counts as a full
                    // page, so more may exist on the server, if an order is left to go on from.
                    if (null != orderLists_store && !orderLists_store.isEmpty() && response.getData().size() == 10) {
                        myorder_listView_store.setCanLoadMore(true);
                    }
                    else {
                        myorder_listView_store.setCanLoadMore(false);
                    }
                }
            }
        });

    }

    public void loadMore() {
        // The cursor is the id of the last kept order in orderLists_store. The list must be
        // non-empty here, since get(-1) on an empty ArrayList throws IndexOutOfBoundsException.
        long last_id = orderLists_store.get(orderLists_store.size() - 1).getOrder_id();

        RequestParams params = new RequestParams();
        params.put("page_size", 10);
        params.put("last_id", last_id);
        params.put("user_type", 0);
        OrderStateExplain order = (OrderStateExplain) order_list_spinner_store.getSelectedItem();
        String state = order.getState();
        // The same label-to-status mapping as initDatas, but with no default case: an unmatched
        // label also sends no order_status.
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
        }

        Log.i("Selvedex_log", "order list params load more:" + params.toString());
        HttpClient.post("/order/list", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                myorder_listView_store.loadMoreComplete();
                myorder_listView_store.setCanLoadMore(false);

                showToast(R.string.network_or_server_error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The load-more footer is closed first on both outcomes, before the response is
                // parsed.
                myorder_listView_store.loadMoreComplete();
                OrderListResponse response = JSONParser.fromJson(responseString, OrderListResponse.class);
                if (response.isSuccess(context)) {

                    ArrayList<OrderList> orders = response.getData();
                    // An empty page, or one without data, ends paging and gives no toast, because
                    // manageOrderList is never called for it.
                    if (orders == null || orders.isEmpty()) {
                        myorder_listView_store.setCanLoadMore(false);
                    }
                    else {
                        // The filtered page goes to both orderLists_store and the adapter, because
                        // rows are drawn from orderLists_store by position.
                        orders = manageOrderList(orders);
                        orderLists_store.addAll(orders);
                        orderlist_adapter.addAll(orders);
                        orderlist_adapter.notifyDataSetChanged();

                        // A page counts as full only when the server returned exactly 10 orders
                        // before filtering and at least one survived. Example: 10 returned with 2
                        // of status 102 still allows more; 7 returned stops paging.
                        if (!orders.isEmpty() && response.getData().size() == 10) {
                            myorder_listView_store.setCanLoadMore(true);
                        }
                        else {
                            myorder_listView_store.setCanLoadMore(false);
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns a new list without orders of status 102, keeping their order. A null or empty input
     * returns null and shows the no-orders toast, so callers must accept a null result.
     */
    private ArrayList<OrderList> manageOrderList(ArrayList<OrderList> orders) {
        ArrayList<OrderList> list = null;
        if (null != orders && orders.size() > 0) {
            list = new ArrayList<OrderList>();
            for (OrderList order : orders) {
                if (order.getStatus() != 102) {
                    list.add(order);
                }
            }
        }
        else {
            CommentUtils.showToast(context.getString(R.string.no_order_message_list), Toast.LENGTH_SHORT);
        }
        return list;
    }

    /**
     * The four labels here are the strings that initDatas and loadMore switch on. Selecting any
     * entry reloads the first page through initDatas.
     */
    private void initSpinner() {
        List<OrderStateExplain> state = new LinkedList<OrderStateExplain>();
        state.add(new OrderStateExplain("全    部"));
        state.add(new OrderStateExplain("待支付"));
        state.add(new OrderStateExplain("未完成"));
        state.add(new OrderStateExplain("已完成"));
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, R.layout.spinner_item_white, state);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        order_list_spinner_store.setAdapter(spinnerAdapter);
        order_list_spinner_store.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initDatas();
                currentSelectedSpinner = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches the first page of all orders (order_status 1), independent of the spinner, only to
     * pick the initial pager page; the data is not kept.
     */
    private void loadData() {
        // 订单全部为已完成或已终止时切换到第二页
        RequestParams params = new RequestParams();
        params.put("page_size", 10);
        params.put("last_id", 0);
        params.put("user_type", 0);
        params.put("order_status", 1);
        HttpClient.post("/order/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CommentUtils.showToast(context.getString(R.string.network_or_server_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                OrderListResponse response = JSONParser.fromJson(responseString, OrderListResponse.class);
                if (response.isSuccess(getActivity())) {
                    List<OrderList> orders = response.getData();
                    // The loop returns at the first order whose status is neither 90 nor 95,
                    // leaving the pager where it is. Example: statuses 90, 95 reach
                    // setCurrentItem(1); statuses 90, 10 return at j = 1.
                    if (orders != null && orders.size() != 0) {
                        for (int j = 0; j < orders.size(); j++) {
                            if (orders.get(j).getStatus() == 90 || orders.get(j).getStatus() == 95) {

                            }
                            else {
                                return;
                            }
                        }
                        vp_myorderlist_fragment.setCurrentItem(1);
                    }
                    else {
                        // No orders at all keeps the underway page and shows the no-orders toast.
                        vp_myorderlist_fragment.setCurrentItem(0);
                        CommentUtils.showToast(context.getString(R.string.no_order_message_list), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // setCurrentItem fires onPageSelected, which recolors the tabs, so clicks need no styling
        // of their own.
        switch (view.getId()) {
            case R.id.tv_myorderlist_underway:
                vp_myorderlist_fragment.setCurrentItem(0);
                break;
            case R.id.tv_myorderlist_complete:
                vp_myorderlist_fragment.setCurrentItem(1);
                break;
        }

    }

    /**
     * Moves the tab indicator with the swipe and restyles the tabs when a page settles.
     */
    @SuppressWarnings("deprecation")
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator's left margin is edited in place on its current layout params and
            // written back at the end.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_tab_myorderlist
                    .getLayoutParams();
            // currentIndex still holds the page from before the swipe, because onPageSelected
            // updates it only afterwards. With two pages, a drag between them always reports
            // position 0. Example: tabStep 360, left 20, offset 0.5 gives 0.5*360 + 0 + 20 =
            // 200 on the way to page 1.
            if (currentIndex == 0 && position == 0) {// 0 --> 1
                lp.leftMargin = (int) ((positionOffset * tabStep) + currentIndex * tabStep + left);
            }

            else if (currentIndex == 1 && position == 0) {// 1 --> 0
                // Algebraically this equals positionOffset*tabStep + left, the same as the 0 --> 1
                // branch. Example: tabStep 360, left 20, offset 0.5 gives -180 + 360 + 20 = 200.
                lp.leftMargin = (int) (-(1 - positionOffset) * (tabStep * 1.0) + currentIndex
                        * tabStep + left);
            }
            // For position 1 neither branch runs, and the unchanged params are applied again.
            iv_tab_myorderlist.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int pos) {
            // Both tabs are first set to the inactive style, so only the selected tab is
            // highlighted afterward.
            resetTextView();
            switch (pos) {
                case 0:
                    tv_myorderlist_underway.setTextColor(getResources().getColor(
                            R.color.text_orange));
                    Drawable drawable = getResources().getDrawable(R.drawable.orderlist_underway_true);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_myorderlist_underway.setCompoundDrawables(drawable, null, null, null);
                    break;
                case 1:
                    tv_myorderlist_complete.setTextColor(getResources().getColor(
                            R.color.text_orange));
                    Drawable drawable_complete = getResources().getDrawable(R.drawable.orderlist_complete_true);
                    drawable_complete.setBounds(0, 0, drawable_complete.getMinimumWidth(), drawable_complete.getMinimumHeight());
                    tv_myorderlist_complete.setCompoundDrawables(drawable_complete, null, null, null);
                    break;

            }
            // Updated last, so during the switch above currentIndex still names the page that was
            // left.
            currentIndex = pos;
        }
    }

    /**
     * Sizes the indicator to the first tab's width and places it under the current tab once layout
     * has given the tab real bounds.
     */
    private void initTabLineWidth() {

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_tab_myorderlist
                .getLayoutParams();
        // getWidth and getLeft return 0 before the first layout pass, so the measuring waits for a
        // global layout callback.
        ViewTreeObserver vo = tv_myorderlist_underway.getViewTreeObserver();
        vo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // Below Jelly Bean this listener does nothing and stays registered. tabStep
                // and left then stay 0, so the indicator never moves.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself on its first call, so the measuring runs once
                    // per registration.
                    tv_myorderlist_underway.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float width_tv = tv_myorderlist_underway.getWidth();
                    left = tv_myorderlist_underway.getLeft();
                    float right = tv_myorderlist_underway.getRight();

                    // The step from one tab to the next. It holds
                    // when both tabs are equal cells with the same inset. Example: cells of 360
                    // with text inset 20 give left 20 and right 340, so the step is 360.
                    tabStep = left + right;
                    lp.width = (int) width_tv;
                    // Uses currentIndex so that, if the pager already moved before layout
                    // finished, the indicator starts under the selected tab. Example: currentIndex
                    // 1, left 20, tabStep 360 gives 380.
                    lp.leftMargin = (int) (left + currentIndex * tabStep);
                    // Sets them again so that the next layout pass sizes the indicator.
                    iv_tab_myorderlist.setLayoutParams(lp);
                }
            }
        });
        // At this point the params are unchanged; the measured width and margin are applied inside
        // the listener.
        iv_tab_myorderlist.setLayoutParams(lp);
    }

    /**
     * Uses the child fragment manager, so the two pages are nested in this fragment's lifecycle
     * rather than the activity's.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the shared instances from fragments. FragmentPagerAdapter asks for a
            // position only when its fragment manager holds no fragment for it yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Puts both tabs in the inactive color and their inactive icons; onPageSelected then
     * highlights one.
     */
    private void resetTextView() {
        tv_myorderlist_underway.setTextColor(getResources().getColor(R.color.text_white_h));
        Drawable drawable = getResources().getDrawable(R.drawable.orderlist_underway_false);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_myorderlist_underway.setCompoundDrawables(drawable, null, null, null);

        tv_myorderlist_complete.setTextColor(getResources().getColor(R.color.text_white_h));
        Drawable drawable_complete = getResources().getDrawable(R.drawable.orderlist_complete_false);
        drawable_complete.setBounds(0, 0, drawable_complete.getMinimumWidth(), drawable_complete.getMinimumHeight());
        tv_myorderlist_complete.setCompoundDrawables(drawable_complete, null, null, null);
    }

    /**
     * Opens the order detail screen for the tapped row, passing its order id and a from_order_list
     * flag of true as extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // lunch the order detail
        OrderList orderList = (OrderList) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), RentOrderDetialActivity.class);
        intent.putExtra("order_id", orderList.getOrder_id());
        intent.putExtra("from_order_list", true);
        startActivity(intent);
    }

    /**
     * Binds each order row: bike thumbnail, brand and series, store name, total price and a status
     * icon.
     */
    class SimpOrderListAdapter extends SimpleBaseAdapter<OrderList> {

        public SimpOrderListAdapter(Context context, List<OrderList> data) {
            super(context, data, R.layout.item_orderlist);
        }

        @Override
        public void reuseItemView(int position, View convertView, ViewHolder holder) {
            // The row reads from the fragment's orderLists_store instead of the adapter's own
            // data, so that list's indexes must line up with the rows.
            OrderList orderList = orderLists_store.get(position);
            String bikeImageUrl = "";
            RemoteImage bikeImage = orderList.getBikeImage();
            // A missing image or thumb leaves the URL empty, which the options show as the
            // bike_image placeholder.
            if (null == bikeImage || null == bikeImage.getThumb()) {

            }
            else {
                bikeImageUrl = bikeImage.getThumb();
            }
            ImageView imageView = (ImageView) holder.getView(R.id.bike_image);
            imageLoader.displayImage(bikeImageUrl, imageView, options);
            TextView brand_name = (TextView) holder.getView(R.id.brand_store_name);
            TextView store_name = (TextView) holder.getView(R.id.second_icon_text)
                    .findViewById(R.id.info_text);

            holder.getView(R.id.second_icon_text).findViewById(R.id.info_icon)
                    .setBackgroundResource(R.drawable.ic_home_red);

            TextView countView = (TextView) holder.getView(R.id.third_icon_text).findViewById(
                    R.id.info_text);
            holder.getView(R.id.third_icon_text).findViewById(R.id.info_icon)
                    .setBackgroundResource(R.drawable.ic_money);

            // For brand "其它" only the series is shown. Otherwise brand and series are joined with
            // no separator, for example brand "A" and series "B1" show "AB1".
            if (orderList.getBrand_name().trim().equals("其它")) {
                brand_name.setText(orderList.getBrand_series());
            }
            else {
                brand_name.setText(orderList.getBrand_name() + orderList.getBrand_series());
            }
            store_name.setText(orderList.getStore_name());
            // The hint appears only when the store name is empty, since setText with an empty or
            // null value leaves the hint visible.
            store_name.setHint("店铺名未知");
            store_name.setText(orderList.getStore_name());
            // The price is shown with the "元" suffix appended directly, for example 120 shows
            // "120元".
            countView.setText(orderList.getTotal_price() + "元");
            ImageView stateView = (ImageView) holder.getView(R.id.state);
            int state = orderList.getStatus();
            // OrderUtil.transformStatus draws the status image for the order's numeric status onto
            // stateView.
            OrderUtil.transformStatus(state, stateView);

        }

    }

}
