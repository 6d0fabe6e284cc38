/*
 * Loads a colour map from a file, asks the user which inclusion rules it should apply to, and
 * records each pair in the frame's moir2colormap table. One ColorMapRule per frame, created
 * lazily, reads that table. After each update the rule is activated again so its new contents take
 * effect.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.dorreto.cmtv.rendering.NumberToColorConverter;
import org.dorreto.cmtv.rendering.impl.FileBasedNumberToColorConverter;

class ColorMapRuleListener implements ActionListener {

    final MainFrame frame;

    ColorMapRuleListener(MainFrame f) {
        frame = f;
    }
    
    /** Read a new color map from a file and specify which widgets to use it for
     */
    public void actionPerformed(ActionEvent e) {
        
        File f = CompMapViewer.chooseFileToOpen(frame);
        // If no file was chosen, stop before loading anything.
        if (f == null) return;
        NumberToColorConverter colorMap = null;
        try {
            colorMap = new FileBasedNumberToColorConverter(f);
        }
        catch (IOException ioe) {
            // On a load failure, report the error and return with the rule table unchanged.
            JOptionPane.showMessageDialog(frame, 
                                          "Could not load color map from given file",
                                          "CMTV ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Collection moirs = frame.viewer.selectMOIRs();
        // A null selection ends the action after the file has already been read, so the loaded map
        // is discarded.
        if (moirs == null) return;
        
        // add the color mapping for the given MOIRs
        if (frame.userDefinedNumberColorMapping == null) {
            // Created only once per frame, so repeated uses share one rule and one table.
            frame.userDefinedNumberColorMapping = new ColorMapRule(this);
        }
        Iterator itr = moirs.iterator();
        while (itr.hasNext()) {
            // A rule already in the table is reassigned to the newly loaded map.
            frame.moir2colormap.put(itr.next(), colorMap);
        }
        // re-register the rule, thereby updating its contents
        CompMapViewer viewer = frame.viewer;
        viewer.paRulesModel.activateRules(Collections.singleton(frame.userDefinedNumberColorMapping));
    }
}
