// Stand-in for the isys host platform: a receiver of host events.
package org.dorreto.isys.system.event;

/**
 * Receives the events it was registered for with Isys.addEventListener.
 */
public interface IsysEventListener {

    void handleEvent(IsysEvent event);
}
