/*
 * Reacts to the action by asking for a configuration file, parsing it into a
 * MapDisplayConfiguration, and installing it as the viewer's default and on every map window
 * currently on the desktop. All of those windows share the one parsed configuration object.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JInternalFrame;

import org.dorreto.cmtv.style.MapDisplayConfiguration;

class ApplyConfigurationListener implements ActionListener {

    final MainFrame frame;

    ApplyConfigurationListener(MainFrame f) {
        frame = f;
    }
    
    /**Prompts for a configuration file and sets the default
     * configuration to the loaded one.
     */
    public void actionPerformed(ActionEvent e) {
        File stylesheet = CompMapViewer.chooseFileToOpen(frame);
        // If no file was chosen, return with no configuration change.
        if (stylesheet == null) return;

        try {
            // Parsing comes first, so a failed read leaves the default and all open windows as
            // they were.
            MapDisplayConfiguration cfg 
                = MapDisplayConfiguration.readConfiguration(new BufferedInputStream(new FileInputStream(stylesheet)));
            frame.viewer.setDefaultMapDisplayConfiguration(cfg);
            JInternalFrame[] frames = frame.desktop.getAllFrames();
            for (JInternalFrame f : frames) {
                // Only map windows take a configuration; other internal frames are skipped.
                if (f instanceof MapInternalFrame) {
                    MapInternalFrame mapIF = (MapInternalFrame)f;
                    mapIF.setConfig(cfg);
                }
            }
        }
        catch (Exception cfgEx) {
            // Any exception from opening, parsing or applying lands here, and its message is shown
            // to the user.
            CompMapViewer.showError(cfgEx.getMessage(), frame);
        }
    }
}
