package org.dorreto.cmtv;

/**
 * Told when the viewer opens or closes a map frame.
 */
public interface MapDisplayListener {

    /**
     * Called on the thread that added the display, once the frame exists.
     */
    void mapDisplayAdded(MapInternalFrame mif);

    /**
     * Called when a map frame closes.
     */
    void mapDisplayRemoved(MapInternalFrame mif);
}
