/*
 * Builds histogram bins over the target's map once and reuses them afterwards. If the target
 * already holds BinWidget children, the new objects are offered to those and an empty array is
 * returned. Otherwise bins of width binSize are made from the map's minimum to its maximum. Each
 * bin is offered the objects, the target gets an axis layout, and the new bins are returned for
 * adding.
 */
package org.dorreto.cmtv.rendering.impl;

import java.util.ArrayList;
import java.util.Iterator;

import org.dorreto.cmtv.MapUtils;
import org.dorreto.cmtv.datamodel.impl.GlobalDataWidgetModel;
import org.dorreto.cmtv.datamodel.impl.LinearIntervalPositionImpl;
import org.dorreto.cmtv.layout.impl.DefaultMapAxisLayoutManager;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

public class BinWidgetFactory implements LinearMapWidgetFactory {

	public final static String REGISTRY_ID = "Histogram Bins colored by membership type";

	Number binSize;

	public BinWidgetFactory(Number binSize) {
		this.binSize = binSize;
	}

	public String getDescription() {
		return "Create bin widgets of size " + binSize;
	}

	public String toString() { 
		return getDescription();
	}
	
	public LinearMapWidget[] createWidgets(LinearlyLocatedObject mappedObjects[], LinearMapWidgetContainer target) {

		ArrayList retval = new ArrayList();

		ArrayList allBins = new ArrayList();
		LinearObject map = target.getMap();

		LinearMapWidget[] children = target.getChildren();
		boolean hasBins = false;
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof BinWidget) {
				hasBins = true;
				allBins.add(children[i]);
			}
		}

		if (!hasBins) {
			double min = MapUtils.getMinimumMapCoordinate(map).doubleValue();
			double max = MapUtils.getMaximumMapCoordinate(map).doubleValue();
			double incr = binSize.doubleValue();
			// The last bin may run past the map end: min 0, max 25 and size 10 give bins 0-10,
			// 10-20 and 20-30.
			for (double d = min; d < max; d += incr) {
				BinWidget b = new BinWidget(new LinearIntervalPositionImpl(map, new Double(d), new Double(d + incr)));
				allBins.add(b);
				retval.add(b);
			}
		}

		// The array becomes a list because addMappedObjects takes a Collection; each bin filters
		// it to its own interval.
		ArrayList moCollection = new ArrayList(mappedObjects.length);
		for (int i = 0; i < mappedObjects.length; i++) {
			moCollection.add(mappedObjects[i]);
		}
		
		Iterator itr = allBins.iterator();
		while (itr.hasNext()) {
			BinWidget bw = (BinWidget)itr.next();
			bw.addMappedObjects(moCollection);
			GlobalDataWidgetModel.getInstance().put(bw);
		}

		// set the layout of the target container.
		if (!hasBins) {
			// The layout is set only when the bins are first created.
			target.setLayout(new DefaultMapAxisLayoutManager(Double.NEGATIVE_INFINITY, 0, false));
			return (LinearMapWidget[] )retval.toArray(new LinearMapWidget[0]);
		}
		// Existing bins are already in the container, so nothing new is returned.
		return new LinearMapWidget[ 0 ];
	}
}
