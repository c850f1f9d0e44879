/*
 * Stand-in for the outside SIAF library: one aperture of a Science Instrument Aperture File, with
 * its ideal-frame corners and the transform between its ideal frame and the V frame.
 */
package edu.stsci.siaf;

import edu.stsci.util.angle.Angle;
import edu.stsci.util.coords.Coords;

import java.awt.geom.Point2D;

public class SiafEntry
    {
    public String AperName;
    public String InstrName;
    public Angle V2Ref;
    public Angle V3Ref;
    // Angle from the V3 axis to the ideal Y axis
    public Angle V3IdlYAng;
    // Ideal-frame corners, in arcsec
    public double[] XIdlVert;
    public double[] YIdlVert;
    public SiafManager siafManager;

    private Point2D.Double[] fVSpaceVerteces = null;

    public Coords idlToV(Point2D.Double idl)
        {
        double theta = Math.toRadians(V3IdlYAng.inDegrees());
        double v2 = V2Ref.inArcsecs() - idl.x * Math.cos(theta) + idl.y * Math.sin(theta);
        double v3 = V3Ref.inArcsecs() + idl.x * Math.sin(theta) + idl.y * Math.cos(theta);
        return new Coords(Angle.arcsecs(v2), Angle.arcsecs(v3));
        }

    public Point2D.Double vToIdl(Coords v)
        {
        // The ideal-to-V rotation with its X reflection is its own inverse.
        double theta = Math.toRadians(V3IdlYAng.inDegrees());
        double dv2 = v.lon().inArcsecs() - V2Ref.inArcsecs();
        double dv3 = v.lat().inArcsecs() - V3Ref.inArcsecs();
        return new Point2D.Double(-dv2 * Math.cos(theta) + dv3 * Math.sin(theta), dv2 * Math.sin(theta) + dv3 * Math.cos(theta));
        }

    /**
     * Returns the corners in V space, kept until resetVSpaceVerteces.
     */
    public Point2D.Double[] getVSpaceVerteces()
        {
        if (fVSpaceVerteces == null)
            {
            fVSpaceVerteces = new Point2D.Double[XIdlVert.length];
            for (int i = 0; i < XIdlVert.length; i++)
                {
                Coords v = idlToV(new Point2D.Double(XIdlVert[i], YIdlVert[i]));
                fVSpaceVerteces[i] = new Point2D.Double(v.lon().inArcsecs(), v.lat().inArcsecs());
                }
            }
        return fVSpaceVerteces;
        }

    public void resetVSpaceVerteces()
        {
        fVSpaceVerteces = null;
        }
    }
