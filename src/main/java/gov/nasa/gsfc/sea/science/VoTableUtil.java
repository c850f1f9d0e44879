/*
 * Builders of VOTable elements, all in the VOTable namespace.
 */
package gov.nasa.gsfc.sea.science;

import java.awt.geom.Point2D;

import org.jdom2.Element;

public class VoTableUtil
    {
    /**
     * Returns an element with the given {name, value} attribute pairs.
     */
    public static Element getElement(String name, String[][] attributes)
        {
        Element element = new Element(name, VoTableBinding.VO_TABLE_NAMESPACE);
        for (String[] attribute : attributes)
            {
            element.setAttribute(attribute[0], attribute[1]);
            }
        return element;
        }

    public static Element getField(String id, String name, String datatype, String unit, String utype)
        {
        String[][] attributes = { { "ID", id }, { "name", name }, { "datatype", datatype }, { "unit", unit }, { "utype", utype } };
        return getElement("FIELD", attributes);
        }

    /**
     * Returns a DATA element holding TABLEDATA with a row of x and y for each vertex.
     *
     * @param title The table's title (not used here: TABLEDATA holds only the rows)
     */
    public static Element getPolygonTableData(String title, Point2D.Double[] vertices)
        {
        Element tableData = new Element("TABLEDATA", VoTableBinding.VO_TABLE_NAMESPACE);
        for (Point2D.Double vertex : vertices)
            {
            Element row = new Element("TR", VoTableBinding.VO_TABLE_NAMESPACE);
            row.addContent(new Element("TD", VoTableBinding.VO_TABLE_NAMESPACE).setText(String.valueOf(vertex.x)));
            row.addContent(new Element("TD", VoTableBinding.VO_TABLE_NAMESPACE).setText(String.valueOf(vertex.y)));
            tableData.addContent(row);
            }
        return new Element("DATA", VoTableBinding.VO_TABLE_NAMESPACE).addContent(tableData);
        }
    }
