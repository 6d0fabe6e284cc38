package org.dorreto.cmtv.datamodel;

import java.io.Serializable;
import java.util.Collection;

import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 *  A set of correspondences between maps. Each row holds the mapped objects (on different maps)
 *  that correspond to each other.
 */
public interface MapComparisonModel extends Serializable {

    /**
     *  All correspondences, one row each.
     */
    public LinearlyLocatedObject[][] getMapCorrespondences();

    /**
     *  The correspondences restricted to the given maps: each row keeps only its elements on those
     *  maps, and rows with fewer than 2 such elements are left out.
     */
    public LinearlyLocatedObject[][] getMapCorrespondencesForMaps(LinearObject[] maps);

    /**
     *  The maps this model compares (LinearObjects).
     */
    public Collection getMapsCompared();

}
