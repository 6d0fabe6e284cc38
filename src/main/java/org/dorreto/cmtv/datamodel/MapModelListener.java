package org.dorreto.cmtv.datamodel;

import java.util.Collection;

/**
 *  Receives the changes of a MapModel: maps and mapped objects added or removed, selection and
 *  visibility changes.
 */
public interface MapModelListener {

    public void mapsAdded(Collection maps);

    public void mapsRemoved(Collection maps);

    public void mappedObjectsAdded(Collection mappedObjects);

    public void mappedObjectsRemoved(Collection mappedObjects);

    public void selectionStateChanged(Collection changedObjects, boolean selected);

    public void selectionCleared();

    public void visibilityStateChanged(Collection changedObjects, boolean visible);

}
