// Stand-in for the isys host platform: the plain AnnotatedLinearObject implementation.
package org.dorreto.isys.service;

import java.util.Collection;

import org.dorreto.isys.system.DefaultIsysObject;
import org.dorreto.isys.system.DefaultIsysObjectCollection;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObjectCollection;

/**
 * A DefaultIsysObject with a fixed collection of annotation IsysObjects.
 */
public class DefaultAnnotatedLinearObject extends DefaultIsysObject implements AnnotatedLinearObject {

    private static final long serialVersionUID = 1L;

    private final DefaultIsysObjectCollection annotations;

    public DefaultAnnotatedLinearObject(IsysAttribute[] attrs, Collection annotationIsysObjects) {
        super(attrs);
        annotations = new DefaultIsysObjectCollection(annotationIsysObjects);
    }

    public IsysObjectCollection getAnnotations() {
        return annotations;
    }
}
