/*
 * An ImageButton that draws PRESSED_MASK over its image while pressed; the other highlight widgets
 * reuse that constant.
 */
package totem.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 按下时变暗的图片按钮
 */
public class HighlightImageButton extends ImageButton {
	/** 按下时盖在控件上的半透明黑色 */
	static final int PRESSED_MASK = 0x40000000;

	public HighlightImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Forces onDraw to run again so the mask follows the pressed state.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(PRESSED_MASK);
		}
	}
}
