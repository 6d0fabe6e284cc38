package org.dorreto.cmtv.datamodel.impl;

import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.PairwiseAlignment;

/**
 *  A PairwiseAlignment seen from the other side: it sits on the located object's map and locates
 *  the original map. Two InversePWAs of the same alignment are equal; an InversePWA never equals
 *  the alignment itself.
 */
public class InversePWA implements PairwiseAlignment {

    private PairwiseAlignment pwa;

    public InversePWA(PairwiseAlignment pwa) {
        this.pwa = pwa;
    }

    public LinearObjectPosition getPositionOnLinearObject() {
        return pwa.getPositionOnLocatedObject();
    }

    public LinearObjectPosition getPositionOnLocatedObject() {
        return pwa.getPositionOnLinearObject();
    }

    /**
     *  The map the wrapped alignment lies on.
     */
    public Object getLocatedObject() {
        LinearObject map = pwa.getPositionOnLinearObject().getLinearObject();
        return map != null ? map : pwa;
    }

    public boolean equals(Object o) {
        return o instanceof InversePWA && ((InversePWA) o).pwa.equals(pwa);
    }

    public int hashCode() {
        return ~pwa.hashCode();
    }

    public String toString() {
        return pwa.toString();
    }

}
