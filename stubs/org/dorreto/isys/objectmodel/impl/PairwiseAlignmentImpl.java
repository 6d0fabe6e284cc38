// Stand-in for the isys host platform: an object (e.g. another map) aligned to a position on a map.
package org.dorreto.isys.objectmodel.impl;

import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.PairwiseAlignment;

public class PairwiseAlignmentImpl extends LinearlyLocatedObjectImpl implements PairwiseAlignment {
    private final Object locatedObject;
    private final LinearObjectPosition positionOnLocated;

    public PairwiseAlignmentImpl(String label, LinearObjectPosition positionOnMap, Object locatedObject, LinearObjectPosition positionOnLocated) {
        super(label, positionOnMap);
        this.locatedObject = locatedObject;
        this.positionOnLocated = positionOnLocated;
    }

    public LinearObjectPosition getPositionOnLocatedObject() {
        return positionOnLocated;
    }

    public Object getLocatedObject() {
        return locatedObject;
    }
}
