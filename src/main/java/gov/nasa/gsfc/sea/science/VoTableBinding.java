/*
 * An object that exports itself as a VOTable element.
 */
package gov.nasa.gsfc.sea.science;

import java.awt.geom.Point2D;

import org.jdom2.Element;
import org.jdom2.Namespace;

public interface VoTableBinding
    {
    Namespace VO_TABLE_NAMESPACE = Namespace.getNamespace("http://www.ivoa.net/xml/VOTable/v1.3");

    /** A RESOURCE element with the vertices relative to the primary aperture, less the offset. */
    Element getDomElementVOffset(ApertureIF primaryAper, Point2D.Double primaryOffset);
    }
