package org.dorreto.cmtv.services;

import org.dorreto.cmtv.datamodel.impl.ConsensusMap;

/**
 *  Places the markers of the input maps that are not anchors onto a consensus map whose anchors
 *  are placed.
 */
public interface ConsensusMapMarkerPositioner {

    public void positionMarkers(ConsensusMap consensusMap);

    /**
     *  Shown to the user; also the registry id.
     */
    public String getDescription();

}
