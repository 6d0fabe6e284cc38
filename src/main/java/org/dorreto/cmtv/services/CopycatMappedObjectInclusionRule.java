/*
 * Rule whose answer tracks a widget container: each isIncluded call reads the container's
 * contained data anew rather than keeping a snapshot, so the rule follows later changes to what it
 * shows.
 */
package org.dorreto.cmtv.services;

import java.util.Collection;

import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;

/**
 *  Includes what a widget container currently shows: the data contained in its children.
 */
public class CopycatMappedObjectInclusionRule implements MappedObjectInclusionRule {

    private LinearMapWidgetContainer original;

    public CopycatMappedObjectInclusionRule(LinearMapWidgetContainer original) {
        this.original = original;
    }

    public boolean isIncluded(Object mappedObjectOrRepresentation) {
        Collection shown = original.getContainedData();
        // A container reporting null data includes nothing.
        return shown != null && shown.contains(mappedObjectOrRepresentation);
    }

    public String getDescription() {
        return "Objects shown in " + original.getName();
    }

    public String toString() {
        return getDescription();
    }

}
