package cz.cylelin.aevi.smartpos.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Bezier
{
    private Point startPoint, endPoint;
    private Point controlPointOne, controlPointTwo;

    //bezier curve length needed to draw the line
    private int length;

    public Bezier() {

    }

    /**
     * @param startPoint the start point (p0)
     * @param controlPointOne the first control point (p1)
     * @param controlPointTwo the second control point (p2)
     * @param endPoint the end point (p3)
     */
    public Bezier(Point startPoint, Point controlPointOne, Point controlPointTwo, Point endPoint)
    {
        this.startPoint = startPoint;
        this.controlPointOne = controlPointOne;
        this.controlPointTwo = controlPointTwo;
        this.endPoint = endPoint;
        // Approximates curve length by the control polygon length; this is also the number of
        // points drawn, so one pixel spacing is roughly kept. Length zero draws nothing.
        length = (int) (startPoint.distanceTo(controlPointOne) +
                controlPointOne.distanceTo(controlPointTwo) +
                controlPointTwo.distanceTo(endPoint));
    }

    public Point getControlPointOne()
    {
        return controlPointOne;
    }

    /**
     * Renders the curve into the specified canvas with the specified paint pencil with varying stroke width
     *
     * @param canvas the canvas where we want to draw the path
     * @param pencil paintbrush
     * @param startWidth start width (on the start point)
     * @param endWidth end width (at the end point)
     */
    public void draw(Canvas canvas, Paint pencil, float startWidth, float endWidth)
    {
        float oldWidth = pencil.getStrokeWidth();
        float strokeFactor = endWidth - startWidth;
        // Samples t from 0 up to just below 1; the end point itself is never drawn.
        for (int i = 0 ; i < length ; i++) {
            float time = (float) i / length;
            //apply the Bezier curve formula to get the x and y coordinates
            float timeSq = time * time;
            float timeCube = timeSq * time;
            float timeInv = 1.0F - time;
            float timeInvSq = timeInv * timeInv;
            float timeInvCube = timeInvSq * timeInv;

            // Cubic Bezier: (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3. For t = 0.5 the
            // weights are 0.125, 0.375, 0.375, 0.125.
            float xe = (timeInvCube * startPoint.x) + 3.0F*(timeInvSq)*time*getControlPointOne().x + 3.0F*(timeInv)*(timeSq)*getControlPointTwo().x + timeCube*endPoint.x;
            float ye = (timeInvCube * startPoint.y) + 3.0F*(timeInvSq)*time*getControlPointOne().y + 3.0F*(timeInv)*(timeSq)*getControlPointTwo().y + timeCube*endPoint.y;

            pencil.setColor(Color.BLACK);
            // Width follows t cubed, so it stays near startWidth and changes mostly near the end;
            // at t = 0.5 only one eighth of the difference is applied.
            float strokeWidth = startWidth + timeCube*strokeFactor;
            pencil.setStrokeWidth(strokeWidth);
            pencil.setAntiAlias(true);
            pencil.setFilterBitmap(true);
            pencil.setDither(true);
            canvas.drawPoint(xe, ye, pencil);
        }
        // Restores the caller's stroke width. Color and the other paint flags are left changed.
        pencil.setStrokeWidth(oldWidth);
    }

    public Point getControlPointTwo()
    {
        return controlPointTwo;
    }

    @Override public String toString()
    {
        return "Bezier{" +
            "startPoint=" + startPoint +
            ", endPoint=" + endPoint +
            ", controlPointOne=" + controlPointOne +
            ", controlPointTwo=" + controlPointTwo +
            '}';
    }
}
