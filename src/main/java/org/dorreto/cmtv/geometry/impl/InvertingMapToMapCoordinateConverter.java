package org.dorreto.cmtv.geometry.impl;

import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;

/**
 * For a given InvertingMapToMapCoordinateConverter, the behavior of the convertCoordinate() and inverseConvertCoordinate()
 * methods is simply inverted (they operate on the wrapped MapToMapCoordinateConverter, but methods are switched).
 */
class InvertingMapToMapCoordinateConverter implements MapToMapCoordinateConverter {
    private MapToMapCoordinateConverter toInvert;
    
    /**
     * The wrapped converter is kept by reference, so its later state shows through both swapped
     * methods.
     */
    InvertingMapToMapCoordinateConverter(MapToMapCoordinateConverter toInvert){
	this.toInvert = toInvert;
    }

    public Number convertCoordinate(Number inputCoord){
	return toInvert.inverseConvertCoordinate(inputCoord);
    }
    
    public Number inverseConvertCoordinate(Number inputCoord){
	return toInvert.convertCoordinate(inputCoord);
    }
}
