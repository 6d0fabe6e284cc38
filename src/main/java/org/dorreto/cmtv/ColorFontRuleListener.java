/*
 * Opens the rule-based colour and font dialog, creating it once and then reusing it through the
 * frame's displayDialog field. On first use it collects all registered inclusion rules, builds
 * empty colour and font maps, wraps them in a ColorFontRule and activates that rule. It hands the
 * same maps and rule to the dialog, so later edits in the dialog flow into the active rule.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.PropertyAssignmentRule;
import org.dorreto.cmtv.services.ServiceRegistry;

class ColorFontRuleListener implements ActionListener {

    final MainFrame frame;

    ColorFontRuleListener(MainFrame f) {
        frame = f;
    }
    
    /**
     * Create a rule for coloring particular mapped object types
     */
    public void actionPerformed(ActionEvent e) {
        // Later invocations just reshow the existing dialog, which keeps earlier assignments and
        // the set of rules gathered the first time.
        if (frame.displayDialog != null) {
            frame.displayDialog.setVisible(true);
        }
        else {
            Vector moirs = new Vector();
            moirs.addAll(ServiceRegistry.getInstance().getServicesByType(MappedObjectInclusionRule.class));
            // Entry i of descriptions describes entry i of moirs; the dialog relies on this
            // positional match to map list selections back to rules.
            Vector descriptions = new Vector(moirs.size());
            Iterator itr = moirs.iterator();
            while (itr.hasNext()) {
                descriptions.add(((MappedObjectInclusionRule)itr.next()).getDescription());
            }

            Map colorMap = new HashMap();
            Map fontMap = new HashMap();
            PropertyAssignmentRule rule = new ColorFontRule(this, colorMap, fontMap);
            // The rule is activated while both maps are empty, so it assigns nothing until the
            // dialog stores values.
            frame.viewer.paRulesModel.activateRules(Collections.singleton(rule));
            frame.displayDialog = new ColorFontAssignmentDialog(this, frame, descriptions, moirs, colorMap, fontMap, rule);
            frame.displayDialog.setVisible(true);
        }
    }
}
