/*
 * Stand-in for the outside coordinates library: the telescope attitude between the V frame and
 * the sky, and plane polygon tests on V-space vertices.
 */
package edu.stsci.util.coords;

import edu.stsci.util.angle.Angle;

import Jama.Matrix;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class Transform
    {
    /**
     * Returns the rotation A with A·u(v2, v3) = u(ra, dec), where the V3 axis at (v2, v3) points
     * at position angle roll (from north through east) at (ra, dec).
     */
    public static Matrix createTelescopeAttitudeMatrix(Angle v2, Angle v3, Angle ra, Angle dec, Angle roll)
        {
        // Each frame's columns are the point, its direction of increasing longitude and its
        // direction of increasing latitude; both are right-handed.
        Matrix vFrame = localFrame(Math.toRadians(v2.inDegrees()), Math.toRadians(v3.inDegrees()), 0.0);
        Matrix skyFrame = localFrame(Math.toRadians(ra.inDegrees()), Math.toRadians(dec.inDegrees()), Math.toRadians(roll.inDegrees()));
        return skyFrame.times(vFrame.transpose());
        }

    /**
     * Returns the local frame at (lon, lat) turned by angle about the point, so that its latitude
     * direction lies at that angle from north through east.
     */
    private static Matrix localFrame(double lon, double lat, double angle)
        {
        double[] point = unitVector(lon, lat);
        double[] east = { -Math.sin(lon), Math.cos(lon), 0.0 };
        double[] north = { -Math.sin(lat) * Math.cos(lon), -Math.sin(lat) * Math.sin(lon), Math.cos(lat) };
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double[][] frame = new double[3][3];
        for (int i = 0; i < 3; i++)
            {
            frame[i][0] = point[i];
            frame[i][1] = cos * east[i] - sin * north[i];
            frame[i][2] = cos * north[i] + sin * east[i];
            }
        return new Matrix(frame);
        }

    private static double[] unitVector(double lon, double lat)
        {
        return new double[] { Math.cos(lon) * Math.cos(lat), Math.sin(lon) * Math.cos(lat), Math.sin(lat) };
        }

    /**
     * Returns the angles of rotation · u(position); the longitude is kept in [0, 360) when
     * wrapped, else in (-180, 180].
     */
    private static Coords rotate(Matrix rotation, Coords position, boolean wrapped)
        {
        double[] u = unitVector(Math.toRadians(position.lon().inDegrees()), Math.toRadians(position.lat().inDegrees()));
        double[][] w = rotation.times(new Matrix(u, 3)).getArray();
        double lon = Math.toDegrees(Math.atan2(w[1][0], w[0][0]));
        if (wrapped && lon < 0.0)
            {
            lon += 360.0;
            }
        double lat = Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, w[2][0]))));
        return new Coords(Angle.degrees(lon), Angle.degrees(lat));
        }

    public static Coords skyPositionAtVCoord(Coords vCoord, Matrix attitude)
        {
        return rotate(attitude, vCoord, true);
        }

    public static Coords vCoordAtSkyPosition(Coords skyPosition, Matrix attitude)
        {
        return rotate(attitude.transpose(), skyPosition, false);
        }

    public static boolean polygonContains(double x, double y, Point2D.Double[] vertices)
        {
        Path2D.Double path = new Path2D.Double();
        path.moveTo(vertices[0].x, vertices[0].y);
        for (int i = 1; i < vertices.length; i++)
            {
            path.lineTo(vertices[i].x, vertices[i].y);
            }
        path.closePath();
        return path.contains(x, y);
        }

    /**
     * Returns the distance to the nearest side, or Double.MAX_VALUE when there are no vertices.
     */
    public static double distanceToEdge(double x, double y, Point2D.Double[] vertices)
        {
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i < vertices.length; i++)
            {
            Point2D.Double next = vertices[(i + 1) % vertices.length];
            nearest = Math.min(nearest, Line2D.ptSegDist(vertices[i].x, vertices[i].y, next.x, next.y, x, y));
            }
        return nearest;
        }
    }
