// Stand-in for the isys host platform: event saying the objects were deselected.
package org.dorreto.isys.system.event;

import org.dorreto.isys.system.IsysObjectCollection;

/**
 * Says that the objects were deselected by the source.
 */
public class ItemDeselectedEvent extends IsysEvent {

    private static final long serialVersionUID = 1L;

    public ItemDeselectedEvent(Object source, IsysObjectCollection data) {
        super(source, data);
    }
}
