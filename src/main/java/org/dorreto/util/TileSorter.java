package org.dorreto.util;

import java.util.Collections;
import java.util.Vector;

/**
 * Sorts a Vector of Tileables in place by left edge, stably, as the ArrayList path of Tiler does.
 */
public class TileSorter {

    public void sort(Vector tiles) {
        Collections.sort(tiles, new TileableComparator());
    }
}
