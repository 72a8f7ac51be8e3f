/*
 * Collects touch samples into a list of at most four points and turns each full set into a Bezier
 * segment drawn onto an off-screen bitmap. onDraw only copies that bitmap to the screen. The last
 * point of each segment becomes the first point of the next, and the smoothed velocity and width
 * carry across segments, so the stroke width changes gradually. The bitmap is created lazily at
 * the view's current size and dropped by clear. It moves to and from a Bundle only when the host
 * calls onSaveInstanceState(Bundle) and onRestoreInstanceState(Bundle), which take a Bundle rather
 * than overriding the View methods.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature pad. Each four touch samples make a {@link Bezier} curve whose stroke gets thinner as
 * the finger moves faster. The strokes are kept in a bitmap, which survives rotation through
 * {@link #onSaveInstanceState(Bundle)}.
 */
public class SignatureView extends View {

    /**
     * Stroke widths in pixels; drawCurve keeps every width within this range.
     */
    private static final float MIN_WIDTH = 2f;
    private static final float MAX_WIDTH = 6f;
    /**
     * Weight of the previous speed, so a single fast sample does not make the stroke jump.
     */
    private static final float VELOCITY_FILTER_WEIGHT = 0.9f;

    private final Paint paint = new Paint();
    /**
     * Samples of the current segment: one to four entries during a stroke, empty after clear or
     * after a finger lift.
     */
    private final List<Point> points = new ArrayList<>();

    private Bitmap bitmap;
    private Canvas canvas;
    private float lastVelocity;
    private float lastWidth;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setFocusable(true);
    }

    public void clear() {
        points.clear();
        // The next stroke makes a new empty bitmap through getCanvas.
        bitmap = null;
        canvas = null;
        invalidate();
    }

    public void onSaveInstanceState(Bundle outState) {
        // When nothing has been drawn this stores null, and onRestoreInstanceState then leaves the
        // view empty.
        outState.putParcelable("signature", bitmap);
    }

    /**
     * Does nothing for a null state, as on a fresh start.
     */
    public void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null) {
            Bitmap saved = savedState.getParcelable("signature");
            if (saved != null) {
                // The copy is a mutable ARGB_8888 bitmap, because a Canvas can only draw on a
                // mutable bitmap.
                bitmap = saved.copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(bitmap);
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // Only the bitmap is drawn, so strokes appear once drawCurve has painted them into it.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point point = new Point(event.getX(), event.getY(), event.getEventTime());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking over the gesture while the user signs.
                getParent().requestDisallowInterceptTouchEvent(true);
                points.clear();
                points.add(point);
                lastVelocity = 0;
                // Every stroke starts at the middle width, 4, with no speed carried over from the
                // previous stroke.
                lastWidth = (MIN_WIDTH + MAX_WIDTH) / 2;
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(point);
                // drawCurve leaves one point in the list, so each further three moves draw the
                // next segment.
                if (points.size() == 4) {
                    drawCurve();
                }
                break;
            case MotionEvent.ACTION_UP:
                points.add(point);
                // the last samples end the curve at the point where the finger left
                while (points.size() < 4) {
                    // A tap gives down point p and up point p, so the list becomes p, p, p, p: a
                    // zero-length curve, which drawCurve draws as a dot.
                    points.add(point);
                }
                drawCurve();
                // drawCurve left the end point in the list; the stroke is over, so it is dropped.
                points.clear();
                break;
            default:
                // Other actions, such as a cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Draws the curve of the four collected samples; its end point starts the next curve.
     */
    private void drawCurve() {
        Bezier curve = new Bezier(points.get(0), points.get(1), points.get(2), points.get(3));
        Point end = points.get(3);
        // When first and last samples share a timestamp no speed can be measured, so the previous
        // velocity is reused.
        float speed = points.get(0).timestamp == end.timestamp ? lastVelocity : end.speedTo(points.get(0));
        // The new speed gets weight 0.9 and the previous velocity 0.1; for example, speed 2 after
        // velocity 0 gives 1.8.
        float velocity = VELOCITY_FILTER_WEIGHT * speed + (1 - VELOCITY_FILTER_WEIGHT) * lastVelocity;
        // Velocity 0 gives width 6 and velocity 1 gives 3. From velocity 2 on, 6 / 3 = 2, so the
        // width stays at MIN_WIDTH.
        float width = Math.max(MAX_WIDTH / (velocity + 1), MIN_WIDTH);
        // The curve's width runs from the previous segment's end width to the new one, so
        // neighbouring segments meet at equal width.
        curve.draw(getCanvas(), paint, lastWidth, width);
        // a tap gives no curve length, so it is drawn as a dot
        if (points.get(0).distanceTo(end) == 0) {
            paint.setStrokeWidth(width);
            getCanvas().drawPoint(end.x, end.y, paint);
        }
        lastVelocity = velocity;
        lastWidth = width;
        points.clear();
        points.add(end);
    }

    private Canvas getCanvas() {
        if (bitmap == null) {
            // createBitmap rejects a zero width or height, so a view that is not laid out yet gets
            // a bitmap of at least 1 by 1. The bitmap keeps the size it had when first made.
            bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        return canvas;
    }
}
