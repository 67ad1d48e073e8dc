/*
 * Makes RadioButtons at any depth inside this LinearLayout act as one group. After inflation it
 * walks the whole child tree once and gives every RadioButton the same listener. When a button
 * becomes checked, that listener walks the tree again and unchecks every other button.
 */
package cn.com.selvedex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in nested rows (e.g. LinearLayouts): checking one
 * unchecks all the others.
 */
public class MyRadioGroup extends LinearLayout {

	private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking the others fires this listener again with isChecked false, which is
			// ignored, so the walk does not recurse without end.
			if (isChecked) {
				uncheckOthers(MyRadioGroup.this, buttonView);
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children present at inflation are watched; a RadioButton added later is left out of
		// the group.
		watch(this);
	}

	private void watch(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A button holds a single listener, so if a caller later sets its own
			// OnCheckedChangeListener on it, that replaces this one and takes the button out of
			// the group.
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(checkedListener);
			} else if (child instanceof ViewGroup) {
				watch((ViewGroup) child);
			}
		}
	}

	private void uncheckOthers(ViewGroup group, CompoundButton checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				if (child != checked) {
					((RadioButton) child).setChecked(false);
				}
			} else if (child instanceof ViewGroup) {
				uncheckOthers((ViewGroup) child, checked);
			}
		}
	}
}
