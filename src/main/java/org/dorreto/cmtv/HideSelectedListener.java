/*
 * Hides the map model's currently selected objects, passing only LinearlyLocatedObject instances
 * to the visibility update.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

class HideSelectedListener implements ActionListener {

    final MainFrame frame;

    HideSelectedListener(MainFrame f) {
        frame = f;
    }
    
    public void actionPerformed(ActionEvent e) {
        Collection c = frame.getMapModel().getSelectedObjects();

        // screen for only LinearlyLocatedObjects
        Collection mos = new ArrayList(c.size());
        Iterator itr = c.iterator();
        while (itr.hasNext()) {
            Object o = itr.next();
            // Other selected objects are left out, so their visibility does not change.
            if (o instanceof LinearlyLocatedObject)
                mos.add(o);
        }
        // set them all to be invisible
        frame.getMapModel().setVisibilityState(mos, false);
    }
}
