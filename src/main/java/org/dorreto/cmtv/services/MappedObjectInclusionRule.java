package org.dorreto.cmtv.services;

import java.io.Serializable;

/**
 *  Decides whether a mapped object (or one of its representations) belongs to a group.
 */
public interface MappedObjectInclusionRule extends Serializable {

    public boolean isIncluded(Object mappedObjectOrRepresentation);

    /**
     *  Shown to the user; also the rule's registry id.
     */
    public String getDescription();

}
