/*
 * Hides everything in the map model except the current selection. It collects the values of
 * getMapsWithMappedObjects, removes the selected objects and sets the rest invisible.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class HideUnselectedListener implements ActionListener {
    
    final MainFrame frame;

    HideUnselectedListener(MainFrame f) {
        frame = f;
    }

    public void actionPerformed(ActionEvent e) {
        Collection c = new ArrayList();
        Collection objs = frame.getMapModel().getMapsWithMappedObjects().values();
        Iterator itr = objs.iterator();
        while (itr.hasNext()) {
            c.add(itr.next());
        }
        // removeAll compares by equals, so only collected values equal to a selected object stay
        // visible.
        c.removeAll(frame.getMapModel().getSelectedObjects());
        frame.getMapModel().setVisibilityState(c, false);
    }
}
