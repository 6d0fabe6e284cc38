/*
 * Width dialog behind the rule-based assignment. Selected list entries map by index to inclusion
 * rules, and applying stores the new width for each in the map the OrthoWidthRule reads, then
 * reactivates that rule through the viewer.
 */
package org.dorreto.cmtv;

import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.PropertyAssignmentRule;

class OrthoWidthRuleDialog extends OrthoWidthDialog {

    /**
     * In the same order as the type names passed to the base dialog, so list index i picks entry i
     * of moirs.
     */
    final Vector moirs;
    final Map orthoWidthMap;
    final PropertyAssignmentRule rule;

    final OrthoWidthRuleListener listener;
    
    OrthoWidthRuleDialog(OrthoWidthRuleListener l, JFrame mainFrame, Vector typeNames, Vector moirs,
                         Map orthoWidthMap, PropertyAssignmentRule rule) {

        super(mainFrame, typeNames);
        listener = l;
        this.moirs = moirs;
        this.orthoWidthMap = orthoWidthMap;
        this.rule = rule;
    }

    public void apply(int[] selectedTypes, Integer newOrthoWidth, Integer defaultOrthoWidth) {

        // update the property map
        for (int i = 0; i < selectedTypes.length; i++) {
            int st = selectedTypes[i];
            MappedObjectInclusionRule moir = (MappedObjectInclusionRule)moirs.get(st);
            // Stored as a string, so Integer 8 becomes "8", the same form the direct-apply dialog
            // sets. Applying again to the same type overwrites the earlier value.
            orthoWidthMap.put(moir, newOrthoWidth.toString());
        }

        // re-register the rule, thereby updating its contents
        CompMapViewer viewer = listener.frame.viewer;
        viewer.paRulesModel.activateRules(Collections.singleton(rule));
    }
}
