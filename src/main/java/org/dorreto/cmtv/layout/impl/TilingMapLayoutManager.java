package org.dorreto.cmtv.layout.impl;

import java.util.Iterator;
import java.util.List;

import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.util.Tiler;

/**
 *  Places each child at its map coordinates along the axis; children that would overlap go to
 *  further rows. Children are tiled in the container's order (that of its comparator), so the
 *  earlier ones get the rows nearest the axis.
 */
public class TilingMapLayoutManager extends DefaultMapAxisLayoutManager {

    public static final double DEFAULT_GAP = 2;

    public static final int DEFAULT_ROW_GAP = 1;

    /**
     *  The container laid out is the one passed to layoutContainer.
     */
    public TilingMapLayoutManager(LinearMapWidgetContainer container) {
        super(DEFAULT_GAP, DEFAULT_ROW_GAP, false);
    }

    protected void assignRows(List placements) {
        Tiler tiler = new Tiler();
        for (Iterator itr = placements.iterator(); itr.hasNext(); ) {
            Placement p = (Placement) itr.next();
            p.pad = minGap;
            tiler.addFeature(p);
        }
    }

}
