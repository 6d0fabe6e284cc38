/*
 * Groups mapped objects by the set of values they hold for one attribute class, producing one
 * IsysAttributeValueMappedObjectInclusionRule per distinct value set. Representations are looked
 * up in the given map model, which defaults to the global one. Only IsysObject representations
 * that carry the attribute take part.
 */
package org.dorreto.cmtv.isys;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.system.IsysObject;

public class IsysAttributeValueClassificationStrategy implements org.dorreto.cmtv.services.ClassificationStrategy {

    private Class attrClass;
    private MapModel mapModel;

    public IsysAttributeValueClassificationStrategy(Class attrClass) {
        this(attrClass, GlobalMapModel.getInstance());
    }
    
    public IsysAttributeValueClassificationStrategy(Class attrClass, MapModel mapModel) {
        this.attrClass = attrClass;
        this.mapModel = mapModel;
    }

    public org.dorreto.cmtv.services.MappedObjectInclusionRule[] getClassesForObjects(Collection toClassify) {
        HashSet retval = new HashSet();
        // Holds the value sets already seen, so representatives whose attributes form equal sets
        // (for example {A,B} and {B,A}) produce a single rule, built from the first one met.
        HashSet attrSets = new HashSet(toClassify.size());
        Collection objReps;
        for (Iterator itr = toClassify.iterator(); itr.hasNext();) {  // for each LinearlyLocatedObject...
            // Every element of toClassify is cast to LinearlyLocatedObject, so any other element
            // type fails here.
            objReps = mapModel.getObjectRepresentationsForMappedObject((LinearlyLocatedObject)itr.next());  // get its IsysObjects...
            for (Iterator itr2 = objReps.iterator(); itr2.hasNext();) {
                Object o = itr2.next();
                if (!(o instanceof IsysObject)) { continue; }
                IsysObject io = (IsysObject)o;
                Collection attrCollection = io.getAttribute(attrClass);
                // Representations without this attribute form no group.
                if (attrCollection.size() == 0) { continue; }
                HashSet attrSet = new HashSet();
                attrSet.addAll(attrCollection);
                if (attrSets.contains(attrSet)) { continue;   }
                attrSets.add(attrSet);
                // retval is a set, so rules that compare equal under the rule's equals and
                // hashCode also collapse into one.
                retval.add(new IsysAttributeValueMappedObjectInclusionRule(attrClass, io));
            }
        }
        return (org.dorreto.cmtv.services.MappedObjectInclusionRule[]) retval.toArray(new org.dorreto.cmtv.services.MappedObjectInclusionRule[0]);
    }

    public String getDescription() {
        return "Group objects by common values of " + attrClass.getName().substring(attrClass.getName().lastIndexOf('.') + 1);
    }





}
