/*
 * Builds one color-band aggregate widget from the distributions among the given located objects.
 * Objects of any other type are dropped, and the target container is not consulted.
 */
package org.dorreto.cmtv.rendering.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.isys.objectmodel.LinearObjectDistribution;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

public class AggregateColorDistributionWidgetFactory implements LinearMapWidgetFactory, Serializable {

  /**
   * Handed unchanged to every widget this factory creates.
   */
  Map coordinateConverters;

  public AggregateColorDistributionWidgetFactory (Map coordinateConverters) {

    super();

    this.coordinateConverters = coordinateConverters;
  }

  public String getDescription() {

    return ("Create colored renderings of aggregate distributions");
  }

  public String toString() {

    return (getDescription());
  }
    

  public LinearMapWidget[] createWidgets (LinearlyLocatedObject[] objects, LinearMapWidgetContainer target) {

    // Sized for the case where every object is a distribution.
    ArrayList	dists = new ArrayList (objects.length);

    for (int i = 0; i < objects.length; i++) {
		    
      if (objects[i] instanceof LinearObjectDistribution) {

	dists.add (objects[i]);
      }
    }

    // An aggregate is only built from two or more distributions. For example, three objects
    // containing one distribution produce an empty array, not a widget.
    if (dists.size() <= 1) {

      return (new LinearMapWidget[0]);

    } else {

      return (new LinearMapWidget[] {new AggregateColorDistributionWidget (((LinearObjectDistribution[])dists.toArray (new LinearObjectDistribution[0])),
									   false, coordinateConverters)});
    }
  }
}
