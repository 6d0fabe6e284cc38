/*
 * Width dialog that applies the entered orthogonal size straight to the widgets currently selected
 * in the viewer, setting it as a string property on widgets that list "orthogonal_size" as
 * supported.
 */
package org.dorreto.cmtv;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

import org.dorreto.cmtv.rendering.LinearMapWidget;

class OrthoWidthInputDialog extends OrthoWidthDialog {

    final OrthoWidthListener listener;

    OrthoWidthInputDialog(OrthoWidthListener l, JFrame mainFrame, Vector typeNames) {
        super(mainFrame, typeNames);
        listener = l;
    }

    public void apply(int[] selectedTypes, Integer newOrthoWidth, Integer defaultOrthoWidth) {

        Collection selected = listener.frame.viewer.getDataWidgetModel().getSelectedWidgets();
        Iterator itr = selected.iterator();

        // set the appropriate properties
        while (itr.hasNext()) {
            LinearMapWidget w = (LinearMapWidget)itr.next();
            // The Integer is turned into a decimal string for the property; for example, 12 is set
            // as "12".
            int size = newOrthoWidth.intValue();
            if (w.getSupportedProperties().contains("orthogonal_size")) {
                w.setProperty("orthogonal_size", null, ""+size);
            }
        }
    }
}
