package org.dorreto.cmtv.geometry;

import java.io.Serializable;

import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.isys.objectmodel.LinearObject;

/**
 *  Converts between coordinates on a map and pixels along the map axis of a widget's component.
 */
public interface MapCoordinateConverter extends Serializable {

    /**
     *  The pixel (in the widget's component) at which the coordinate on the map lies.
     */
    public int getPixelForMapCoordinate(LinearObject map, Number coordinate, LinearMapWidget widget);

    /**
     *  The smallest map coordinate shown at the pixel (in the widget's component).
     */
    public Number getMinimumMapCoordinateForPixel(LinearObject map, int pixel, LinearMapWidget widget);

}
