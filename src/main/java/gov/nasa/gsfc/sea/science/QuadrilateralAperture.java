/*
 * Models an aperture shaped as a four-sided polygon, whose corners are stored as X,Y offsets about
 * its center and are read from resource keys V0x..V3y. Those offsets are converted into VSpace
 * points by computeVSpacePostion, and every geometric query (containment, spread, extents,
 * coverage) then works on the VSpace vertices from getVSpaceVerteces. The trimming methods edit
 * the raw offsets on a copy and clear fVSpaceComputed so that the VSpace points are rebuilt from
 * the new corners. Further methods export the corners as a VOTable TABLE element or as an STC
 * polygon in RA/Dec.
 */
package gov.nasa.gsfc.sea.science;

import edu.stsci.fov.stc.STCPolygon;
import edu.stsci.fov.stc.STCShape;
import edu.stsci.util.angle.Angle;
import edu.stsci.util.angle.AngleUnits;
import edu.stsci.util.coords.Coords;

import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.resources.DataContainer;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

import org.jdom2.Element;

/**
 * A class to represent quadrilateral polygon apertures.
 */
public class QuadrilateralAperture extends Aperture
    {
    /*
    ** Instance fields
    */

    // X,Y offsets of the vertices about the center
    private double[] fXVertex = new double[4];
    /**
     * Kept parallel with fXVertex: index i in both arrays is one corner, and consecutive indices
     * (3 wrapping to 0) form the sides that the trimming methods work on.
     */
    private double[] fYVertex = new double[4];

    /*
    ** Instance methods
    */

    @Override
	public boolean
    equals
	(
	Object	obj
	)
	{
	if (obj == this) return true;
	// The inherited fields are compared first, so two quadrilaterals with the same corners but
	// different base aperture settings are still unequal.
	if (!super.equals(obj)) return false;

	if (!(obj instanceof QuadrilateralAperture)) return false;
	QuadrilateralAperture poly = (QuadrilateralAperture) obj;

	for (int i = 0; i < 4; i++)
	    {
	    // Corners are compared exactly with !=, so 0.0 and -0.0 count as equal while a NaN
	    // coordinate never matches, not even itself.
	    if (fXVertex[i] != poly.fXVertex[i]) return false;
	    if (fYVertex[i] != poly.fYVertex[i]) return false;
	    }

	return true;
	}

    /**
     * Initializes an aperture from a resource file
     */
    @Override
	public void
    initFromResources
	(
	DataContainer data
	)
	{
	super.initFromResources(data);

	try
	    {
	    for (int i = 0; i < 4; i++)
		{
		// Keys are built as "V0x", "V0y" up to "V3x", "V3y"; the loop stops at the first value
		// that fails, so that corner and all later ones keep their earlier values (zero on a new
		// instance).
		fXVertex[i] = data.getDataValueAsDouble("V" + i + "x");
		fYVertex[i] = data.getDataValueAsDouble("V" + i + "y");
		}
	    }
        catch (IllegalArgumentException e)
            {
            // Do nothing.
            }
	catch (Exception e)
	    {
	    MessageLogger logger = MessageLogger.getInstance();
	    logger.writeWarning(this, e.toString() + " reading vertices.");
	    }
	}

    /**
     * Returns the angle subtended for an object at the specified position.
     * 
     * @param x x-coordinate of the source
     * @param y y-coordinate of the source
     * @param radius object radius, in arcsec
     * @param  reference  Optional reference direction for computing the spread.
     *                    Object will be rotated so that this direction points up
     *                    before the spread is computed.
     */
    @Override
	public double
    maxSpread
	(
	double		x,
	double		y,
	double		radius,
    ApertureIF      reference,
    SpreadType      spreadType
	)
	{
	// A point inside the polygon keeps this value of 180 degrees, since tangent angles to the
	// edges have no meaning there.
	double	maxSpread = 180.0;

	double	maxAngle = 0.0;
	double	currentAngle = 0.0;
	double	angleSpread = 0.0;
	double	distance = 0.0;
	Point2D.Double centralVertex = null;

	// Tangent points are not of interest if the point is within the polygon
	if (!contains(x, y))
	    {
            if (reference == null)
                {
                // With no reference given, this aperture's own fiducial direction is used as the
                // zero angle.
                reference = this;
                }

            double       refAngle = reference.angleToFiducial(x, y);

	    // Get the vertices
        Point2D.Double[] vertices = getVSpaceVerteces();

	    // Make sure there are vertices
	    if (vertices != null)
		{
		// Compute the angle to each vertex, relative to the reference direction
		for (Point2D.Double vertex : vertices)
		    {
		    // Get the angle to the vertex, then subtract the angle
		    // of the reference direction to get relative angle
		    currentAngle = angleTo(x, y, vertex.x, vertex.y) - refAngle;

		    // Negate the angle if we're looking for a negative offset
		    if (spreadType == SpreadType.NEG)
		    	{
		    	// Negating lets the same search for the largest positive angle find the largest
		    	// offset on the opposite side of the reference direction.
		    	currentAngle = -currentAngle;
		    	}
		    
		    // Make sure the angle is between -180 and +180
		    if (currentAngle <= -180.0)
		        {
		        // Brings every angle into the range (-180, 180], e.g. -200 becomes 160 and 190
		        // becomes -170, so that the later comparison is not skewed by wrap-around.
		        currentAngle += 360.0;
		        }
		    if (currentAngle > 180.0)
		        {
		        currentAngle -= 360.0;
		        }

		    // Is this the most extreme angle?  If so, save it
		    if (currentAngle > maxAngle)
		        {
		        // Since maxAngle starts at zero, only vertices above the reference direction can
		        // be chosen; if none are, centralVertex stays null and the spread from vertices is
		        // zero.
		        maxAngle = currentAngle;
	            centralVertex = vertex;
		        }
		    else if (currentAngle == maxAngle)
		        {
		        // To break the tie, take the farther vertex
                if ((centralVertex != null) && (centralVertex.distance(x, y) < vertex.distance(x, y)))
		            {
		            // Taking the farther of two equally angled vertices gives a larger distance
		            // and so a smaller object half-angle added below.
		            maxAngle = currentAngle;
	                centralVertex = vertex;
		            }
		        }
		    }
		}

	    // Add in the object's spread to get the total spread
	    // (Make sure we don't divide by zero)
        if (centralVertex != null)
	    	{
	    	distance = centralVertex.distance(x, y);
	    	}
	    if (distance > 0.0)
	    	{
	    	// The object's angular half-width seen from the source at this distance; e.g. radius 1
	    	// at distance 2 gives asin(0.5) = 30 degrees, so a vertex angle of 20 yields a spread
	    	// of 50.
	    	angleSpread = Math.toDegrees(Math.asin(radius / distance));
	    	}
	    maxSpread = angleSpread + maxAngle;
	    }
	    
	return maxSpread;
	}

    /**
     * Returns the distance from the reference point that encloses the entire object.
     * 
     * @param x x-coordinate of the reference point
     * @param y y-coordinate of the reference point
     */
    @Override
	public double
    maxExtent
	(
	double		x,
	double		y
	)
	{
	double	extent = 0.0;

    // Look at each point
    Point2D.Double[] vertices = getVSpaceVerteces();
    if (vertices != null)
		{
	    for (Point2D.Double vertex : vertices)
		{
		// The point of a polygon farthest from any given point is always one of its vertices, so
		// checking the corners alone gives the full extent.
		extent = Math.max(extent, vertex.distance(x, y));
		}
	    }

	return extent;
	}

    /**
     * Returns distance from the reference point to the nearest part of the object.
     * 
     * @param x x-coordinate of the reference point
     * @param y y-coordinate of the reference point
     */
    @Override
	public double
    minExtent
	(
	double		x,
	double		y
	)
	{
		double	extent = 0.0;
		
		// The branch is left empty on purpose: for a contained point the result stays at the 0.0
		// set above.
		if (contains(x, y))
		    {
		    // The minimum extent is zero, if the point is contained.
		    }
        else
            {
            // If the point is not contained, the minimum extent is its
            // distance to the nearest edge.
            double distance = distanceToEdge(x, y);
            // Double.MAX_VALUE is the sentinel distanceToEdge returns when there are no vertices
            // to measure.
            if (distance < Double.MAX_VALUE)
                {
                extent = distance;
                }
            else
                {
                // Uh-oh.
                System.err.println("Error computing minExtent from point " + x + ", " + y + " for aperture" + this);
	        }
	    }

	return extent;
	}

    
    /**
     * Returns minumum distance from point to any edge of the aperture
     * 
     * @param px x-coordinate of the reference point
     * @param py y-coordinate of the reference point
     * @return Distance to nearest edge, or Double.MAX_VALUE if something goes wrong
     */
    protected double distanceToEdge(double px, double py)
        {
        double nearestDist = Double.MAX_VALUE;
        Point2D.Double[] vertices = getVSpaceVerteces();
        
        if (vertices != null)
            {
            for (int i = 0; i < vertices.length; i++) 
                {
                // Each side runs from vertex i to vertex i+1, and the last side closes back to
                // vertex 0, so all four sides, including 3->0, are measured.
                Point2D.Double end1 = vertices[0];
                if (i < vertices.length - 1)
                    end1 = vertices[i + 1];
                Point2D.Double end0 = vertices[i];
                
                // ptSegDist measures to the closest point on the finite segment, which may be an
                // endpoint, not to the infinite line through it.
                nearestDist = Math.min(nearestDist, Line2D.ptSegDist(end0.getX(), end0.getY(), end1.getX(), end1.getY(), px, py));
                }
		}
        
        return nearestDist;
        }
    
    /**
     * Returns the radius in arcsec of a circle center on (x,y) that will be
     * guaranteed to be entirely within the aperture.
     * 
     * @param x x-coordinate of the center of the circle
     * @param y y-coordinate of the center of the circle
     */
    @Override
	public double
    guaranteedCoverageRadius 
	(
	double		x,
	double		y
	)
	{
	double	radius = 0.0;
	
	if (contains(x, y))
	    {
	    // For a point inside, the distance to the nearest edge is the radius of the largest circle
	    // centered there that stays within the polygon; points outside get 0.
	    double distance = distanceToEdge(x, y);
	    if (distance < Double.MAX_VALUE)
	        {
	        radius = distance;
	        }
	    else
            {
            // Uh-oh.
	        System.err.println("Error computing guaranteed coverage from point " + x + ", " + y + " for aperture" + this);
            }
	    }
        
	return radius;
	}

    /**
     * Test whether the given point is contained within the aperture
     * 
     * @param x x-coordinate of the reference point
     * @param y y-coordinate of the reference point
     */
    @Override
	public boolean
    contains
	(
	double		x,
	double		y
	)
	{
	Point2D.Double[] vertices = getVSpaceVerteces();

	int	crossings = 0;

	// Start with the last side
	int	points = vertices.length;
	// Ray casting to the right of the point starts with the closing side from the last vertex to
	// vertex 0.
	double xStart = vertices[points - 1].getX();
	double yStart = vertices[points - 1].getY();

	for (int i = 0; i < points; i++)
		{
		// Get this vertex's coordinates
		double xEnd = vertices[i].getX();
		double yEnd = vertices[i].getY();

		// Horizontal segments cannot be crossed by a ray from the pixel
		if (yEnd != yStart)
			{
			double lowX;
			double highX;
			// Sorts the side's x range so that sides lying wholly to the left of the point are
			// skipped cheaply.
			if (xEnd < xStart)
				{
				lowX = xEnd;
				highX = xStart;
				}
			else
				{
				lowX = xStart;
				highX = xEnd;
				}
			// Only segments not entirely to the left of the point can be crossed
			if (x < highX)
				{
				// Process the segment if it crosses the ray
				if (yStart < yEnd)
					{
					// The half-open y test, including the lower end and excluding the upper, makes
					// a vertex shared by two sides count only once.
					if ((y >= yStart) && (y < yEnd))
						{
						// Edge is to the right of the point
						if ((x < lowX) ||
							((x - xStart) < ((y - yStart) / (yStart - yEnd) * (xStart - xEnd))))
							crossings++;
						}
				   	}
				else
					{
					// Same test for a side that runs downward; the intersection x is computed from
					// the lower end, here (xEnd, yEnd).
					if ((y >= yEnd) && (y < yStart))
						{
						// Edge is to the right of the point
						if ((x < lowX) ||
							((x - xEnd) < ((y - yEnd) / (yStart - yEnd) * (xStart - xEnd))))
							crossings++;
				   		}
				   	}
				}
			}

		// Move to the next edge
		xStart = xEnd;
		// The current vertex becomes the start of the next side, so each side is visited exactly
		// once.
		yStart = yEnd;
		}

	// Inside if the number of crossings is odd
	// E.g. for the unit square (0,0),(1,0),(1,1),(0,1) and point (0.5,0.5), only the side
	// (1,0)-(1,1) lies to the right and spans y, giving one crossing, so the point is inside.
	return (crossings & 1) != 0;
	}

    /**
     * Compute the VSpace position of this aperture's vertices.
     *
     * @param    offset Aperture center offset (not used here)
     * @param    cfLoc Location passed on to the vertex conversion
     * @see      computeVSpacePostion() in Aperture
     */
    @Override
	protected void
    computeVSpacePostion
	(Point2D.Double offset, Point2D.Double cfLoc, double cfWidth, double cfHeight, double cfScale, double cfRotAngle
	)
	{
	// Convert each vertex into VSpace
	Point2D.Double   v;
	Point2D.Double   centerPoint = null;

	// Copy the vertices
	fVSpaceVerteces = new Point2D.Double[4];
	for (int i = 0; i < 4; i++)
	    {
	    // Create a point from the arguments
	    v = new Point2D.Double(fXVertex[i], fYVertex[i]);
	    centerPoint = getReferenceOffset();
	    // Each raw offset is placed relative to the aperture's reference offset and then mapped
	    // with the given location, size, scale and rotation into VSpace.
	    fVSpaceVerteces[i] = convertXYToV( v, centerPoint, cfLoc, cfWidth, cfHeight, cfScale, cfRotAngle );
	    }
	}

    // Not a real method; for debugging only
    public String
    toVSpaceDebugString
	()
	{
	// Reads fVSpaceVerteces directly, so computeVSpacePostion must have filled them before this is
	// called.
	String value = super.toDebugString();

	value += "   Points:\n";

	// Return the vertex values
	for (int i = 0; i < 4; i++)
	    {
	    // Each corner is printed twice, in the units marked with a double quote and then divided
	    // by 60 and marked with a single quote, i.e. arcsec and arcmin.
	    value += "      (" + fVSpaceVerteces[i].x + "\", " + fVSpaceVerteces[i].y + "\")" +
	    		";  (" + (fVSpaceVerteces[i].x / 60) + "', " + (fVSpaceVerteces[i].y / 60) + "')\n";
	    }

	return value;
	}

    @Override
    public String
    toDebugString
	()
	{
	String value = super.toDebugString();

	value += "   Points:\n";

	// Return the vertex values
	for (int i = 0; i < 4; i++)
	    {
	    // Same layout as the VSpace version, but prints the raw offsets about the center as loaded
	    // or trimmed.
	    value += "      (" + fXVertex[i] + "\", " + fYVertex[i] + "\")" +
	    		";  (" + (fXVertex[i] / 60) + "', " + (fYVertex[i] / 60) + "')\n";
	    }

	return value;
	}

    @Override
	public void
    addTableContent
	(Element parent, ApertureIF reference, Point2D.Double cfLoc
	)
	{
	// Create a TABLE element within the supplied parent element to hold the content
	// specific to this type of aperture
	Element table = new Element( "TABLE", VO_TABLE_NAMESPACE);

	// Add the ID attribute
	table.setAttribute( "ID", getTitle() );
	table.setAttribute( "name", getSubtitle() );

	// Add a PARAM subelement (name = Region, value = Polygon)
	String[][] param = { { "name", "Region" }, { "value", "Polygon" } };
	// The PARAM marks the table's region type as Polygon; the two FIELDs then describe the X and Y
	// vertex offset columns, in arcsec, with their STC paths.
	table.addContent( VoTableUtil.getElement( "PARAM", param) );

	// Add the two relative coordinate offsets
	table.addContent( VoTableUtil.getField( "VXO", "VertexXOffset", "float", "arcsec",
	        "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[1]" ) );
	table.addContent( VoTableUtil.getField( "VYO", "VertexYOffset", "float", "arcsec",
	        "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[2]" ) );

	// Get the polygon's relative vertex offsets
	Point2D.Double[] offsets = getRelativeVPosition( reference, getReferenceOffset(), cfLoc, true);

	// Add the vertex data
	table.addContent( VoTableUtil.getPolygonTableData( getTitle(), offsets ) );

	// Add this new table to the parent
	parent.addContent( table );
		
	}

    /**
     * Relative vertex positions are not provided by this variant; always returns null.
     *
     * @return null
     */
    private Point2D.Double[]
    getRelativeVPosition
	(ApertureIF reference, Point2D.Double cfLoc, boolean shrink
	)
        {
        return null;
        }
    
    @Override
	public List<STCShape>
    getSTCShapes
	(List<STCShape> shapes, ApertureIF reference, Point2D.Double cfLoc, boolean vertical, Coords fpazRaDec, Angle fpazAngle
	)
        {
        // Ensure that the shape list is valid
        if ( shapes == null )
            {
            // A null list is replaced with a new one, so callers may pass null and use the
            // returned list.
            shapes = new Vector<STCShape>();
            }

        // Vertex positions are taken relative to the reference point of the given aperture, and
        // vertical is passed to select their orientation.
        Point2D.Double[] positions = getRelativeVPosition( getVReferencePoint( reference, null, cfLoc ), vertical );
        Coords[] raDecPositions = new Coords[positions.length];
        Angle raDecAngle = new Angle( 0.0, AngleUnits.DEGREES );

        for (int index = 0; index < positions.length; index++)
            {
            // Each relative position is converted to sky coordinates about the focal-plane
            // position and angle, with a zero extra rotation.
            raDecPositions[index] = xyToRaDec(positions[index], fpazRaDec, fpazAngle, raDecAngle);
            }

        // Add a polygon shape to the list
        shapes.add( new STCPolygon( raDecPositions  ));

        // Return the shape list
        return shapes;
        }

    /**
     * Special method to reduce the geometry of an aperture. It copies this
     * aperture and then shortens every side of the copy that is longer than
     * max (and not shorter than min) to max, keeping its midpoint.
     * 
     * @param name The identifier for the newly changed aperture
     * @param min Sides shorter than this are left alone
     * @param max The maximum permitted length for a side
     */
    public QuadrilateralAperture
    createTrimmedCopy
    (String name, double min, double max)
        {
        // All trimming happens on the copy; the receiver's corners are left untouched.
        QuadrilateralAperture trimmedFov = (QuadrilateralAperture)cloneAperture();
        
        // Fix sides a (0->1) and b (2->3)
        trimmedFov.trimSide(0, 1, min, max);
        // Sides 0->1 and 2->3 are opposite each other, as are 1->2 and 3->0, so each pair is
        // trimmed together.
        trimmedFov.trimSide(2, 3, min, max);
        
        // Now fix sides c (1->2) and d (3->0)
        trimmedFov.trimSide(1, 2, min, max);
        trimmedFov.trimSide(3, 0, min, max);
        
        if (name != null)
            {
            // Without a name, the copy keeps the names taken over from cloneAperture.
            trimmedFov.setName(name);
            trimmedFov.setVTTName(name);
            }
        
        return trimmedFov;
        }

    /**
     * Same basic function as createTrimmedCopy but this method trims the quadrilateral in y.
     * The side with the greatest difference in y and its opposite side are picked out, and
     * the end points of those sides on a copy are moved along the sides so that their y lies
     * within the range of min to max. If any point had to be moved, the trimmed copy is
     * returned; otherwise 'this' is returned.
     *
     * @param name The identifier for the trimmed copy
     * @param min The minimum permitted y
     * @param max The maximum permitted y
     * 
     * @return A Quadrilateral Aperture whose trimmed sides fit within the min/max range.
     */
    public QuadrilateralAperture
    createTrimmedYCopy
    (String name, double min, double max)
        {
        boolean changed = false;
        QuadrilateralAperture trimmedFov = (QuadrilateralAperture)this.cloneAperture();
        
        if (name != null)
            {
            trimmedFov.setName(name);
            trimmedFov.setVTTName(name);
            }
        
        // Find the side with the greatest difference in y's
        int longestIndex = 0;
        // Side lengths in y are measured on this aperture's corners; the first side with the
        // largest difference wins ties because the test is strict.
        double longestLength = Double.MIN_VALUE;
        for (int index = 0; index < 4; index++)
            {
            double length = Math.abs(fYVertex[index] - fYVertex[(index + 1) % 4]);
            if (length > longestLength)
                {
                longestLength = length;
                longestIndex = index;
                }
            }
        
        // The opposite side starts two vertices further on
        int otherIndex = (longestIndex + 2) % 4;
        
        // The non-short-circuit |= ensures the opposite side is trimmed even when the first call
        // already reported a change.
        changed |= trimmedFov.trimSideInY(longestIndex, (longestIndex + 1) % 4, min, max);
        changed |= trimmedFov.trimSideInY(otherIndex, (otherIndex + 1) % 4, min, max);

        // When nothing moved, the original is returned and the named copy is discarded, so callers
        // cannot rely on the result having the new name.
        return (changed ? trimmedFov : this);
        }

    public double getYMidpoint()
        {
        double ymin = Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        // Uses the raw offsets, not the VSpace vertices; e.g. y values -3, 1, 2, 5 give (−3 + 5) /
        // 2 = 1.
        for (double y :  fYVertex )
            {
            if (y < ymin) ymin = y;
            if (y > ymax) ymax = y;
            }
        return (ymin + ymax) / 2;
        }
    
    /**
     * Find the y of each end point. If the end point has a y greater than max, set it to max
     * and adjust its x.  If it's less then min, do the same.
     * 
     * @param p1Index index of the first end point
     * @param p2Index index of the second end point
     * @param min minimum permitted y
     * @param max maximum permitted y
     * @return true if any end point was moved
     */
    private boolean trimSideInY(int p1Index, int p2Index, double min, double max)
        {
        // Works on copies of the two corners so that the arrays change only once it is known that
        // a point has moved.
        Point2D.Double points[] = {
                new Point2D.Double(fXVertex[p1Index], fYVertex[p1Index]),
                new Point2D.Double(fXVertex[p2Index], fYVertex[p2Index]),
                };
        // The line is built from the original end points before either one is moved, so both are
        // adjusted along the same side.
        Line line = new Line(points[0], points[1]);
        
        // If any of the points has a y-value outside the range of min to max...
        boolean processedAny = false;
        for (Point2D.Double point : points)
            {
            // If the y of the point is greater than the max...
            if (point.y > max)
                {
                // Reset it to the max
                point.y = max;
                // Adjust its x
                point.x = line.solveForX(point.y);
                // E.g. for a side from (0,-5) to (4,5) with min -2 and max 3, (4,5) moves to
                // (3.2,3) and (0,-5) moves to (1.2,-2), both staying on the side.
                processedAny = true;
                }
            else if (point.y < min)
                {
                point.y = min;
                point.x = line.solveForX(point.y);
                processedAny = true;
                }
            }
        
        if (processedAny)
            {
            fXVertex[p1Index] = points[0].x;
            fYVertex[p1Index] = points[0].y;
            fXVertex[p2Index] = points[1].x;
            fYVertex[p2Index] = points[1].y;
            
            // Clearing the flag makes the VSpace vertices be computed again from the edited
            // offsets.
            fVSpaceComputed = false;
            }
        
        return processedAny;
        }
    
    private void trimSide(int p1Index, int p2Index, double min, double max)
        {
        Point2D.Double point1 = new Point2D.Double(fXVertex[p1Index], fYVertex[p1Index]);
        Point2D.Double point2 = new Point2D.Double(fXVertex[p2Index], fYVertex[p2Index]);
        // Straight-line length of the side, compared against max below.
        double distance = point1.distance(point2);
        
        // If the current distance is within the legal range...
        if ((distance < min) || (distance <= max))
            {
            // Do nothing
            }
        // Else the length of the side is larger than permitted
        else
            {
            Point2D.Double midpoint = new Point2D.Double((point1.x + point2.x) / 2.0, (point1.y + point2.y) / 2.0);
            // Scaling both ends toward the midpoint by max/distance gives a side of exactly max
            // with the same center; e.g. (0,0)-(10,0) with max 6 gives ratio 0.6 and new ends
            // (2,0) and (8,0).
            double ratio = max / distance;
            // Scale both end points towards the midpoint
            fXVertex[p1Index] = ratio * (point1.x - midpoint.x) + midpoint.x;
            fYVertex[p1Index] = ratio * (point1.y - midpoint.y) + midpoint.y;
            
            fXVertex[p2Index] = ratio * (point2.x - midpoint.x) + midpoint.x;
            fYVertex[p2Index] = ratio * (point2.y - midpoint.y) + midpoint.y;
            
            // Note that the above change will force the points to be recomputed
            fVSpaceComputed = false;
            }
        }
    }
