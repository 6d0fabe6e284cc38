// Stand-in for the isys host platform: event saying the objects were selected.
package org.dorreto.isys.system.event;

import org.dorreto.isys.system.IsysObjectCollection;

/**
 * Says that the objects were selected by the source.
 */
public class ItemSelectedEvent extends IsysEvent {

    private static final long serialVersionUID = 1L;

    public ItemSelectedEvent(Object source, IsysObjectCollection data) {
        super(source, data);
    }
}
