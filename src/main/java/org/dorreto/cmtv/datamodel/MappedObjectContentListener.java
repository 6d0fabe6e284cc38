package org.dorreto.cmtv.datamodel;

import java.util.Collection;

/**
 *  Told when a DynamicMappedObjectContainer takes in or lets go of mapped objects.
 */
public interface MappedObjectContentListener {

    public void mappedObjectsAdded(Collection mappedObjects);

    public void mappedObjectsRemoved(Collection mappedObjects);

}
