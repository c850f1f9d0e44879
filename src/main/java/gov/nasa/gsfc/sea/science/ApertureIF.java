/*
 * The interface that every aperture answers to: a field of view in the telescope's V2/V3 frame,
 * in arcsec unless a name says degrees.
 */
package gov.nasa.gsfc.sea.science;

import edu.stsci.fov.stc.STCShape;
import edu.stsci.siaf.SiafManager;
import edu.stsci.util.angle.Angle;
import edu.stsci.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.List;

import org.jdom2.Element;

public interface ApertureIF
    {
    /** Angle in degrees from (x, y) to the aperture's reference point, 0 along +V3. */
    double angleToFiducial(double x, double y);

    Point2D.Double rotateCoord(Coords coord, double offsetAngle);

    /** The X,Y offset that moves a target at oldPoint to newPoint ("RA Dec") at the roll angle. */
    Point2D.Double computePosTarg(String oldPoint, String newPoint, double angle);

    /** The sky position that an X,Y offset reaches from raAndDec at the roll angle. */
    Coords computePosTargDestination(Point2D.Double offset, Coords raAndDec, Angle rollAngle);

    boolean contains(double x, double y);

    ApertureIF createOffsetCopy(String newName, Point2D.Double offset, boolean offsetIsIdl);

    String getAladinName();

    /** Degrees from the V frame to the aperture's X,Y frame. */
    double getAngleOffset();

    double getCompositePrimaryAngle();

    ApertureIF getCompositePrimaryAperture();

    String getGroup();

    String getName();

    /** The V position of the aperture's reference point. */
    Point2D.Double getReferenceOffset();

    /** The V-space vertices less the given position. */
    Point2D.Double[] getRelativeVPosition(Point2D.Double currentOffset, boolean offsetIsIdl);

    String getRelativeVPositionString(ApertureIF primaryAper, Point2D.Double primaryOffset);

    /** Adds the aperture's polygon in RA/Dec about the pointing and roll to shapes and returns it. */
    List<STCShape> getSTCShapes(List<STCShape> shapes, ApertureIF primaryAper, Point2D.Double primaryOffset, boolean includeRelPosition, Coords currentRaAndDec, Angle currentRollAngle);

    String getSiafName();

    String getType();

    Point2D.Double getVOffsetFromXYOffset(Point2D.Double xyOffset);

    /** The primary aperture's reference point, or else primaryPosition, less primaryOffset. */
    Point2D.Double getVReferencePoint(ApertureIF primaryAper, Point2D.Double primaryPosition, Point2D.Double primaryOffset);

    String getVTTName();

    /** Radius of the largest circle about (x, y) inside the aperture; 0 outside. */
    double guaranteedCoverageRadius(double x, double y);

    /** Distance from (x, y) to the farthest vertex. */
    double maxExtent(double x, double y);

    /** Angle in degrees that the aperture and an object of the given radius spread from (x, y). */
    double maxSpread(double x, double y, double radius, ApertureIF reference, Aperture.SpreadType spreadType);

    /** Distance from (x, y) to the nearest edge; 0 inside. */
    double minExtent(double x, double y);

    void setSiafName(String siafName);

    String toDebugString();

    SiafManager getSiafManager();

    /** Adds the aperture's VOTable TABLE to parent. */
    void addSimpleTableContent(Element parent, ApertureIF primaryAper, Point2D.Double primaryOffset);
    }
