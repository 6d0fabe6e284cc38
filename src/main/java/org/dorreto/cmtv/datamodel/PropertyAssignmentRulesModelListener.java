package org.dorreto.cmtv.datamodel;

import java.util.Collection;

/**
 *  Told when property assignment rules are added, removed, activated or deactivated.
 */
public interface PropertyAssignmentRulesModelListener {

    public void rulesAdded(Collection rules);

    public void rulesRemoved(Collection rules);

    public void rulesActivated(Collection rules);

    public void rulesDeactivated(Collection rules);

}
