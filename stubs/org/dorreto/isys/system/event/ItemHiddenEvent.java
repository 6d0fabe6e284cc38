// Stand-in for the isys host platform: event saying the objects were hidden.
package org.dorreto.isys.system.event;

import org.dorreto.isys.system.IsysObjectCollection;

/**
 * Says that the objects were hidden by the source.
 */
public class ItemHiddenEvent extends IsysEvent {

    private static final long serialVersionUID = 1L;

    public ItemHiddenEvent(Object source, IsysObjectCollection data) {
        super(source, data);
    }
}
