/*
 * Stand-in for the outside coordinates library: a position on the sphere, as RA/Dec or as
 * V2/V3 (longitude and latitude).
 */
package edu.stsci.util.coords;

import edu.stsci.util.angle.Angle;

public class Coords
    {
    private final Angle fLon;
    private final Angle fLat;

    public Coords(Angle lon, Angle lat)
        {
        fLon = lon;
        fLat = lat;
        }

    /**
     * Parses "RA Dec" in decimal degrees, separated by white space or a comma.
     *
     * @throws IllegalArgumentException when the text is not two numbers
     */
    public static Coords valueOf(String text)
        {
        String[] parts = text.trim().split("[\\s,]+");
        if (parts.length != 2)
            {
            throw new IllegalArgumentException("Not an \"RA Dec\" position: " + text);
            }
        return new Coords(Angle.degrees(Double.parseDouble(parts[0])), Angle.degrees(Double.parseDouble(parts[1])));
        }

    public Angle lon()
        {
        return fLon;
        }

    public Angle lat()
        {
        return fLat;
        }

    public Angle ra()
        {
        return fLon;
        }

    public Angle dec()
        {
        return fLat;
        }
    }
