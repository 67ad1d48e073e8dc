/*
 * Fetches every city that has stores and shows two views of the same list for picking one. The
 * first view is a header grid of the nine (or fewer) highest-capacity cities. The second is an A-Z
 * list with letter headings and a column of letter buttons that jump to the first city of each
 * letter. loadData only starts the POST. When it succeeds, soretedCollections fills hotCitys and
 * wordCitys, and then initData binds adapters and buttons to the views built in getSuccessView.
 * Choosing a city returns it to the calling activity with isCity true and finishes that activity.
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

/**
 * 
 * 选择城市的Fragment
 */
public class CityFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ScrollView sv_choosecity;
	private ListView bike_listView;
	private MyListViewAdapter myListViewAdapter;
	/**
	 * Holds the letter jump buttons; initData empties it before adding them again.
	 */
	private LinearLayout ll_quick_location;
	/**
	 * Sits inside the list header, so it scrolls together with the city list.
	 */
	private NoScrollGridView gv_ChooseCityAndViewspot;// 热门城市gridView
	private ListView lv_choosecity_word;
	private MyHotCityadapter myHotCityadapter;// 热门城市适配器
	private TextView tv;
	private Button button;
	/**
	 * Every city sorted by capacity, highest first; the grid shows only the first nine.
	 */
	private List<NewCity> hotCitys = new ArrayList<NewCity>();// 存放热门城市
	/**
	 * Every city sorted by first letter; list position p (after the header) shows wordCitys[p -
	 * 1].
	 */
	private List<NewCity> wordCitys = new ArrayList<NewCity>();// 存放全集合
																// NewCity

	/**
	 * 存放已添加的首字母，用于判断字母是否第一次出现
	 */
	private List<String> addedFirstChars = new ArrayList<String>();

	/**
	 * 接口返回的全部城市
	 */
	private List<NewCity> areasList;

	/**
	 * The header is added here, before initData calls setAdapter; on older Android releases adding
	 * a header after setAdapter throws.
	 */
	@Override
	protected View getSuccessView() {
		view = View.inflate(getActivity(), R.layout.fragment_choosecity, null);
		sv_choosecity = (ScrollView) view.findViewById(R.id.sv_choosecity);
		ll_quick_location = (LinearLayout) view.findViewById(R.id.ll_quick_location);
		bike_listView = (ListView) view.findViewById(R.id.bike_listView);
		// GridView 和 ListView 添加headerView 时，要将他们所在的布局(通过inflate()拉出来的)
		// 将他们所在的布局添加进ListView 或者GridView 的headerView中
		View headerView = View.inflate(getActivity(), R.layout.item_choosecity_header, null);
		bike_listView.addHeaderView(headerView);
		gv_ChooseCityAndViewspot = (NoScrollGridView) headerView.findViewById(R.id.gv_ChooseCityAndViewspot);
		return view;
	}

	/**
	 * Returns null at once; the lists are filled later by the request callback.
	 */
	@Override
	protected Object loadData() {
		getAreas("/area/all_cities_include_stores");
		return null;
	}

	/**
	 * 获取全国城市
	 * 
	 * @param url
	 *            接口地址
	 */
	public void getAreas(final String url) {
		RequestParams params = new RequestParams();
		HttpClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A fragment detached from its activity has no strings or views to use.
				if (getActivity() == null) {
					return;
				}
				// Only a toast is shown; nothing retries, so the lists stay empty.
				CommentUtils.showToast(getString(R.string.network_or_server_error), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (getActivity() == null) {
					return;
				}
				AreaResponse areaResponse = JSONParser.fromJson(responseString, AreaResponse.class);
				// A reply marked unsuccessful leaves the lists and views untouched.
				if (areaResponse.isSuccess()) {
					areasList = areaResponse.getData();
					soretedCollections();//排序是按cap由大到小
					// Must follow the sort, because the letter buttons are built from wordCitys in
					// its sorted order.
					initData();
				}
			}
		});
	}

	private void initData() {
		// 热门城市区域
		myHotCityadapter = new MyHotCityadapter();
		gv_ChooseCityAndViewspot.setAdapter(myHotCityadapter);
		gv_ChooseCityAndViewspot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header, so its position indexes hotCitys directly.
				NewCity city = hotCitys.get(position);
				Intent intent = new Intent();
				intent.putExtra("city", city);
				intent.putExtra("isCity", true);
				// The caller receives the chosen city under "city" and true under "isCity".
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		// 城市列表

		myListViewAdapter = new MyListViewAdapter();
		bike_listView.setAdapter(myListViewAdapter);
		//ListView item具体城市被点击时的响应
		bike_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置0是headerView
				if (position < 1) {
					return;
				}
				// Subtracts one for the header. For example, list position 3 gives wordCitys[2].
				NewCity city = wordCitys.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("city", city);
				intent.putExtra("isCity", true);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});

		// Cleared, with the buttons already shown, so every letter gets one button again when
		// initData runs a second time.
		addedFirstChars.clear();
		ll_quick_location.removeAllViews();

		/**
		 * 生成显示当前所有城市首字母的线性布局
		 */
		for (int i = 0; i < wordCitys.size() + 1; i++) {
			// A button is created on every pass, but only the first city of each letter adds one
			// to the layout.
			button = new Button(getActivity());
			if (i == 0) {
				button.setText("热门");
				button.setBackgroundColor(Color.TRANSPARENT);
				button.setTextColor(Color.WHITE);
				// 200 by 20 dp, converted to pixels.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommentUtils.dip2px(getActivity(), 200), CommentUtils.dip2px(getActivity(),
						20));
				button.setLayoutParams(layoutParams);
				button.setTextSize(13);
				// 滑动到selectedPosition的位置
				button.setId(i - 1);
				button.setOnClickListener(this);
				button.setPadding(0, 0, 0, 0);
				ll_quick_location.addView(button);
			}
			else if (!addedFirstChars.contains(wordCitys.get(i - 1).getCity_first_char())) {
				addedFirstChars.add(wordCitys.get(i - 1).getCity_first_char());
				button.setText(wordCitys.get(i - 1).getCity_first_char());
				button.setBackgroundColor(Color.TRANSPARENT);
				button.setTextColor(Color.WHITE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommentUtils.dip2px(getActivity(), 200), CommentUtils.dip2px(getActivity(),
						20));
				button.setLayoutParams(layoutParams);
				button.setTextSize(13);
				// 设置ID
				button.setId(i - 1);
				button.setOnClickListener(this);
				button.setPadding(0, 0, 0, 0);
				ll_quick_location.addView(button);
			}
		}
		// Scrolls back to the top once the buttons are added.
		sv_choosecity.smoothScrollTo(0, 0);

	}

	/**
	 * 通过button 拿到的点击item 的 listview的下标
	 */
	@Override
	public void onClick(View view) {
		// Adds one for the header, so id 2 scrolls to list position 3 and id -1 scrolls to
		// position 0.
		int id = view.getId();
		bike_listView.setSelectionFromTop(id + 1, 0);
	}

	/**
	 * Sorts areasList in place twice, copying it after each sort; hotCitys has to be copied before
	 * the second sort rearranges the list.
	 */
	private void soretedCollections() {
		Collections.sort(areasList, new Comparator<NewCity>() {
			@Override
			public int compare(NewCity lhs, NewCity rhs) {
				// Sorts highest capacity first. Collections.sort is stable, so cities with equal
				// capacity keep the server's order.
				return lhs.getCapacity() > rhs.getCapacity() ? -1 : (lhs.getCapacity() == rhs.getCapacity()) ? 0 : 1;
			}
		});
		//热门城市
		hotCitys.clear();
		hotCitys.addAll(areasList);
		//A-Z城市排序
		Collections.sort(areasList, new Comparator<NewCity>() {
			@Override
			public int compare(NewCity lhs, NewCity rhs) {
				int i = 0;
				// Only the first character is compared. Because the sort is stable, cities sharing
				// a letter stay in descending capacity order from the first sort.
				if (lhs.getCity_first_char().charAt(0) > rhs.getCity_first_char().charAt(0)) {
					i = 1;
				} else if (lhs.getCity_first_char().charAt(0) == rhs.getCity_first_char().charAt(0)) {
					i = 0;
				} else {
					i = -1;
				}
				return i;
			}
		});
		wordCitys.clear();
		wordCitys.addAll(areasList);
	}

	/**
	 * 热门城市适配器
	 * 
	 */
	public class MyHotCityadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Shows at most nine: with 12 cities the count is 9, with 5 it is 5.
			return 9 >= hotCitys.size() ? hotCitys.size() : 9;
		}

		@Override
		public Object getItem(int position) {
			// The click handlers read hotCitys directly, so no item object is needed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a new view.
            View view =View.inflate(getActivity(), R.layout.item_choosecity, null);
            TextView tv_choosecity_hotcity =(TextView) view.findViewById(R.id.tv_choosecity_hotcity);
            String cityName = hotCitys.get(position).getCity_short_name();
            tv_choosecity_hotcity.setText(cityName);
            
			return view;
		}

	}

	public static class ViewHolder {
		TextView text_first_char_hint; // A/B/C/D
		TextView text_city_name;
	}

	public class MyListViewAdapter extends BaseAdapter {

		/**
		 * Scratch values reused by each getView call; they keep no meaning between calls.
		 */
		private String currentChar, previousChar;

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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_bikelistview, null);
				viewHolder = new ViewHolder();
				viewHolder.text_city_name = (TextView) convertView.findViewById(R.id.text_city_name);
				viewHolder.text_first_char_hint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A heading is shown when this row's letter differs from the previous row's; comparing
			// the first row with "0" makes it show its letter.
			currentChar = wordCitys.get(position).getCity_first_char();
			if (position == 0) {
				previousChar = "0";
			} else {
				previousChar = wordCitys.get(position - 1).getCity_first_char();
			}
			if (!previousChar.equals(currentChar)) {
				viewHolder.text_first_char_hint.setVisibility(View.VISIBLE);
				viewHolder.text_first_char_hint.setText(wordCitys.get(position).getCity_first_char());
			} else {
				// GONE rather than INVISIBLE, so rows without a heading take no space; recycled
				// views must be set one way or the other every time.
				viewHolder.text_first_char_hint.setVisibility(View.GONE);
			}
			viewHolder.text_city_name.setText(wordCitys.get(position).getCity_name());
			return convertView;
		}

	}
}
