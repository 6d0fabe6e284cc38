/*
 * Colour and font dialog that acts directly on the widgets currently selected in the viewer rather
 * than through a rule. Applying writes the chosen colour and the new label's font as widget
 * properties.
 */
package org.dorreto.cmtv;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.dorreto.cmtv.rendering.LinearMapWidget;

class ColorFontDialog extends DisplayDialog {

    final ColorFontListener listener;
    
    ColorFontDialog(ColorFontListener l, JFrame mainFrame, Vector typeNames) {
        super(mainFrame, typeNames);
        listener = l;
    }

    public void apply(int[] selectedTypes, Color newColor, 
                      JLabel newLabel, Color defaultColor, JLabel defaultLabel) {
        
        // The selection is read when apply runs, not when the dialog opens, so changing the
        // selection while the dialog is open changes which widgets are affected.
        Collection selected = listener.frame.viewer.getDataWidgetModel().getSelectedWidgets();
        Iterator itr = selected.iterator();

        // set the appropriate properties
        while (itr.hasNext()) {
            LinearMapWidget w = (LinearMapWidget)itr.next();
            w.setProperty("color", null, newColor);
            w.setProperty("font", null, newLabel.getFont());
        }
    }
}
