/*
 * Converts coordinates between a source map and a target map through paired intervals, with each
 * pair sharing one MapToMapCoordinateConverter. The pairs are stored twice, keyed by source
 * interval and by target interval, in maps ordered by interval start alone. A forward conversion
 * picks the source interval with the greatest start at or below the coordinate and uses its
 * converter; the inverse does the same on the target side. Interval ends are never checked, so a
 * coordinate past the last interval's end still uses the last interval.
 */
package org.dorreto.cmtv.geometry.impl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.impl.LinearIntervalPositionImpl;

public class ReferenceMapToMapCoordinateConverter implements MapToMapCoordinateConverter {

    /**
     * Ordered by start alone, so putting an interval whose start equals an existing key's start
     * replaces the converter under that key rather than adding an entry.
     */
    private Map sourceConverters = new TreeMap( LINEARINTERVALPOSITION_COMPARATOR );

    private Map targetConverters = new TreeMap( LINEARINTERVALPOSITION_COMPARATOR );

    private static final BigDecimal ZERO = new BigDecimal("0.0");

    /**
     * Adds a correspondence between two LinearIntervalPositions, where the
     * start coordinates of the source and target are considered "in
     * coordinate correspondence".  Other coordinates are mapped from the
     * start coordinates using the ratio of the sizes of the two
     * LinearIntervalPositions.
     */
    public void addIntervalCorrespondence( LinearIntervalPosition source, LinearIntervalPosition target ) {
        // Starts and lengths go through double. With a source from 100 to 200 and a target from 0
        // to 50, the ratio is 50/100 = 0.5 and the converter is anchored at (100, 0).
        BigDecimal sourceStart = new BigDecimal( source.getStart().doubleValue() );
        double sourceLen = source.getEnd().doubleValue() - source.getStart().doubleValue();
        BigDecimal targetStart =  new BigDecimal( target.getStart().doubleValue() );
        double targetLen = target.getEnd().doubleValue() - target.getStart().doubleValue();
        // A zero-length source gives an infinite or NaN double, which new BigDecimal(double)
        // rejects with NumberFormatException.
        BigDecimal ratio = new BigDecimal( targetLen / sourceLen );
        MapToMapCoordinateConverter converter = new LinearIntervalCoordinateConverter( sourceStart, ratio, targetStart );
        // The same converter object is stored under both keys, so forward and inverse lookups
        // reach one instance.
        this.sourceConverters.put( source, converter );
        this.targetConverters.put( target, converter );
    }

    /**
     * Adds a correspondence between two LinearIntervalPositions, using the
     * given MapToMapCoordinateConverter to map the coordinates between the
     * two regions.
     */
    public void addIntervalCorrespondence( LinearIntervalPosition source, LinearIntervalPosition target, MapToMapCoordinateConverter converter ) {
        this.sourceConverters.put( source, converter );
        this.targetConverters.put( target, converter );
    }

    public LinearIntervalPosition getFirstSourceLinearIntervalPosition() {
        // firstKey throws NoSuchElementException until a correspondence has been added; the same
        // holds for the other three accessors.
        return (LinearIntervalPosition) ((TreeMap) this.sourceConverters).firstKey();
    }

    public LinearIntervalPosition getLastSourceLinearIntervalPosition() {
        return (LinearIntervalPosition) ((TreeMap) this.sourceConverters).lastKey();
    }

    public LinearIntervalPosition getFirstTargetLinearIntervalPosition() {
        return (LinearIntervalPosition) ((TreeMap) this.targetConverters).firstKey();
    }

    public LinearIntervalPosition getLastTargetLinearIntervalPosition() {
        return (LinearIntervalPosition) ((TreeMap) this.targetConverters).lastKey();
    }

    public MapToMapCoordinateConverter getMapToMapCoordinateConverter( LinearIntervalPosition lipos ) {
        // The lookup compares starts only, so any interval with the same start matches, and a
        // source match wins over a target match.
        if ( this.sourceConverters.get( lipos ) != null ) {
            return (MapToMapCoordinateConverter) this.sourceConverters.get( lipos );
        }
        if ( this.targetConverters.get( lipos ) != null ) {
            return (MapToMapCoordinateConverter) this.targetConverters.get( lipos );
        }
        return null;
    }

    public void removeIntervalCorrespondence( LinearIntervalPosition lipos ) {
    }

    public LinearIntervalPosition locateLinearIntervalPosition( BigDecimal coord, boolean fromSource ) {
        if (fromSource) {
            return locateLinearIntervalPosition( this.sourceConverters, coord );
        } else {
            return locateLinearIntervalPosition( this.targetConverters, coord );
        }
    }

    public LinearIntervalPosition locateLinearIntervalPosition( BigDecimal coord ) {
        return locateLinearIntervalPosition( coord, true );
    }

    public Number convertCoordinate( Number inputCoord ) {
        // Null means no source intervals exist, or the coordinate lies before the first source
        // start.
        LinearIntervalPosition search = locateLinearIntervalPosition( this.sourceConverters, inputCoord );
        if (search == null) {
            throw new IllegalArgumentException("Did not find a LinearIntervalPosition for the source input coordinate!");
        }
        MapToMapCoordinateConverter converter = (MapToMapCoordinateConverter) this.sourceConverters.get( search );
        return converter.convertCoordinate( inputCoord );
    }

    public Number inverseConvertCoordinate( Number inputCoord ) {
        LinearIntervalPosition search = locateLinearIntervalPosition( this.targetConverters, inputCoord );
        if (search == null) {
            throw new IllegalArgumentException("Did not find a LinearIntervalPosition for the target input coordinate!");
        }
        MapToMapCoordinateConverter converter = (MapToMapCoordinateConverter) this.targetConverters.get( search );
        return converter.inverseConvertCoordinate( inputCoord );
    }

    // Binary search over the keys ordered by start; returns the interval starting
    // at the coordinate, else the closest one starting before it, else null
    private LinearIntervalPosition locateLinearIntervalPosition( Map map, Number inputCoord ) {
        // The TreeMap's keySet is already ascending by start, as binarySearch requires.
        LinearIntervalPosition[] lipos = (LinearIntervalPosition[]) 
            map.keySet().toArray( new LinearIntervalPosition[0] );
        // The probe carries the coordinate as both start and end; the comparator reads only the
        // start.
        LinearIntervalPosition search = new LinearIntervalPositionImpl( null, inputCoord, inputCoord );
        int idx = Arrays.binarySearch( lipos, search, LINEARINTERVALPOSITION_COMPARATOR );
        if (idx >= 0) {
            return lipos[idx];
        }
        // Converts the result to the insertion point, the index of the first start above the
        // coordinate. With starts 0, 100 and 200 and coordinate 150, binarySearch returns -3, idx
        // becomes 2, and the interval starting at 100 is returned; an insertion point of 0 gives
        // null.
        idx = -(idx+1);
        return (idx <= lipos.length && idx != 0) ? lipos[idx-1] : null;
    }

    /**
     * Static, so it exists before the instance field initialisers that pass it to the TreeMaps
     * run.
     */
    private static Comparator LINEARINTERVALPOSITION_COMPARATOR = new LinearIntervalPositionComparator();

    private static class LinearIntervalPositionComparator implements Comparator, Serializable {
        public boolean equals( Object o ) {
            return false;
        }
        public int compare( Object lipos1, Object lipos2 ) {
            // Both starts pass through double before comparison, so two starts that are equal as
            // doubles count as the same key.
            BigDecimal bd1_start = new BigDecimal(((LinearIntervalPosition) lipos1).getStart().doubleValue());
            BigDecimal bd2_start = new BigDecimal(((LinearIntervalPosition) lipos2).getStart().doubleValue());
            return bd1_start.compareTo( bd2_start );
        }
    }

}
