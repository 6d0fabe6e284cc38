/*
 * Loads a number-to-colour map from a file the user chooses and sets it as the "number_color_map"
 * property on each currently selected widget that supports it. Nothing is recorded for widgets
 * selected later.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.NumberToColorConverter;
import org.dorreto.cmtv.rendering.impl.FileBasedNumberToColorConverter;

class ColorMapFileListener implements ActionListener {

    final MainFrame frame;

    ColorMapFileListener(MainFrame f) {
        frame = f;
    }
    
    /**Read a new color map from a file, to be applied to a single widget
     * (or multiple selected widgets)
     */
    public void actionPerformed(ActionEvent e) {
        
        File f = CompMapViewer.chooseFileToOpen(frame);
        // If no file was chosen, nothing happens.
        if (f == null) return;
        
        NumberToColorConverter colorMap = null;
        try {
            // A read failure shows an error dialog and returns before any widget is touched.
            colorMap = new FileBasedNumberToColorConverter(f);
        }
        catch (IOException ioe) {
            JOptionPane.showMessageDialog(frame, 
                                          "Could not load color map from given file",
                                          "CMTV ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // set the appropriate properties
        Collection selected = frame.viewer.getDataWidgetModel().getSelectedWidgets();
        Iterator itr = selected.iterator();
        while (itr.hasNext()) {
            LinearMapWidget w = (LinearMapWidget)itr.next();
            // Widgets that don't list this property are skipped silently; all supporting widgets
            // share the one converter instance.
            if (w.getSupportedProperties().contains("number_color_map"))
                w.setProperty("number_color_map", null, colorMap);
        }
    }
}
