/*
 * Shows the user's push messages in a pull-to-refresh list and pages through them from the
 * server's message_list endpoint. onCreateView builds a placeholder view and requests the first
 * page. A pull to refresh asks for the first page again and replaces both the list and its
 * adapter; load-more sends the id of the last loaded message and appends the next page to both.
 * The shared messages list and adapter must come from a successful first-page request before
 * loadMore can run. Tapping an unread message marks it read locally, reports this to the server
 * and opens its order detail screen.
 */
package cn.com.selvedex.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.activity.LoginActivity;
import cn.com.selvedex.app.activity.RentOrderDetialActivity;
import cn.com.selvedex.app.model.Message;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.MessageResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;

import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;

//推送消息界面
public class MessageFragment extends totem.app.BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Supports pull to refresh and load more; initView wires both gestures to the network methods
     * below.
     */
    private PullToRefreshListView listView;
    //信息列表
    private ArrayList<Message> messages = null;
    /**
     * Never read or written by the code in this class.
     */
    boolean isRead = false;

    /**
     * Placeholder shown when there are no messages; its text depends on whether a user is logged
     * in.
     */
    View emptyView;//空布局
    /** list点击位置 */
    private int currentPosition;
    /**
     * Rebuilt on every first-page response and appended to by loadMore.
     */
    private SimpleMessageListAdapter adapter;
    /**
     * Never assigned here, so loadMore sends whatever value it holds.
     */
    private Long user_id;

    //获取布局文件
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment builds the list immediately, so the first page is requested as soon as the
        // view exists.
        View view = inflater.inflate(R.layout.fragment_messagelist, null);
        initView(view);
        getMessageList();
        return view;
    }

    //初始化view
    private void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.bike_listView);

        // The date label is filled in but hidden, as is the title, so only the content line shows.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.mess_emptyview, null);
        TextView dateView = (TextView) emptyView.findViewById(R.id.date);
         emptyView.findViewById(R.id.empty_title).setVisibility(View.GONE);
        dateView.setVisibility(View. GONE);
        Calendar c = Calendar. getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Asia/shanghai"));
        // Calendar.MONTH counts from zero, so March gives 2 and +1 makes it 3; parts are not
        // zero-padded, giving a form like year-3-5.
        String time = c.get(Calendar. YEAR) + "-" + (c.get(Calendar. MONTH) + 1) + "-"
                + c.get(Calendar. DAY_OF_MONTH);
         dateView.setText(time);
        TextView empty_content = (TextView) emptyView.findViewById(R.id.empty_content);

        User user = Application.getInstance().getUser(User.class);
        // A missing user and a logged-out user both get the login prompt, and the text becomes a
        // link to LoginActivity.
        if(user == null || !user.isLogin()){
            empty_content.setText("亲，您还没登录，请点击登录\u5406！");
            empty_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // CLEAR_TOP removes activities above an existing LoginActivity instead of
                    // stacking another copy.
                    startActivity(new Intent(getActivity(), LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                }
            });
        }else {
            empty_content.setText("您暂时还没有收到通知");
        }
        ((ViewGroup) listView.getParent()).addView(emptyView);

        // Only a missing user gets the empty view attached here; a logged-in user gets it at 158,
        // once the server returns an empty page.
        if (Application.getInstance().getUser(User.class) == null) {
            listView.setEmptyView(emptyView);
        }
        // Load-more stays off until a successful first page turns it on at 162.
        listView.setCanRefresh(true);
        listView.setOnItemClickListener(this);

        listView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                getMessageList();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

    }

    //获取信息列表的方法
    public void getMessageList() {
        // Always asks for the first page: last_id 0 means "start from the top", and there are 10
        // items per page, the size loadMore also uses.
        RequestParams params = new RequestParams();
        params.put("page_size", 10);
        params.put("last_id", 0);
        params.put("type", 0);
        Log.i("Selvedex_log",params.toString());
        HttpClient.post("/user/message_list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Ends the refresh animation even on failure, so the spinner never stays up.
                listView.refreshComplete(null);
                //赋值信息列表并设置到view上
                adapter = new SimpleMessageListAdapter(getActivity(), messages);
                listView.setAdapter(adapter);

                Toast mToast = Toast.makeText(Application.getInstance()
                        .getApplicationContext(), R.string.network_or_server_error, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                listView.refreshComplete(null);

                //获取消息列表的返回类并解析
                MessageResponse response = JSONParser.fromJson(responseString, MessageResponse.class);
                Log.i("Selvedex_log","message response:" + response.toString());
                if (response.isSuccess()) {
                    // Replaces the whole list, so a refresh drops pages that loadMore added
                    // earlier.
                    messages = response.getData();
                    response.getCurrent_time();

                    // An empty first page shows the placeholder and turns load-more off, so
                    // loadMore never runs against an empty list.
                    if(messages.size()==0){
                        Log.i("Selvedex_log","message size 0");
                        listView.setEmptyView(emptyView);
                        listView.setCanLoadMore(false);
                    }else{
                        // The has_more flag is only applied when the page has items; an empty
                        // first page turns load-more off.
                        listView.setCanLoadMore(response.isHas_more());
                    }

                    // A new adapter each time makes the view start again from the new first page.
                    adapter = new SimpleMessageListAdapter(getActivity(), messages);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    //加载更多消息内容的方法
    public void loadMore() {

        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("page_size", 10);
        params.put("type", 0);
        // Pages by cursor: the server is asked for messages after the id of the last loaded
        // message. This needs a non-empty list, which 156–163 ensure before load-more is turned
        // on.
        params.put("last_id", messages.get(messages.size() - 1).getMessage_id());

        Log.i("Selvedex_log",params.toString());

        HttpClient.post("/user/message_list", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only stops the footer animation; the list and load-more flag stay the same, so
                // the user can try again.
                listView.loadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listView.loadMoreComplete();

                //获取消息列表的返回类并解析
                MessageResponse response = JSONParser.fromJson(responseString, MessageResponse.class);
                if (response.isSuccess()) {

                    ArrayList<Message> moreMessages = response.getData();

                    // A page shorter than page_size 10 is taken as the last page: 7 items turns
                    // load-more off, while exactly 10 leaves it on for one more request.
                    if(moreMessages.size()<10){
                        listView.setCanLoadMore(false);
                    }

                    //增加信息到原来信息列表的额尾部
                    messages.addAll(response.getData());

                    adapter.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    //通过position判断点击的是哪一栏列表item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the parent, so the position is the one the list view uses.
        Message mess = (Message) parent.getItemAtPosition(position);
        currentPosition = position;
        Log.i("position",""+currentPosition);

        // Status 0 marks an unread message, as in the adapter below. The unread dot is hidden at
        // once, the message marked read, and the server is told to change the state without
        // waiting for its reply.
        if (mess.getStatus() == 0){
            view.findViewById(R.id.message_status).setVisibility(View.INVISIBLE);
            mess.setStatus(1);
            changeState(mess,view);

        }

        Intent intent = new Intent(getActivity(), RentOrderDetialActivity.class);
        // The message's object id is passed as the order id, so each message opens the order it
        // refers to.
        intent.putExtra("order_id", mess.getObject_id());
        intent.putExtra("message_id", mess.getMessage_id());
        intent.putExtra("from_order_list", true);
        getActivity().startActivity(intent);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (3 == requestCode && Activity.RESULT_OK == resultCode) {
            listView.getChildAt(currentPosition);
        }
    }
    /**
     * 更改信息状态的post请求
     * @param message
     * @param view
     */
    private void changeState(Message message, View view) {

        RequestParams params = new RequestParams();
        params.put("message_id", message.getMessage_id());

        HttpClient.post("/user/message_info", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The reply is parsed, but neither outcome changes the list or the local status
                // set in onItemClick.
                BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);
                if (response.isSuccess()) {
                }

            }
        });
    }


    //设置列表信息的结构，消息状态的图片，消息的标题，和消息时间戳的内容的内容即设置动态数据
    class SimpleMessageListAdapter extends SimpleBaseAdapter<Message> {

        public SimpleMessageListAdapter(Context context, List<Message> data) {
            super(context, data, R.layout.mess_list_item);
        }

        @Override
        public void reuseItemView(int position, View convertView, ViewHolder holder) {

            Message message = getItem(position);

            ImageView messageStatus = (ImageView) holder.getView(R.id.message_status);
            TextView messageTitle = (TextView) holder.getView(R.id.message_title);
            TextView messageTimeStamp = (TextView) holder.getView(R.id.message_time_stamp);
            TextView messageContent = (TextView)holder.getView(R.id.message_content);

            // Status 1 hides the unread dot and 0 shows it; any other value leaves the dot as it
            // was on the recycled row.
            if(message.getStatus()==1){
                messageStatus.setVisibility(View.INVISIBLE);
            }else if(message.getStatus()==0){
                messageStatus.setVisibility(View.VISIBLE);
            }

            // Every row gets the same fixed title; only the content and the date vary per message.
            messageTitle.setText("破风骑行消息提示");
            messageContent.setText(message.getContent());
            // A formatter is built on each bind; it shows only the day, for example year-month-day
            // with no time.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

            long time = message.getCreate_time();
            // A create_time of 0 leaves the timestamp view unchanged; other values are read by
            // Date as milliseconds since the epoch.
            if (time!=0){
            String timeText = format.format(new Date(time));
            messageTimeStamp.setText(timeText);
            }
        }
    }

}
