package org.dorreto.cmtv;

import org.dorreto.isys.objectmodel.LinearObject;

/**
 * Static helpers for the coordinate range of a map.
 */
public class MapUtils {

    private MapUtils() {}

    /**
     * The start coordinate of the map.
     */
    public static Number getMinimumMapCoordinate(LinearObject map) {
        return map.getStart();
    }

    /**
     * The end coordinate of the map.
     */
    public static Number getMaximumMapCoordinate(LinearObject map) {
        return map.getEnd();
    }
}
