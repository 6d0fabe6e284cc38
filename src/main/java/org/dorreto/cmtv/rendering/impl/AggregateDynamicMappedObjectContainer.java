/*
 * Keeps a set of mapped objects in step with a MapModel and rebuilds aggregate widgets from it.
 * Model events or direct add and remove calls update the set, and then recomputeAggregate filters
 * it through the inclusion rule. It replaces the previous widgets with whatever the factory
 * creates, registers each new widget globally, and adds it as a child. Content listeners are told
 * of a change only after that rebuild.
 */
package org.dorreto.cmtv.rendering.impl;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;

import org.dorreto.cmtv.datamodel.DynamicMappedObjectContainer;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.MapModelListener;
import org.dorreto.cmtv.datamodel.MappedObjectContentListener;
import org.dorreto.cmtv.datamodel.impl.GlobalDataWidgetModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.isys.objectmodel.ComplexLinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

public class AggregateDynamicMappedObjectContainer extends DefaultLinearMapWidgetContainer implements DynamicMappedObjectContainer, MapModelListener {

  MappedObjectInclusionRule rule;

  MapModel mapModel;

  LinearMapWidgetFactory factory;

  LinearMapWidget[] widgets;

  /**
   * A set, so an object added twice is held once, and removing it once drops it.
   */
  private Set allMappedObjects = new HashSet();

  /**
   * Created lazily by the first listener registration. It stays null until then, which the
   * notification loops check for.
   */
  private transient Collection listeners;

  public AggregateDynamicMappedObjectContainer (LinearObject map,
						Container container,
						boolean selected,
						LinearMapWidgetFactory factory,
						MappedObjectInclusionRule rule,
						MapModel mapModel) {

    super (map, container, selected);

    this.factory = factory;

    // The container subscribes itself, so model additions and removals reach mappedObjectsAdded
    // and mappedObjectsRemoved.
    mapModel.addMapModelListener (this);

    this.rule = rule;
    this.mapModel = mapModel;
  }


  public void addMappedObjects (Collection toAdd) {

    allMappedObjects.addAll (toAdd);

    recomputeAggregate();

    if (listeners != null) {

      Iterator	itr = listeners.iterator();

      while (itr.hasNext()) {
	
	((MappedObjectContentListener)itr.next()).mappedObjectsAdded (toAdd);
      }
    }
  }


  public void removeMappedObjects (Collection toRemove) {

    allMappedObjects.removeAll (toRemove);

    recomputeAggregate();

    if (listeners != null) {

      Iterator	itr = listeners.iterator();

      while (itr.hasNext()) {
	
	((MappedObjectContentListener)itr.next()).mappedObjectsRemoved (toRemove);
      }
    }
  }


  /**
   * Rebuilds all widgets from scratch on every change rather than adjusting them.
   */
  private void recomputeAggregate() {

    Collection	include = new ArrayList (allMappedObjects.size());

    for (Iterator itr = allMappedObjects.iterator(); itr.hasNext(); ) {

      Object		o = itr.next();

      if (! (o instanceof LinearlyLocatedObject)) {

	continue;
      }

      LinearlyLocatedObject mappedObject = (LinearlyLocatedObject)o;
		
      LinearObjectPosition	lop = mappedObject.getPositionOnLinearObject();
		
      if (! (lop instanceof LinearPointPosition) &&
	  ! (lop instanceof LinearIntervalPosition) && 
	  ! (lop instanceof ComplexLinearObjectPosition)) {

	// Returns at once, leaving the current widgets in place and skipping the remaining objects and
	// the revalidation.
	return;
      }

      // Objects the rule rejects may still contribute through one of their representations in the
      // model.
      if (rule.isIncluded (mappedObject)) {

	include.add (mappedObject);

      } else {

	// fall back to the first included representation of the mapped object
	for (Iterator itr2 = mapModel.getObjectRepresentationsForMappedObject (mappedObject).iterator(); itr2.hasNext(); ) {

	  Object objrep = itr2.next();

	  if (rule.isIncluded (objrep)) {

	    include.add (objrep);

	    break;
	  }
	}
      }
    }

    // The old widgets are removed before new ones are created. On the first run widgets is still
    // null.
    if (widgets != null) {

      for (int i = 0; i < widgets.length; i++) {

	removeLinearMapWidget (widgets[i]);
      }
    }

    // The factory may return no widgets. For example, the aggregate factories do so for fewer than
    // two distributions, which leaves the container without aggregate children.
    widgets = factory.createWidgets ((LinearlyLocatedObject[])include.toArray (new LinearlyLocatedObject[0]),
				     this);

    for (int i = 0; i < widgets.length; i++) {

      GlobalDataWidgetModel.getInstance().put (widgets[i]);
      addLinearMapWidget (widgets[i]);
    }

    // Only a Swing container is revalidated, so the layout picks up the new children.
    if (getContainer() instanceof JComponent) {

      ((JComponent)getContainer()).revalidate();
    }
  }


  public void mapsAdded (Collection maps) {}
  public void mapsRemoved (Collection maps) {}

  /**
   * Empty event collections are ignored, so they do not trigger a full rebuild.
   */
  public void mappedObjectsAdded (Collection mappedObjects) {
    if (mappedObjects.size() > 0) {
      addMappedObjects (mappedObjects);
    }
  }

  public void mappedObjectsRemoved (Collection mappedObjects) {
    if (mappedObjects.size() > 0) {
      removeMappedObjects (mappedObjects);
    }
  }

  /**
   *  This class does not currently implement the selected/visible states.
   */
  public void selectionStateChanged (Collection changedObjects, boolean selected) {}
  public void selectionCleared() {}
  public void visibilityStateChanged (Collection changedObjects, boolean visible) {}


  /**
   * Listeners are not deduplicated, so one added twice is notified twice.
   */
  public void addMappedObjectContentListener (MappedObjectContentListener listener) {

    if (listeners == null) {

      listeners = new ArrayList (3);
    }

    listeners.add (listener);
  }

  /**
   * Removes a single registration of the listener.
   */
  public void removeMappedObjectContentListener (MappedObjectContentListener listener) {

    if (listeners != null) {

      listeners.remove (listener);
    }
  }
}
