/*
 * The tests make a square SIAF entry and adapt it to ApertureIF through the adapter factory. Each
 * check compares one aperture job against numbers worked by hand from that square: containment,
 * distances and spread in V space, POS TARG conversions both ways, offset copies, reference
 * points, VOTable and STC output, and the names and angle passed through. Every test builds its
 * own entry and adapter, so no test sees state left by another.
 */
package gov.nasa.gsfc.sea.science;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.stsci.siaf.SiafEntry;
import edu.stsci.siaf.SiafManager;
import edu.stsci.tina.adapter.TinaAdapterFactory;
import edu.stsci.util.angle.Angle;
import edu.stsci.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Arrays;

import org.jdom2.Element;
import org.junit.Test;

/**
 * The jobs of a SIAF entry adapted through TinaAdapterFactory: reference (-30", -500"), no turn
 * between the ideal and V frames (so V2 = V2Ref - X, V3 = V3Ref + Y), corners at X, Y = +-20".
 */
public class SiafApertureAdapterTest
    {
    /**
     * Tolerance for plane geometry that should come out exact; the sky round trips below use their
     * own looser tolerances.
     */
    private static final double EPS = 1e-9;

    /**
     * With no turn, corner (-20, -20) maps to V (-30 + 20, -500 - 20) = (-10, -520), so the square
     * spans V2 -50 to -10 and V3 -520 to -480.
     */
    private static SiafEntry entry(String name)
        {
        SiafEntry entry = new SiafEntry();
        entry.AperName = name;
        entry.InstrName = "INSTR";
        entry.V2Ref = Angle.arcsecs(-30);
        entry.V3Ref = Angle.arcsecs(-500);
        entry.V3IdlYAng = Angle.degrees(0);
        entry.XIdlVert = new double[] { -20, 20, 20, -20 };
        entry.YIdlVert = new double[] { -20, -20, 20, 20 };
        return entry;
        }

    private static SiafApertureAdapter adapt(SiafEntry entry)
        {
        // adaptTo gives null when no listed adapter takes a SiafEntry, so a missing service
        // registration shows up as a NullPointerException in the tests.
        return (SiafApertureAdapter) TinaAdapterFactory.adaptTo(entry, ApertureIF.class);
        }

    private static void assertPoint(double x, double y, Point2D.Double point, double eps)
        {
        assertEquals(x, point.x, eps);
        assertEquals(y, point.y, eps);
        }

    /**
     * Only the second setDelegate may throw the expected exception; if assertSame fails first, its
     * AssertionError fails the test.
     */
    @Test(expected = IllegalArgumentException.class)
    public void adaptsEntryAndSetsDelegateOnce()
        {
        SiafEntry entry = entry("AP1");
        SiafApertureAdapter adapter = adapt(entry);
        assertSame(entry, adapter.getDelegate());
        adapter.setDelegate(entry);
        }

    @Test
    public void containmentDistancesAndSpread()
        {
        ApertureIF aperture = adapt(entry("AP1"));
        assertTrue(aperture.contains(-30, -500));
        assertFalse(aperture.contains(0, -500));
        // The nearest side to (0, -500) is V2 = -10, 10" away; a point inside gets 0.
        assertEquals(10.0, aperture.minExtent(0, -500), EPS);
        assertEquals(0.0, aperture.minExtent(-30, -500), EPS);
        // The farthest corner lies 20" off in both axes: sqrt(20² + 20²) = sqrt(800).
        assertEquals(Math.sqrt(800), aperture.maxExtent(-30, -500), EPS);
        // From inside, the radius is the distance to the nearest side (20" from the reference);
        // from outside it is 0.
        assertEquals(20.0, aperture.guaranteedCoverageRadius(-30, -500), EPS);
        assertEquals(0.0, aperture.guaranteedCoverageRadius(0, -500), EPS);
        // From 100" above the reference the top corners lie atan(20/80) to each side.
        assertEquals(Math.toDegrees(Math.atan(20.0 / 80)), aperture.maxSpread(-30, -400, 0, null, Aperture.SpreadType.POS), EPS);
        // The reference lies inside the square, so the corners surround it and the spread is the
        // full 180 degrees.
        assertEquals(180.0, aperture.maxSpread(-30, -500, 0, null, Aperture.SpreadType.NEG), EPS);
        }

    @Test
    public void posTargBetweenPositionsAndBack()
        {
        ApertureIF aperture = adapt(entry("AP1"));
        // The new position is 10" north; at roll 0 V3 points north, so the old one sits at
        // ideal Y = -10".
        String oldPoint = "150.0 2.0";
        // The comma separator exercises the comma form of Coords.valueOf; 10 / 3600 degrees is
        // 10".
        String newPoint = "150.0, " + (2.0 + 10 / 3600.0);
        Point2D.Double posTarg = aperture.computePosTarg(oldPoint, newPoint, 0.0);
        assertPoint(0, -10, posTarg, 1e-3);

        // Applying the POS TARG at the new pointing should land back on the old position.
        Coords back = aperture.computePosTargDestination(posTarg, Coords.valueOf(newPoint), Angle.degrees(0));
        assertEquals(150.0, back.ra().inDegrees(), 1e-8);
        assertEquals(2.0, back.dec().inDegrees(), 1e-8);

        assertPoint(0, 0, aperture.computePosTarg(oldPoint, oldPoint, 30.0), 0);
        // Text that is not an RA/Dec position must give exactly (0, 0) and not an exception.
        assertPoint(0, 0, aperture.computePosTarg(oldPoint, "north of here", 30.0), 0);
        }

    @Test
    public void offsetCopyAtIdealOffsetOnly()
        {
        SiafEntry entry = entry("AP1");
        ApertureIF aperture = adapt(entry);
        // Ideal offset (5, 2) moves the reference to V (-30 - 5, -500 + 2) = (-35, -498), since V2
        // = V2Ref - X.
        ApertureIF copy = aperture.createOffsetCopy("AP1_OFFSET", new Point2D.Double(5, 2), true);
        assertEquals("AP1_OFFSET", copy.getName());
        assertPoint(-35, -498, copy.getReferenceOffset(), EPS);
        // The copy must not rename the entry it was made from.
        assertEquals("AP1", entry.AperName);
        // -35 + 19 = -16 lies just inside the copy's side at -35 + 20 = -15.
        assertTrue(copy.contains(-35 + 19, -498));
        try
            {
            // Passing false means a V offset, which must throw UnsupportedOperationException; the
            // AssertionError is not caught by that handler.
            aperture.createOffsetCopy("AP1_V", new Point2D.Double(5, 2), false);
            throw new AssertionError("a V offset was taken");
            }
        catch (UnsupportedOperationException expected)
            {
            }
        }

    @Test
    public void referencePointAndRelativePositions()
        {
        ApertureIF aperture = adapt(entry("AP1"));
        // The result is the base point minus the offset: (30 - 5, 40 + 5) = (25, 45) with no
        // aperture. The aperture's own reference (-30, -500) gives (-35, -495).
        assertPoint(25, 45, aperture.getVReferencePoint(null, new Point2D.Double(30, 40), new Point2D.Double(5, -5)), EPS);
        assertPoint(-35, -495, aperture.getVReferencePoint(aperture, null, new Point2D.Double(5, -5)), EPS);
        // Corner 0 (X = Y = -20) lies at V (-10, -520).
        assertPoint(20, -20, aperture.getRelativeVPosition(new Point2D.Double(-30, -500), false)[0], EPS);
        String text = aperture.getRelativeVPositionString(null, new Point2D.Double(-30, -500));
        assertTrue(text, text.contains("AP1 relative to V-Origin") && text.contains("20.0, -20.0)"));
        assertPoint(5, -2, aperture.getVOffsetFromXYOffset(new Point2D.Double(5, 2)), EPS);
        // A zero offset gives null, not (0, 0).
        assertNull(aperture.getVOffsetFromXYOffset(new Point2D.Double(0, 0)));
        }

    @Test
    public void voTableHasOneTablePerDrawnAperture()
        {
        Element alone = adapt(entry("AP1")).getDomElement();
        assertEquals("AP1", alone.getAttributeValue("ID"));
        // Without a manager, only the aperture's own table is written.
        assertEquals(1, alone.getChildren("TABLE", VoTableBinding.VO_TABLE_NAMESPACE).size());

        SiafEntry entry = entry("AP1");
        // The manager looks entries up by identity, so this same object must be the one adapted.
        entry.siafManager = new SiafManager();
        entry.siafManager.setDrawnApertures(entry, Arrays.asList(entry, entry("AP2")));
        Element drawn = adapt(entry).getDomElement();
        assertEquals(2, drawn.getChildren("TABLE", VoTableBinding.VO_TABLE_NAMESPACE).size());
        // Tables follow the manager's list order, so AP2 comes second.
        assertEquals("AP2", drawn.getChildren("TABLE", VoTableBinding.VO_TABLE_NAMESPACE).get(1).getAttributeValue("ID"));
        }

    @Test
    public void stcPolygonAboutPointing()
        {
        ApertureIF aperture = adapt(entry("AP1"));
        // At RA 0, Dec 0 and roll 0 the V frame about the reference is the sky: corner 0 lies
        // 20" east and 20" south.
        String[] parts = aperture.getSTCShapes(null, aperture, null, false, Coords.valueOf("0 0"), Angle.degrees(0)).get(0).toString().split(" ");
        assertEquals("Polygon", parts[0]);
        // parts[1] is the frame name, so the first vertex's RA and Dec are parts[2] and parts[3].
        assertEquals(20 / 3600.0, Double.parseDouble(parts[2]), EPS);
        assertEquals(-20 / 3600.0, Double.parseDouble(parts[3]), EPS);
        }

    @Test
    public void namesAnglesReferenceAndManager()
        {
        SiafEntry entry = entry("AP1");
        // A non-zero angle shows getAngleOffset passes it through in degrees; the reference stays
        // at (-30, -500).
        entry.V3IdlYAng = Angle.degrees(12.5);
        entry.siafManager = new SiafManager();
        SiafApertureAdapter aperture = adapt(entry);
        assertEquals("AP1", aperture.getName());
        assertEquals("AP1", aperture.getTitle());
        assertEquals("INSTR/AP1", aperture.getSubtitle());
        assertEquals(12.5, aperture.getAngleOffset(), EPS);
        assertPoint(-30, -500, aperture.getReferenceOffset(), EPS);
        assertSame(entry.siafManager, aperture.getSiafManager());
        }
    }
