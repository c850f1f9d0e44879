/*
 * Stand-in for the outside angle library: an immutable angle, kept in degrees.
 */
package edu.stsci.util.angle;

public class Angle
    {
    private final double fDegrees;

    public Angle(double value, AngleUnits units)
        {
        fDegrees = value * units.fDegrees;
        }

    public static Angle degrees(double degrees)
        {
        return new Angle(degrees, AngleUnits.DEGREES);
        }

    public static Angle arcsecs(double arcsecs)
        {
        return new Angle(arcsecs, AngleUnits.ARCSECS);
        }

    public double inDegrees()
        {
        return fDegrees;
        }

    public double inArcsecs()
        {
        return fDegrees * 3600.0;
        }

    public Angle minus(Angle other)
        {
        return degrees(fDegrees - other.fDegrees);
        }
    }
