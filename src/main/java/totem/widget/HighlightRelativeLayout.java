/*
 * A RelativeLayout that shades itself and its children with PRESSED_MASK while pressed.
 */
package totem.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按下时变暗的 RelativeLayout
 */
public class HighlightRelativeLayout extends RelativeLayout {
	public HighlightRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Painting after super.dispatchDraw puts the mask on top of the children; onDraw is not
		// used because ViewGroups without a background skip it.
		super.dispatchDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(HighlightImageButton.PRESSED_MASK);
		}
	}
}
