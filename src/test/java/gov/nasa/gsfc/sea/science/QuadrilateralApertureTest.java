/*
 * Checks a quadrilateral aperture against hand-worked numbers: where its corners land in V space,
 * containment, extents, spread angles, trimmed copies, VOTable and STC export, equality and debug
 * text. Most tests load the fixture from the test resources, whose reference point and corners are
 * given in the class comment below. The other tests feed small property texts through the same
 * loader, so that settings missing from a text keep their defaults. Every floating-point check
 * allows the same small tolerance.
 */
package gov.nasa.gsfc.sea.science;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.stsci.util.angle.Angle;
import edu.stsci.util.coords.Coords;

import gov.nasa.gsfc.util.resources.DataContainer;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jdom2.Element;
import org.junit.Test;

/**
 * The jobs of a quadrilateral loaded from src/test/resources/quad.properties: V2=100, V3=200,
 * Angle=0 and corners (-10,-5), (10,-5), (10,5), (-10,5).
 */
public class QuadrilateralApertureTest
    {
    /**
     * Absolute tolerance for each double check; the expected values are exact up to rounding.
     */
    private static final double EPS = 1e-9;

    private static QuadrilateralAperture load(InputStream in) throws IOException
        {
        QuadrilateralAperture quad = new QuadrilateralAperture();
        quad.initFromResources(new DataContainer(in));
        return quad;
        }

    private static QuadrilateralAperture loadResource() throws IOException
        {
        try (InputStream in = QuadrilateralApertureTest.class.getResourceAsStream("/quad.properties"))
            {
            return load(in);
            }
        }

    private static QuadrilateralAperture loadText(String text) throws IOException
        {
        // The test texts are plain ASCII, so this encoding yields the same bytes as any other
        // ASCII-compatible one.
        return load(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
        }

    private static void assertPoint(double x, double y, Point2D.Double point)
        {
        assertEquals(x, point.x, EPS);
        assertEquals(y, point.y, EPS);
        }

    @Test
    public void loadsSettingsAndCornersInVSpace() throws IOException
        {
        QuadrilateralAperture quad = loadResource();
        assertEquals("TEST_QUAD", quad.getName());
        assertEquals("G/T", quad.getSubtitle());
        Point2D.Double[] vertices = quad.getVSpaceVerteces();
        assertEquals(4, vertices.length);
        // With Angle 0 the corners are only shifted by the reference (100, 200): (-10,-5) gives
        // (90, 195) and (10,5) gives (110, 205).
        assertPoint(90, 195, vertices[0]);
        assertPoint(110, 205, vertices[2]);
        }

    @Test
    public void cornerReadingStopsQuietlyAtMissingOrBadKeyAndAngleTurnsCorners() throws IOException
        {
        // Angle 90 turns X onto V3 and Y onto -V2; V3 is missing and stays 0.
        Point2D.Double[] vertices = loadText("V2=50\nAngle=90\nV0x=1\nV0y=2\nV1x=3\nV1y=abc\nV2x=7\nV2y=7\n").getVSpaceVerteces();
        // Corner (1, 2) turned 90 degrees becomes (-2, 1), which added to the reference (50, 0)
        // gives (48, 1).
        assertPoint(48, 1, vertices[0]);
        // V1y is "abc", so it reads as 0 and the corner (3, 0) turns to (0, 3), giving (50, 3).
        assertPoint(50, 3, vertices[1]);
        // Reading stops at the bad V1y, so V2x=7 and V2y=7 are ignored and the third corner stays
        // at the reference point.
        assertPoint(50, 0, vertices[2]);

        vertices = loadText("V0x=1\nV0y=2\nV1x=3\nV2x=7\nV2y=7\n").getVSpaceVerteces();
        // Here V1y is missing rather than bad, with the same outcome: a y of 0 for V1, and no
        // corners read after it.
        assertPoint(3, 0, vertices[1]);
        assertPoint(0, 0, vertices[2]);
        }

    @Test
    public void containsVSpacePoints() throws IOException
        {
        QuadrilateralAperture quad = loadResource();
        // The box runs from 90 to 110 in V2 and from 195 to 205 in V3; the two points after this
        // one lie past the right edge and past the top edge.
        assertTrue(quad.contains(105, 202));
        assertFalse(quad.contains(120, 200));
        assertFalse(quad.contains(100, 206));
        }

    @Test
    public void extentsAndCoverageInsideAndOutside() throws IOException
        {
        QuadrilateralAperture quad = loadResource();
        // Every corner is sqrt(10^2 + 5^2) from the center.
        assertEquals(Math.sqrt(125), quad.maxExtent(100, 200), EPS);
        assertEquals(0.0, quad.minExtent(100, 200), EPS);
        // (120, 200) is 10" right of the edge at V2 110, while (113, 209) lies beyond the corner
        // (110, 205), 3" and 4" off it.
        assertEquals(10.0, quad.minExtent(120, 200), EPS);
        assertEquals(Math.hypot(3, 4), quad.minExtent(113, 209), EPS);
        // The shorter half-height of 5" limits the largest circle about the center.
        assertEquals(5.0, quad.guaranteedCoverageRadius(100, 200), EPS);
        assertEquals(0.0, quad.guaranteedCoverageRadius(120, 200), EPS);
        }

    @Test
    public void spreadPosNegWithAndWithoutReference() throws IOException
        {
        QuadrilateralAperture quad = loadResource();
        // From (105, 300) the reference point (100, 200) lies atan(5/100) to one side of straight
        // down; the nearest corners (110, 205) and (90, 205) lie atan(5/95) and atan(15/95) off it.
        double toReference = Math.atan(5.0 / 100);
        assertEquals(Math.toDegrees(Math.atan(5.0 / 95) + toReference), quad.maxSpread(105, 300, 0, null, Aperture.SpreadType.POS), EPS);
        assertEquals(Math.toDegrees(Math.atan(15.0 / 95) - toReference), quad.maxSpread(105, 300, 0, null, Aperture.SpreadType.NEG), EPS);
        double withRadius = Math.toDegrees(Math.atan(5.0 / 95) + toReference + Math.asin(1 / Math.hypot(5, 95)));
        // A radius of 1 adds the angle it takes up at the distance of the corner (110, 205), which
        // is hypot(5, 95) away.
        assertEquals(withRadius, quad.maxSpread(105, 300, 1, null, Aperture.SpreadType.POS), EPS);

        // This aperture has only a reference point at (105, 200), straight below (105, 300), so
        // the offset toward the reference drops out of the POS spread.
        ApertureIF below = loadText("V2=105\nV3=200\n");
        assertEquals(Math.toDegrees(Math.atan(5.0 / 95)), quad.maxSpread(105, 300, 0, below, Aperture.SpreadType.POS), EPS);
        // (100, 200) lies inside the aperture, so the spread is the whole half turn.
        assertEquals(180.0, quad.maxSpread(100, 200, 1, null, Aperture.SpreadType.POS), EPS);
        }

    @Test
    public void trimmedCopyCutsLongSidesAndLeavesOriginal() throws IOException
        {
        QuadrilateralAperture quad = loadResource();
        // Fills the original's cached VSpace vertices before copying, so the check on the original
        // below covers a cache that already exists.
        quad.getVSpaceVerteces();
        QuadrilateralAperture trimmed = quad.createTrimmedCopy("TRIMMED", 0, 8);
        assertEquals("TRIMMED", trimmed.getName());
        // Both the 20" and the 10" sides are cut to 8" about the center, leaving a square from
        // (96, 196) to (104, 204).
        assertPoint(96, 196, trimmed.getVSpaceVerteces()[0]);
        assertPoint(104, 204, trimmed.getVSpaceVerteces()[2]);
        assertPoint(90, 195, quad.getVSpaceVerteces()[0]);

        // Sides shorter than min (the 10" ones) are left alone.
        QuadrilateralAperture shortKept = quad.createTrimmedCopy(null, 15, 8);
        // A null name keeps the original name.
        assertEquals("TEST_QUAD", shortKept.getName());
        assertPoint(96, 195, shortKept.getVSpaceVerteces()[0]);
        assertPoint(104, 205, shortKept.getVSpaceVerteces()[2]);
        }

    @Test
    public void trimmedYCopyMovesEndsAlongSidesOrReturnsItself() throws IOException
        {
        QuadrilateralAperture quad = loadText("V0x=0\nV0y=-5\nV1x=4\nV1y=5\nV2x=-4\nV2y=5\nV3x=-8\nV3y=-5\n");
        assertEquals(0.0, quad.getYMidpoint(), EPS);
        // Each end moves along its own side: on the side from (0,-5) to (4,5), x = 0.4 * (y + 5),
        // which gives 1.2 at y = -2 and 3.2 at y = 3.
        QuadrilateralAperture trimmed = quad.createTrimmedYCopy("Y", -2, 3);
        Point2D.Double[] vertices = trimmed.getVSpaceVerteces();
        assertPoint(1.2, -2, vertices[0]);
        assertPoint(3.2, 3, vertices[1]);
        assertPoint(-4.8, 3, vertices[2]);
        assertPoint(-6.8, -2, vertices[3]);
        // The new midpoint is (-2 + 3) / 2.
        assertEquals(0.5, trimmed.getYMidpoint(), EPS);
        assertPoint(0, -5, quad.getVSpaceVerteces()[0]);

        // A range that matches the current Y extent returns the same object instead of a copy.
        assertSame(quad, quad.createTrimmedYCopy("Y", -5, 5));
        }

    @Test
    public void exportsVoTableResource() throws IOException
        {
        Element resource = loadResource().getDomElementVOffset(null, null);
        assertEquals("RESOURCE", resource.getName());
        assertEquals("TEST_QUAD", resource.getAttributeValue("ID"));
        List<Element> tables = resource.getChildren("TABLE", VoTableBinding.VO_TABLE_NAMESPACE);
        assertEquals(1, tables.size());
        Element table = tables.get(0);
        assertEquals("Polygon", table.getChild("PARAM", VoTableBinding.VO_TABLE_NAMESPACE).getAttributeValue("value"));
        List<Element> fields = table.getChildren("FIELD", VoTableBinding.VO_TABLE_NAMESPACE);
        assertEquals("VXO", fields.get(0).getAttributeValue("ID"));
        assertEquals("VYO", fields.get(1).getAttributeValue("ID"));
        List<Element> rows = table.getChild("DATA", VoTableBinding.VO_TABLE_NAMESPACE)
                .getChild("TABLEDATA", VoTableBinding.VO_TABLE_NAMESPACE).getChildren("TR", VoTableBinding.VO_TABLE_NAMESPACE);
        assertEquals(4, rows.size());
        // The third row holds (10, 5), which is also the V vertex (110, 205) less the reference
        // offset (100, 200).
        assertEquals("10.0", rows.get(2).getChildren().get(0).getText());
        assertEquals("5.0", rows.get(2).getChildren().get(1).getText());
        }

    @Test
    public void stcPolygonAboutPointingAndRoll() throws IOException
        {
        // Roll 90 points V3 east and V2 south: the corner (10, 5) about the reference lands 5"
        // east and 10" south of the pointing.
        String stc = loadResource().getSTCShapes(null, loadResource(), null, false, Coords.valueOf("10 0"), Angle.degrees(90)).get(0).toString();
        String[] parts = stc.split(" ");
        assertEquals("Polygon ICRS", parts[0] + " " + parts[1]);
        // The string is two words followed by four RA/Dec pairs; indices 6 and 7 hold the third
        // corner.
        assertEquals(10, parts.length);
        // At Dec 0 an east offset of 5" adds exactly 5/3600 degree to RA, with no cosine factor.
        assertEquals(10 + 5 / 3600.0, Double.parseDouble(parts[6]), EPS);
        assertEquals(-10 / 3600.0, Double.parseDouble(parts[7]), EPS);
        }

    @Test
    public void equalityOfSettingsAndCorners() throws IOException
        {
        QuadrilateralAperture quad = loadResource();
        assertEquals(quad, loadResource());
        // A null name keeps the name, so the two apertures differ only in their corners.
        assertNotEquals(quad, quad.createTrimmedCopy(null, 0, 8));
        // This text matches the fixture in every setting except V3.
        assertNotEquals(quad, loadText("Name=TEST_QUAD\nGroup=G\nType=T\nV2=100\nV3=201\nV0x=-10\nV0y=-5\nV1x=10\nV1y=-5\nV2x=10\nV2y=5\nV3x=-10\nV3y=5\n"));
        }

    @Test
    public void debugTextOfCornersRawAndInVSpace() throws IOException
        {
        QuadrilateralAperture quad = loadResource();
        String raw = quad.toDebugString();
        assertTrue(raw.contains("TEST_QUAD"));
        // Each raw corner is printed in arcsec and again in arcmin, for example 10" as 10/60'.
        assertTrue(raw.contains("(10.0\", 5.0\");  (0.16666666666666666', 0.08333333333333333')"));
        // The VSpace debug text is checked only after the vertices are computed.
        quad.getVSpaceVerteces();
        assertTrue(quad.toVSpaceDebugString().contains("(110.0\", 205.0\")"));
        }
    }
