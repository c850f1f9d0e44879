/*
 * Stand-in for the outside SIAF library: writes an entry's fields to an XML element and reads
 * them back into a new entry.
 */
package edu.stsci.siaf;

import edu.stsci.util.angle.Angle;

import java.util.Arrays;

import org.jdom2.Element;

public class SiafJaxbMapper
    {
    public static Element siafEntry2Jaxb(SiafEntry entry)
        {
        Element element = new Element("SiafEntry");
        if (entry.AperName != null)
            {
            element.setAttribute("AperName", entry.AperName);
            }
        if (entry.InstrName != null)
            {
            element.setAttribute("InstrName", entry.InstrName);
            }
        element.setAttribute("V2Ref", String.valueOf(entry.V2Ref.inArcsecs()));
        element.setAttribute("V3Ref", String.valueOf(entry.V3Ref.inArcsecs()));
        element.setAttribute("V3IdlYAng", String.valueOf(entry.V3IdlYAng.inDegrees()));
        element.setAttribute("XIdlVert", Arrays.toString(entry.XIdlVert));
        element.setAttribute("YIdlVert", Arrays.toString(entry.YIdlVert));
        return element;
        }

    public static SiafEntry jaxb2SiafEntry(Element element)
        {
        SiafEntry entry = new SiafEntry();
        entry.AperName = element.getAttributeValue("AperName");
        entry.InstrName = element.getAttributeValue("InstrName");
        entry.V2Ref = Angle.arcsecs(Double.parseDouble(element.getAttributeValue("V2Ref")));
        entry.V3Ref = Angle.arcsecs(Double.parseDouble(element.getAttributeValue("V3Ref")));
        entry.V3IdlYAng = Angle.degrees(Double.parseDouble(element.getAttributeValue("V3IdlYAng")));
        entry.XIdlVert = toDoubles(element.getAttributeValue("XIdlVert"));
        entry.YIdlVert = toDoubles(element.getAttributeValue("YIdlVert"));
        return entry;
        }

    // Reads the "[a, b, ...]" text of Arrays.toString
    private static double[] toDoubles(String text)
        {
        return Arrays.stream(text.replaceAll("[\\[\\]]", "").split(",")).mapToDouble(Double::parseDouble).toArray();
        }
    }
