package org.dorreto.cmtv.datamodel;

import java.util.Collection;

import org.dorreto.cmtv.rendering.LinearMapWidget;

/**
 *  Keeps the LinearMapWidgets showing data; putting a widget twice keeps it once.
 */
public interface DataWidgetModel {

    public void put(LinearMapWidget widget);

    public void remove(LinearMapWidget widget);

    /**
     *  The widgets (LinearMapWidget) that are selected.
     */
    public Collection getSelectedWidgets();

    public Collection getAllWidgets();

}
