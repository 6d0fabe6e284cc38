package org.dorreto.cmtv.rendering.impl;

import java.util.ArrayList;
import java.util.Collection;

import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 * One LabelWidget per object, showing the object's own text (its toString()); objects with blank
 * text get none. Selection is read from GlobalMapModel at creation; target is not used.
 */
public class LabelWidgetFactory implements LinearMapWidgetFactory {

    public final static String REGISTRY_ID = "Labels";

    public LabelWidgetFactory() {
    }

    public String getDescription() {
        return REGISTRY_ID;
    }

    public String toString() {
        return getDescription();
    }

    public LinearMapWidget[] createWidgets(LinearlyLocatedObject[] mappedObjects, LinearMapWidgetContainer target) {
        Collection retval = new ArrayList(mappedObjects.length);
        for (int i = 0; i < mappedObjects.length; i++) {
            String text = mappedObjects[i].toString();
            if (text == null || text.trim().length() == 0) {
                continue;
            }
            retval.add(new LabelWidget(mappedObjects[i], text, GlobalMapModel.getInstance().isSelected(mappedObjects[i])));
        }
        return (LinearMapWidget[])retval.toArray(new LinearMapWidget[0]);
    }
}
