/*
 * Holds property assignment rules in two insertion-ordered sets, all known rules and the active
 * ones, and reports each change to registered listeners. Adding records only rules not yet known.
 * Activating first sends the given rules through addRules, so every active rule is also known, and
 * then marks them active. Deactivating removes only rules that were active. Each notification goes
 * out only when its collection is non-empty, and listeners are called from an array snapshot.
 */
package org.dorreto.cmtv.datamodel.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.dorreto.cmtv.datamodel.PropertyAssignmentRulesModel;
import org.dorreto.cmtv.datamodel.PropertyAssignmentRulesModelListener;

/**
 *  Keeps the known rules in order of addition and the set of active ones, telling listeners of
 *  every change.
 */
public class DefaultPropertyAssignmentRulesModel implements PropertyAssignmentRulesModel {

    /**
     * Insertion-ordered, so getRules lists rules in the order first added; adding a rule already
     * present is ignored by the set.
     */
    private Set rules = new LinkedHashSet();

    /**
     * Always a subset of rules, since activateRules adds to rules before adding here and nothing
     * removes from rules.
     */
    private Set activeRules = new LinkedHashSet();

    private List listeners = new ArrayList();

    public DefaultPropertyAssignmentRulesModel() {
    }

    public void addPropertyAssignmentRulesModelListener(PropertyAssignmentRulesModelListener listener) {
        // A listener registered twice is kept once, so it receives each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePropertyAssignmentRulesModelListener(PropertyAssignmentRulesModelListener listener) {
        listeners.remove(listener);
    }

    private PropertyAssignmentRulesModelListener[] getListeners() {
        // Snapshot array, so a listener that adds or removes listeners while being notified does
        // not disturb the loop over this copy.
        return (PropertyAssignmentRulesModelListener[]) listeners.toArray(new PropertyAssignmentRulesModelListener[0]);
    }

    public Collection getRules() {
        return new ArrayList(rules);
    }

    public Collection getActiveRules() {
        return new ArrayList(activeRules);
    }

    public void addRules(Collection toAdd) {
        Collection added = new ArrayList();
        for (Iterator itr = toAdd.iterator(); itr.hasNext(); ) {
            Object rule = itr.next();
            // Set.add returns false for a rule already known, so only new ones are reported; e.g.
            // known {a}, adding [a, b] reports [b].
            if (rules.add(rule)) {
                added.add(rule);
            }
        }
        if (added.size() > 0) {
            PropertyAssignmentRulesModelListener[] l = getListeners();
            for (int i = 0; i < l.length; i++) {
                l[i].rulesAdded(added);
            }
        }
    }

    /**
     *  Rules never added are added first (rulesAdded); all given rules are then reported as
     *  activated, also those already active.
     */
    public void activateRules(Collection toActivate) {
        // Copy of the argument, so the same contents go to addRules, the active set and the
        // listeners.
        Collection given = new ArrayList(toActivate);
        addRules(given);
        // Empty input sends no event at all.
        if (given.size() == 0) {
            return;
        }
        // Listeners receive the given collection as is, so a rule listed twice in it is reported
        // twice.
        activeRules.addAll(given);
        PropertyAssignmentRulesModelListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].rulesActivated(given);
        }
    }

    public void deactivateRules(Collection toDeactivate) {
        Collection deactivated = new ArrayList();
        for (Iterator itr = toDeactivate.iterator(); itr.hasNext(); ) {
            Object rule = itr.next();
            // remove is true only for rules that were active; e.g. active {a, b}, deactivating [b,
            // c, b] reports just [b].
            if (activeRules.remove(rule)) {
                deactivated.add(rule);
            }
        }
        if (deactivated.size() > 0) {
            PropertyAssignmentRulesModelListener[] l = getListeners();
            for (int i = 0; i < l.length; i++) {
                l[i].rulesDeactivated(deactivated);
            }
        }
    }

}
