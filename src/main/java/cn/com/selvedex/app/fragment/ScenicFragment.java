/*
 * Shows a scenic-spot picker: a grid of the nine highest-capacity spots sits in the list header,
 * above an alphabetical list and beside a column of letter buttons that jump within that list.
 * loadData posts to the scenic list endpoint. On success the response is parsed,
 * soretedCollections fills hotCitys and wordCitys, and initData attaches adapters, click handlers
 * and letter buttons. initData uses the views that getSuccessView looks up, so that method has to
 * have run before a response arrives. Picking a spot in the grid or the list returns it to the
 * calling activity as the "city" extra with "isCity" false, then finishes that activity.
 */
package cn.com.selvedex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.NewCity;
import cn.com.selvedex.app.net.AreaResponse;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.view.NoScrollGridView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

import totem.net.HttpClient;
import totem.util.JSONParser;

public class ScenicFragment extends BaseFragment implements View.OnClickListener{
    private TextView tv;
    private LinearLayout ll_quick_location;
    private Button button;
    private ListView bike_listView;
    private ListView lv_choosecity_word;
    private MyListViewAdapter myListViewAdapter;
    private NoScrollGridView gv_ChooseCityAndViewspot;
    private MyHotCityadapter myHotCityadapter;
    /**
     * Every spot in capacity order, highest first; the grid shows only the first nine.
     */
    private List<NewCity> hotCitys = new ArrayList<>();
    /**
     * The same spots sorted by first letter; list rows and letter-button ids are indexes into this
     * list.
     */
    private List<NewCity> wordCitys = new ArrayList<>();
    /**
     * The list taken from the response; it is sorted in place twice.
     */
    private List<NewCity> areasList;
    /**
     * Letters that already have a quick-location button, in the order they were first met.
     */
    private List<String> addedFirstChars = new ArrayList<>();
    private View view;
    @Override
    protected View getSuccessView() {


        view = View.inflate(getActivity(), R.layout.fragment_choosecity, null);


        //添加快速定位按钮
        ll_quick_location = (LinearLayout) view.findViewById(R.id.ll_quick_location);
        // Copies the existing width and height into FrameLayout params, so only the gravity
        // changes.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ll_quick_location.getLayoutParams());
        params.gravity= Gravity.CENTER_HORIZONTAL|Gravity.CENTER;//此处将子view设置为居中位置
        ll_quick_location.setLayoutParams(params);



        bike_listView = (ListView) view.findViewById(R.id.bike_listView);
        View header = View.inflate(getActivity(), R.layout.item_choosecity_header, null);
        TextView tv_hotcity = (TextView) header.findViewById(R.id.tv_hotcity);
        tv_hotcity.setText("热门景区");
        // The header holds the hot-spot grid and takes list position 0, so list click positions
        // and scroll targets are shifted by one against wordCitys.
        bike_listView.addHeaderView(header);
        gv_ChooseCityAndViewspot = (NoScrollGridView) header.findViewById(R.id.gv_ChooseCityAndViewspot);

        return view;
    }

    @Override
    protected Object loadData() {
        // Starts the asynchronous request and returns null at once; the views are filled later in
        // the response callback.
        getAreas("/scenic/list_all_scenic");
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void getAreas(String address){
        RequestParams params = new RequestParams();
        // The params object is empty, so the post sends no form fields.
        HttpClient.post(address, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A fragment detached from its activity has no views to fill.
                if (getActivity() == null) {
                    return;
                }

                AreaResponse resultData = JSONParser.fromJson(response, AreaResponse.class);

                // When the success flag is false nothing is sorted or shown.
                if (resultData.isSuccess()) {
                    areasList = resultData.getData();

                    //对areasList进行排序
                    soretedCollections();

                    // Each successful response builds new adapters and click listeners.
                    initData();
                }
            }

            // Failures are ignored, so the grid and list stay empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
            }
        });
    }
    private void initData() {
        myHotCityadapter = new MyHotCityadapter();
        gv_ChooseCityAndViewspot.setAdapter(myHotCityadapter);
        //gridView的点击事件
        gv_ChooseCityAndViewspot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取景区
                NewCity scenic = hotCitys.get(position);
                // The grid has no header, so a grid position maps straight to hotCitys.
                Intent intent = new Intent();
                intent.putExtra("city", scenic);
                intent.putExtra("isCity",false);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        myListViewAdapter = new MyListViewAdapter();
        bike_listView.setAdapter(myListViewAdapter);
        bike_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //头部布局占据第0个位置
                if (position < 1) {
                    return;
                }
                //获取景区
                NewCity scenic = wordCitys.get(position-1);
                Intent intent = new Intent();
                intent.putExtra("city", scenic);
                intent.putExtra("isCity",false);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // Clearing addedFirstChars means the letter check starts from nothing for the current wordCitys.
        addedFirstChars.clear();
        //添加左侧字母快速定位
        for (int i=0;i<wordCitys.size()+1;i++) {
            // Runs wordCitys.size()+1 times: i == 0 makes the "热门" button, and each later i looks
            // at wordCitys.get(i-1).
            button = new Button(getActivity());
            if (i==0) {
                button.setText("热门");
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(Color.WHITE);
                //将单位转化为对应的px值
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommentUtils.dip2px(getActivity(),200),CommentUtils.dip2px(getActivity(),20));
                button.setLayoutParams(layoutParams);
                button.setTextSize(13);
                // The id is -1, so onClick scrolls to position 0, which is the header holding the
                // grid.
                button.setId(i-1);
                button.setOnClickListener(this);
                button.setPadding(0, 0, 0, 0);
                ll_quick_location.addView(button);
            }else {
                // addedFirstChars makes sure each letter gets one button. The first time a letter is met is
                // the start of its group in the sorted list.
                if(!addedFirstChars.contains(wordCitys.get(i-1).getScenic_first_char())) {
                    addedFirstChars.add(wordCitys.get(i - 1).getScenic_first_char());
                    button.setText(wordCitys.get(i - 1).getScenic_first_char());
                    button.setBackgroundColor(Color.TRANSPARENT);
                    button.setTextColor(Color.WHITE);
                    //将单位转化为对应的px值
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommentUtils.dip2px(getActivity(), 200), CommentUtils.dip2px(getActivity(), 20));
                    button.setLayoutParams(layoutParams);
                    button.setTextSize(13);
                    // The id is the index of the first spot with this letter. With letters A, A, B
                    // the A button gets id 0 and the B button gets id 2. Tapping B scrolls to list
                    // position 3.
                    button.setId(i - 1);
                    button.setOnClickListener(this);
                    button.setPadding(0, 0, 0, 0);
                    ll_quick_location.addView(button);
                }
            }
        }

    }
    @Override
    public void onClick(View v) {
        // The id comes from the loop in initData; -1 is the hot button.
        int id = v.getId();
        //按钮id为wordCitys中的下标，加1跳过头部布局
        bike_listView.setSelectionFromTop(id+1,0);
    }

    //功能描述：对areasList进行排序
    private void soretedCollections() {
        //先按capacity排序并拷贝
        Collections.sort(areasList, new Comparator<NewCity>() {
            @Override
            public int compare(NewCity p1, NewCity p2){
                // Descending by capacity; equal capacities compare as 0.
                return (p1.getCapacity() > p2.getCapacity() ? -1 : (p1.getCapacity() == p2.getCapacity() ? 0 : 1));  //order by desc
            }
        });
        // The copy is taken before the second sort, so hotCitys keeps capacity order while
        // areasList is sorted again.
        hotCitys.clear();
        hotCitys.addAll(areasList);

        //对areasList按首字母排序
        Collections.sort(areasList, new Comparator<NewCity>() {
            // Compares only the first character of scenic_first_char. Collections.sort is stable,
            // so spots that share a letter keep the capacity order from the first sort.
            @Override
            public int compare(NewCity p1, NewCity p2) {
                int p = 0;
                if(p1.getScenic_first_char().charAt(0)>p2.getScenic_first_char().charAt(0)){
                    p = 1;}else if(p1.getScenic_first_char().charAt(0)==p2.getScenic_first_char().charAt(0)){
                    p = 0;}else {p = -1;}
                return p; //order by asc
            }
        });
        //拷贝按首字母排序
       wordCitys.clear();
        // Holds the same objects as hotCitys in letter order.
        wordCitys.addAll(areasList);
    }

    public class MyHotCityadapter extends BaseAdapter {
        /**
         * Caps the grid at nine cells: 12 spots give 9, and 5 spots give 5.
         */
        @Override
        public int getCount() {
            //如果list的数量大于9就返回9条，不足9条的就返回全部条数
            return 9>=hotCitys.size()?hotCitys.size():9;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call, without reusing convertView.
            View view = View.inflate(getActivity(), R.layout.item_choosecity, null);
            TextView tv_choosecity_hotcity = (TextView) view.findViewById(R.id.tv_choosecity_hotcity);
            // The position is below getCount, so it is at most 8 and within hotCitys.
            String cityName = hotCitys.get(position).getScenic_name();
            tv_choosecity_hotcity.setText(cityName);
            return view;
        }
    }
    /**
     * Caches a row's two text views in the row's tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView text_first_char_hint;
        TextView text_city_name;
    }

    public class MyListViewAdapter extends BaseAdapter {
        /**
         * These fields carry values only within a single getView call.
         */
        private String currentChar;
        private String previousChar;

        @Override
        public int getCount() {
            return wordCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                convertView = View.inflate(getActivity(), R.layout.item_bikelistview, null);
                //新增一个ViewHolder类缓存所有的控件对象,用来解决listview频繁的找控件,优化效率的问题
                holder = new ViewHolder();
                holder.text_city_name = (TextView) convertView.findViewById(R.id.text_city_name);
                holder.text_first_char_hint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
                //把holder保存在convertView中
                convertView.setTag(holder);
            }else{
                //复用convertView中缓存的控件
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are grouped by comparing each spot's letter with the letter of the spot above
            // it.
            currentChar = wordCitys.get(position).getScenic_first_char();
            if (position == 0) {
                // Position 0 has no spot above it, so "0" is compared against its letter instead.
                previousChar = "0";
            } else {
                previousChar = wordCitys.get(position - 1).getScenic_first_char();
            }
            // The hint shows only where a new letter group starts. With letters A, A, B, rows 0
            // and 2 show it. Recycled rows may still hold a visible hint, so GONE must be set
            // explicitly in the other branch.
            if (!previousChar.equals(currentChar)) {
                holder.text_first_char_hint.setVisibility(View.VISIBLE);
                holder.text_first_char_hint.setText(wordCitys.get(position).getScenic_first_char());
            } else {
                holder.text_first_char_hint.setVisibility(View.GONE);
            }
            holder.text_city_name.setText(wordCitys.get(position).getScenic_name());
            return convertView;
        }
    }
}
