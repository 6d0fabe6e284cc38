/*
 * Holds data widgets in a list in insertion order. Each widget object is kept at most once,
 * matched by identity (==) rather than equals. The selected widgets are found by asking each
 * widget at query time.
 */
package org.dorreto.cmtv.datamodel.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.dorreto.cmtv.datamodel.DataWidgetModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;

/**
 *  Keeps the widgets put into it, each once; the selected ones are those whose isSelected() is
 *  true.
 */
public class DefaultDataWidgetModel implements DataWidgetModel, Serializable {

    private List widgets = new ArrayList();

    public DefaultDataWidgetModel() {
    }

    public void put(LinearMapWidget widget) {
        for (Iterator itr = widgets.iterator(); itr.hasNext(); ) {
            // An identity check, so a widget that is equal to a held one but is a different object
            // is still added.
            if (itr.next() == widget) {
                return;
            }
        }
        widgets.add(widget);
    }

    public void remove(LinearMapWidget widget) {
        for (Iterator itr = widgets.iterator(); itr.hasNext(); ) {
            // Removal also matches by identity and goes on through the whole list.
            if (itr.next() == widget) {
                itr.remove();
            }
        }
    }

    public Collection getSelectedWidgets() {
        Collection retval = new ArrayList();
        for (Iterator itr = widgets.iterator(); itr.hasNext(); ) {
            LinearMapWidget w = (LinearMapWidget) itr.next();
            if (w.isSelected()) {
                retval.add(w);
            }
        }
        return retval;
    }

    public Collection getAllWidgets() {
        // Returns a copy, so callers cannot change the held list.
        return new ArrayList(widgets);
    }

}
