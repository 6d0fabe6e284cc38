package org.dorreto.cmtv.datamodel;

import java.io.Serializable;
import java.util.Collection;

import org.dorreto.isys.objectmodel.LinearObject;

/**
 *  Keeps track of the map comparisons that are currently shown, each for one or more sets of maps.
 */
public interface ActiveMapComparisonModel extends Serializable {

    /**
     *  A MultiHashMapHashSet from each active MapComparisonModel to the Collections of maps it is
     *  active for.
     */
    public Object getActiveComparisons();

    public void clearActiveComparisons();

    public void activateComparisonForMaps(MapComparisonModel mcm, Collection maps);

    /**
     *  The active comparisons whose active map sets involve the given map.
     */
    public Collection getMapComparisonsForMap(LinearObject map);

    /**
     *  All map comparisons known to this model (active or not).
     */
    public Collection getAllMapComparisons();

    /**
     *  Makes a comparison known without activating it.
     */
    public void addMapComparison(MapComparisonModel mcm);

}
