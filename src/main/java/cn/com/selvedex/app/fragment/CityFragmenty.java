/*
 * Lets the user pick a city, either from a grid of up to nine hot cities or from an alphabetical
 * list with a side strip of letter buttons, and returns it to the calling activity. loadData posts
 * one request. On success the city list is sorted twice, into hotCitys by capacity and wordCitys
 * by first character, and initData then binds both adapters and builds the letter strip. A tap in
 * the grid or the list puts the chosen NewCity and an isCity flag of true into a RESULT_OK intent
 * and finishes the activity. The grid sits in the list's header view, so list positions run one
 * ahead of wordCitys indexes, and the letter buttons' ids are set to match that offset.
 */
package cn.com.selvedex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

public class CityFragmenty extends BaseFragmenty implements View.OnClickListener {
    private View view;
    private MyListViewAdapter myListViewAdapter;
    private ListView bike_listView;
    private LinearLayout ll_quick_location;
    private ScrollView sv_choosecity;
    private List<NewCity> areasList;
    /**
     * Every loaded city, ordered by capacity from largest down; the grid shows only its first
     * nine.
     */
    private List<NewCity> hotCitys = new ArrayList<>();
    private NoScrollGridView gv_ChooseCityAndViewspot;
    private TextView tv;
    private MyHotCityadapter myHotCityadapter;
    /**
     * Every loaded city, ordered by the first character of its first-char string; it backs the
     * list rows and the letter buttons.
     */
    private List<NewCity> wordCitys = new ArrayList<>();
    private List<String> addedFirstChars = new ArrayList<>();
    /**
     * Reassigned to each new button while initData builds the strip, so afterwards it holds only
     * the last one built.
     */
    private Button button;

    /**
     * The grid is found inside the list's header view, so it scrolls with the list and takes list
     * position 0. initData uses the views found here, so they must be set before it runs.
     */
    @Override
    protected View getSuccessView() {
        view = View.inflate(getActivity(), R.layout.fragment_choosecity, null);
        sv_choosecity = (ScrollView) view.findViewById(R.id.sv_choosecity);
        ll_quick_location = (LinearLayout) view.findViewById(R.id.ll_quick_location);
        bike_listView = (ListView) view.findViewById(R.id.bike_listView);
        View headerView = View.inflate(getActivity(), R.layout.item_choosecity_header, null);
        bike_listView.addHeaderView(headerView);
        gv_ChooseCityAndViewspot = (NoScrollGridView) headerView.findViewById(R.id.gv_ChooseCityAndViewspot);
        return view;
    }

    @Override
    protected Object loadData() {
        getAreas("/area/all_cities_include_stores");
        return null;
    }

    public void getAreas(String url) {
        RequestParams params = new RequestParams();
        HttpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A fragment detached from its activity has no strings or views to use.
                if (getActivity() == null) {
                    return;
                }
                CommentUtils.showToast(getString(R.string.network_or_server_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) {
                    return;
                }
                AreaResponse areaResponse = JSONParser.fromJson(responseString, AreaResponse.class);
                // On a non-success response nothing is filled in and no error toast is shown.
                if(areaResponse.isSuccess()) {
                    areasList = areaResponse.getData();
                    // Sorting must come before initData, because both adapters and the letter
                    // strip read hotCitys and wordCitys.
                    soretedCollections();
                    initData();
                }
            }
        });
    }

    private void initData() {
        myHotCityadapter = new MyHotCityadapter();
        gv_ChooseCityAndViewspot.setAdapter(myHotCityadapter);
        gv_ChooseCityAndViewspot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes hotCitys directly, since the grid shows its first
                // entries in order.
                NewCity newCity=hotCitys.get(position);
                Intent intent=new Intent();
                intent.putExtra("city",newCity);
                intent.putExtra("isCity",true);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }
        });
        myListViewAdapter = new MyListViewAdapter();
        bike_listView.setAdapter(myListViewAdapter);
        bike_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted because the header view holding the grid is list position 0.
                NewCity newCity=wordCitys.get(position-1);
                Intent intent=new Intent();
                intent.putExtra("city",newCity);
                intent.putExtra("isCity",true);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }
        });
        // addedFirstChars records letters that already have a button, so only the first city of each letter
        // gets one; the buttons of an earlier load are removed first.
        addedFirstChars.clear();
        ll_quick_location.removeAllViews();
        // Index 0 makes the hot button, and each later i stands for wordCitys[i - 1], so the loop
        // runs one past the list size.
        for (int i = 0; i < wordCitys.size() + 1; i++) {
            button = new Button(getActivity());
            if (i == 0) {
                button.setText("热门");
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(Color.WHITE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommentUtils.dip2px(getActivity(),200), CommentUtils.dip2px(getActivity(),20));
                button.setLayoutParams(layoutParams);
                button.setTextSize(13);
                // The id -1 makes onClick select list position 0, the header holding the hot grid.
                button.setId(i-1);
                button.setOnClickListener(this);
                button.setPadding(0, 0, 0, 0);
                ll_quick_location.addView(button);

            } else if (!addedFirstChars.contains(wordCitys.get(i - 1).getCity_first_char())) {
                addedFirstChars.add(wordCitys.get(i - 1).getCity_first_char());
                button.setText(wordCitys.get(i - 1).getCity_first_char());
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(Color.WHITE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommentUtils.dip2px(getActivity(),200), CommentUtils.dip2px(getActivity(),20));
                button.setLayoutParams(layoutParams);
                button.setTextSize(13);
                button.setId(i-1);
                button.setOnClickListener(this);
                button.setPadding(0, 0, 0, 0);
                ll_quick_location.addView(button);

            }
        }
        // Returns the outer scroll view to the top once the views are rebuilt.
        sv_choosecity.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Ids hold a wordCitys index or -1, and adding one skips the header. A button with id 2
        // puts list position 3, which is wordCitys[2], at the top, and the hot button's -1 puts
        // the header there.
        int id=view.getId();
        bike_listView.setSelectionFromTop(id+1,0);

    }

    /**
     * 对原数据集合进行排序
     */
    private void soretedCollections() {
        // Descending by capacity: a city with capacity 50 sorts before one with 20, and equal
        // capacities keep their order.
        Collections.sort(areasList, new Comparator<NewCity>() {
            @Override
            public int compare(NewCity lhs, NewCity rhs) {
                return lhs.getCapacity() > rhs.getCapacity() ? -1 : (lhs.getCapacity() == rhs.getCapacity() ? 0 : 1);
            }
        });
        // Copied before the second sort, which reorders areasList in place.
        hotCitys.clear();
        hotCitys.addAll(areasList);
        // Collections.sort is stable, so within one letter the cities keep the capacity order from
        // the first sort.
        Collections.sort(areasList, new Comparator<NewCity>() {
            @Override
            public int compare(NewCity lhs, NewCity rhs) {
                // Only the first character of each string is compared, so strings that differ
                // later count as equal.
                return lhs.getCity_first_char().charAt(0) > rhs.getCity_first_char().charAt(0) ? 1 : (lhs.getCity_first_char().charAt(0) == rhs.getCity_first_char().charAt(0) ? 0 : -1);
            }
        });
        wordCitys.clear();
        wordCitys.addAll(areasList);
    }

    /**
     * Draws each city row and shows a letter heading above the first row of each letter group.
     */
    public class MyListViewAdapter extends BaseAdapter {
        /**
         * Both are set afresh on every getView call and carry nothing between rows.
         */
        private String previousChar;
        private String currentChar;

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
            // Recycled rows reuse the holder stored as the tag instead of looking the views up
            // again.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_bikelistview, null);
                holder = new ViewHolder();
                holder.text_city_name = (TextView) convertView.findViewById(R.id.text_city_name);
                holder.text_first_char_hint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            currentChar = wordCitys.get(position).getCity_first_char();
            // Row 0 compares against "0" so that it shows its heading, and later rows show one
            // only when their letter differs from the row before. For example, A, A, B shows
            // headings on rows 0 and 2.
            if (position == 0) {
                previousChar = "0";
            } else
                previousChar = wordCitys.get(position - 1).getCity_first_char();
            if (!previousChar.equals(currentChar)) {
                holder.text_first_char_hint.setVisibility(View.VISIBLE);
                holder.text_first_char_hint.setText(wordCitys.get(position).getCity_first_char());
            } else {
                holder.text_first_char_hint.setVisibility(View.GONE);
            }
            holder.text_city_name.setText(wordCitys.get(position).getCity_name());
            return convertView;
        }
    }

    public static class ViewHolder {
        TextView text_city_name;
        TextView text_first_char_hint;
    }

    public class MyHotCityadapter extends BaseAdapter {

        @Override
        public int getCount() {
            // At most nine cells: with 4 cities the grid shows 4, and with 12 it shows 9.
            return 9 >= hotCitys.size() ? hotCitys.size() : 9;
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
            // convertView is not reused, so each cell inflates a new layout.
            View view = View.inflate(getActivity(), R.layout.item_choosecity, null);
            TextView tv_choosecity_hotcity = (TextView) view.findViewById(R.id.tv_choosecity_hotcity);
            // Grid cells show the short name, while list rows show the full city name.
            String cityName = hotCitys.get(position).getCity_short_name();
            tv_choosecity_hotcity.setText(cityName);
            return view;
        }
    }
}
