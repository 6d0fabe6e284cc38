package org.dorreto.cmtv.services;

import java.io.Serializable;
import java.util.Collection;

/**
 *  Turns a collection of mapped objects into another (e.g. a filtered one).
 */
public interface Transformation extends Serializable {

    public Collection transform(Collection input);

    /**
     *  Shown to the user; also the transformation's registry id.
     */
    public String getDescription();

}
