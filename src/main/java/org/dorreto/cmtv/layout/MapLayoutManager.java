package org.dorreto.cmtv.layout;

import java.io.Serializable;

import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;

/**
 *  Lays out the children of a LinearMapWidgetContainer along the axis of its map: the position
 *  along the axis follows the children's map coordinates (through the container's
 *  MapCoordinateConverter), the position orthogonal to the axis is chosen by the manager.
 */
public interface MapLayoutManager extends Serializable {

    /**
     *  Places every visible child of the container: sets its pixel position and size along and
     *  orthogonal to the map axis, and the bounds of its component within container.getContainer().
     */
    public void layoutContainer(LinearMapWidgetContainer container);

    /**
     *  The thickness (in pixels, orthogonal to the map axis) the children need when laid out.
     */
    public int getPreferredPixelSizeOrthogonalToMapAxis(LinearMapWidgetContainer container);

}
