/*
 * Stand-in for the outside STC library: a polygon of RA/Dec vertices.
 */
package edu.stsci.fov.stc;

import edu.stsci.util.coords.Coords;

public class STCPolygon implements STCShape
    {
    private final Coords[] fVertices;

    public STCPolygon(Coords[] vertices)
        {
        fVertices = vertices;
        }

    /**
     * Returns the STC-S text "Polygon ICRS ra1 dec1 ra2 dec2 ...", in degrees.
     */
    @Override
    public String toString()
        {
        StringBuilder text = new StringBuilder("Polygon ICRS");
        for (Coords vertex : fVertices)
            {
            text.append(' ').append(vertex.ra().inDegrees()).append(' ').append(vertex.dec().inDegrees());
            }
        return text.toString();
        }
    }
