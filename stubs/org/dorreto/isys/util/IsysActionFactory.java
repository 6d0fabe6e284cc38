// Stand-in for the isys host platform: the host actions offered for a client's data.
package org.dorreto.isys.util;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.dorreto.isys.system.AbstractDynamicViewerService;
import org.dorreto.isys.system.Client;
import org.dorreto.isys.system.DynamicViewerService;
import org.dorreto.isys.system.Isys;
import org.dorreto.isys.system.IsysObjectCollection;

/**
 * Builds the host's actions for data chosen in a client: one action per registered
 * DynamicViewerService (named by its display name) that hands it the data and runs it.
 */
public class IsysActionFactory {

    private IsysActionFactory() {
    }

    /**
     * @param data the chosen data; no actions when it is null or empty
     * @param exclude services that are among these clients are left out
     * @param invoker the invoking client, if it is a Client: it becomes the sync partner
     * @return the actions; never null
     */
    public static Action[] getAllIsysActions(final IsysObjectCollection data, Client[] exclude, Object invoker) {
        ArrayList retval = new ArrayList();
        if (data == null || data.size() == 0) {
            return new Action[0];
        }
        final Client partner = (invoker instanceof Client) ? (Client) invoker : null;
        for (Iterator itr = Isys.getInstance().getAllServices(DynamicViewerService.class).iterator(); itr.hasNext(); ) {
            final DynamicViewerService svc = (DynamicViewerService) itr.next();
            boolean excluded = false;
            for (int i = 0; exclude != null && i < exclude.length; i++) {
                if (exclude[i] == svc) {
                    excluded = true;
                }
            }
            if (excluded) {
                continue;
            }
            retval.add(new AbstractAction(svc.getDisplayName()) {
                public void actionPerformed(ActionEvent e) {
                    if (svc instanceof AbstractDynamicViewerService) {
                        ((AbstractDynamicViewerService) svc).setViewableData(data);
                        ((AbstractDynamicViewerService) svc).setSyncPartner(partner);
                    }
                    svc.execute();
                }
            });
        }
        return (Action[]) retval.toArray(new Action[retval.size()]);
    }
}
