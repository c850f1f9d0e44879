/*
 * Shows the library's use: loads a quadrilateral aperture from the properties file named by the
 * first argument and prints what it answers, then does the same for an adapted SIAF entry.
 */
import edu.stsci.siaf.SiafEntry;
import edu.stsci.tina.adapter.TinaAdapterFactory;
import edu.stsci.util.angle.Angle;
import edu.stsci.util.coords.Coords;

import gov.nasa.gsfc.sea.science.ApertureIF;
import gov.nasa.gsfc.sea.science.QuadrilateralAperture;
import gov.nasa.gsfc.util.resources.DataContainer;

import java.awt.geom.Point2D;
import java.io.FileInputStream;
import java.io.InputStream;

import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Runs as a command-line program; any failure, including a missing argument or an unreadable file,
 * leaves main by its thrown exception.
 */
public class ApertureExample
    {
    public static void main(String[] args) throws Exception
        {
        QuadrilateralAperture quad = new QuadrilateralAperture();
        // The stream is closed as soon as the settings are read, since the aperture keeps the
        // values it parsed and not the stream.
        try (InputStream in = new FileInputStream(args[0]))
            {
            quad.initFromResources(new DataContainer(in));
            }
        // The reference offset is the aperture's V2,V3 point, so the first containment check below
        // tests a point the aperture is built about.
        Point2D.Double center = quad.getReferenceOffset();
        Coords pointing = Coords.valueOf("150.0 2.0");

        System.out.print(quad.toDebugString());
        System.out.println("Contains reference point " + center + ": " + quad.contains(center.x, center.y));
        System.out.println("Contains (0.0, 0.0): " + quad.contains(0.0, 0.0));
        System.out.println("maxExtent / minExtent from (0.0, 0.0): " + quad.maxExtent(0.0, 0.0) + " / " + quad.minExtent(0.0, 0.0));
        // With a minimum of 0 and a maximum of 8, each side longer than 8" is cut down to 8", as
        // the tests check for a 20" by 10" quadrilateral.
        System.out.print("Trimmed to sides of at most 8\":\n" + quad.createTrimmedCopy("TRIMMED", 0.0, 8.0).toDebugString());
        System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(quad.getDomElementVOffset(null, null)));
        // No shape list is passed in, so the aperture's polygon is read from the returned list.
        System.out.println("STC at 150.0 2.0, roll 30: " + quad.getSTCShapes(null, quad, null, false, pointing, Angle.degrees(30.0)).get(0));

        SiafEntry entry = new SiafEntry();
        entry.AperName = "SAMPLE_SIAF";
        entry.InstrName = "SAMPLE";
        // The reference point lies at V2 -30", V3 -500", with the ideal Y axis turned 45 degrees
        // from V3.
        entry.V2Ref = Angle.arcsecs(-30.0);
        entry.V3Ref = Angle.arcsecs(-500.0);
        entry.V3IdlYAng = Angle.degrees(45.0);
        // The four ideal-frame vertices form a square 40" on a side about the reference point.
        entry.XIdlVert = new double[] { -20.0, 20.0, 20.0, -20.0 };
        entry.YIdlVert = new double[] { -20.0, -20.0, 20.0, 20.0 };
        ApertureIF siaf = TinaAdapterFactory.adaptTo(entry, ApertureIF.class);
        // The new Dec is 0.002777 degrees, about 10", north of the old one, so the offset should
        // come out near 10" in size.
        System.out.println("SIAF POS TARG from 150.0 2.0 to 150.0 2.002777, roll 30: " + siaf.computePosTarg("150.0 2.0", "150.0 2.002777", 30.0));
        System.out.println("SIAF STC at 150.0 2.0, roll 30: " + siaf.getSTCShapes(null, siaf, null, false, pointing, Angle.degrees(30.0)).get(0));
        }
    }
