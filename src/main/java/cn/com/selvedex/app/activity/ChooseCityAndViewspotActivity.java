/*
 * Hosts a CityFragment and a ScenicFragment as two pages of a ViewPager under a pair of tab
 * buttons, with the cityName extra shown above them. Each button jumps the pager to its page.
 * onPageSelected recolours the buttons on every page change, whether by tap or swipe, so the
 * current page's button is highlighted. Both fragments are created once in onCreate and served
 * from fragmentList by position.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.fragment.CityFragment;
import cn.com.selvedex.app.fragment.ScenicFragment;
import cn.com.selvedex.app.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import totem.widget.HighlightImageButton;

public class ChooseCityAndViewspotActivity extends FragmentActivity
		implements View.OnClickListener {
	protected Context context;
	public boolean isDestroyed = false;
	HighlightImageButton navi_right;
	TextView tv_title;
	private Button btn_choosetcity;
	private Button btn_chooseviewspot;
	private List<Fragment> fragmentList;
	private ViewPager vp_citylist;
	private String cityName;
	private MyPagerAdapter myPagerAdapter;
	private TextView current_city;
	private NoScrollGridView gv_ChooseCityAndViewspot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isDestroyed = false;
		setContentView(R.layout.activity_choosecityandviewspot);
		this.cityName = getIntent().getStringExtra("cityName");
		// Index 0 is the CityFragment and 1 the ScenicFragment. onClick's setCurrentItem calls and
		// onPageSelected's cases depend on this order.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new CityFragment());
		fragmentList.add(new ScenicFragment());
		// Runs after fragmentList is filled, because the adapter set up here reads it.
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.navi_title);
		tv_title.setText("城市列表");
		findViewById(R.id.bike_list_navi_right).setVisibility(View.GONE);
		findViewById(R.id.navi_back).setOnClickListener(this);
		btn_choosetcity = (Button) findViewById(R.id.btn_choosetcity);
		btn_choosetcity.setOnClickListener(this);
		btn_chooseviewspot = (Button) findViewById(R.id.btn_chooseviewspot);
		btn_chooseviewspot.setOnClickListener(this);
		current_city = (TextView) findViewById(R.id.current_city);
		current_city.setText(cityName);
		vp_citylist = (ViewPager) findViewById(R.id.vp_citylist);
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		vp_citylist.setAdapter(myPagerAdapter);
		// Only onPageSelected does any work, and it fires both for button jumps and for swipes.
		vp_citylist.setOnPageChangeListener(new MyPageChangeListener());
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance created in onCreate. FragmentPagerAdapter asks for an item only
			// when its FragmentManager holds no fragment for that position yet.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_choosetcity:
			vp_citylist.setCurrentItem(0);
			break;
		case R.id.btn_chooseviewspot:
			vp_citylist.setCurrentItem(1);
			break;
		case R.id.navi_back:
			finish();
			break;
		}
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swaps text colour and background between the two buttons. For example, selecting
			// page 1 gives the scenic button white text and its checked background, and the city
			// button the navigation colour with its plain background.
			switch (position) {
			case 0:
				btn_choosetcity.setTextColor(getResources().getColor(
						R.color.text_white));
				btn_choosetcity
						.setBackgroundResource(R.drawable.checkedcity);
				btn_chooseviewspot.setTextColor(getResources().getColor(
						R.color.navigation_text_color));
				btn_chooseviewspot
						.setBackgroundResource(R.drawable.chooseviewspot);
				break;
			case 1:
				btn_choosetcity.setTextColor(getResources().getColor(
						R.color.navigation_text_color));
				btn_choosetcity.setBackgroundResource(R.drawable.choosecity);
				btn_chooseviewspot.setTextColor(getResources().getColor(
						R.color.text_white));
				btn_chooseviewspot
						.setBackgroundResource(R.drawable.checkedviewspot);
				break;
			// Only two pages exist, so other positions change nothing.
			default:
				break;
			}
		}
	}
}
