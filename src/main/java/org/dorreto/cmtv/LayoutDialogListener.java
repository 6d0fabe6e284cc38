package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.dorreto.cmtv.style.LayoutDialog;

/**An action listener for instantiating a LayoutDialog
 * to manipulate the way that maps are rendered.
 */
class LayoutDialogListener implements ActionListener {

    final MainFrame frame;

    LayoutDialogListener(MainFrame f) {
        frame = f;
    }
    
    /**
     * Each click builds a new LayoutDialog owned by the main frame. Pack sizes it before it is
     * shown.
     */
    public void actionPerformed(ActionEvent e) {
        LayoutDialog f = new LayoutDialog(frame);
        f.pack();
        f.show();
    }
}
