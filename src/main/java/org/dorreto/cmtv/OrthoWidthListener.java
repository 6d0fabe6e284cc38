/*
 * Opens a new direct-apply width dialog each time the action fires; nothing is kept between
 * invocations.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OrthoWidthListener implements ActionListener {

    final MainFrame frame;

    OrthoWidthListener(MainFrame f) {
        frame = f;
    }
    
    public void actionPerformed(ActionEvent e) {
        OrthoWidthDialog f = new OrthoWidthInputDialog(this, frame, null);
        f.pack();
        f.show();
    }
}
