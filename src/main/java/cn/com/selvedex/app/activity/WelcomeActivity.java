/*
 * Runs a three-page welcome pager ending in a start button that opens MainActivity with no
 * animation and finishes this screen. initData builds the page ImageViews, one gray dot per page
 * and the PagerAdapter over imgList. It also attaches a page listener that slides the orange
 * indicator with the scroll and shows the button only on page index 2. initView must run first, as
 * initData uses the views it binds. loadData sends a GET to "/bike/seek" with fixed parameters,
 * logs the reply text and shows a network error toast on failure.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_start;
	private ViewPager vp_welcome;
	private List<ImageView> imgList = new ArrayList<ImageView>();
	private LinearLayout ll_welcome;
	private RelativeLayout rl_wewlcome;
	private View view_orange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView();
		initData();
	}

	private void initData() {
		ImageView iv_1 = new ImageView(this);
		iv_1.setImageResource(R.drawable.order_wait_pay);
		imgList.add(iv_1);
		ImageView iv_2 = new ImageView(this);
		iv_2.setImageResource(R.drawable.un_getbike);
		imgList.add(iv_2);
		ImageView iv_3 = new ImageView(this);
		iv_3.setImageResource(R.drawable.unreturn);
		imgList.add(iv_3);
		// One gray page indicator dot per page
		for (int i = 0; i < imgList.size(); i++) {
			View view_gray = new View(context);
			view_gray.setBackgroundResource(R.drawable.roundness);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					CommentUtils.dip2px(context, 15),
					CommentUtils.dip2px(context, 15));
			// Each dot is 15dp wide with a 15dp left margin after the first, so dot starts are
			// 30dp apart, which matches the 30dp step in onPageScrolled.
			if (i != 0) {
				lp.leftMargin = CommentUtils.dip2px(context, 15);
			}
			view_gray.setLayoutParams(lp);
			ll_welcome.addView(view_gray);

		}

		vp_welcome.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {

				return view == object;
			}

			@Override
			public int getCount() {

				return imgList.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				// The same ImageView instance serves as the page view and as its key, which is why
				// isViewFromObject compares by identity.
				container.addView(imgList.get(position));
				return imgList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(imgList.get(position));

			}

		});

		vp_welcome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Index 2 is the last of the three pages, so the start button appears only there
				// and is hidden again when paging back.
				if (position == 2) {
					btn_start.setVisibility(View.VISIBLE);
				} else {
					btn_start.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPx) {

				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) view_orange
						.getLayoutParams();
				// The scroll position plus the fraction is scaled by 30dp, e.g. position 1 at
				// offset 0.5 gives a left margin of 45dp in pixels.
				rp.leftMargin = (int) ((position + positionOffset) * CommentUtils
						.dip2px(context, 30));
				view_orange.setLayoutParams(rp);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void loadData() {
		RequestParams rp = new RequestParams();
		// Fixed query: city code 131, 10 results per page, first page.
		rp.put("city_code", 131);
		rp.put("page_size", 10);
		rp.put("page_index", 1);
		HttpClient.get("/bike/seek", rp, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.i("appdev", responseString);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				CommentUtils.showToast(
						getString(R.string.network_or_server_error),
						Toast.LENGTH_SHORT);
			}
		});

	}

	private void initView() {
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		btn_start.setVisibility(View.GONE);
		vp_welcome = (ViewPager) findViewById(R.id.vp_welcome);
		ll_welcome = (LinearLayout) findViewById(R.id.ll_welcome);
		rl_wewlcome = (RelativeLayout) findViewById(R.id.rl_welcome);
		view_orange = findViewById(R.id.view_orange);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			Intent intent = new Intent(this, MainActivity.class);
			// setFlags replaces any existing flags with the single no-animation flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
			break;
		}
	}
}
