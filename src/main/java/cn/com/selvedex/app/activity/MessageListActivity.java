/*
 * Shows the user's message list, fetched ten at a time and paged by the id of the last message
 * loaded. onCreate builds an empty-state view whose text depends on login, then requests the first
 * page. Pull-to-refresh repeats that first-page request, while load-more sends the last loaded
 * message's id as the cursor. Both handlers share the messages field and the adapter built from
 * it. Tapping a row marks an unread message as read, both locally and on the server, then opens
 * the order detail screen for the message's object id.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.PullToRefreshListView;
import totem.widget.SimpleBaseAdapter;

public class MessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private PullToRefreshListView listView;
    private SimpleMessageListAdapter adapter;
    private TextView tv_title;
    /**
     * Position of the last tapped row, read back in onActivityResult.
     */
    private int currentPosition;
    /**
     * Inflated once in initView and added to the list's parent so it can stand in for the list. It
     * becomes the list's empty view when there is no user or the first page comes back empty.
     */
    View emptyView;

    /**
     * Null until the first successful response. Each refresh replaces it, and loadMore appends to
     * it and reads its last element as the cursor.
     */
    private ArrayList<Message> messages = null;

    /**
     * Sent as "user_id" by loadMore only.
     */
    private Long user_id;
    boolean isRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);
        initView();
        getMessageList();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.navi_title);
        tv_title.setText(getString(R.string.message_center_title));
        findViewById(R.id.bike_list_navi_right).setVisibility(View.GONE);
        findViewById(R.id.navi_back).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.bike_listView);
        emptyView = LayoutInflater.from(context).inflate(R.layout.mess_emptyview, null);
        TextView dateView = (TextView) emptyView.findViewById(R.id.date);
        emptyView.findViewById(R.id.empty_title).setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
        // Builds year-month-day with no zero padding; month index 2 becomes 3, so the fifth day of
        // the third month reads as year-3-5. The date view is hidden, so this text is not shown.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Asia/shanghai"));
        String time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DATE);
        dateView.setText(time);
        TextView empty_content = (TextView) emptyView.findViewById(R.id.empty_content);
        User user = Application.getInstance().getUser(User.class);
        // When there is no user or the user is logged out, the empty-state text opens
        // LoginActivity with CLEAR_TOP when tapped. A logged-in user gets a plain notice instead.
        if (user == null || !user.isLogin()) {
            empty_content.setText("亲，您还没登录，请点击登录吆！");
            empty_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MessageListActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });

        } else {
            empty_content.setText("您暂时还没有收到通知");
        }

        ((ViewGroup) listView.getParent()).addView(emptyView);
        // The empty view is attached here only when no user object exists at all. For a stored
        // user it is attached later, when the first page comes back empty.
        if (Application.getInstance().getUser(User.class) == null) {
            listView.setEmptyView(emptyView);
        }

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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the row through the parent resolves the position against the list's adapter. The
        // position is saved for onActivityResult.
        Message mess = (Message) parent.getItemAtPosition(position);
        currentPosition = position;
        Log.i("position", "" + currentPosition);
        // Status 0 is unread. The row's dot is hidden right away, the message marked read and
        // the server told.
        if (mess.getStatus() == 0) {
            view.findViewById(R.id.message_status).setVisibility(View.INVISIBLE);
            mess.setStatus(1);
            changeState(mess, view);
        }
        Intent intent = new Intent(this, RentOrderDetialActivity.class);
        intent.putExtra("order_id", mess.getObject_id());
        intent.putExtra("message_id", mess.getMessage_id());
        //标记从订单列表进入
        intent.putExtra("from_order_list", true);
        startActivity(intent);
    }

    private void changeState(Message message, final View view) {
        RequestParams params = new RequestParams();
        params.put("message_id", message.getMessage_id());
        HttpClient.post("/user/message_info", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);
                if (response.isSuccess()) {

                }
            }
        });
    }

    public void getMessageList() {

        RequestParams params = new RequestParams();
        params.put("page_size", 10);
        // A last_id of 0 asks for the first page. loadMore sends the last loaded message's id here
        // instead.
        params.put("last_id", 0);
        params.put("type", 0);
        Log.i("Selvedex_log", params.toString());
        HttpClient.post("/user/message_list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the indicator closes and the list is rebound to whatever messages
                // currently holds. A short toast is then shown centered on the screen.
                listView.refreshComplete(null);
                adapter = new SimpleMessageListAdapter(context, messages);
                listView.setAdapter(adapter);
                Toast mToast = Toast.makeText(Application.getInstance().getApplicationContext(), R.string.network_or_server_error, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listView.refreshComplete(null);
                MessageResponse response = JSONParser.fromJson(responseString, MessageResponse.class);
                Log.i("Selvedex_log", "message response:" + response.toString());
                if (response.isSuccess()) {
                    messages = response.getData();
                    long timeStamp = response.getCurrent_time();
                    if (messages.size() == 0) {
                        Log.i("Selvedex_log", "message size 0");
                        listView.setEmptyView(emptyView);
                        listView.setCanLoadMore(false);
                    } else {
                        // Load-more follows the server's has_more flag. An empty first page turns
                        // it off.
                        listView.setCanLoadMore(response.isHas_more());
                    }

                    // Each successful refresh rebuilds the adapter over the new list, replacing
                    // any rows added earlier by load-more.
                    adapter = new SimpleMessageListAdapter(context, messages);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    public void loadMore() {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("page_size", 10);
        params.put("type", 0);
        // The cursor is the id of the last message in the list, so load-more reads messages, which
        // is set by getMessageList.
        params.put("last_id", messages.get(messages.size() - 1).getMessage_id());
        Log.i("Selvedex_log", params.toString());
        HttpClient.post("/user/message_list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listView.loadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listView.loadMoreComplete();
                MessageResponse response = JSONParser.fromJson(responseString, MessageResponse.class);
                if (response.isSuccess()) {
                    ArrayList<Message> loadmess = response.getData();
                    // Fewer than ten rows mark the last page. For example, 4 rows turn load-more
                    // off, yet those 4 rows are still appended.
                    if (loadmess.size() < 10) {
                        listView.setCanLoadMore(false);
                    }
                    // The same rows go both into the field list and into the adapter before the
                    // view is redrawn.
                    messages.addAll(response.getData());
                    adapter.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Binds each message to the mess_list_item layout under a fixed title string.
     */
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
            TextView messageContent = (TextView) holder.getView(R.id.message_content);

            // Status 1 hides the unread dot and status 0 shows it. Any other value leaves the
            // reused view's visibility as it was.
            if (message.getStatus() == 1)
                messageStatus.setVisibility(View.INVISIBLE);
            else if (message.getStatus() == 0)
                messageStatus.setVisibility(View.VISIBLE);

            messageTitle.setText("破风骑行消息提示");
            messageContent.setText(message.getContent());
            // create_time is treated as epoch milliseconds and formatted as yyyy-MM-dd. A zero
            // time skips the set, so the text left from a reused row stays.
            DateFormat addFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            long create_time = message.getCreate_time();
            Date date;
            if (create_time != 0) {
                date = new Date(create_time);
                messageTimeStamp.setText(addFormat.format(date));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is routed here, and it closes the screen.
        switch (view.getId()) {
            case R.id.navi_back:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 with RESULT_OK reaches the lookup of the child view at the saved
        // position.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                listView.getChildAt(currentPosition);
            }
        }
    }
}
