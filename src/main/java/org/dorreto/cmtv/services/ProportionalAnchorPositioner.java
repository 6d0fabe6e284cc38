/*
 * First step of building a consensus map: the given rows are cut down to an order-consistent chain
 * by CommonMarkerAnchorGenerator, the range is set from the input maps, one anchor is added per
 * chain row, and only then are the coordinate converters built from those anchors.
 */
package org.dorreto.cmtv.services;

import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 *  Places each anchor at the mean of its relative positions on the input maps (its coordinate as
 *  a fraction of the map's range), on a consensus map as long as the input maps' mean length.
 *  Anchors whose order disagrees between the maps are left out.
 */
public class ProportionalAnchorPositioner implements ConsensusMapAnchorPositioner {

    private static final CommonMarkerAnchorGenerator anchorGen = new CommonMarkerAnchorGenerator();

    public ProportionalAnchorPositioner() {
    }

    public void positionAnchors(ConsensusMap consensusMap, LinearlyLocatedObject[][] anchors) {
        LinearObject[] maps = consensusMap.getInputMaps();
        LinearlyLocatedObject[][] consistent = anchorGen.generateAnchors(maps, anchors);
        // The generator returns no rows when no correspondence lies on two input maps, so there is
        // nothing to place.
        if (consistent.length == 0) {
            throw new IllegalArgumentException("no anchor has a position on two of the input maps");
        }
        double totalLength = 0;
        int counted = 0;
        // Maps lacking either end, or with a range that is not positive, stay out of the mean;
        // when none is left, the length is 1.
        for (int m = 0; m < maps.length; m++) {
            double len = length(maps[m]);
            if (len > 0) {
                totalLength += len;
                counted++;
            }
        }
        double consensusLength = counted > 0 ? totalLength / counted : 1;
        consensusMap.extendRange(0, consensusLength);
        for (int i = 0; i < consistent.length; i++) {
            double sum = 0;
            for (int j = 0; j < consistent[i].length; j++) {
                LinearObject map = consistent[i][j].getPositionOnLinearObject().getLinearObject();
                double c = ConsensusMap.getCoordinate(consistent[i][j].getPositionOnLinearObject()).doubleValue();
                double len = length(map);
                double start = map.getStart() == null ? 0 : map.getStart().doubleValue();
                // E.g. 25 on a 0 to 100 map and 60 on a 0 to 120 map give 0.25 and 0.5, so with
                // consensus length 110 the anchor sits at 110 × 0.375 = 41.25; a map without a
                // range uses its raw coordinate over the consensus length.
                sum += len > 0 ? (c - start) / len : c / consensusLength;
            }
            consensusMap.addAnchor(Double.valueOf(consensusLength * sum / consistent[i].length), consistent[i]);
        }
        consensusMap.buildCoordinateConverters();
    }

    private static double length(LinearObject map) {
        if (map.getStart() == null || map.getEnd() == null) {
            return 0;
        }
        return map.getEnd().doubleValue() - map.getStart().doubleValue();
    }

    public String getDescription() {
        return "Anchors at their mean relative position on the input maps";
    }

    public String toString() {
        return getDescription();
    }

}
