/*
 * Shrinks the field's text one pixel at a time, never below half of the size read at construction,
 * until every line fits the inner width. fitText runs after each text change and each size change.
 * It measures with a copy of the view's paint, so the trial sizes never touch the drawn text.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * EditText that lowers its text size, down to half of the size it was made with, until its
 * longest line fits the width of the field.
 */
public class AutoResizeEditText extends EditText {

	/**
	 * Pixel size taken from the layout attributes in the constructor; it is the upper limit, and
	 * half of it is the lower one.
	 */
	private final float maxTextSize;

	private final Paint measurePaint = new Paint();

	public AutoResizeEditText(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	public AutoResizeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public AutoResizeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	private void fitText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Before layout the width is zero or less, so nothing is measured; onSizeChanged calls
		// fitText again once the view has a width.
		if (width <= 0) {
			return;
		}
		float size = maxTextSize;
		measurePaint.set(getPaint());
		// The size carries over from one line to the next and only ever falls. For example, with a
		// maximum of 40, a first line that fits at 34 leaves the second line starting at 34, so
		// the result fits the widest line.
		for (String line : getText().toString().split("\n")) {
			measurePaint.setTextSize(size);
			while (size > maxTextSize / 2 && measurePaint.measureText(line) > width) {
				size -= 1;
				measurePaint.setTextSize(size);
			}
		}
		// Setting the size only when it changed avoids a needless new layout on every keystroke.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText();
	}
}
