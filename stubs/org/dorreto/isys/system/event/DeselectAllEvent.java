// Stand-in for the isys host platform: event saying everything was deselected.
package org.dorreto.isys.system.event;

/**
 * Says that the source cleared its whole selection.
 */
public class DeselectAllEvent extends IsysEvent {

    private static final long serialVersionUID = 1L;

    public DeselectAllEvent(Object source) {
        super(source, null);
    }
}
