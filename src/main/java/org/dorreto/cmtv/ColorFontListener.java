package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**An action listener for instantiating a ColorFontDialog
 * so that setting colors and fonts can be done interactively.
 *
 */
class ColorFontListener implements ActionListener {

    final MainFrame frame;

    ColorFontListener(MainFrame f) {
        frame = f;
    }

    public void actionPerformed(ActionEvent e) {
        // The type list is null because this dialog acts on the currently selected widgets.
        DisplayDialog f = new ColorFontDialog(this, frame, null);
        f.pack();
        f.show();
    }
}
