/*
 * Shows the rule-based width dialog, creating it on first use and keeping it in the frame's
 * orthoWidthDialog field for reuse. First use gathers all registered inclusion rules and their
 * descriptions in matching order, creates an empty width map with an OrthoWidthRule over it, and
 * activates the rule. The dialog gets the same map and rule, so its edits reach the active rule.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.PropertyAssignmentRule;
import org.dorreto.cmtv.services.ServiceRegistry;

class OrthoWidthRuleListener implements ActionListener {

    final MainFrame frame;

    OrthoWidthRuleListener(MainFrame f) {
        frame = f;
    }
    
    /**
     * Create a rule for controlling the orthogonal size (vertical height,
     * horizontal width) of drawn widgets.
     */
    public void actionPerformed(ActionEvent e) {
        // Reuse keeps earlier width assignments and the set of rules gathered the first time.
        if (frame.orthoWidthDialog != null) {
            frame.orthoWidthDialog.setVisible(true);
        }
        else {
            Vector moirs = new Vector();
            moirs.addAll(ServiceRegistry.getInstance().getServicesByType(MappedObjectInclusionRule.class));
            Vector descriptions = new Vector(moirs.size());
            for (int i = 0; i < moirs.size(); i++) {
                descriptions.add(((MappedObjectInclusionRule)moirs.get(i)).getDescription());
            }

            Map orthoWidthMap = new HashMap();
            PropertyAssignmentRule rule = new OrthoWidthRule(this, orthoWidthMap);
            CompMapViewer viewer = frame.viewer;
            // The rule becomes active while its map is still empty, so it assigns no width until
            // the dialog stores one.
            viewer.paRulesModel.activateRules(Collections.singleton(rule));
            frame.orthoWidthDialog = new OrthoWidthRuleDialog(this, frame, descriptions, moirs, orthoWidthMap, rule);
            frame.orthoWidthDialog.setVisible(true);
        }
    }
}
