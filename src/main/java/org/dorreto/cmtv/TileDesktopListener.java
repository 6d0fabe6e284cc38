package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that hands tiling of all internal frames to the main frame.
 */
class TileDesktopListener implements ActionListener {

    final MainFrame frame;

    TileDesktopListener(MainFrame f) {
        frame = f;
    }
    
    /** Tile the internal frames across the desktop */
    public void actionPerformed(ActionEvent e) {frame.tileDesktop();}
}
