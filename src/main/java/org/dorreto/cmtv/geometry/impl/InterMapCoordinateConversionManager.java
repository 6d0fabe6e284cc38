package org.dorreto.cmtv.geometry.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.cmtv.isys.CompMapViewerProvider;
import org.dorreto.cmtv.services.CommonMarkerAnchorGenerator;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.objectmodel.impl.LinearIntervalPositionImpl;

/**
 * This class
 * 1# maps target LinearObjects to Maps from source LinearObjects to MapToMapCoordinateConverters,
 *    which convert coordinates of the mapped-to LinearObject (target) into coordinates of the mapped-from LinearObject (source).
 * 2# maps "equivalent" LinearObjects to a shared canonical LinearObject, under which
 *    their coordinate converters are kept.
 */
public class InterMapCoordinateConversionManager implements java.io.Serializable{

    // maps target LinearObjects to Maps from source LinearObjects to MapToMapCoordinateConverters
    private Map targetMap2sourceMap2coordinateConverter = new HashMap();

    // a source map -> MapToMapCoordinateConverter Map whose lookups use the
    // canonical version of the key
    private class CanonicalizingMap extends HashMap {
	public Object get(Object key) {
	    // A key that is not a LinearObject throws ClassCastException here.
	    LinearObject canonical = getCanonicalVersion((LinearObject)key);
	    return super.get(canonical);
	}
    }

    private Map equivalentMaps2CanonicalMaps = new HashMap();

    private Set canonicalMaps = new HashSet();

    /**
     * Retrieves the Collection of LinearObjects for which MapToMapCoordinateConverters
     * have been computed or loaded for the LinearObject passed in as an argument.
     */
    public Collection getMapsWithDirectConversionToTarget(LinearObject targetMap){
	// Returned when the target is not a reference map and nothing is stored for it. This set
	// cannot be modified.
	Collection retval = Collections.EMPTY_SET;	
	Map converters = (Map)targetMap2sourceMap2coordinateConverter.get(targetMap);
	// Only reference maps get converters built on demand from the active comparisons.
	if (GlobalMapModel.getInstance().isReference(targetMap)){

	    if (converters == null){
		converters = new HashMap();
		targetMap2sourceMap2coordinateConverter.put(targetMap, converters);
	    }
	    
	    Collection comparisons = CompMapViewerProvider.getInstance().getWrapper().getViewer().getActiveMapComparisonModel().getMapComparisonsForMap(targetMap);
	    
	    Iterator itr = comparisons.iterator();
	    
	    while (itr.hasNext()){
		MapComparisonModel mcm = (MapComparisonModel)itr.next();

		Iterator itr2 = mcm.getMapsCompared().iterator();
		
		while (itr2.hasNext()){
		    LinearObject sourceMap = (LinearObject) itr2.next();
		    if (sourceMap.equals(targetMap)){
			// no converter from the target map to itself
		    } else if (converters.get(sourceMap) != null){
			// converter already present
		    } else {		    
			// A null converter (fewer than two anchors) is stored too. The pair then still appears
			// in the returned key set and is rebuilt on the next call.
			converters.put(sourceMap, createSimpleCoordinateConverter(mcm, sourceMap, targetMap));
		    }
		}
	    }
	}
	if (converters != null){
	    // The key set is a live view, so later converters added for this target show up in it.
	    retval = converters.keySet();
	}

	return retval;
    }

    /**
     * Method to assert that two LinearObjects display the same information for an overlap
     * of ranges.
     * Records the non-canonical one of the two as equivalent to the canonical one.
     */
    public void setCoordinateEquivalence(LinearObject map1, LinearObject map2){
	// If map1 is already canonical, map2 points to it. Otherwise map1 points to map2, and map2
	// becomes canonical when neither was.
	if (canonicalMaps.contains(map1)){
	    equivalentMaps2CanonicalMaps.put(map2, map1);
	} else if (canonicalMaps.contains(map2)){
	    equivalentMaps2CanonicalMaps.put(map1, map2);
	} else {
	    equivalentMaps2CanonicalMaps.put(map1, map2);
	    canonicalMaps.add(map2);
	}
    }

    private LinearObject getCanonicalVersion(LinearObject map){
	// Only one lookup is made. If the recorded canonical map is itself mapped further, that
	// mapping is not followed.
	LinearObject canonical = (LinearObject) equivalentMaps2CanonicalMaps.get(map);
	if (canonical != null){
	    return canonical;
	}
	return map;
    }
    
    /**
     * Associates sourceMap with targetMap via the provided newConverter (which, it is assumed, converts positions on
     * targetMap into positions on sourceMap). If addInverseMapping is true, a second mapping of targetMap to sourceMap
     * is made via InvertingMapToMapCoordinateConverter wrapper around newConverter.
     */
    public void addMapToMapCoordinateConverter(LinearObject sourceMap, LinearObject targetMap, MapToMapCoordinateConverter newConverter, boolean addInverseMapping){
	sourceMap = getCanonicalVersion(sourceMap);
	targetMap = getCanonicalVersion(targetMap);

	Map coordinateConverters = (Map) targetMap2sourceMap2coordinateConverter.get(targetMap);
	if (coordinateConverters == null){
	    // create the sourceMap2coordinateConverter Map so it's aware of its children's relation to canonical representation
	    coordinateConverters = new CanonicalizingMap();
	    targetMap2sourceMap2coordinateConverter.put(targetMap, coordinateConverters);
	}
	// Replaces any converter already stored for this pair.
	coordinateConverters.put(sourceMap, newConverter);
	
	if (!addInverseMapping){
	    return;
	}
	
	// now put inverse relation
	coordinateConverters = (Map)targetMap2sourceMap2coordinateConverter.get(sourceMap);
    	if (coordinateConverters == null){
	    // create the sourceMap2coordinateConverter Map so it's aware of its children's relation to canonical representation
	    coordinateConverters = new CanonicalizingMap();
	    targetMap2sourceMap2coordinateConverter.put(sourceMap, coordinateConverters);	
    	}	
	coordinateConverters.put(targetMap, new InvertingMapToMapCoordinateConverter(newConverter));
    }

    /**
     * Returns a map keyed by source LinearObject entries to MapToMapCoordinateConverter
     * entries that can be used to convert targetMap coordinates into source coordinates.
     */
    public Map getCoordinateConvertersToMap(LinearObject targetMap){	
	// Consensus maps carry their own converters and are neither canonicalized nor stored here.
	if (targetMap instanceof ConsensusMap) {
	    return ((ConsensusMap)targetMap).getCoordinateConverters();
	} else {
	    targetMap = getCanonicalVersion(targetMap);		
	    Map coordinateConverters = (Map)targetMap2sourceMap2coordinateConverter.get(targetMap);
	    // The stored map itself is returned, so entries a caller adds to it are kept by this
	    // manager.
	    if (coordinateConverters == null){
		// create the sourceMap2coordinateConverter Map so it's aware of its children's relation to canonical representation
		coordinateConverters = new CanonicalizingMap();
		targetMap2sourceMap2coordinateConverter.put(targetMap, coordinateConverters);
	    }
	    return coordinateConverters;
	}
    }

    /**
     * Returns a "live" view of a MapToMapCoordinateConverter that can convert a position on
     * targetMap into a position on sourceMap (or null if no such MapToMapCoordinateConverter
     * exists).
     */
    public MapToMapCoordinateConverter getCoordinateConverterFromSourceToTarget(LinearObject sourceMap, LinearObject targetMap){

	// A map, and a map recorded as equivalent to the target, need no conversion.
	if (sourceMap.equals(targetMap)){
	    return IdentityMapToMapCoordinateConverter.getInstance();
	} else if (targetMap.equals(equivalentMaps2CanonicalMaps.get(sourceMap))){
	    return IdentityMapToMapCoordinateConverter.getInstance();
	} 	
	
	// Checked before canonicalizing because consensus maps hold converters keyed by the maps as
	// given.
	if (targetMap instanceof ConsensusMap){
	    Map converters = ((ConsensusMap)targetMap).getCoordinateConverters();
	    MapToMapCoordinateConverter converter = (MapToMapCoordinateConverter) converters.get(sourceMap);
	    if (converter != null){
		return converter;
	    }
	}

	sourceMap = getCanonicalVersion(sourceMap);
	targetMap = getCanonicalVersion(targetMap);

	Map targetMapConverters = (Map) targetMap2sourceMap2coordinateConverter.get(targetMap);
	
	// if we don't have anything recorded for a reference map involving this targetMap,
	// just (re-)compute it from the MapComparisonModels
	if (targetMapConverters == null){
	    if (!GlobalMapModel.getInstance().isReference(targetMap)){
		return null;
	    }
	    Collection comparisons = CompMapViewerProvider.getInstance().getWrapper().getViewer().getActiveMapComparisonModel().getMapComparisonsForMap(targetMap);
	    
	    Iterator itr = comparisons.iterator();
	    
	    while (itr.hasNext()){
		MapComparisonModel mcm = (MapComparisonModel)itr.next();
		
		// if any of the comparisons involve sourceMap, create a simple sourceMap<->targetMap
		// MapToMapCoordinateConverter, using the "anchoring" method.		
		if (mcm.getMapsCompared().contains(sourceMap)){
		    // Each comparison that includes sourceMap replaces the map, so the last one wins.
		    targetMapConverters = new HashMap();
		    targetMapConverters.put(sourceMap, createSimpleCoordinateConverter(mcm, sourceMap, targetMap));
		    targetMap2sourceMap2coordinateConverter.put(targetMap, targetMapConverters);
		}
	    }
	    
	}
	if (targetMapConverters == null){
	    return null;
	}
	return (MapToMapCoordinateConverter) targetMapConverters.get(sourceMap);
    }

    private static final CommonMarkerAnchorGenerator anchorGen = new CommonMarkerAnchorGenerator();

    public MapToMapCoordinateConverter createSimpleCoordinateConverter(MapComparisonModel mcm, LinearObject sourceMap, LinearObject targetMap){

	sourceMap = getCanonicalVersion(sourceMap);
	targetMap = getCanonicalVersion(targetMap);

	// Correspondence rows are not assumed to follow this order. Each row's side is worked out from
	// its map below.
	LinearObject[] inputArray = new LinearObject[] {targetMap, sourceMap};

	LinearlyLocatedObject[][] allCorrespondences = mcm.getMapCorrespondencesForMaps(inputArray);
	LinearlyLocatedObject[][] consistentCorrespondences = anchorGen.generateAnchors(inputArray, allCorrespondences);

	// create a MapToMapCoordinateConverter from the consistent correspondences
	if (consistentCorrespondences.length < 2){
	    return null;
	}
	
	ReferenceMapToMapCoordinateConverter m2mcc = new ReferenceMapToMapCoordinateConverter();	
	
	Number[] sourceCoordinates = new Number[consistentCorrespondences.length];
	Number[] targetCoordinates = new Number[consistentCorrespondences.length];

	for(int i = 0; i < consistentCorrespondences.length; i++){	    
	    LinearlyLocatedObject[] mapCorrespondence = consistentCorrespondences[i];
	    // Any element not on sourceMap is taken as the target side.
	    int sourceIdx = mapCorrespondence[0].getPositionOnLinearObject().getLinearObject().equals(sourceMap) ? 0 : 1;
	    int targetIdx = sourceIdx == 1 ? 0 : 1;

	    Number targetCoordinate = ((LinearPointPosition)mapCorrespondence[targetIdx].getPositionOnLinearObject()).getCoordinate();
	    targetCoordinates[i] = targetCoordinate;

	    Number sourceCoordinate = ((LinearPointPosition)mapCorrespondence[sourceIdx].getPositionOnLinearObject()).getCoordinate();
	    sourceCoordinates[i] = sourceCoordinate;		
	}

	// Both arrays are sorted on their own, so points are paired by rank. This matches the original
	// pairs only when anchor order agrees on both maps.
	Arrays.sort(sourceCoordinates);
	Arrays.sort(targetCoordinates);

	for(int i = 0; i < (sourceCoordinates.length -  1);){
	    
	    int j = 1;
	    // Extend until a point differs from point i on both maps, so the segment has nonzero
	    // length on each side.
	    for(; (i+j) < sourceCoordinates.length;){
		if (!sourceCoordinates[i].equals(sourceCoordinates[i+j]) && !targetCoordinates[i].equals(targetCoordinates[i+j])){
		    break;
		}
		++j;
	    }
	    
	    // No later point differs on both maps, so the remaining points form no segment.
	    if ((i + j) == sourceCoordinates.length){
		break;
	    }
	    
	    // determine how far that the points causing the current break coalesce (in target space)
	    int k = 0;
	    
	    // Counts target ties with point i+j. k is at least 1 because the first comparison is that
	    // point with itself.
	    for (;(i + j + k) < targetCoordinates.length; ){
		if (!targetCoordinates[i+j].equals(targetCoordinates[i+j+k])){
		    break;
		}
		++k;
	    }
	    
	    if (k > 0){
		--k; // k starts out as the higher coordinate of the segment, but should be an increment on the base of the segment
	    }
	    
	    // Example: sources [1,4,6,9], targets [1,5,5,9]. i=0 gives j=1 and k=1, so source [1,6]
	    // pairs with target [1,5]. Then i=2 gives source [6,9] and target [5,9].
	    LinearIntervalPositionImpl sourceSegment = new LinearIntervalPositionImpl(sourceMap, sourceCoordinates[i], sourceCoordinates[i+j+k]);
	    LinearIntervalPositionImpl targetSegment = new LinearIntervalPositionImpl(targetMap, targetCoordinates[i], targetCoordinates[i+j+k]);
	    
	    m2mcc.addIntervalCorrespondence(sourceSegment, targetSegment);

	    // The next segment starts at this one's end, so segments share endpoints.
	    i = i + j + k;
	}

	// add extrapolating coordinate converters to the MapToMapCoordinateConverter to accomodate
	// the initial and final segments if the first correspondence entries do not overlap with their source map boundary

	// first check if the first data source map segment overlaps with the source map's start

	LinearIntervalPosition firstSourceLIP = m2mcc.getFirstSourceLinearIntervalPosition();

	Number sourceStart = org.dorreto.cmtv.MapUtils.getMinimumMapCoordinate(sourceMap);

	// Compared as doubles so that equal values of different Number types count as equal.
	if (firstSourceLIP.getStart().doubleValue() != sourceStart.doubleValue()){
	    LinearIntervalCoordinateConverter firstConverter =  (LinearIntervalCoordinateConverter)m2mcc.getMapToMapCoordinateConverter(firstSourceLIP);
	    BigDecimal inputOffset = firstConverter.getInputOffset();

	    Number targetStart = org.dorreto.cmtv.MapUtils.getMinimumMapCoordinate(targetMap);	    
	    BigDecimal outputOffset = firstConverter.getOutputOffset();

	    // Continues the first segment's ratio back to the map start, from the first segment's
	    // start, so the conversion has no jump there. targetStart only bounds the interval.
	    LinearIntervalCoordinateConverter newFirstConverter = new LinearIntervalCoordinateConverter(inputOffset, firstConverter.getTranspositionRatio(), outputOffset);

	    LinearIntervalPosition newFirstSourceLIP = new LinearIntervalPositionImpl(sourceMap, sourceStart, firstSourceLIP.getStart());

	    LinearIntervalPosition firstTargetLIP = m2mcc.getFirstTargetLinearIntervalPosition();

	    LinearIntervalPosition newFirstTargetLIP = new LinearIntervalPositionImpl(targetMap, targetStart, firstTargetLIP.getStart());

	    m2mcc.addIntervalCorrespondence(newFirstSourceLIP, newFirstTargetLIP, newFirstConverter);
	}

	// then check if the last data source map segment overlaps with the source map's end

	LinearIntervalPosition lastSourceLIP = m2mcc.getLastSourceLinearIntervalPosition();

	Number sourceEnd = org.dorreto.cmtv.MapUtils.getMaximumMapCoordinate(sourceMap);

	// Compared as doubles, as with the start.
	if (lastSourceLIP.getEnd().doubleValue() != sourceEnd.doubleValue()){

	    LinearIntervalCoordinateConverter lastConverter = (LinearIntervalCoordinateConverter)m2mcc.getMapToMapCoordinateConverter(lastSourceLIP);
	    BigDecimal inputOffset = new BigDecimal(lastSourceLIP.getEnd().doubleValue());
	    LinearIntervalPosition lastTargetLIP = m2mcc.getLastTargetLinearIntervalPosition();
	    BigDecimal outputOffset = new BigDecimal(lastTargetLIP.getEnd().doubleValue());
	    // Continues the last segment's ratio past its end. targetEnd only bounds the interval and
	    // does not enter the conversion.
	    LinearIntervalCoordinateConverter newLastConverter = new LinearIntervalCoordinateConverter(inputOffset, lastConverter.getTranspositionRatio(), outputOffset);

	    LinearIntervalPosition newLastSourceLIP = new LinearIntervalPositionImpl(sourceMap, lastSourceLIP.getEnd(), sourceEnd);

	    Number targetEnd = org.dorreto.cmtv.MapUtils.getMaximumMapCoordinate(targetMap);

	    LinearIntervalPosition newLastTargetLIP =  new LinearIntervalPositionImpl(targetMap, lastTargetLIP.getEnd(), targetEnd);
	    m2mcc.addIntervalCorrespondence(newLastSourceLIP, newLastTargetLIP, newLastConverter);	
	}

	// Registers both directions under the canonical maps.
	addMapToMapCoordinateConverter(sourceMap, targetMap, m2mcc, true);

	// add the targetMap LinearlyLocatedObjects of the consistentCorrespondences
	// to a Collection to use as the "basis" for the MapToMapCoordinateConverter

	Collection basis = new ArrayList();
	
	// The basis is the target-map side of each anchor.
	for(int i = 0; i < consistentCorrespondences.length; i++){
	    for(int corrIdx = 0; corrIdx < consistentCorrespondences[i].length; corrIdx++){
		if (consistentCorrespondences[i][corrIdx].getPositionOnLinearObject().getLinearObject().equals(targetMap)){
		    basis.add(consistentCorrespondences[i][corrIdx]);
		}
	    }
	}

	associateCoordinateConverterWithMappedObjectBasis(m2mcc, basis);

	return m2mcc;
    }

    // associates MapToMapCoordinateConverters with the mapped objects they were built from
    private Map coordinateConverter2BasisMappedObjects = new HashMap();

    private void associateCoordinateConverterWithMappedObjectBasis(MapToMapCoordinateConverter m2mcc, Collection basisMappedObjects){
	coordinateConverter2BasisMappedObjects.put(m2mcc, basisMappedObjects);
    }

    public Collection getBasisMappedObjectsForCoordinateConverter(MapToMapCoordinateConverter m2mcc){
	return (Collection) coordinateConverter2BasisMappedObjects.get(m2mcc);
    }

    /**
     * A shared stateless instance that returns every coordinate unchanged in both directions.
     */
    static class IdentityMapToMapCoordinateConverter implements MapToMapCoordinateConverter {
	private IdentityMapToMapCoordinateConverter(){}

	private static IdentityMapToMapCoordinateConverter instance;

	public static IdentityMapToMapCoordinateConverter getInstance(){
	    if (instance == null){
		instance = new IdentityMapToMapCoordinateConverter();
	    }
	    return instance;
	}

	public Number convertCoordinate(Number inputCoord){
	    return inputCoord;
	}
	
	public Number inverseConvertCoordinate(Number inputCoord){
	    return inputCoord;
	}	
    }

}
