/*
 * An ArrayAdapter over the given list with the given row layout; it adds nothing of its own.
 */
package totem.widget;

import java.util.List;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 下拉框适配器，每项显示其 toString()（行布局的根是 TextView）
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {
	public SpinnerAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
