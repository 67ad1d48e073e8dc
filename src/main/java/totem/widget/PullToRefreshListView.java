/*
 * A ListView that grows a text header when pulled down from the top and then asks its listener to
 * refresh. It asks for the next page when its footer scrolls into view or is tapped. Touch
 * handling moves the state from DONE through PULL and RELEASE to REFRESHING, and setHeaderHeight
 * picks the header text from that state. While REFRESHING, pulls and loading more are blocked
 * until the owner calls refreshComplete; loading more also waits for loadMoreComplete.
 */
package totem.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selvedex.app.R;

/**
 * 下拉刷新、滑到底部（或点底部）加载更多的 ListView。
 * 头部和底部都不是列表项：不可点选，getItemAtPosition 也取不到它们。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface PullToRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private final TextView headerText;
	private final TextView footerText;
	/**
	 * 60dp in pixels: the pull needed to arm a refresh, the header height held while refreshing,
	 * and the footer height. At density 2 it is 120.
	 */
	private final int refreshHeight;

	private PullToRefreshListener listener;
	private boolean canRefresh = true;
	private boolean canLoadMore = false;
	private boolean loadingMore = false;
	private int state = STATE_DONE;
	/**
	 * Y where the pull began, or -1 when the touch has not yet been at the top.
	 */
	private float startY = -1;
	private String lastUpdated;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setVisibility(View.GONE);
		header.addView(headerText, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setText(R.string.totem_load_more);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.addView(footerText, LinearLayout.LayoutParams.MATCH_PARENT, refreshHeight);
		addFooterView(footer, null, false);

		// The view listens to its own scrolling for load-more, so a later setOnScrollListener call
		// would replace this listener.
		super.setOnScrollListener(this);
	}

	public void setPullToRefreshListener(PullToRefreshListener listener) {
		this.listener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		footerText.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新结束，收起头部
	 * 
	 * @param updateTime
	 *            数据的更新时间，显示在下次下拉时；null 表示现在
	 */
	public void refreshComplete(Date updateTime) {
		state = STATE_DONE;
		// Kept as hours and minutes only, and shown under the prompt on the next pull.
		lastUpdated = new SimpleDateFormat("HH:mm", Locale.getDefault())
				.format(updateTime == null ? new Date() : updateTime);
		setHeaderHeight(0);
	}

	public void loadMoreComplete() {
		loadingMore = false;
		footerText.setText(R.string.totem_load_more);
	}

	private void loadMore() {
		// Allows one request at a time: no next page while one is loading or while a refresh is
		// running.
		if (!canLoadMore || loadingMore || state == STATE_REFRESHING || listener == null) {
			return;
		}
		loadingMore = true;
		footerText.setText(R.string.totem_loading);
		listener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 底部露出来时加载下一页（列表里要有数据）
		if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// totalItemCount includes the header and footer, so an empty list totals exactly their
			// count and never gets here; a footer tap reaches the same guarded loadMore.
			loadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canRefresh && state != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull counts only if it starts with the list scrolled to the top; a drag that
				// reaches the top later starts counting from there.
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && atTop()) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// The header follows half the finger distance. With refreshHeight 120, a
					// 250-pixel drag gives 125, so the state becomes RELEASE.
					int height = (int) ((ev.getY() - startY) / 2);
					if (height > 0) {
						state = height >= refreshHeight ? STATE_RELEASE : STATE_PULL;
						setHeaderHeight(height);
						// Taking the move keeps the list from scrolling while the header is being
						// pulled.
						return true;
					} else if (state != STATE_DONE) {
						state = STATE_DONE;
						setHeaderHeight(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == STATE_RELEASE && listener != null) {
					// state is set before setHeaderHeight because that method picks its text from
					// state.
					state = STATE_REFRESHING;
					setHeaderHeight(refreshHeight);
					listener.onRefresh();
					return true;
				} else if (state != STATE_DONE) {
					// A pull let go short of refreshHeight collapses without a refresh.
					state = STATE_DONE;
					setHeaderHeight(0);
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		// With no children the list counts as at the top; otherwise the first row must not be
		// scrolled above the top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setHeaderHeight(int height) {
		if (height <= 0) {
			headerText.setVisibility(View.GONE);
			return;
		}
		int text;
		if (state == STATE_REFRESHING) {
			text = R.string.totem_refreshing;
		} else if (state == STATE_RELEASE) {
			text = R.string.totem_release_to_refresh;
		} else {
			text = R.string.totem_pull_to_refresh;
		}
		String label = getResources().getString(text);
		if (lastUpdated != null) {
			// lastUpdated is null until the first refreshComplete, so the first pull shows only
			// the prompt.
			label += "\n" + getResources().getString(R.string.totem_last_updated, lastUpdated);
		}
		headerText.setText(label);
		headerText.getLayoutParams().height = height;
		headerText.setVisibility(View.VISIBLE);
		headerText.requestLayout();
	}
}
