/*
 * Adapter for lists with a single row layout. getView inflates a row only when no recycled one is
 * given, keeps a ViewHolder in the row's tag, and hands both to the subclass's reuseItemView to
 * fill. The holder caches child lookups by id, so each findViewById runs once per row view.
 */
package totem.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 单一行布局的列表适配器。
 * 
 * 适配器保存自己的一份数据：构造时复制传入的列表（可为 null），之后只由 addAll 追加，
 * 所以调用者可以同时往自己的列表里加同一页而不会出现重复行。
 * 子类多是界面的内部类、直接调用外部类的成员，所以这里的字段都是 private，也不声明与之同名的方法。
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<T> items = new ArrayList<T>();
	private final int layoutResId;

	public SimpleBaseAdapter(Context context, List<T> data, int layoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		if (data != null) {
			items.addAll(data);
		}
	}

	/**
	 * 填充第 position 行
	 */
	public abstract void reuseItemView(int position, View convertView, ViewHolder holder);

	public void addAll(List<T> data) {
		if (data != null) {
			// Does not notify the list; call notifyDataSetChanged after appending.
			items.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder(convertView);
			// The tag holds the holder, so reuseItemView must not replace the row's tag, or the
			// cast below fails when the row is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		reuseItemView(position, convertView, holder);
		return convertView;
	}

	/**
	 * 缓存一行里按 id 找到的子 View
	 */
	public class ViewHolder {
		private final View itemView;
		private final SparseArray<View> views = new SparseArray<View>();

		ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int id) {
			View view = views.get(id);
			if (view == null) {
				view = itemView.findViewById(id);
				// An id that is not found stores null, which the next call treats as uncached and
				// looks up again.
				views.put(id, view);
			}
			// The cast is unchecked, so asking for the wrong view type fails with
			// ClassCastException at the caller's assignment.
			return (V) view;
		}
	}
}
