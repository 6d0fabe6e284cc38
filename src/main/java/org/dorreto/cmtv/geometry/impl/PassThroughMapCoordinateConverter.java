/*
 * Maps coordinates to pixels for a widget by having the target widget's parent do the conversion
 * in its own component, then translating the pixel between the two Swing components. Only one axis
 * is used: x for a horizontal widget and y otherwise, with the other axis fixed at 0.
 */
package org.dorreto.cmtv.geometry.impl;

import javax.swing.SwingUtilities;

import org.dorreto.cmtv.geometry.MapCoordinateConverter;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.isys.objectmodel.LinearObject;

/**
 * A MapCoordinateConverter that delegates to the MapCoordinateConverter
 * of the target widget's parent, translating pixels between the parent's
 * component and the given widget's component.
 */
public class PassThroughMapCoordinateConverter implements MapCoordinateConverter {

    /**
     * Only its parent is used, and the parent is read on each call, so a change of parent takes
     * effect at once.
     */
    private LinearMapWidget target;

    public PassThroughMapCoordinateConverter( LinearMapWidget target ) {
        this.target = target;
    }

    public int getPixelForMapCoordinate( LinearObject map, Number coordinate, LinearMapWidget widget ) {
        LinearMapWidget parent = this.target.getParent();
        // The parent's converter is given the parent as its widget, so the pixel it returns is
        // relative to the parent's component.
        int parentPixel = parent.getMapCoordinateConverter().getPixelForMapCoordinate( map, coordinate, parent );
        int retval = 0;
        // convertPoint translates between component coordinate spaces. A parent pixel of 120,
        // where the widget's component sits 20 pixels into the parent along x, becomes 100.
        if (widget.isHorizontal()) {
            retval = SwingUtilities.convertPoint( parent.getComponent(), 
                                                  parentPixel, 
                                                  0,
                                                  widget.getComponent() ).x;
        } else {
            retval = SwingUtilities.convertPoint( parent.getComponent(),
                                                  0,
                                                  parentPixel, 
                                                  widget.getComponent() ).y;
        }
        return retval;
    }

    public Number getMinimumMapCoordinateForPixel( LinearObject map, int pixel, LinearMapWidget widget ) {
        LinearMapWidget parent = this.target.getParent();
        // The reverse translation: the widget pixel is moved into the parent's component before
        // the parent's converter finds the minimum coordinate.
        if (widget.isHorizontal()) {
            pixel = SwingUtilities.convertPoint( widget.getComponent(), 
                                                 pixel,
                                                 0,
                                                 parent.getComponent() ).x;
        } else {
            pixel = SwingUtilities.convertPoint( widget.getComponent(),
                                                 0, 
                                                 pixel,
                                                 parent.getComponent() ).y;
        }
        return parent.getMapCoordinateConverter().getMinimumMapCoordinateForPixel( map, pixel, parent );
    }

}
