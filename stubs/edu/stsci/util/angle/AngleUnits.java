/*
 * Stand-in for the outside angle library: the units an Angle can be given in.
 */
package edu.stsci.util.angle;

public enum AngleUnits
    {
    DEGREES(1.0),
    ARCSECS(1.0 / 3600.0);

    // How many degrees one of this unit is
    final double fDegrees;

    AngleUnits(double degrees)
        {
        fDegrees = degrees;
        }
    }
