/*
 * Finds maps in a MapModel that share at least one groupable representation with a target map, and
 * records each match with the InterMapCoordinateConversionManager. A map's representations are its
 * objects, or attribute texts taken from them, limited to the MapGroupingService's comparison
 * classes, with every string passed through the mungers in order. The three-argument
 * findCombinableMaps does the pairwise test and sets a coordinate equivalence for each match. The
 * consensus-map and reference-map methods call it for several maps and then attach converters to
 * what it finds.
 */
package org.dorreto.cmtv.geometry.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.service.MapGroupingService;
import org.dorreto.isys.system.Isys;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.system.StringMunger;
import org.dorreto.isys.util.IsysAttributeText;

/**
 * Finds maps whose objects are groupable, according to the
 * MapGroupingService, with the objects of a given map, and registers
 * coordinate equivalences between them.
 */
public class MapCombinabilityManager {

    /**
     * Receives a coordinate equivalence for each matching pair, and supplies the converters reused
     * for reference maps.
     */
    private InterMapCoordinateConversionManager imccMgr;

    /**
     * Applied in array order to every string representation of both the target and the compared
     * maps, so both sides are transformed the same way.
     */
    private StringMunger[] mungersArray;

    public MapCombinabilityManager( InterMapCoordinateConversionManager mgr, StringMunger[] mungers ) {
        this.imccMgr = mgr;
        this.mungersArray = mungers;
    }


    /**
     * Keys are maps outside the consensus map's inputs, and values are the input map each one
     * matched. A map matching several inputs keeps whichever input was visited last, and HashSet
     * order leaves that unspecified. The consensus map gets a converter set on every match, not
     * just the last.
     */
    public Map findCombinableMaps( ConsensusMap targetMap, MapModel givenModel ) {
        Map combinableMaps = new HashMap();
        Set targetMapInputMaps = new HashSet();

        targetMapInputMaps.addAll(Arrays.asList(targetMap.getInputMaps()));

        Iterator itr = targetMapInputMaps.iterator(); 
        while (itr.hasNext()) {
            LinearObject inputMap = (LinearObject) itr.next();
            // Each input map is searched without excluding itself; the contains check below drops
            // it along with every other input map.
            Iterator itr2 = this.findCombinableMaps( inputMap, givenModel, false ).iterator();
            while (itr2.hasNext()) {
                LinearObject combinableMap = (LinearObject) itr2.next();
                if (targetMapInputMaps.contains( combinableMap )) {
                    continue;
                }

                targetMap.setMapToMapCoordinateConverter( combinableMap, inputMap );

                combinableMaps.put( combinableMap, inputMap );
            }
        }
        return combinableMaps;
    }

    public Collection findCombinableMapsForReferenceMap( LinearObject targetMap, MapModel givenModel, Collection mapComparisonModels, MapModel globalModel ) {
        // The maps with a direct conversion to the target, plus the target itself
        Collection comparableMaps = this.getInterMapCoordinateConversionManager().getMapsWithDirectConversionToTarget( targetMap );
        // Copied so that adding the target changes only this local list, not the collection the
        // manager returned.
        comparableMaps = new ArrayList( comparableMaps );
        comparableMaps.add( targetMap );
        // Register each comparable map with the given model
        Iterator itr = comparableMaps.iterator();
        while (itr.hasNext()) {
            LinearObject map = (LinearObject) itr.next();
            givenModel.addMaps( Collections.singletonMap( map, map ) );
        }

        // A set, so a map found through several comparable maps is returned once.
        HashSet combinableMaps = new HashSet();

        Iterator itr1 = comparableMaps.iterator();
        while (itr1.hasNext()) {
            LinearObject comparableMap = (LinearObject) itr1.next();

            // Because the comparable map is not excluded, it can appear in its own result, and so
            // in the returned set, when it groups with itself.
            Collection combinable = this.findCombinableMaps( comparableMap, 
                                                             givenModel, 
                                                             false
                                                             );
            combinableMaps.addAll( combinable );
            
            // Reuse the comparable map's converter to the target for the
            // maps combinable with it
            InterMapCoordinateConversionManager imccMgr = this.getInterMapCoordinateConversionManager();
            MapToMapCoordinateConverter m2mcc = imccMgr.getCoordinateConverterFromSourceToTarget( comparableMap, targetMap);
            Iterator itr2 = combinable.iterator();
            while (itr2.hasNext()) {
                LinearObject sourceMap = (LinearObject) itr2.next();
                // If there is no m2mcc from src-map-to-target-map, add it.
                if (imccMgr.getCoordinateConverterFromSourceToTarget( sourceMap, targetMap ) == null) {
                    imccMgr.addMapToMapCoordinateConverter( sourceMap, targetMap, m2mcc, false );
                }
            }
        }

        return combinableMaps;
    }


    public Collection findCombinableMaps( LinearObject targetMap, MapModel givenModel ) {
        return findCombinableMaps( targetMap, givenModel, true );
    }

    public Collection findCombinableMaps( LinearObject targetMap, MapModel givenModel, 
                                          boolean excludeTargetMap ) {

        // The grouping service is looked up from the Isys singleton on every call, and its
        // comparison classes decide which representations are built.
        MapGroupingService mapGroupingSvc = (MapGroupingService) Isys.getInstance().getService( MapGroupingService.class );
        Class[] groupOnAttrClasses = mapGroupingSvc.getComparisonClasses();

        Collection combinableMaps = new ArrayList();

        Object[] targetInput = this.getObjectRepresentationsForCombinability( targetMap,
                                                                              givenModel, 
                                                                              groupOnAttrClasses, 
                                                                              this.mungersArray );
        Iterator itr = givenModel.getAllMaps().iterator();

        while (itr.hasNext()) {
            LinearObject compareMap = (LinearObject) itr.next();

            // Identity comparison, so only the very same map object is skipped.
            if ( excludeTargetMap && compareMap == targetMap ) {
                continue;
            }
                
            Object[] input = this.getObjectRepresentationsForCombinability( compareMap, 
                                                                            givenModel, 
                                                                        groupOnAttrClasses, 
                                                                        this.mungersArray );
            // break leaves only the inner loop, so a map is added, and its equivalence set, once
            // for each target representation that finds a match, and the list can hold duplicates.
            // Two target names that both group with one name on compareMap add that map twice.
            for (int i = 0; i < targetInput.length; i++) {
                for (int j = 0; j < input.length; j++) {
                    if (mapGroupingSvc.isGroupable( targetInput[i], input[j] )) {
                        combinableMaps.add( compareMap );
                        this.imccMgr.setCoordinateEquivalence( compareMap, targetMap );
                        break;
                    }
                }
            }
        }

        return combinableMaps;
    }


    /**
     * Entries follow object order, then class order within each object; an object that matches no
     * class and carries no attributes of the listed types adds nothing.
     */
    protected Object[] getObjectRepresentationsForCombinability( LinearObject map, 
                                                                 MapModel givenModel,
                                                                 Class[] validInput, 
                                                                 StringMunger[] mungers ) {
        ArrayList retval = new ArrayList();

        Collection objReps = givenModel.getObjectRepresentationsForMap( map );
        for (Iterator itr2 = objReps.iterator(); itr2.hasNext(); ) {
            Object o = itr2.next();
            IsysObject io = null;
            if ( o instanceof IsysObject ) {
                io = (IsysObject) o;
            }
            for (int j = 0; j < validInput.length; j++) {
                // An object matching several valid input classes is added once per match
                if (validInput[j].isInstance( o )) {
                    // o itself is kept, so later classes in validInput are tested against the
                    // original object; only the added text is munged.
                    retval.add( o instanceof String ? this.applyMungers( (String) o, mungers ) : o );
                } else if (io != null && IsysAttribute.class.isAssignableFrom( validInput[j] )) {
                    // Each attribute of the class is turned into text by IsysAttributeText and
                    // munged before it is added.
                    for (Iterator itr3 = io.getAttribute( validInput[j] ).iterator(); itr3.hasNext(); ) {
                        IsysAttribute attr = (IsysAttribute) itr3.next();
                        String s = IsysAttributeText.makeAttrValueString( attr, validInput[j] );
                        retval.add( this.applyMungers( s, mungers ) );
                    }
                }
            }
        }


        return retval.toArray();
    }

    /**
     * Each munger receives the previous munger's output; an empty array returns s unchanged.
     */
    private String applyMungers( String s, StringMunger[] mungers ) {
        for (int i = 0; i < mungers.length; i++) {
            s = mungers[i].munge( s );
        }
        return s;
    }

    private InterMapCoordinateConversionManager getInterMapCoordinateConversionManager() {
        return this.imccMgr;
    }

}
