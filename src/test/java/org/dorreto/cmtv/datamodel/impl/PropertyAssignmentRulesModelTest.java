/*
 * Drives DefaultPropertyAssignmentRulesModel and records each event. Events for additions and
 * activations also record the active rules at the moment they fire. This shows that a new rule is
 * reported as added while still inactive, and is only then reported as activated.
 */
package org.dorreto.cmtv.datamodel.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dorreto.cmtv.datamodel.PropertyAssignmentRulesModelListener;
import org.junit.Test;

/** The rules model's events, which drive the rule check boxes and the re-application of rules. */
public class PropertyAssignmentRulesModelTest {

    /** Activating a new rule adds it first; re-activating fires again; only real changes fire otherwise. */
    @Test
    public void eventsOnActivateReactivateDeactivateRemove() {
        DefaultPropertyAssignmentRulesModel m = new DefaultPropertyAssignmentRulesModel();
        List<String> events = new ArrayList<String>();
        m.addPropertyAssignmentRulesModelListener(new PropertyAssignmentRulesModelListener() {
            public void rulesAdded(Collection r) { events.add("added" + r + m.getActiveRules()); }
            public void rulesRemoved(Collection r) { events.add("removed" + r); }
            public void rulesActivated(Collection r) { events.add("activated" + r + m.getActiveRules()); }
            public void rulesDeactivated(Collection r) { events.add("deactivated" + r); }
        });
        m.activateRules(asList("a"));
        // Re-activating an active rule fires activated again.
        m.activateRules(asList("a"));
        // "a" is already known, so only "b" is reported as added.
        m.addRules(asList("a", "b"));
        // "b" is not active yet, so no deactivated event is expected.
        m.deactivateRules(asList("b"));
        m.activateRules(asList("b"));
        assertEquals(asList("a", "b"), m.getRules());
        // The unknown "c" is ignored; only "a" is reported.
        m.deactivateRules(asList("a", "c"));
        assertEquals(asList("added[a][]", "activated[a][a]", "activated[a][a]", "added[b][a]", "activated[b][a, b]",
                "deactivated[a]"), events);
        assertEquals(asList("b"), m.getActiveRules());
        assertEquals(asList("a", "b"), m.getRules());
    }
}
