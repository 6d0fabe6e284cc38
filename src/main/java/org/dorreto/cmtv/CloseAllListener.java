package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseAllListener implements ActionListener {

    final MainFrame frame;

    CloseAllListener(MainFrame f) {
        frame = f;
    }
    
    /**Close all of the internal frames in the desktop panel */
    public void actionPerformed(ActionEvent e) {
        // Closes every frame and also clears the active comparisons, so no comparison stays
        // active.
        frame.closeAllInternalFrames();
        frame.activeComparisons.clearActiveComparisons();
    }
}
