package org.dorreto.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Track layout of map frames: Tiler's rows, stable order of equal lefts and the minGap boundary. */
public class TilerTest {

    static class T implements Tileable2 {
        final String name; final double left, right; final int rows; int offset = -1;
        T(String name, double left, double right, int rows) { this.name = name; this.left = left; this.right = right; this.rows = rows; }
        public double getLeft() { return left; }
        public double getRight() { return right; }
        public int getRowsOccupied() { return rows; }
        public void setOffset(int i) { offset = i; }
        public int getOffset() { return offset; }
        public String toString() { return name; }
    }

    static final T A = new T("a", 0, 2, 1), B = new T("b", 3, 5, 1), C = new T("c", 4, 6, 1), D = new T("d", 0, 1, 1);

    /** simpleTiling sorts by left keeping input order of equal lefts, fills rows greedily, and needs a gap above minGap;
     * the Vector path (TileSorter) gives the same rows and leaves the caller's array alone; unsorted input is kept as given. */
    @Test
    public void simpleTilingRowsOrderAndGap() {
        List<List<T>> expected = Arrays.asList(Arrays.asList(A, C), Arrays.asList(D, B));
        assertEquals(expected, Tiler.simpleTiling(new ArrayList(Arrays.asList(C, A, B, D)), 1));
        T[] input = { C, A, B, D };
        assertEquals(expected, Tiler.simpleTiling(input, 1));
        assertArrayEquals(new T[] { C, A, B, D }, input);
        assertEquals(Arrays.asList(Arrays.asList(C), Arrays.asList(A)), Tiler.simpleTiling(new ArrayList(Arrays.asList(C, A)), 1, false));
        assertEquals(new ArrayList(), Tiler.simpleTiling(new ArrayList(), 1));
    }

    /** addFeature puts multi-row tiles into the first run of free rows, jumping past a blocking tile; touching ends overlap. */
    @Test
    public void addFeaturePlacesMultiRowTilesInFreeRows() {
        Tiler t = new Tiler();
        T p = new T("p", 0, 5, 1), q = new T("q", 0, 5, 3), r = new T("r", 0, 5, 1), s = new T("s", 5, 9, 2), u = new T("u", 6, 9, 1);
        assertEquals(0, t.addFeature(p));
        assertEquals(1, t.addFeature(q));
        assertEquals(4, t.addFeature(r));
        assertEquals(5, t.addFeature(s));
        assertEquals(0, t.addFeature(u));
        assertEquals(5, s.getOffset());
        assertSame(s, t.getRow(6).findMatch(new T("x", 9, 9, 1)));
        assertNull(t.getRow(2).findMatch(new T("x", 5.5, 9, 1)));
    }
}
