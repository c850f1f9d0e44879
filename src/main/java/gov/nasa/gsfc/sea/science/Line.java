/*
 * A straight line through two points.
 */
package gov.nasa.gsfc.sea.science;

import java.awt.geom.Point2D;

public class Line
    {
    private final Point2D.Double fStart;
    private final Point2D.Double fEnd;

    public Line(Point2D.Double start, Point2D.Double end)
        {
        // Copies, so that moving the given points later leaves the line where it was
        fStart = new Point2D.Double(start.x, start.y);
        fEnd = new Point2D.Double(end.x, end.y);
        }

    /**
     * Returns the x of the line at y.
     */
    public double solveForX(double y)
        {
        return fStart.x + (y - fStart.y) * (fEnd.x - fStart.x) / (fEnd.y - fStart.y);
        }
    }
