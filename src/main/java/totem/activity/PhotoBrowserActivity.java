/*
 * Shows image addresses in a full-screen pager, starting at a chosen page. Each page is an
 * ImageView created on demand and filled through the base activity's imageLoader, and tapping any
 * image closes the screen.
 */
package totem.activity;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.selvedex.app.R;
import totem.app.BaseActivity;

/**
 * 全屏翻看大图。extras："photos"（图片地址 ArrayList&lt;String&gt;），"current_item"（先显示第几张）
 */
public class PhotoBrowserActivity extends BaseActivity {
	private ArrayList<String> photos;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_browser);

		photos = (ArrayList<String>) getIntent().getSerializableExtra("photos");
		// A missing photos extra becomes an empty list, so the adapter reports zero pages instead
		// of failing on null.
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		ViewPager pager = (ViewPager) findView(R.id.photo_pager);
		pager.setAdapter(new PhotoAdapter());
		// The starting index is not checked here; ViewPager clamps an out-of-range index into the
		// page range.
		pager.setCurrentItem(getIntent().getIntExtra("current_item", 0));
	}

	private class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 点图片返回
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageLoader.displayImage(photos.get(position), imageView);
			// The ImageView itself is the page's key object: isViewFromObject compares against it
			// by identity, and destroyItem removes it.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages far from the current one are removed here and rebuilt later by
			// instantiateItem, which loads the image again.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
