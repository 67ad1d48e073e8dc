/*
 * A Button that paints PRESSED_MASK over its drawn text and background while pressed; invalidating
 * on every drawable state change makes the overlay appear and vanish as a press starts and ends.
 */
package totem.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时变暗的按钮
 */
public class HighlightButton extends Button {
	public HighlightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(HighlightImageButton.PRESSED_MASK);
		}
	}
}
