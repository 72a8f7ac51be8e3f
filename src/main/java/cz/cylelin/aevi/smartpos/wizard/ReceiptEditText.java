/*
 * Paints a horizontal rule under each text line before the normal text drawing, and fills the
 * whole view height with rules even when fewer lines are written.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import cz.cylelin.aevi.smartpos.ui.view.AutoResizeEditText;
import cz.cylelin.aevi.smartpos.vf.cz.R;

/**
 * Multi line editText that draws a ruled line under each of its lines.
 */
public class ReceiptEditText extends AutoResizeEditText {

    private Rect lineBounds = new Rect();
    private Paint linePaint = new Paint();

    private void initPaint() {
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(getResources().getColor(R.color.gray_315));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The number of rules is however many lines fit in the height, or the text's line count if
        // that is larger. For example, a height of 200 and a line height of 40 give 5 rules, but 7
        // lines of text give 7.
        int count = getHeight() / getLineHeight();
        if (getLineCount() > count) {
            count = getLineCount();
        }
        Rect r = lineBounds;
        Paint paint = linePaint;
        // Fills r with the first line's bounds and returns its baseline. Each later rule steps
        // down by one line height and is drawn 1 pixel below its baseline.
        int baseline = getLineBounds(0, r);
        for (int i = 0; i < count; i++) {
            canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
            baseline += getLineHeight();
        }
        // Called after the rules so the text is painted over them.
        super.onDraw(canvas);
    }

    public ReceiptEditText(Context context) {
        super(context);
        initPaint();
    }

    public ReceiptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ReceiptEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }
}
