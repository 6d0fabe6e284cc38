package org.dorreto.cmtv.datamodel.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.dorreto.cmtv.datamodel.ActiveMapComparisonModel;
import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.util.MultiHashMapHashSet;

/**
 *  Keeps each active MapComparisonModel with the sets of maps it is active for, and every
 *  comparison ever made known.
 */
public class DefaultActiveMapComparisonModel implements ActiveMapComparisonModel {

    // MapComparisonModel -> HashSet of map Collections
    private MultiHashMapHashSet active = new MultiHashMapHashSet();

    private Set allComparisons = new LinkedHashSet();

    public DefaultActiveMapComparisonModel() {
    }

    public Object getActiveComparisons() {
        return active;
    }

    /**
     *  Drops every active pair; copies made by clone() keep theirs.
     */
    public void clearActiveComparisons() {
        active = new MultiHashMapHashSet();
    }

    /**
     *  The maps become reference maps of the GlobalMapModel, so that coordinate converters
     *  between them are built from the active comparisons.
     */
    public void activateComparisonForMaps(MapComparisonModel mcm, Collection maps) {
        active.put(mcm, new HashSet(maps));
        allComparisons.add(mcm);
        for (Iterator itr = maps.iterator(); itr.hasNext(); ) {
            Object map = itr.next();
            if (map instanceof LinearObject && !(map instanceof ConsensusMap)) {
                GlobalMapModel.getInstance().setReference((LinearObject) map, true);
            }
        }
    }

    public Collection getMapComparisonsForMap(LinearObject map) {
        Collection retval = new ArrayList();
        for (Iterator itr = active.keySet().iterator(); itr.hasNext(); ) {
            Object mcm = itr.next();
            for (Iterator itr2 = active.getAll(mcm).iterator(); itr2.hasNext(); ) {
                if (((Collection) itr2.next()).contains(map)) {
                    retval.add(mcm);
                    break;
                }
            }
        }
        return retval;
    }

    public Collection getAllMapComparisons() {
        return new ArrayList(allComparisons);
    }

    public void addMapComparison(MapComparisonModel mcm) {
        allComparisons.add(mcm);
    }

}
