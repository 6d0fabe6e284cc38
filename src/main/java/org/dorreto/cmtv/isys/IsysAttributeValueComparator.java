package org.dorreto.cmtv.isys;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.util.IsysAttributeText;

/**
 * <code>IsysAttributeValueComparator</code> 
 */
public class IsysAttributeValueComparator implements Comparator, Serializable {

    /**
     * Attribute classes are compared in array order. The first class whose values differ decides
     * the ordering.
     */
    private Class[] attrClasses;


    /**
     * Instantiates a new <code>IsysAttributeValueComparator</code>.
     * @param attrClasses an array of <code>Class</code> objects.
     */
    public IsysAttributeValueComparator(Class[] attrClasses) {
        this.attrClasses = attrClasses;
    }


    /**
     * Compares its two arguments for order.  Returns a negative integer, zero, 
     * or a positive integer as the first argument is less than, equal to, 
     * or greater than the second.
     *
     * @param o1 Object
     * @param o2 Object
     * @return int
     */
    public int compare(Object o1, Object o2) {
        // Equal objects return 0 without reading any data.
        if (o1.equals(o2)) {  return 0;  } 

        Collection data1, data2;
        // Containers are compared by their contained data and plain widgets by their own data.
        // Both arguments must also be LinearMapWidgets, because getMapModel is reached through
        // that cast below.
        if (o1 instanceof LinearMapWidgetContainer) {
            data1 = ((LinearMapWidgetContainer)o1).getContainedData();
        } else {
            data1 = ((LinearMapWidget)o1).getData();
        }
        if (o2 instanceof LinearMapWidgetContainer) {
            data2 = ((LinearMapWidgetContainer)o2).getContainedData();
        } else {
            data2 = ((LinearMapWidget)o2).getData();
        }


        SortedSet attrs1, attrs2;
        for (int i = 0; i < attrClasses.length; i++) {                  // for each attribute type...
            attrs1 = extractAttrValues(attrClasses[i], data1, ((LinearMapWidget)o1).getMapModel());  // pull it from the data models
            attrs2 = extractAttrValues(attrClasses[i], data2, ((LinearMapWidget)o2).getMapModel());  // pull it from the data models
            // If a container's contained data has no values of this type, its own data is tried
            // instead, so attributes of the container's map can still order it. Later types start
            // again from the contained data.
            if (attrs1.size() == 0 && o1 instanceof LinearMapWidgetContainer) {
                attrs1 = extractAttrValues(attrClasses[i], ((LinearMapWidgetContainer)o1).getData(), ((LinearMapWidget)o1).getMapModel());  // pull it from the data models
            } 
            if (attrs2.size() == 0 && o2 instanceof LinearMapWidgetContainer) {
                attrs2 = extractAttrValues(attrClasses[i], ((LinearMapWidgetContainer)o2).getData(), ((LinearMapWidget)o2).getMapModel());  // pull it from the data models
            } 
            // If neither side has values of this type, the next attribute class decides.
            if (attrs1.size() == 0 && attrs2.size() == 0) {
                continue;
            }
            // An object with a value sorts before one without.
            if (attrs1.size() > 0 && attrs2.size() == 0) {
                return -1;
            } else if (attrs2.size() > 0 && attrs1.size() == 0) {
                return 1;
            }
            String attr1, attr2;
            // Only the smallest string in TreeSet natural order is compared; other values do not
            // affect the order.
            attr1 = (String) attrs1.iterator().next();  // get the first (hopefully not multivalued...) representative attribute
            attr2 = (String) attrs2.iterator().next();  // get the first (hopefully not multivalued...) representative attribute
            if (! attr1.equals(attr2)) { 
                return attr1.compareTo(attr2);
            } // these are not equivalent... difference of attribute types no longer matters
        }
        return 0;     
    }

    /**
     * Collects the sorted, deduplicated text values of attrClass from the IsysObject
     * representations of each LinearlyLocatedObject or LinearObject. Other data contribute
     * nothing.
     */
    private SortedSet extractAttrValues(Class attrClass, Collection data, MapModel datamodel) {
        SortedSet retval = new TreeSet();
        Collection objs;
        for (Iterator itr = data.iterator(); itr.hasNext();) {
            Object datum = itr.next();
            objs = Collections.EMPTY_SET;
            if (datum instanceof LinearlyLocatedObject) {
                objs = datamodel.getObjectRepresentationsForMappedObject((LinearlyLocatedObject)datum);
            } else if (datum instanceof LinearObject) {
                objs = datamodel.getObjectRepresentationsForMap((LinearObject)datum);
            }
            // if a datum has no representative IsysObject, if an IsysObject has no attributes of this type, of if the two tests combine, this is skipped
            for (Iterator itr2 = objs.iterator(); itr2.hasNext(); ) {
                Object objRep = itr2.next();
                if (! (objRep instanceof IsysObject) ) { continue; }
                for (Iterator itr3 = ((IsysObject)objRep).getAttribute(attrClass).iterator(); itr3.hasNext();) {
                    IsysAttribute attr = (IsysAttribute)itr3.next();
                    retval.add(IsysAttributeText.makeAttrValueString(attr, attrClass));
                }
            }
        }
        return retval;        
    }


    //###########################################################################
    //   begin overriding methods from java.lang.Object
    //###########################################################################
    public String toString() {
        // Names are appended without a separator; for example a.Foo and b.Bar give "by FooBar".
        StringBuffer retval = new StringBuffer("by ");
        for ( Class c : attrClasses ) {
            retval.append(c.getName().substring(c.getName().lastIndexOf(".")+1));
        }
        return retval.toString();
    }

    //###########################################################################
    //   end overriding methods from java.lang.Object
    //###########################################################################


}
