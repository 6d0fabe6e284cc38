/*
 * Runs after the anchors: every position is converted through ConsensusMap.toConsensusCoordinate,
 * which relies on the converters an anchor positioner builds. positionMarkers first places the
 * correspondence rows of the comparison model, then places each remaining object of each input map
 * on its own, skipping objects the consensus map reports as placed.
 */
package org.dorreto.cmtv.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 *  Places the objects of the input maps that are not anchors between the anchors, converting
 *  their coordinates through the consensus map's converters. Corresponding objects (rows of the
 *  consensus map's comparison) share one marker at the mean of their converted positions.
 */
public class InterAnchorMarkerPositioner implements ConsensusMapMarkerPositioner {

    public InterAnchorMarkerPositioner() {
    }

    public void positionMarkers(ConsensusMap consensusMap) {
        LinearObject[] maps = consensusMap.getInputMaps();
        MapComparisonModel mcm = consensusMap.getMapComparisonModel();
        // Without a comparison model no rows are merged, and the loop below places each object on
        // its own.
        if (mcm != null) {
            LinearlyLocatedObject[][] rows = mcm.getMapCorrespondencesForMaps(maps);
            for (int r = 0; r < rows.length; r++) {
                List sources = new ArrayList();
                double sum = 0;
                for (int j = 0; j < rows[r].length; j++) {
                    LinearlyLocatedObject llo = rows[r][j];
                    Number c = convert(consensusMap, llo);
                    // Objects that cannot be converted, are already placed or repeat within the
                    // row add nothing to the mean; e.g. converted positions 10 and 14 in one row
                    // give a single marker at 12.
                    if (c == null || consensusMap.isPlaced(llo) || sources.contains(llo)) {
                        continue;
                    }
                    sources.add(llo);
                    sum += c.doubleValue();
                }
                // A row whose objects were all skipped adds no marker.
                if (sources.size() > 0) {
                    consensusMap.addMarker(Double.valueOf(sum / sources.size()), (LinearlyLocatedObject[]) sources.toArray(new LinearlyLocatedObject[0]));
                }
            }
        }
        for (int m = 0; m < maps.length; m++) {
            Collection objs = consensusMap.getMapModel().getMappedObjectsForMap(maps[m]);
            // If the consensus map's own model has no objects for this map, the global model's
            // objects for it are used instead.
            if (objs.isEmpty()) {
                objs = GlobalMapModel.getInstance().getMappedObjectsForMap(maps[m]);
            }
            for (Iterator itr = objs.iterator(); itr.hasNext(); ) {
                LinearlyLocatedObject llo = (LinearlyLocatedObject) itr.next();
                Number c = convert(consensusMap, llo);
                // Each object still left gets a marker of its own at its converted coordinate.
                if (c != null && !consensusMap.isPlaced(llo)) {
                    consensusMap.addMarker(Double.valueOf(c.doubleValue()), new LinearlyLocatedObject[] {llo});
                }
            }
        }
    }

    /**
     *  The object's position converted to consensus coordinates (null when it has none).
     */
    private static Number convert(ConsensusMap consensusMap, LinearlyLocatedObject llo) {
        // Without a position there is nothing to convert; the null makes both loops skip the
        // object.
        if (llo.getPositionOnLinearObject() == null) {
            return null;
        }
        return consensusMap.toConsensusCoordinate(llo.getPositionOnLinearObject().getLinearObject(),
                                                  ConsensusMap.getCoordinate(llo.getPositionOnLinearObject()));
    }

    public String getDescription() {
        return "Other markers between the anchors, by the input maps' coordinate conversion";
    }

    public String toString() {
        return getDescription();
    }

}
