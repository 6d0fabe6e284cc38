/*
 * Builds a comparison between the maps selected in the map list table through the viewer's
 * compareMaps. When correspondences exist, it registers the comparison and activates it for those
 * maps. Fewer than two maps, a null result or zero correspondences each stop with no comparison
 * added; the first and last of these show a message.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.dorreto.cmtv.datamodel.MapComparisonModel;

class CompareMapsListener implements ActionListener {

    final MainFrame frame;

    CompareMapsListener(MainFrame f) {
        frame = f;
    }
    
    public void actionPerformed(ActionEvent e) {
        // generate a list of maps represented by active map internal frames
        JInternalFrame[] frames = frame.desktop.getAllFrames();
        ArrayList toActivate = new ArrayList(frames.length);
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof MapInternalFrame && frames[i].isSelected()) {
                toActivate.add(((MapInternalFrame)frames[i]).getPrimaryMap());
            }
        }

        // generate a comparison from the current map selection
        Collection toCompareMaps = frame.mapListTable.getSelectedMaps();

        // For example, with one selected map the size is 1, so the user is told and no comparison
        // is attempted.
        if (toCompareMaps.size() < 2) {
            JOptionPane.showMessageDialog(frame,
                                          "At least two maps must be specified for a comparison to be generated");
            return;
        }
        MapComparisonModel comparisonModel = frame.viewer.compareMaps(toCompareMaps);
        // A null model ends the action quietly, with no message.
        if (comparisonModel == null) return;

        // When there are zero correspondences, the message names the currently selected
        // correspondence service, so the user knows which method found nothing.
        if (comparisonModel.getMapCorrespondences().length == 0) {
            JOptionPane.showMessageDialog(frame,
                                          "No correspondences found between given maps, using "
                                          +frame.viewer.selectedCorrespondenceSvc.getDisplayName());
            return;
        }

        // The model is added to the viewer first, then activated for exactly the maps it was built
        // from.
        frame.viewer.addMapComparisonModel(comparisonModel);

        // set all of the comparisons to be active at once
        frame.activeComparisons.activateComparisonForMaps(comparisonModel, toCompareMaps);
    }
}
