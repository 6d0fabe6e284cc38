/*
 * Filters a collection through an inclusion rule into a new list that keeps the input order. An
 * object the rule rejects is still kept when the rule accepts any of its representations in the
 * global map model, but only linearly located objects get this second check.
 */
package org.dorreto.cmtv.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 *  Keeps the objects a MappedObjectInclusionRule includes: a mapped object is kept when the rule
 *  includes it or one of its object representations (in the global map model).
 */
public class InclusionRuleTransformation implements Transformation {

    private MappedObjectInclusionRule rule;

    public InclusionRuleTransformation(MappedObjectInclusionRule rule) {
        this.rule = rule;
    }

    public Collection transform(Collection input) {
        Collection retval = new ArrayList();
        for (Iterator itr = input.iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            if (rule.isIncluded(o)) {
                retval.add(o);
            } else if (o instanceof LinearlyLocatedObject) {
                Collection reps = GlobalMapModel.getInstance().getObjectRepresentationsForMappedObject((LinearlyLocatedObject) o);
                for (Iterator itr2 = reps.iterator(); itr2.hasNext(); ) {
                    if (rule.isIncluded(itr2.next())) {
                        retval.add(o);
                        // Stops at the first accepted representation so that the object is added
                        // only once.
                        break;
                    }
                }
            }
        }
        return retval;
    }

    public String getDescription() {
        return rule.getDescription();
    }

    public String toString() {
        return getDescription();
    }

}
