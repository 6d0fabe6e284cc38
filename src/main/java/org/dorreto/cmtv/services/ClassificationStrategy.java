package org.dorreto.cmtv.services;

import java.io.Serializable;
import java.util.Collection;

/**
 *  Splits mapped objects into classes, each class given as the rule that includes its members.
 */
public interface ClassificationStrategy extends Serializable {

    public MappedObjectInclusionRule[] getClassesForObjects(Collection mappedObjects);

    /**
     *  Shown to the user; also the strategy's registry id.
     */
    public String getDescription();

}
