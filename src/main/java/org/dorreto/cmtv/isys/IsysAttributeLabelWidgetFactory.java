/*
 * Builds label widgets that show the values of one attribute class for mapped objects, using the
 * map model and class fixed at construction. For each mapped object, createWidgets takes the first
 * IsysObject among its representations in that model and makes one LabelWidget per attribute value
 * of the class. Each label is marked selected when the global map model reports that mapped object
 * as selected.
 */
package org.dorreto.cmtv.isys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.rendering.impl.LabelWidget;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.util.IsysAttributeText;

class IsysAttributeLabelWidgetFactory implements LinearMapWidgetFactory {

    MapModel mapModel;
    Class attrClass;


    public String toString() { return getDescription(); }
    public String getDescription() {
        // Keeps only the simple class name, so a.b.Foo gives "Foo"; a name with no dot gives -1 +
        // 1 = 0 and is kept whole.
        return "Create labels for occurrences of " + attrClass.getName().substring(attrClass.getName().lastIndexOf('.') + 1) ;
    }

    public IsysAttributeLabelWidgetFactory(MapModel mapModel, Class attrClass) {
        this.mapModel = mapModel;
        this.attrClass = attrClass;
    }

    public LinearMapWidget[] createWidgets(LinearlyLocatedObject[] mappedObjects, org.dorreto.cmtv.rendering.LinearMapWidgetContainer target) {
        Collection retval = new ArrayList();

        for (int i = 0; i < mappedObjects.length; i++) {
            IsysObject io = null;
            // Only the first IsysObject representation counts; any later ones for the same mapped
            // object are ignored.
            for (Iterator itr = mapModel.getObjectRepresentationsForMappedObject(mappedObjects[i]).iterator(); itr.hasNext();) {
                Object o = itr.next();
                if (o instanceof IsysObject) {
                    io = (IsysObject)o;
                    break;
                }
            }
            // A mapped object with no IsysObject representation gets no label.
            if (io == null) {  continue; }

            Collection attrs = io.getAttribute(attrClass);
            // Makes one label per attribute instance, so an object with two values of the class
            // gets two labels and one with none gets zero.
            for (Iterator itr = attrs.iterator(); itr.hasNext();) {
                retval.add(new LabelWidget(mappedObjects[i], IsysAttributeText.makeAttrValueString((IsysAttribute)itr.next(), attrClass), GlobalMapModel.getInstance().isSelected(mappedObjects[i])));
            }
        }

        return (LinearMapWidget[])retval.toArray(new LinearMapWidget[0]);
    }

}
