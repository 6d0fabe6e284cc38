package org.dorreto.cmtv.datamodel.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.cmtv.geometry.impl.LinearIntervalCoordinateConverter;
import org.dorreto.cmtv.geometry.impl.LinearIntervalMapToMapCoordinateConverter;
import org.dorreto.isys.objectmodel.ComplexLinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.objectmodel.impl.LinearPointPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearlyLocatedObjectImpl;
import org.dorreto.util.MultiHashMap;
import org.dorreto.util.MultiMap;

/**
 *  A map built from several input maps: its markers stand for corresponding objects of the input
 *  maps. Anchors are placed first; from them each input map gets a piecewise linear converter
 *  from its coordinates to consensus coordinates, through which the other markers are placed.
 */
public class ConsensusMap implements LinearObject {

    private String name;

    private MapModel model;

    private LinearObject[] inputMaps;

    private MapComparisonModel mapComparisonModel;

    // input (or combinable) map -> MapToMapCoordinateConverter from its coordinates to consensus ones
    private Map coordinateConverters = new HashMap();

    // consensus marker -> the input map objects it stands for (LinearlyLocatedObject[])
    private Map marker2Sources = new LinkedHashMap();

    // the anchor markers, in order of placement
    private List anchors = new ArrayList();

    // the input map objects that have a marker
    private Set placed = new HashSet();

    private double start = Double.NaN;

    private double end = Double.NaN;

    public ConsensusMap(MapModel model, LinearObject[] inputMaps, MapComparisonModel mcm) {
        this.model = model;
        this.inputMaps = inputMaps.clone();
        this.mapComparisonModel = mcm;
        StringBuffer sb = new StringBuffer("Consensus of ");
        for (int i = 0; i < inputMaps.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(inputMaps[i]);
        }
        this.name = sb.toString();
    }

    public Number getStart() {
        return Double.valueOf(Double.isNaN(start) ? 0 : start);
    }

    public Number getEnd() {
        return Double.valueOf(Double.isNaN(end) ? 0 : end);
    }

    /**
     *  Makes sure the map's range covers [from, to].
     */
    public void extendRange(double from, double to) {
        if (Double.isNaN(start) || from < start) {
            start = from;
        }
        if (Double.isNaN(end) || to > end) {
            end = to;
        }
    }

    public String toString() {
        return name;
    }

    public MapModel getMapModel() {
        return model;
    }

    public LinearObject[] getInputMaps() {
        return inputMaps.clone();
    }

    public MapComparisonModel getMapComparisonModel() {
        return mapComparisonModel;
    }

    /**
     *  Input map -> MapToMapCoordinateConverter whose convertCoordinate takes that map's
     *  coordinates to consensus coordinates (as the converters of the
     *  InterMapCoordinateConversionManager do for a target map).
     */
    public Map getCoordinateConverters() {
        return coordinateConverters;
    }

    /**
     *  Lets combinableMap use the converter of inputMap.
     */
    public void setMapToMapCoordinateConverter(LinearObject combinableMap, LinearObject inputMap) {
        Object converter = coordinateConverters.get(inputMap);
        if (converter != null) {
            coordinateConverters.put(combinableMap, converter);
        }
    }

    // ---- markers

    /**
     *  Adds a marker at the coordinate, standing for the given input map objects; it gets their
     *  object representations. The consensus map enters the model with its first marker.
     */
    public LinearlyLocatedObject addMarker(Number coordinate, LinearlyLocatedObject[] sources) {
        if (!model.containsMap(this)) {
            model.addMaps(Collections.singletonMap(this, name));
        }
        String label = sources.length > 0 ? String.valueOf(sources[0]) : "";
        LinearlyLocatedObject marker = new LinearlyLocatedObjectImpl(label, new LinearPointPositionImpl(this, coordinate));
        MultiMap reps = new MultiHashMap();
        reps.addKey(marker);
        for (int i = 0; i < sources.length; i++) {
            Collection c = model.getObjectRepresentationsForMappedObject(sources[i]);
            if (c.isEmpty()) {
                c = GlobalMapModel.getInstance().getObjectRepresentationsForMappedObject(sources[i]);
            }
            for (Iterator itr = c.iterator(); itr.hasNext(); ) {
                Object rep = itr.next();
                Collection have = reps.getAll(marker);
                if (have == null || !have.contains(rep)) {
                    reps.put(marker, rep);
                }
            }
        }
        marker2Sources.put(marker, sources.clone());
        placed.addAll(Arrays.asList(sources));
        extendRange(coordinate.doubleValue(), coordinate.doubleValue());
        model.addMappedObjects(reps);
        return marker;
    }

    /**
     *  Adds an anchor marker; call buildCoordinateConverters() once all anchors are placed.
     */
    public LinearlyLocatedObject addAnchor(Number coordinate, LinearlyLocatedObject[] sources) {
        LinearlyLocatedObject marker = addMarker(coordinate, sources);
        anchors.add(marker);
        return marker;
    }

    public LinearlyLocatedObject[] getAnchors() {
        return (LinearlyLocatedObject[]) anchors.toArray(new LinearlyLocatedObject[0]);
    }

    /**
     *  The markers placed so far, each to the input map objects it stands for.
     */
    public Map getMarkerSources() {
        return Collections.unmodifiableMap(marker2Sources);
    }

    /**
     *  True when the object already has a marker on this map.
     */
    public boolean isPlaced(LinearlyLocatedObject inputObject) {
        return placed.contains(inputObject);
    }

    /**
     *  The coordinate of a position: a point's coordinate, an interval's middle, the first
     *  component of a complex position; null otherwise.
     */
    public static Number getCoordinate(LinearObjectPosition pos) {
        if (pos instanceof LinearPointPosition) {
            return ((LinearPointPosition) pos).getCoordinate();
        }
        if (pos instanceof LinearIntervalPosition) {
            LinearIntervalPosition lip = (LinearIntervalPosition) pos;
            return Double.valueOf((lip.getStart().doubleValue() + lip.getEnd().doubleValue()) / 2);
        }
        if (pos instanceof ComplexLinearObjectPosition) {
            LinearObjectPosition[] parts = ((ComplexLinearObjectPosition) pos).getComponentPositions();
            return parts.length > 0 ? getCoordinate(parts[0]) : null;
        }
        return null;
    }

    private static BigDecimal big(Number n) {
        return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.doubleValue());
    }

    /**
     *  (Re)builds the converter of every input map from the anchors having an object on it
     *  (kept only while both coordinates increase). With one such anchor the map is scaled by
     *  the consensus length against its length; with none, its start meets the consensus start.
     */
    public void buildCoordinateConverters() {
        double consensusLength = end - start;
        for (int m = 0; m < inputMaps.length; m++) {
            LinearObject map = inputMaps[m];
            List points = new ArrayList(); // {anchor marker, map coord, consensus coord}
            for (Iterator itr = anchors.iterator(); itr.hasNext(); ) {
                LinearlyLocatedObject anchor = (LinearlyLocatedObject) itr.next();
                LinearlyLocatedObject[] sources = (LinearlyLocatedObject[]) marker2Sources.get(anchor);
                for (int i = 0; i < sources.length; i++) {
                    if (!map.equals(sources[i].getPositionOnLinearObject().getLinearObject())) {
                        continue;
                    }
                    Number c = getCoordinate(sources[i].getPositionOnLinearObject());
                    if (c != null) {
                        points.add(new Object[] {anchor, big(c), big(getCoordinate(anchor.getPositionOnLinearObject()))});
                    }
                    break;
                }
            }
            Collections.sort(points, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return ((BigDecimal) ((Object[]) o1)[1]).compareTo((BigDecimal) ((Object[]) o2)[1]);
                    }
                });
            List members = new ArrayList();
            List memberCoords = new ArrayList();
            List outputCoords = new ArrayList();
            Map member2OutputCoord = new HashMap();
            for (Iterator itr = points.iterator(); itr.hasNext(); ) {
                Object[] p = (Object[]) itr.next();
                int last = memberCoords.size() - 1;
                if (last >= 0 && (((BigDecimal) p[1]).compareTo((BigDecimal) memberCoords.get(last)) <= 0
                                  || ((BigDecimal) p[2]).compareTo((BigDecimal) outputCoords.get(last)) <= 0)) {
                    continue;
                }
                members.add(p[0]);
                memberCoords.add(p[1]);
                outputCoords.add(p[2]);
                member2OutputCoord.put(p[0], p[2]);
            }
            double mapStart = map.getStart() == null ? 0 : map.getStart().doubleValue();
            double mapLength = map.getEnd() == null ? 0 : map.getEnd().doubleValue() - mapStart;
            BigDecimal defaultRatio = consensusLength > 0 && mapLength > 0
                ? new BigDecimal(consensusLength / mapLength) : BigDecimal.ONE;
            if (members.isEmpty()) {
                members.add(null);
                memberCoords.add(big(Double.valueOf(mapStart)));
                outputCoords.add(big(Double.valueOf(Double.isNaN(start) ? 0 : start)));
            }
            LinearIntervalMapToMapCoordinateConverter converter = new LinearIntervalMapToMapCoordinateConverter(members, memberCoords);
            // ratio j is that of the segment from member j to member j+1
            int n = members.size();
            BigDecimal[] ratios = n > 1 ? converter.getTranspositionRatios(member2OutputCoord) : new BigDecimal[] {defaultRatio};
            // interval i ends at member i, with the ratio of the segment ending there (the first and
            // the last interval continue the first and the last segment past the members)
            List intervals = new ArrayList(n + 1);
            for (int i = 0; i <= n; i++) {
                int at = Math.min(i, n - 1);
                intervals.add(new LinearIntervalCoordinateConverter((BigDecimal) memberCoords.get(at), ratios[Math.max(at - 1, 0)], (BigDecimal) outputCoords.get(at)));
            }
            converter.setLinearIntervals(intervals);
            coordinateConverters.put(map, converter);
        }
    }

    /**
     *  The consensus coordinate of a coordinate on an input map, or null when the map has no
     *  converter.
     */
    public Number toConsensusCoordinate(LinearObject inputMap, Number coordinate) {
        MapToMapCoordinateConverter converter = (MapToMapCoordinateConverter) coordinateConverters.get(inputMap);
        if (converter == null || coordinate == null) {
            return null;
        }
        return converter.convertCoordinate(coordinate);
    }

    // ---- display

    /**
     *  Publishes the map into the viewer's model if needed, records a comparison linking each
     *  marker to the objects it stands for, and opens frames for this map and the input maps not
     *  shown yet.
     */
    public void autoVisualize(final CompMapViewer viewer) {
        MapModel global = viewer.getMapModel();
        if (!global.containsMap(this)) {
            global.addContents(model, Collections.singleton(this));
        }
        final NonTransitiveMapComparisonModel links = new NonTransitiveMapComparisonModel(name);
        List rows = new ArrayList();
        for (Iterator itr = marker2Sources.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry me = (Map.Entry) itr.next();
            LinearlyLocatedObject[] sources = (LinearlyLocatedObject[]) me.getValue();
            LinearlyLocatedObject[] row = new LinearlyLocatedObject[sources.length + 1];
            row[0] = (LinearlyLocatedObject) me.getKey();
            System.arraycopy(sources, 0, row, 1, sources.length);
            rows.add(row);
        }
        links.addCorrespondences((LinearlyLocatedObject[][]) rows.toArray(new LinearlyLocatedObject[0][]));
        final List maps = new ArrayList(Arrays.asList(inputMaps));
        maps.add(this);
        Runnable show = new Runnable() {
                public void run() {
                    viewer.addMapComparisonModel(links);
                    viewer.getActiveMapComparisonModel().activateComparisonForMaps(links, maps);
                    for (Iterator itr = maps.iterator(); itr.hasNext(); ) {
                        LinearObject map = (LinearObject) itr.next();
                        if (map == ConsensusMap.this || !viewer.getMainFrame().getMap2Frames().containsKey(map)) {
                            viewer.addMapDisplay(map);
                        }
                    }
                    viewer.getMainFrame().setMapLinksVisible(true);
                }
            };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

}
