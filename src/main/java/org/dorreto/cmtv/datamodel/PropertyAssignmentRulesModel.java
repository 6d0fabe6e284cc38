package org.dorreto.cmtv.datamodel;

import java.util.Collection;

/**
 *  The known PropertyAssignmentRules and which of them are active.
 */
public interface PropertyAssignmentRulesModel {

    public void addPropertyAssignmentRulesModelListener(PropertyAssignmentRulesModelListener listener);

    public void removePropertyAssignmentRulesModelListener(PropertyAssignmentRulesModelListener listener);

    /**
     *  All known rules, in the order they were added.
     */
    public Collection getRules();

    public Collection getActiveRules();

    public void addRules(Collection rules);

    /**
     *  Activates the rules (adding first those never added). Rules already active are activated
     *  again, so listeners apply their current contents.
     */
    public void activateRules(Collection rules);

    public void deactivateRules(Collection rules);

}
