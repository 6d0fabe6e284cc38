package org.dorreto.cmtv.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 *  Picks anchors out of correspondences: the largest subset whose order agrees on every map
 *  (strictly increasing coordinates on each map two anchors share).
 */
public class CommonMarkerAnchorGenerator {

    public CommonMarkerAnchorGenerator() {
    }

    /**
     *  Each returned row holds, in the order of maps, the point-positioned element of the
     *  correspondence on each map it has one on (at least 2); rows are ordered along the maps.
     */
    public LinearlyLocatedObject[][] generateAnchors(LinearObject[] maps, LinearlyLocatedObject[][] correspondences) {
        final int nMaps = maps.length;
        List candidates = new ArrayList(); // of Candidate
        for (int r = 0; r < correspondences.length; r++) {
            Candidate c = new Candidate(nMaps);
            int present = 0;
            double keySum = 0;
            for (int m = 0; m < nMaps; m++) {
                for (int j = 0; j < correspondences[r].length; j++) {
                    LinearlyLocatedObject llo = correspondences[r][j];
                    if (llo == null || !(llo.getPositionOnLinearObject() instanceof LinearPointPosition)
                        || !maps[m].equals(llo.getPositionOnLinearObject().getLinearObject())) {
                        continue;
                    }
                    Number coord = ((LinearPointPosition) llo.getPositionOnLinearObject()).getCoordinate();
                    if (coord == null || Double.isNaN(coord.doubleValue())) {
                        continue;
                    }
                    c.elements[m] = llo;
                    c.coords[m] = coord.doubleValue();
                    keySum += normalize(maps[m], c.coords[m]);
                    present++;
                    break;
                }
            }
            if (present >= 2) {
                c.key = keySum / present;
                candidates.add(c);
            }
        }
        Collections.sort(candidates, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return Double.compare(((Candidate) o1).key, ((Candidate) o2).key);
                }
            });
        int n = candidates.size();
        int[] length = new int[n];
        int[] previous = new int[n];
        int best = -1;
        for (int j = 0; j < n; j++) {
            length[j] = 1;
            previous[j] = -1;
            Candidate cj = (Candidate) candidates.get(j);
            for (int i = 0; i < j; i++) {
                if (length[i] + 1 > length[j] && extendsChain(candidates, previous, i, cj)) {
                    length[j] = length[i] + 1;
                    previous[j] = i;
                }
            }
            if (best < 0 || length[j] > length[best]) {
                best = j;
            }
        }
        List chain = new ArrayList();
        for (int i = best; i >= 0; i = previous[i]) {
            chain.add(0, ((Candidate) candidates.get(i)).row());
        }
        return (LinearlyLocatedObject[][]) chain.toArray(new LinearlyLocatedObject[0][]);
    }

    /**
     *  The candidate follows the chain ending at i: after i on a shared map, and after every
     *  earlier member of the chain on each map they share.
     */
    private static boolean extendsChain(List candidates, int[] previous, int i, Candidate c) {
        if (!((Candidate) candidates.get(i)).precedes(c)) {
            return false;
        }
        for (int k = previous[i]; k >= 0; k = previous[k]) {
            if (!((Candidate) candidates.get(k)).before(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     *  The coordinate as a fraction of the map's range (the coordinate itself without a range).
     */
    private static double normalize(LinearObject map, double coord) {
        if (map.getStart() == null || map.getEnd() == null) {
            return coord;
        }
        double len = map.getEnd().doubleValue() - map.getStart().doubleValue();
        return len > 0 ? (coord - map.getStart().doubleValue()) / len : coord;
    }

    private static class Candidate {
        LinearlyLocatedObject[] elements;
        double[] coords;
        double key;

        Candidate(int nMaps) {
            elements = new LinearlyLocatedObject[nMaps];
            coords = new double[nMaps];
        }

        /**
         *  Shares a map with the other and lies strictly before it on every shared map.
         */
        boolean precedes(Candidate other) {
            boolean shared = false;
            for (int m = 0; m < elements.length; m++) {
                if (elements[m] == null || other.elements[m] == null) {
                    continue;
                }
                if (!(coords[m] < other.coords[m])) {
                    return false;
                }
                shared = true;
            }
            return shared;
        }

        /**
         *  Lies strictly before the other on every map both are on (true when they share none).
         */
        boolean before(Candidate other) {
            for (int m = 0; m < elements.length; m++) {
                if (elements[m] != null && other.elements[m] != null && !(coords[m] < other.coords[m])) {
                    return false;
                }
            }
            return true;
        }

        LinearlyLocatedObject[] row() {
            List l = new ArrayList();
            for (int m = 0; m < elements.length; m++) {
                if (elements[m] != null) {
                    l.add(elements[m]);
                }
            }
            return (LinearlyLocatedObject[]) l.toArray(new LinearlyLocatedObject[0]);
        }
    }

}
