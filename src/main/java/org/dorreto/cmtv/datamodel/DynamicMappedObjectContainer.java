package org.dorreto.cmtv.datamodel;

import java.util.Collection;

/**
 *  A widget whose content of mapped objects changes over time; it decides itself which of the
 *  objects offered it keeps.
 */
public interface DynamicMappedObjectContainer {

    public void addMappedObjects(Collection mappedObjects);

    public void removeMappedObjects(Collection mappedObjects);

    public void addMappedObjectContentListener(MappedObjectContentListener listener);

    public void removeMappedObjectContentListener(MappedObjectContentListener listener);

}
