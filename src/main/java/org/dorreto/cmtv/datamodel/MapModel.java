package org.dorreto.cmtv.datamodel;

import java.util.Collection;
import java.util.Map;

import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.util.MultiMap;

/**
 *  Holds maps (LinearObjects) and mapped objects (LinearlyLocatedObjects), each with the objects
 *  representing it (IsysObjects, labels, ...), and their selection and visibility state.
 */
public interface MapModel {

    public void addMapModelListener(MapModelListener listener);

    public void removeMapModelListener(MapModelListener listener);

    /**
     *  Adds the keys as maps and the values as their object representations (every value
     *  stored under a key of a MultiMap; a Collection value of a plain Map counts as one
     *  representation).
     */
    public void addMaps(Map maps2ObjectRepresentations);

    /**
     *  Adds maps without object representations; maps already held are ignored.
     */
    public void addMaps(Collection maps);

    /**
     *  Adds the keys as mapped objects and the values as their object representations.
     */
    public void addMappedObjects(Map mappedObjects2ObjectRepresentations);

    public void addObjectRepresentationForMappedObject(LinearlyLocatedObject mappedObject, Object representation);

    /**
     *  Copies all maps and mapped objects of the other model, with their representations.
     */
    public void addContents(MapModel other);

    /**
     *  Copies the given maps of the other model and the mapped objects on them, with their
     *  representations.
     */
    public void addContents(MapModel other, Collection maps);

    public boolean containsMap(LinearObject map);

    public boolean containsMappedObject(LinearlyLocatedObject mappedObject);

    public Collection getAllMaps();

    public Collection getAllMappedObjects();

    /**
     *  Each map having mapped objects, to its mapped objects; values() gives the mapped objects.
     */
    public MultiMap getMapsWithMappedObjects();

    public Collection getMappedObjectsForMap(LinearObject map);

    public Collection getObjectRepresentationsForMap(LinearObject map);

    public Collection getObjectRepresentationsForMappedObject(LinearlyLocatedObject mappedObject);

    /**
     *  The mapped objects (LinearlyLocatedObjects) the given object represents.
     */
    public Collection getMapObjectsForObjectRepresentation(Object representation);

    /**
     *  The selected maps and mapped objects.
     */
    public Collection getSelectedObjects();

    public Collection getSelectedMaps();

    public boolean isSelected(Object o);

    public void setSelectionState(Collection objects, boolean selected);

    public void clearSelection();

    public Collection getHiddenObjects();

    public boolean isVisible(Object o);

    public void setVisibilityState(Collection objects, boolean visible);

    public boolean isReference(LinearObject map);

    public void setReference(LinearObject map, boolean reference);

}
