/*
 * A ViewPager subclass that adds no behaviour: both constructors only pass through, and the one
 * taking an AttributeSet is the one XML inflation calls.
 */
package cn.com.selvedex.app.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The rent tab's pager (list, shops, map).
 */
public class ViewPagerCompat extends ViewPager {

	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
