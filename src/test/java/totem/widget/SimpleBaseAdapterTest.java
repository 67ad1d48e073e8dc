/*
 * Runs one load-more cycle of a PullToRefreshListView backed by a SimpleBaseAdapter and checks
 * that the second page appears exactly once. The test keeps its own list beside the adapter. It
 * scrolls the footer into view so the list calls onLoadMore, then adds the next page to both lists
 * and calls loadMoreComplete. After each step it idles the main looper, so posted work runs before
 * the asserts.
 */
package totem.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleBaseAdapterTest {

	/**
	 * Page n holds 20 rows labelled from n*20: page(1) gives "row 20" to "row 39", so no label
	 * repeats across pages and a doubled row would show.
	 */
	private static List<String> page(int n) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			rows.add("row " + (n * 20 + i));
		}
		return rows;
	}

	/** Scrolling to the footer asks for the next page; the caller adds it to its own list and the adapter, as every list screen does. */
	@Test
	public void loadMorePageAppearsOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		activity.setContentView(list);
		final List<String> own = page(0);
		SimpleBaseAdapter<String> adapter = new SimpleBaseAdapter<String>(activity, own,
				android.R.layout.simple_list_item_1) {
			@Override
			public void reuseItemView(int position, View convertView, ViewHolder holder) {
				TextView text = holder.getView(android.R.id.text1);
				text.setText(own.get(position));
			}
		};
		// An array, because the anonymous listener cannot assign to a captured local.
		final int[] loads = { 0 };
		list.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loads[0]++;
			}
		});
		list.setCanLoadMore(true);
		list.setAdapter(adapter);
		// Runs the main looper's tasks for 100 ms of fake time; with no scroll yet, onLoadMore
		// must not have fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, loads[0]);

		list.setSelection(list.getCount() - 2); // the last row: the footer shows under it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, loads[0]);

		List<String> next = page(1);
		own.addAll(next);
		adapter.addAll(next);
		adapter.notifyDataSetChanged();
		list.loadMoreComplete();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// 20 + 20 = 40. If the adapter's items were the same list as own, the two addAll calls
		// would count page 1 twice and give 60.
		assertEquals(40, adapter.getCount());
		for (int i = 0; i < own.size(); i++) {
			assertEquals(own.get(i), adapter.getItem(i));
			// ListView positions count the header views first, so adapter row i is list position i
			// + getHeaderViewsCount(); this checks what the list shows, not only the adapter.
			assertEquals(own.get(i), list.getItemAtPosition(i + list.getHeaderViewsCount()));
		}
	}
}
