/*
 * Makes hidden objects visible again: it takes the map model's hidden set and passes only
 * LinearlyLocatedObject instances to the visibility update.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

class ShowHiddenListener implements ActionListener {

    final MainFrame frame;

    ShowHiddenListener(MainFrame f) {
        frame = f;
    }

    public void actionPerformed(ActionEvent e) {
        Collection c = frame.getMapModel().getHiddenObjects();

        // screen for only LinearlyLocatedObjects
        Collection mos = new ArrayList(c.size());
        Iterator itr = c.iterator();
        while (itr.hasNext()) {
            Object o = itr.next();
            // Hidden entries of other types are not passed on, so they stay hidden.
            if (o instanceof LinearlyLocatedObject)
                mos.add(o);
        }

        // make them all visible
        frame.getMapModel().setVisibilityState(mos, true);
    }
}
