// Stand-in for the isys host platform: an event the host delivers to listeners.
package org.dorreto.isys.system.event;

import java.util.EventObject;

import org.dorreto.isys.system.IsysObjectCollection;

/**
 * An event about data objects, fired through Isys.fireEvent by a source (usually a Client).
 */
public class IsysEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient IsysObjectCollection data;

    public IsysEvent(Object source, IsysObjectCollection data) {
        super(source);
        this.data = data;
    }

    /**
     * The objects the event is about (may be null).
     */
    public IsysObjectCollection getData() {
        return data;
    }
}
