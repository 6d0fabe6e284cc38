/*
 * Wraps each object that is a LinearObjectDistribution in its own AggregateColorDistributionWidget
 * and skips every other object. The result can therefore be shorter than the input. Each widget
 * starts selected when GlobalMapModel marks its object selected.
 */
package org.dorreto.cmtv.rendering.impl;

import java.util.ArrayList;
import java.util.Collection;

import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.isys.objectmodel.LinearObjectDistribution;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

public class ColorDistributionWidgetFactory implements LinearMapWidgetFactory {

	public ColorDistributionWidgetFactory() {
	}
	
	public final static String REGISTRY_ID = "Heat maps";

	public String getDescription() {
		return "Heat maps";
	}

	public String toString() { 
		return getDescription();
	}
	
	public LinearMapWidget[] createWidgets(LinearlyLocatedObject mappedObjects[], LinearMapWidgetContainer target) {
		Collection retval = new ArrayList(mappedObjects.length);
		
		for (int i = 0; i < mappedObjects.length; i++) {
			if (mappedObjects[i] instanceof LinearObjectDistribution) {
				// Each widget gets a one-element array, so distributions are not merged here.
				retval.add(new  AggregateColorDistributionWidget(new LinearObjectDistribution[] { (LinearObjectDistribution)mappedObjects[i] },
																 GlobalMapModel.getInstance().isSelected(mappedObjects[i]),
																 null));
			}
		}
		
		return (LinearMapWidget[])retval.toArray(new LinearMapWidget[0]);
	}
}
