/*
 * The base of the apertures that are read from a resource file: a name, group and type, a
 * reference offset in V space and an angle offset, from which the X,Y frame of the aperture is
 * the V frame turned by the angle offset about the reference offset. A subclass holds the shape
 * and puts its VSpace vertices into fVSpaceVerteces in computeVSpacePostion.
 */
package gov.nasa.gsfc.sea.science;

import edu.stsci.siaf.SiafManager;
import edu.stsci.util.angle.Angle;
import edu.stsci.util.coords.Coords;
import edu.stsci.util.coords.Transform;

import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.resources.DataContainer;

import Jama.Matrix;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdom2.Element;

/**
 * The abstract base of the apertures defined by resource settings.
 */
public abstract class Aperture implements ApertureIF, VoTableBinding, Serializable
    {
    /**
     * Which side of the reference direction maxSpread measures.
     */
    public enum SpreadType { POS, NEG }

    /*
    ** Instance fields
    */

    // VSpace vertices, valid while fVSpaceComputed is true
    protected Point2D.Double[] fVSpaceVerteces = null;
    protected boolean fVSpaceComputed = false;

    private String fName = null;
    private String fGroup = null;
    private String fType = null;
    private String fSiafName = null;
    private String fVTTName = null;

    // Reference offset in V space, in arcsec, and angle offset, in degrees
    private double fV2 = 0.0;
    private double fV3 = 0.0;
    private double fAngle = 0.0;

    /*
    ** Instance methods
    */

    /**
     * Reads the settings Name, Group, Type, V2, V3 and Angle; a missing one keeps its value.
     */
    public void initFromResources(DataContainer data)
        {
        fName = readString(data, "Name", fName);
        fGroup = readString(data, "Group", fGroup);
        fType = readString(data, "Type", fType);
        fV2 = readDouble(data, "V2", fV2);
        fV3 = readDouble(data, "V3", fV3);
        fAngle = readDouble(data, "Angle", fAngle);
        fVSpaceComputed = false;
        }

    private static String readString(DataContainer data, String key, String value)
        {
        String read = data.getDataValue(key);
        return (read != null) ? read : value;
        }

    private static double readDouble(DataContainer data, String key, double value)
        {
        try
            {
            return data.getDataValueAsDouble(key);
            }
        catch (IllegalArgumentException e)
            {
            // Missing or not a number, as with the corners of QuadrilateralAperture
            return value;
            }
        }

    @Override
    public boolean equals(Object obj)
        {
        if (!(obj instanceof Aperture)) return false;
        Aperture other = (Aperture) obj;
        return Objects.equals(fName, other.fName) && Objects.equals(fGroup, other.fGroup) && Objects.equals(fType, other.fType)
                && (fV2 == other.fV2) && (fV3 == other.fV3) && (fAngle == other.fAngle);
        }

    /**
     * Compute the VSpace position of this aperture's vertices into fVSpaceVerteces.
     *
     * @see convertXYToV for the parameters
     */
    protected abstract void computeVSpacePostion(Point2D.Double offset, Point2D.Double cfLoc, double cfWidth, double cfHeight, double cfScale, double cfRotAngle);

    public Point2D.Double[] getVSpaceVerteces()
        {
        if (!fVSpaceComputed)
            {
            computeVSpacePostion(getReferenceOffset(), null, 0.0, 0.0, 1.0, fAngle);
            fVSpaceComputed = true;
            }
        return fVSpaceVerteces;
        }

    /**
     * Converts an X,Y offset about the center into a VSpace point: the offset is scaled, turned
     * by cfRotAngle and added to the center.
     *
     * @param xy X,Y offset, in arcsec
     * @param center VSpace position of the center
     * @param cfLoc Location of the field (not used here)
     * @param cfWidth Width of the field (not used here)
     * @param cfHeight Height of the field (not used here)
     * @param cfScale VSpace arcsec per X,Y arcsec
     * @param cfRotAngle Degrees from V2 to X (and from V3 to Y)
     */
    protected Point2D.Double convertXYToV(Point2D.Double xy, Point2D.Double center, Point2D.Double cfLoc, double cfWidth, double cfHeight, double cfScale, double cfRotAngle)
        {
        double angle = Math.toRadians(cfRotAngle);
        double x = cfScale * xy.x;
        double y = cfScale * xy.y;
        return new Point2D.Double(center.x + x * Math.cos(angle) - y * Math.sin(angle), center.y + x * Math.sin(angle) + y * Math.cos(angle));
        }

    private Point2D.Double xyToV(Point2D.Double xy)
        {
        return convertXYToV(xy, getReferenceOffset(), null, 0.0, 0.0, 1.0, fAngle);
        }

    private Point2D.Double vToXY(Point2D.Double v)
        {
        return convertXYToV(new Point2D.Double(v.x - fV2, v.y - fV3), new Point2D.Double(), null, 0.0, 0.0, 1.0, -fAngle);
        }

    @Override
    public Point2D.Double rotateCoord(Coords coord, double offsetAngle)
        {
        return convertXYToV(new Point2D.Double(coord.lon().inArcsecs(), coord.lat().inArcsecs()), new Point2D.Double(), null, 0.0, 0.0, 1.0, offsetAngle);
        }

    protected static double angleTo(double px, double py, double qx, double qy)
        {
        return SiafApertureAdapter.angleTo(px, py, qx, qy);
        }

    @Override
    public double angleToFiducial(double x, double y)
        {
        return angleTo(x, y, fV2, fV3);
        }

    private static Coords toCoords(Point2D.Double v)
        {
        return new Coords(Angle.arcsecs(v.x), Angle.arcsecs(v.y));
        }

    // The attitude that puts the reference offset at raDec with the given roll
    private Matrix attitude(Coords raDec, Angle roll)
        {
        return Transform.createTelescopeAttitudeMatrix(Angle.arcsecs(fV2), Angle.arcsecs(fV3), raDec.ra(), raDec.dec(), roll);
        }

    @Override
    public Point2D.Double computePosTarg(String oldPoint, String newPoint, double angle)
        {
        Point2D.Double result = new Point2D.Double(0.0, 0.0);
        if (oldPoint.equals(newPoint))
            {
            return result;
            }

        try
            {
            Coords oldInV = Transform.vCoordAtSkyPosition(Coords.valueOf(oldPoint), attitude(Coords.valueOf(newPoint), Angle.degrees(angle)));
            result = vToXY(new Point2D.Double(oldInV.lon().inArcsecs(), oldInV.lat().inArcsecs()));
            }
        catch (Exception e)
            {
            MessageLogger.getInstance().writeWarning(this, e.toString() + " computing the offset from " + oldPoint + " to " + newPoint + ".");
            }

        return result;
        }

    @Override
    public Coords computePosTargDestination(Point2D.Double offset, Coords raAndDec, Angle rollAngle)
        {
        return Transform.skyPositionAtVCoord(toCoords(xyToV(offset)), attitude(raAndDec, rollAngle));
        }

    /**
     * Converts a V offset relative to the focal point into RA/Dec, for V (0,0) at fpazRaDec with
     * the roll fpazAngle plus raDecAngle.
     */
    protected Coords xyToRaDec(Point2D.Double position, Coords fpazRaDec, Angle fpazAngle, Angle raDecAngle)
        {
        Angle roll = Angle.degrees(fpazAngle.inDegrees() + raDecAngle.inDegrees());
        Matrix telVMatrix = Transform.createTelescopeAttitudeMatrix(Angle.arcsecs(0), Angle.arcsecs(0), fpazRaDec.ra(), fpazRaDec.dec(), roll);
        return Transform.skyPositionAtVCoord(toCoords(position), telVMatrix);
        }

    /**
     * Returns a copy that shares no array with this aperture.
     */
    public Aperture cloneAperture()
        {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
            {
            try (ObjectOutputStream out = new ObjectOutputStream(bytes))
                {
                out.writeObject(this);
                }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
                {
                return (Aperture) in.readObject();
                }
            }
        catch (IOException | ClassNotFoundException e)
            {
            throw new IllegalStateException("Cannot copy aperture " + fName, e);
            }
        }

    /**
     * Returns a copy named newName whose reference offset is moved to the X,Y offset, or by the V
     * offset when offsetIsIdl is false.
     */
    @Override
    public ApertureIF createOffsetCopy(String newName, Point2D.Double offset, boolean offsetIsIdl)
        {
        Point2D.Double reference = offsetIsIdl ? xyToV(offset) : new Point2D.Double(fV2 + offset.x, fV3 + offset.y);
        Aperture copy = cloneAperture();
        copy.setName(newName);
        copy.fV2 = reference.x;
        copy.fV3 = reference.y;
        copy.fVSpaceComputed = false;
        return copy;
        }

    /**
     * Returns the reference offset less the VSpace position of the X,Y offset.
     */
    @Override
    public Point2D.Double getVOffsetFromXYOffset(Point2D.Double xyOffset)
        {
        Point2D.Double v = xyToV(xyOffset);
        return new Point2D.Double(fV2 - v.x, fV3 - v.y);
        }

    @Override
    public Point2D.Double getVReferencePoint(ApertureIF primaryAper, Point2D.Double primaryPosition, Point2D.Double primaryOffset)
        {
        Point2D.Double reference = (primaryAper != null) ? primaryAper.getReferenceOffset() : primaryPosition;
        Point2D.Double result = new Point2D.Double(reference.x, reference.y);
        if (primaryOffset != null)
            {
            result.x -= primaryOffset.x;
            result.y -= primaryOffset.y;
            }
        return result;
        }

    /**
     * Returns the VSpace vertices less the given position; offsetIsIdl is not used here.
     */
    @Override
    public Point2D.Double[] getRelativeVPosition(Point2D.Double currentOffset, boolean offsetIsIdl)
        {
        Point2D.Double[] vertices = getVSpaceVerteces();
        Point2D.Double[] result = new Point2D.Double[vertices.length];
        for (int i = 0; i < vertices.length; i++)
            {
            result[i] = new Point2D.Double(vertices[i].x - currentOffset.x, vertices[i].y - currentOffset.y);
            }
        return result;
        }

    public Point2D.Double[] getRelativeVPosition(ApertureIF primaryAper, Point2D.Double primaryPosition, Point2D.Double primaryOffset, boolean offsetIsIdl)
        {
        return getRelativeVPosition(getVReferencePoint(primaryAper, primaryPosition, primaryOffset), offsetIsIdl);
        }

    @Override
    public String getRelativeVPositionString(ApertureIF primaryAper, Point2D.Double primaryOffset)
        {
        Point2D.Double refPoint = (primaryAper != null) ? primaryAper.getReferenceOffset() : primaryOffset;
        String relativeTo = (primaryAper != null) ? primaryAper.getAladinName() : "V-Origin";

        String result = "\nRelative V Position:\n";
        result += "   " + getAladinName() + " relative to " + relativeTo + " centered at " + refPoint + "\n";
        for (Point2D.Double position : getRelativeVPosition(primaryAper, primaryOffset, null, false))
            {
            result += "      (" + position.x + ", " + position.y + ")\n";
            }
        return result;
        }

    /**
     * Returns a RESOURCE element to which addTableContent adds the aperture's TABLE.
     */
    @Override
    public Element getDomElementVOffset(ApertureIF primaryAper, Point2D.Double primaryOffset)
        {
        Element resource = new Element("RESOURCE", VO_TABLE_NAMESPACE);
        resource.setAttribute("ID", getAladinName());
        resource.setAttribute("name", getAladinName());
        resource.addContent(new Element("DESCRIPTION", VO_TABLE_NAMESPACE).setText(getName()));
        addTableContent(resource, primaryAper, primaryOffset);
        return resource;
        }

    /**
     * Adds a TABLE element holding the aperture's vertices to parent.
     */
    public abstract void addTableContent(Element parent, ApertureIF reference, Point2D.Double cfLoc);

    @Override
    public void addSimpleTableContent(Element parent, ApertureIF primaryAper, Point2D.Double primaryOffset)
        {
        addTableContent(parent, primaryAper, primaryOffset);
        }

    /**
     * Returns the name, or the subtitle when there is none.
     */
    public String getTitle()
        {
        return (fName != null && fName.length() > 0) ? fName : getSubtitle();
        }

    /**
     * Returns the non-empty group and type joined with "/".
     */
    public String getSubtitle()
        {
        return Stream.of(fGroup, fType).filter(part -> part != null && part.length() > 0).collect(Collectors.joining("/"));
        }

    @Override
    public String toDebugString()
        {
        return getClass().getSimpleName() + " " + fName + " (" + fGroup + "/" + fType + ")\n"
                + "   Reference offset: (" + fV2 + "\", " + fV3 + "\")\n"
                + "   Angle: " + fAngle + " degrees\n";
        }

    @Override
    public Point2D.Double getReferenceOffset()
        {
        return new Point2D.Double(fV2, fV3);
        }

    @Override
    public double getAngleOffset()
        {
        return fAngle;
        }

    @Override
    public double getCompositePrimaryAngle()
        {
        return getAngleOffset();
        }

    @Override
    public ApertureIF getCompositePrimaryAperture()
        {
        // Not a composite, so it is its own primary
        return this;
        }

    @Override
    public String getName()
        {
        return fName;
        }

    public void setName(String name)
        {
        fName = name;
        }

    @Override
    public String getAladinName()
        {
        return fName;
        }

    @Override
    public String getGroup()
        {
        return fGroup;
        }

    @Override
    public String getType()
        {
        return fType;
        }

    @Override
    public String getSiafName()
        {
        return fSiafName;
        }

    @Override
    public void setSiafName(String siafName)
        {
        fSiafName = siafName;
        }

    @Override
    public String getVTTName()
        {
        return fVTTName;
        }

    public void setVTTName(String name)
        {
        fVTTName = name;
        }

    @Override
    public SiafManager getSiafManager()
        {
        // Resource apertures have no SIAF
        return null;
        }
    }
