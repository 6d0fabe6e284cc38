/*
 * Stores rows of corresponding mapped objects exactly as added and answers queries restricted to a
 * list of maps. addCorrespondences copies each row and records the maps its objects lie on, using
 * DefaultMapModel.mapOf. getMapCorrespondencesForMaps filters every stored row against the
 * requested maps without changing the stored data. The description doubles as the display text.
 */
package org.dorreto.cmtv.datamodel.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 *  A MapComparisonModel holding the correspondences as given: rows are never merged, even when
 *  they share an object.
 */
public class NonTransitiveMapComparisonModel implements MapComparisonModel {

    private String description;

    // list of LinearlyLocatedObject[]
    private List correspondences = new ArrayList();

    /**
     * Insertion-ordered set of every map seen in any row; objects for which mapOf gives null add
     * no map.
     */
    private Set mapsCompared = new LinkedHashSet();

    public NonTransitiveMapComparisonModel(String description) {
        this.description = description;
    }

    public void addCorrespondences(LinearlyLocatedObject[][] rows) {
        for (int i = 0; i < rows.length; i++) {
            // The row is cloned so later changes to the caller's array do not alter stored data;
            // the objects themselves are shared.
            LinearlyLocatedObject[] row = rows[i].clone();
            correspondences.add(row);
            for (int j = 0; j < row.length; j++) {
                LinearObject map = DefaultMapModel.mapOf(row[j]);
                if (map != null) {
                    mapsCompared.add(map);
                }
            }
        }
    }

    public LinearlyLocatedObject[][] getMapCorrespondences() {
        // Returns a new outer array, but the row arrays in it are the stored ones.
        return (LinearlyLocatedObject[][]) correspondences.toArray(new LinearlyLocatedObject[0][]);
    }

    /**
     *  Each row keeps its elements on the given maps, ordered as the maps are; rows left with
     *  elements on fewer than 2 of the maps are dropped.
     */
    public LinearlyLocatedObject[][] getMapCorrespondencesForMaps(LinearObject[] maps) {
        List retval = new ArrayList();
        for (Iterator itr = correspondences.iterator(); itr.hasNext(); ) {
            LinearlyLocatedObject[] row = (LinearlyLocatedObject[]) itr.next();
            List kept = new ArrayList(row.length);
            int mapsHit = 0;
            // The outer loop runs over maps, so kept is grouped in the order of maps, not row
            // order; e.g. row [x on B, y on A] with maps [A, B] gives [y, x].
            for (int m = 0; m < maps.length; m++) {
                boolean hit = false;
                for (int j = 0; j < row.length; j++) {
                    LinearObject map = DefaultMapModel.mapOf(row[j]);
                    // The contains check means a map listed twice in maps neither repeats elements
                    // nor counts twice toward mapsHit.
                    if (map != null && map.equals(maps[m]) && !kept.contains(row[j])) {
                        kept.add(row[j]);
                        hit = true;
                    }
                }
                if (hit) {
                    mapsHit++;
                }
            }
            // mapsHit counts distinct requested maps holding at least one element; a row of three
            // elements all on one map yields 1 and is dropped.
            if (mapsHit >= 2) {
                retval.add(kept.toArray(new LinearlyLocatedObject[0]));
            }
        }
        return (LinearlyLocatedObject[][]) retval.toArray(new LinearlyLocatedObject[0][]);
    }

    public Collection getMapsCompared() {
        return new ArrayList(mapsCompared);
    }

    public String toString() {
        return description;
    }

}
