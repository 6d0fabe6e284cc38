package org.dorreto.cmtv;

import java.awt.Container;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.DefaultDesktopManager;
import javax.swing.JInternalFrame;

/**
 * <p>Title: CMTV</p>
 * <p>Description: Comparative Map Toolbench & Viewer</p>
 * 
 *
 */
class MultiSelectionDesktopManager extends DefaultDesktopManager {
    //internal frame that was most recently activated
    JInternalFrame lastActivatedFrame = null;
    //list of currently activated frames
    Collection activeFrames = new HashSet();

    /**
     * Retrieve all active internal frames
     * @return array of JInternalFrames
     */
    JInternalFrame[] getActiveFrames() {
        return (JInternalFrame[])activeFrames.toArray(new JInternalFrame[0]);
    }

    /**
     * Override superclass so that other selected frames are not deactivated;
     * the frame is brought to front and added to the activeFrames Collection.
     */
    public void activateFrame(JInternalFrame f) {
        // If neither the frame nor its desktop icon has a parent, the frame is not brought to
        // front and is not recorded as active.
        Container p  = f.getParent();
        if (p == null) {
            // If the frame is in the DESKTOP_ICON layer, the parent will be null, so we
            // need to reset p to the icon's parent.
            p  = f.getDesktopIcon().getParent();
            if (p == null) {
                return;
            }
        }
        // Unlike the superclass, no previously active frame is deactivated, so several frames can
        // sit in activeFrames at once.
        f.moveToFront();
        lastActivatedFrame = f;
        activeFrames.add(f);
    }

    /**
     * The frame stays in activeFrames here; only closeFrame removes it.
     */
    public void deactivateFrame(JInternalFrame f)   {
        super.deactivateFrame(f);
        if (lastActivatedFrame == f)
            lastActivatedFrame = null;
    }

    /**
     * Whether the given frame is the most recently activated one.
     */
    public boolean isLastActivatedFrame(JInternalFrame f)   {
        return (f == lastActivatedFrame);
    }

    /**
     * Process frame closure request to dispose of frame and remove
     * it from the active group
     */
    public void closeFrame(JInternalFrame f) {
        // Clearing lastActivatedFrame after the close keeps isLastActivatedFrame false for a
        // closed frame.
        super.closeFrame(f);
        activeFrames.remove(f);
        if (lastActivatedFrame == f)
            lastActivatedFrame = null;
    }
}
