/*
 * Keeps each selectable widget's selected flag in line with the selection held by the shared
 * GlobalMapModel. The shared instance is either created lazily or replaced through setInstance,
 * and both paths attach a listener to whichever GlobalMapModel instance exists at that moment.
 * Only selection events are handled; they call updateSelection, which scans all widgets and
 * recomputes each flag from the widget's data. Because the listener binds to the current map
 * model, that model must be in place before this one is created or set.
 */
package org.dorreto.cmtv.datamodel.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.MapModelListener;
import org.dorreto.cmtv.rendering.LinearMapWidget;

/**
 *  The one DataWidgetModel holding every widget of the viewer. It listens to the GlobalMapModel
 *  so that a selectable widget is selected exactly when some of its data is selected.
 */
public class GlobalDataWidgetModel extends DefaultDataWidgetModel {

    private static GlobalDataWidgetModel instance;

    /**
     * transient, so a deserialized instance has no listener until setInstance calls
     * followSelection on it.
     */
    private transient MapModelListener selectionFollower;

    protected GlobalDataWidgetModel() {
    }

    public static synchronized GlobalDataWidgetModel getInstance() {
        if (instance == null) {
            instance = new GlobalDataWidgetModel();
            // Attaching happens only at creation here, so a lazily made instance registers one
            // listener.
            instance.followSelection();
        }
        return instance;
    }

    /**
     *  Replaces the shared instance (set GlobalMapModel's instance first).
     */
    public static synchronized void setInstance(GlobalDataWidgetModel model) {
        instance = model;
        if (model != null) {
            // Registers a fresh listener on every call, also for a model that was set before.
            model.followSelection();
        }
    }

    private void followSelection() {
        selectionFollower = new MapModelListener() {
                public void mapsAdded(Collection maps) {}
                public void mapsRemoved(Collection maps) {}
                public void mappedObjectsAdded(Collection mappedObjects) {}
                public void mappedObjectsRemoved(Collection mappedObjects) {}
                public void selectionStateChanged(Collection changedObjects, boolean selected) {
                    // Copied into a HashSet so the contains check per data item is fast; the
                    // event's selected flag is not used, because each widget's state is recomputed
                    // from the model.
                    updateSelection(new HashSet(changedObjects));
                }
                public void selectionCleared() {
                    // null makes updateSelection re-evaluate every selectable widget.
                    updateSelection(null);
                }
                public void visibilityStateChanged(Collection changedObjects, boolean visible) {}
            };
        GlobalMapModel.getInstance().addMapModelListener(selectionFollower);
    }

    /**
     *  Re-evaluates the widgets showing any of the changed objects (all widgets when null).
     */
    private void updateSelection(Collection changed) {
        MapModel model = GlobalMapModel.getInstance();
        for (Iterator itr = getAllWidgets().iterator(); itr.hasNext(); ) {
            LinearMapWidget w = (LinearMapWidget) itr.next();
            if (!w.isSelectable()) {
                continue;
            }
            Collection data = w.getData();
            if (data == null) {
                continue;
            }
            // With a null argument every widget counts as touched.
            boolean touched = changed == null;
            boolean sel = false;
            // Both flags come from one pass over a copy of the data; a widget is selected when any
            // one of its objects is, e.g. data [a, b] with only b selected gives sel true.
            for (Iterator itr2 = new ArrayList(data).iterator(); itr2.hasNext(); ) {
                Object o = itr2.next();
                if (!touched && changed.contains(o)) {
                    touched = true;
                }
                if (!sel && model.isSelected(o)) {
                    sel = true;
                }
            }
            // Widgets holding none of the changed objects are left alone, and setSelected is
            // called only when the flag actually changes.
            if (touched && w.isSelected() != sel) {
                w.setSelected(sel);
            }
        }
    }

}
