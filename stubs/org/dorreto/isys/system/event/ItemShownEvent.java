// Stand-in for the isys host platform: event saying the objects were made visible.
package org.dorreto.isys.system.event;

import org.dorreto.isys.system.IsysObjectCollection;

/**
 * Says that the objects were made visible by the source.
 */
public class ItemShownEvent extends IsysEvent {

    private static final long serialVersionUID = 1L;

    public ItemShownEvent(Object source, IsysObjectCollection data) {
        super(source, data);
    }
}
