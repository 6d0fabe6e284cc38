package org.dorreto.cmtv.datamodel.impl;

import org.dorreto.isys.objectmodel.LinearObject;

/**
 *  The host's LinearIntervalPositionImpl, under the name the rendering code imports.
 */
public class LinearIntervalPositionImpl extends org.dorreto.isys.objectmodel.impl.LinearIntervalPositionImpl {

    public LinearIntervalPositionImpl(LinearObject map, Number start, Number end) {
        super(map, start, end);
    }

}
