package org.dorreto.cmtv.geometry;

import java.io.Serializable;

/**
 *  Converts coordinates on one map into coordinates on another, and back.
 */
public interface MapToMapCoordinateConverter extends Serializable {

    public Number convertCoordinate(Number inputCoordinate);

    public Number inverseConvertCoordinate(Number outputCoordinate);

}
