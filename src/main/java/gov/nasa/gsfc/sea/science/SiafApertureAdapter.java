/*
 * Adapts one SIAF aperture entry to the aperture and VOTable interfaces, answering geometry
 * queries in V-space arcseconds from the entry's vertex polygon and its V2Ref/V3Ref reference
 * point. Conversions between the ideal frame and V-space go through the entry's idlToV/vToIdl.
 * Conversions between V-space and the sky go through a telescope attitude matrix built from a
 * pointing and roll. setDelegate must run first, because nearly every method reads the delegate.
 * VOTable export runs from getDomElementVOffset through initializeDomElement and addTableContent,
 * which writes one polygon TABLE for each aperture that the SIAF manager says to draw.
 */
package gov.nasa.gsfc.sea.science;

import Jama.Matrix;

import edu.stsci.fov.stc.STCPolygon;
import edu.stsci.fov.stc.STCShape;
import edu.stsci.siaf.SiafEntry;
import edu.stsci.siaf.SiafJaxbMapper;
import edu.stsci.siaf.SiafManager;
import edu.stsci.tina.adapter.TinaAdapter;
import edu.stsci.tina.adapter.TinaAdapterFactory;
import edu.stsci.util.angle.Angle;
import edu.stsci.util.coords.Coords;
import edu.stsci.util.coords.Transform;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

import org.jdom2.Element;

public class SiafApertureAdapter implements TinaAdapter<SiafEntry>, ApertureIF, VoTableBinding {
	
	/**
	 * Delegate entry that backs every query; assigned exactly once by setDelegate.
	 */
	private SiafEntry fSe = null;
	/**
	 * Lazy cache filled on first use by getAperturesToDraw and never cleared, so later changes to
	 * the manager's list are not picked up.
	 */
	private ApertureIF[] fAperturesToDraw = null;
	
	/* TINA Initialization methods */

	@Override
	public void setDelegate(SiafEntry iDelegate) {
		// Rejects both a null delegate and any second assignment, so the adapter stays bound to
		// its first entry.
		if (iDelegate == null || this.fSe != null) {
			throw new IllegalArgumentException( "TinaAdapter.fDelegate is final and may not be null" );	
		}
		fSe = iDelegate;
	}
	
	
	/**
	 * Asks the entry's manager which entries are drawn with this one and adapts each to
	 * ApertureIF. If there is no manager or it returns null, the result falls back to a
	 * one-element array holding this adapter. An empty list from the manager gives an empty array,
	 * not the fallback, because the array is then non-null.
	 */
	private ApertureIF[] getAperturesToDraw() {
		
		if (fAperturesToDraw == null) {
			
			if (fSe.siafManager != null) {
				List<SiafEntry> aperturesToDraw  = fSe.siafManager.getDrawnApertures(fSe);
				
				if (aperturesToDraw != null) {
					fAperturesToDraw = new ApertureIF[aperturesToDraw.size()];
					
					for (int loop = 0; loop < fAperturesToDraw.length; loop++) {
						fAperturesToDraw[loop] = TinaAdapterFactory.adaptTo(aperturesToDraw.get(loop), ApertureIF.class);
					}
				}
			}
			
			if (fAperturesToDraw == null) {
				fAperturesToDraw = new ApertureIF[] { this };
			}
		}
		
		return fAperturesToDraw;
	}

	@Override
	public SiafEntry getDelegate() {
		return fSe;
	}

	public void initializeFromDom(Element iDom) {
		throw new UnsupportedOperationException( "This method has not been implemented." );
	}
	

    // ApertureIF Methods

	@Override
	public double angleToFiducial(double x, double y) {
		// The reference point is in arcseconds, so x and y must be V-space arcseconds too.
		Point2D.Double referenceOffset = getReferenceOffset();
		return angleTo(x, y, referenceOffset.x, referenceOffset.y);
	}

	protected static double angleTo(double px, double py, double qx, double qy) {
		// atan2 measures counterclockwise from +x; subtracting 90 puts zero along +y (V3). For
		// example, q directly above p gives 90-90=0, and q to the right gives 0-90=-90, then 270
		// after the wrap below, so results lie in [0,360).
		double angle = Math.toDegrees(Math.atan2(qy-py, qx-px)) - 90;
		if (angle < 0) {
			angle += 360;
		}

		return angle;
	}
	
	@Override
	public Point2D.Double rotateCoord(Coords iCoord, double offsetAngle) {
		throw new UnsupportedOperationException( "SiafApertureAdapter.rotateCoord function is not implemented yet." );
	}



	@Override
	public Point2D.Double computePosTarg(String old_point, String new_point, double angle) {

		Point2D.Double result = new Point2D.Double(0.0, 0.0);
		// Identical strings return a zero offset without parsing either position.
		if (old_point.equals(new_point)) {
			return result;
		}
		
		try {
			Coords oldRAandDec = Coords.valueOf(old_point);
			Coords newRAandDec = Coords.valueOf(new_point);

			Angle rollAngle = Angle.degrees(angle);
			// Points the aperture reference at the new position with the given roll, then finds
			// where the old position lands in V-space and expresses it in the ideal frame. Any
			// parse or transform failure is logged and leaves the result at (0,0).
			Matrix telVMatrix = Transform.createTelescopeAttitudeMatrix(fSe.V2Ref, fSe.V3Ref, newRAandDec.ra(), newRAandDec.dec(), rollAngle) ;
			Coords newLocation = Transform.vCoordAtSkyPosition(oldRAandDec, telVMatrix);
			result = fSe.vToIdl(newLocation);

		} catch (Exception iError) {
			System.err.println("Error parsing positions to compute offset: pos1 = " + old_point + ", pos2 = " + new_point + " (in SiafApertureAdapter.computePosTarg).");
		}
		
		return result;
	}
	
	
	@Override
	public Coords computePosTargDestination(final Point2D.Double iOffset, final Coords iRaAndDec, final Angle iRollAngle) {
		// Inverse of computePosTarg: converts the ideal offset to V-space, then finds its sky
		// position with the reference point at iRaAndDec.
		return Transform.skyPositionAtVCoord(fSe.idlToV(iOffset), Transform.createTelescopeAttitudeMatrix(fSe.V2Ref, fSe.V3Ref, iRaAndDec.ra(), iRaAndDec.dec(), iRollAngle));
	}

	
	@Override
	public boolean contains(double x, double y) {
		// Tests the point against the entry's V-space vertex polygon, in the same arcsecond frame
		// as getReferenceOffset.
		return Transform.polygonContains(x, y, fSe.getVSpaceVerteces());
	}
	

	@Override
	public ApertureIF createOffsetCopy(String iNewAperName, Point2D.Double iOffsetPos, boolean iOffsetIsIdl) {
		
		// Only ideal-frame offsets are accepted; a V-space offset is refused.
		if (!iOffsetIsIdl) {
			throw new UnsupportedOperationException("createOffsetCopy() with iOffsetReference==false is not supported for SiafEntry due to complications with the distorion coefficients.");
		}
		
		// Copy the properties from the existing SiafEntry and rename the copy.
		SiafEntry newAperture = SiafJaxbMapper.jaxb2SiafEntry(SiafJaxbMapper.siafEntry2Jaxb(fSe));
		newAperture.AperName = iNewAperName;
		
		
		// Move the reference position to the offset location
		Coords voff = fSe.idlToV(iOffsetPos);
		// The copy's new reference is the V-space position of the ideal offset measured in the
		// original aperture. All its other properties, including V3IdlYAng, are carried over
		// unchanged.
		newAperture.V2Ref = voff.lon();
		newAperture.V3Ref = voff.lat();
		fSe.resetVSpaceVerteces();
		
		return TinaAdapterFactory.adaptTo(newAperture, SiafApertureAdapter.class);
		
	}

	@Override
	public String getAladinName() {
		return fSe.AperName;
	}

	/**
	 * Returns V3IdlYAng (the angle from the V3 axis to the IDL Y-axis) in degrees.
	 */
	@Override
	public double getAngleOffset() {
		return fSe.V3IdlYAng.inDegrees();
	}

	@Override
	public double getCompositePrimaryAngle() {
		// Not a composite, so the composite angle is this aperture's own V3-to-IDL-Y angle.
		return getAngleOffset();
	}

	@Override
	public ApertureIF getCompositePrimaryAperture() {
		// This aperture is not a composite, so it is its own primary
		return this;
	}

	@Override
	public String getGroup() {
		return fSe.InstrName;
	}

	
	@Override
	public String getName() {
		return fSe.AperName;
	}

	
	@Override
	public Point2D.Double getReferenceOffset() {
		// x is V2 and y is V3, both in arcseconds.
		return new Point2D.Double(fSe.V2Ref.inArcsecs(), fSe.V3Ref.inArcsecs());
	}

	/**
	 * Returns a new array of each vertex minus the given point; for example, vertex (100,50) with
	 * point (20,10) gives (80,40).
	 */
	@Override
	public Point2D.Double[] getRelativeVPosition(Point2D.Double iCurrentOffsetPos, boolean iOffsetIsIdl) {
		
		Point2D.Double[] result = null;
		
		Point2D.Double[] fovPolygon = fSe.getVSpaceVerteces();
		
		int numVerteces = fovPolygon.length;
		result = new Point2D.Double[numVerteces];
		
		for (int i=0; i<numVerteces; ++i) {
			result[i] = new Point2D.Double();
			result[i].x = fovPolygon[i].x - iCurrentOffsetPos.x;
			result[i].y = fovPolygon[i].y - iCurrentOffsetPos.y;
		}
		
		return result;
	}

	@Override
	public String getRelativeVPositionString(ApertureIF iPrimaryAper, Point2D.Double iPrimaryOffset) {
		
		String result = "\nRelative V Position:\n";
		
		// With no primary aperture, the report is relative to iPrimaryOffset and labelled
		// V-Origin; otherwise it uses the primary's reference point and Aladin name.
		Point2D.Double refPoint = iPrimaryOffset;
		String relativeTo = "V-Origin";
		if (iPrimaryAper != null) {
			refPoint = iPrimaryAper.getReferenceOffset();
			relativeTo = iPrimaryAper.getAladinName();
		}
		
		// iPrimaryOffset is passed here as the position, not as an offset. So iPrimaryAper and
		// iPrimaryOffset must not both be null, or getVReferencePoint has no point to start from.
		Point2D.Double[] relPos = this.getRelativeVPosition(iPrimaryAper, iPrimaryOffset, null, false);
		
		result += "   " + getAladinName() + " relative to " + relativeTo + " centered at " + refPoint + "\n";
		
		for (int loop=0; loop<relPos.length; loop++) {
			result += "      {" + relPos[loop].x + ", " + relPos[loop].y + ")" + "\n";
		}
		
		return result;
	}

	@Override
	public List<STCShape> getSTCShapes(List<STCShape> iShapes, ApertureIF iPrimaryAper, Point2D.Double iPrimaryOffset, boolean iIncludeRelPosition, Coords iCurrentRaAndDec, Angle iCurrentRollAngle) {
		// Appends to the caller's list when one is given, so repeated calls can gather shapes for
		// several apertures.
		List<STCShape> result = iShapes == null ? new Vector<STCShape>() : iShapes;
		 
		// Create the matrix we will need to convert from V to RA/Dec
		Matrix telVmatrix = Transform.createTelescopeAttitudeMatrix(Angle.arcsecs(0), Angle.arcsecs(0), iCurrentRaAndDec.ra(), iCurrentRaAndDec.dec(), iCurrentRollAngle) ;

		// The position argument is null, so iPrimaryAper must be non-null here; the reference is
		// the primary's reference point minus iPrimaryOffset.
		Point2D.Double refPoint = getVReferencePoint(iPrimaryAper, null, iPrimaryOffset);
		
		// Get the relative offset of the V-space vertices
		Point2D.Double[] relPos = this.getRelativeVPosition(refPoint, iIncludeRelPosition);
		
		// Allocate the coordinate array and populate it with the relative offsets converted to RA/Dec
		Coords[] vertices = new Coords[relPos.length];
		// Each relative vertex is treated as a V-space offset from the origin. The attitude
		// matrix, built with a zero reference, places that origin at the current pointing.
		for (int loop=0; loop<relPos.length; loop++) {
			
			// First create the relative position
			Coords relCoord = new Coords (Angle.arcsecs(relPos[loop].x), Angle.arcsecs(relPos[loop].y));
			
			// Now convert that position to RA/Dec and store it the array
			vertices[loop] = Transform.skyPositionAtVCoord(relCoord, telVmatrix);
		}
		
		// Add the new composite STCShape to the list
		result.add(new STCPolygon(vertices));
		
		return result;
	}

	
	
	/**
	 * getSiafName, getType and getVTTName all return the aperture name, the same value as getName
	 * and getAladinName.
	 */
	@Override
	public String getSiafName() {
		return fSe.AperName;
	}
	

	@Override
	public String getType() {
		return fSe.AperName;
	}

	@Override
	public Point2D.Double getVOffsetFromXYOffset(Point2D.Double iXyOffset) {
		
		Point2D.Double result = null;
		
		// A null or zero offset gives null rather than (0,0), so callers must handle null.
		if (iXyOffset != null && (iXyOffset.x != 0.0 || iXyOffset.y != 0.0) ) {
		
			Coords idl0 = fSe.idlToV(iXyOffset);
			
			// Subtracting the offset V coordinates from the reference position
			// yields the value of the offset
			Angle v2 = fSe.V2Ref.minus( idl0.lon() );
			Angle v3 = fSe.V3Ref.minus( idl0.lat() );
			// Result is the reference minus the offset's V position; for example, a V2Ref of 100"
			// with an offset landing at V2 90" gives x = 10".
			result = new Point2D.Double(v2.inArcsecs(), v3.inArcsecs());
			
		}
		
		return result;
	}
	
	
	@Override
	public Point2D.Double getVReferencePoint(ApertureIF iPrimaryAper, Point2D.Double iPrimaryPosition, Point2D.Double iPrimaryOffset) {
		
		Point2D.Double result = null; 
		
			// The primary aperture's reference takes precedence; iPrimaryPosition is read only
			// when there is no primary, and then it must be non-null.
			if (iPrimaryAper != null) {
				
				// Use the reference position of the primary aperture
				result = new Point2D.Double(iPrimaryAper.getReferenceOffset().x, iPrimaryAper.getReferenceOffset().y);
			} else {
				result = new Point2D.Double(iPrimaryPosition.x, iPrimaryPosition.y);
			}

		// Subtract off the offset
		if (iPrimaryOffset != null) {
			// For example, reference (200,-300) with offset (20,10) becomes (180,-310).
			result.x -= iPrimaryOffset.x;
			result.y -= iPrimaryOffset.y;
		}
		
		return result;
	}

	@Override
	public String getVTTName() {
		return fSe.AperName;
	}

	@Override
	public double guaranteedCoverageRadius(double x, double y) {
		
		double result = 0;

		// Points outside the polygon give 0. A distance of Double.MAX_VALUE is treated as a
		// failure: it is logged and 0 is returned.
		if (contains(x, y)) {
			double distanceToEdge = Transform.distanceToEdge(x, y, fSe.getVSpaceVerteces());
			if (distanceToEdge < Double.MAX_VALUE) {
				result = distanceToEdge;
			} else {
				System.err.println("Error computing guaranteed coverage from point " + x + ", " + y + " for aperture" + this);
			}
		} 

		return result;
	}

	@Override
	public double maxExtent(double x, double y) {
		double result = 0;

		// Largest distance from the point to any vertex; null vertices give 0.
		Point2D.Double[] vCoords = fSe.getVSpaceVerteces();

		if (vCoords != null) {
			for (Point2D.Double vertex : vCoords) {
				result = Math.max(result, vertex.distance(x,y));
			}
		}

		return result;
	}

	@Override
	public double maxSpread(double x, double y, double range, ApertureIF guideAperture, Aperture.SpreadType spreadType) {

		// Points inside the aperture report the full 180 degrees.
		double result = 180.0;

		double abs_max_angle = 0;
		double distance = 0;
		double rel_max_angle = 0;
		Point2D.Double far_point = null;

		if (!contains(x,y)) {

			// Angles are measured relative to the guide aperture's fiducial direction, which
			// defaults to this aperture.
			if (guideAperture == null) {
				guideAperture = this;
			}

			double angleToFiducial = guideAperture.angleToFiducial(x,y);

			// Compute the max angle from the central guide reference
			abs_max_angle = 0.0;

			Point2D.Double[] vertices = fSe.getVSpaceVerteces();
			if (vertices != null) {
				for (Point2D.Double vertex : vertices) {
					// Each vertex angle is taken relative to the fiducial, mirrored for NEG, and
					// then normalised into (-180,180].
					double angle = angleTo(x, y, vertex.x, vertex.y)-angleToFiducial;
					if (spreadType == Aperture.SpreadType.NEG) {
						angle = -angle;
					}
					if(angle<=-180) {
						angle += 360;
					}
					if(angle>180) {
						angle -= 360;
					}
					// abs_max_angle starts at 0, so only vertices at positive angles are recorded.
					// Ties go to the farther vertex, but only once some vertex has been recorded.
					if(angle>abs_max_angle) {
						abs_max_angle = angle;
						far_point = vertex;
					} else if(angle==abs_max_angle) {
						if((far_point!=null) && (far_point.distance(x,y) < vertex.distance(x,y))) {
							abs_max_angle = angle;
							far_point = vertex;
						}
					}
				}
			}

			// Compute the angle subtended by the guide star
			if (far_point != null) {
				distance = far_point.distance(x, y);
			}
			if (distance > 0) {
				// Adds the half-angle of a circle of radius range seen from the far vertex. For
				// example, range 10 at distance 20 gives asin(0.5) = 30 degrees. A range larger
				// than the distance gives NaN.
				rel_max_angle = Math.toDegrees(Math.asin(range/distance));
			}
			result = abs_max_angle + rel_max_angle;
		}

		return result;
	}

	@Override
	public double minExtent(double x, double y) {

		double result = 0;

		// Mirror of guaranteedCoverageRadius: it measures only from points outside, and points
		// inside give 0.
		if (!contains(x, y)) {
			double distanceToEdge = Transform.distanceToEdge(x, y, fSe.getVSpaceVerteces());
			if (distanceToEdge < Double.MAX_VALUE) {
				result = distanceToEdge;
			} else {
				System.err.println("Error computing minExtent from point " + x + ", " + y + " for aperture" + this);
			}
		} 

		return result;
	}
	
	@Override
	public void setSiafName(String siafName) {
		throw new UnsupportedOperationException( "This method has not been implemented." );
	}


	@Override
	public String toDebugString() {
		throw new UnsupportedOperationException( "This method has not been implemented." );
	}


	@Override
	public SiafManager getSiafManager() {
		return fSe.siafManager;
	}

	
	// VoTableBinding Methods 
	
	@Override
	public Element getDomElementVOffset(ApertureIF iPrimaryAper, Point2D.Double iPrimaryOffset) {
		
		// Returns null only when initializeDomElement reports false; this class's version always
		// returns true.
		Element result = new Element( "RESOURCE", VO_TABLE_NAMESPACE );
		if ( initializeDomElement(result, iPrimaryAper, iPrimaryOffset) ) {
			return result;
		} else {
			return null;
		}

	}
	

	public Element getDomElement() {
		// With no primary and no offset, each table's vertices come out relative to that
		// aperture's own reference point.
		return getDomElementVOffset(null, null);
	}
	
	
	protected boolean initializeDomElement(Element iElem, ApertureIF iPrimaryAper, Point2D.Double iPrimaryOffset) {

		iElem.setAttribute( "ID", this.getAladinName() );
		iElem.setAttribute( "name", this.getAladinName() );

		Element descElement = new Element( "DESCRIPTION", VO_TABLE_NAMESPACE );
		descElement.setText( this.getName() );
		iElem.addContent( descElement );

		String[][] paramData = { {"ShortDescription", this.getName() } };
		Element param = VoTableUtil.getElement("PARAM", paramData);
		iElem.addContent( param );

		addTableContent(iElem, iPrimaryAper, iPrimaryOffset);

		return true;
	}


	public void addTableContent(Element iElem, ApertureIF iPrimaryAper, Point2D.Double iPrimaryOffset) {

		// Writes one TABLE per drawn aperture into the same RESOURCE, with each aperture writing
		// its own rows.
		for (ApertureIF aperture : this.getAperturesToDraw()) {
			aperture.addSimpleTableContent(iElem, iPrimaryAper, iPrimaryOffset);
		}
	}


	@Override
	public void addSimpleTableContent(Element iElem, ApertureIF iPrimaryAper, Point2D.Double iPrimaryOffset) {

		Element table = new Element( "TABLE", VO_TABLE_NAMESPACE );
		// The ID falls back to the subtitle when the name is empty.
		table.setAttribute( "ID", this.getTitle() );
		table.setAttribute( "name", this.getSubtitle() );

		Element param = VoTableUtil.getElement("PARAM", new String[][] { {"name", "Region"}, {"value", "Polygon"} });
		table.addContent( param );

		Element vxo = VoTableUtil.getField("VXO", "VertexXOffset", "float", "arcsec", "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[1]");
		table.addContent( vxo );
		Element vyo = VoTableUtil.getField("VYO", "VertexYOffset", "float", "arcsec", "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[2]");
		table.addContent( vyo );

		// Vertices are taken relative to the primary's reference point when a primary is given,
		// otherwise to this aperture's own reference, and then shifted by the primary offset.
		table.addContent ( VoTableUtil.getPolygonTableData(this.getTitle(), getRelativeVPosition(iPrimaryAper, this.getReferenceOffset(), iPrimaryOffset, true)) );

		iElem.addContent( table );
	}


	public Point2D.Double[] getRelativeVPosition(ApertureIF iPrimaryAper, Point2D.Double iPrimaryPosition, Point2D.Double iPrimaryOffset, boolean iOffsetIsIdl) {
		Point2D.Double refPoint = this.getVReferencePoint(iPrimaryAper, iPrimaryPosition, iPrimaryOffset);
		return this.getRelativeVPosition(refPoint,iOffsetIsIdl);
	}

	
	public String getSubtitle() {
		String result = "";
		String detector = null;
		
		if (detector != null && detector.length() > 0) {
			if (result.length() > 0) {
				result += "/";
			}
			result += detector;
		}

		// Non-empty parts are joined with "/", so instrument "INST" and aperture "APER" give
		// "INST/APER".
		String apertureGroup = getGroup();
		if (apertureGroup != null && apertureGroup.length() > 0) {
			if (result.length() > 0) {
				result += "/";
			}
			result += apertureGroup;
		}

		String apertureType = getType();
		if (apertureType != null && apertureType.length() > 0) {
			if (result.length() > 0) {
				result += "/";
			}
			result += apertureType;
		}

		return result;
	}

	public String getTitle() {
		String result = "";
		

		// Falls back to the subtitle when the name is null or empty.
		String name = getName();
		if (name != null && name.length() > 0) {
			result = name;
		} else {
			result = getSubtitle();
		}

		return result;
	}
	
}
