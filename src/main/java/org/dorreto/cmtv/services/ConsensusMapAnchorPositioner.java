package org.dorreto.cmtv.services;

import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 *  Places the anchors of a consensus map: each row holds the corresponding objects on the input
 *  maps that become one marker of the consensus map.
 */
public interface ConsensusMapAnchorPositioner {

    public void positionAnchors(ConsensusMap consensusMap, LinearlyLocatedObject[][] anchors);

    /**
     *  Shown to the user; also the registry id.
     */
    public String getDescription();

}
