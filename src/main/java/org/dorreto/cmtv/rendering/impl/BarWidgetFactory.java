/*
 * Creates one BarWidget per object, in input order, each starting selected when GlobalMapModel
 * marks its object selected; the target container is not consulted.
 */
package org.dorreto.cmtv.rendering.impl;

import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

public class BarWidgetFactory implements LinearMapWidgetFactory {

	public final static String REGISTRY_ID = "Colored Bars";

	public String getDescription() {
		return "Colored Bars";
	}

	public String toString() { 
		return getDescription();
	}

	/**
	 * The result has the same length and order as mappedObjects.
	 */
	public LinearMapWidget[] createWidgets(LinearlyLocatedObject mappedObjects[], LinearMapWidgetContainer target) {
		LinearMapWidget retval[] = new LinearMapWidget[mappedObjects.length];
		for (int i = 0; i < mappedObjects.length; i++) {
			retval[i] = new BarWidget(mappedObjects[i], GlobalMapModel.getInstance().isSelected(mappedObjects[i]));
		}
		return retval;
	}
}
