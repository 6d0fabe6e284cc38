/*
 * Backs the rule-based colour and font assignment. Each selected entry in the type list maps to an
 * inclusion rule, and applying stores the chosen colour and label font for that rule in maps
 * shared with a ColorFontRule. That rule reads the same maps when asked for properties, so after
 * updating them the rule is activated again through the viewer's rules model.
 */
package org.dorreto.cmtv;

import java.awt.Color;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.PropertyAssignmentRule;

class ColorFontAssignmentDialog extends DisplayDialog {

    /**
     * Inclusion rules, in the same order as the type names given to the base dialog, so a selected
     * list index picks the matching rule.
     */
    final Vector moirs;
    /**
     * Shared with the ColorFontRule and keyed by inclusion rule; the font map below works the same
     * way.
     */
    final Map colorMap;
    final Map fontMap;
    final PropertyAssignmentRule rule;
    final ColorFontRuleListener listener;

    ColorFontAssignmentDialog(ColorFontRuleListener l, JFrame mainFrame, Vector typeNames,
                              Vector moirs, Map colorMap, Map fontMap,
                              PropertyAssignmentRule rule) {
        super(mainFrame, typeNames);
        this.listener = l;
        this.moirs = moirs;
        this.colorMap = colorMap;
        this.fontMap = fontMap;
        this.rule = rule;
    }

    /**
     * Selection indices from the base dialog index moirs directly. An empty selection changes no
     * map but still re-activates the rule.
     */
    public void apply(int[] selectedTypes, Color newColor, 
                      JLabel newLabel, Color defaultColor, JLabel defaultLabel) {

        // update the color map
        for (int i = 0; i < selectedTypes.length; i++) {
            int st = selectedTypes[i];
            MappedObjectInclusionRule moir = (MappedObjectInclusionRule)moirs.get(st);
            // Putting an existing key replaces its previous colour and font, so the last apply
            // wins for that type.
            colorMap.put(moir, newColor);
            fontMap.put(moir, newLabel.getFont());
        }
        // re-register the rule, thereby updating its contents
        CompMapViewer viewer = listener.frame.viewer;
        viewer.paRulesModel.activateRules(Collections.singleton(rule));
    }
}
