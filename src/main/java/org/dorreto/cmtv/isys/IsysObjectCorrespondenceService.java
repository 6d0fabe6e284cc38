/*
 * Finds equivalent IsysObjects across the rows of a two-dimensional array, where each row is one
 * set, and returns groups of corresponding objects. Each element is compared, using isEquivalent,
 * with every element in later rows. Matches are gathered under the earlier element in a
 * MultiHashMap. Each group then becomes one output row holding the partners followed by that
 * element.
 */
package org.dorreto.cmtv.isys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.dorreto.isys.service.DetermineCorrespondences;
import org.dorreto.isys.system.AbstractService;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.system.ServiceProvider;
import org.dorreto.util.MultiHashMap;

public class IsysObjectCorrespondenceService extends AbstractService implements DetermineCorrespondences {

    public IsysObjectCorrespondenceService(ServiceProvider sp) {
        super(sp, "Compare objects based on IsysObject equivalency", 
              "Compare objects based on IsysObject equivalency");
    }

    public Class[] getValidInputTypes() {
        return new Class[] { IsysObject.class };
    }

    /**
     * Expects an Object[][] whose rows represent set membership.
     */
    public Object[][] determineCorrespondences(Object[][] input) {
        // The total element count is used only to size the map.
        int objCount = 0;
        for (int i = 0; i < input.length; i++) {
            for (int j = 0; j < input[i].length; j++) {
                objCount++;
            }
        }

        Map correspondences = new MultiHashMap(objCount);
        for (int i = 0; i < input.length; i++) {
            Object[] inputSet = input[i];
            for (int j = 0; j < inputSet.length; j++) {
                Object inputElement = inputSet[j];
                // Null and non-IsysObject entries are skipped; starting k at i + 1 means elements
                // in the same row, or in earlier rows, are never compared.
                if (inputElement == null || !(inputElement instanceof IsysObject)) { continue; }
                for (int k = i + 1; k < input.length; k++) {
                    Object[] compareSet = input[k];
                    for (int l = 0; l < compareSet.length; l++) {
                        Object compareElement = compareSet[l];
                        if (compareElement == null || !(compareElement instanceof IsysObject)) { continue; }
                        if (((IsysObject)inputElement).isEquivalent((IsysObject)compareElement)) {
                            // Each entry's value is read back below as a Collection of every
                            // partner found for the key.
                            correspondences.put(input[i][j], input[k][l]);
                        }
                    }
                }
            }
        }

        ArrayList retval = new ArrayList(correspondences.size());
        Map.Entry me;
        for (Iterator itr = correspondences.entrySet().iterator(); itr.hasNext(); ) {
            me = (Map.Entry) itr.next();
            Collection correspondence = (Collection) me.getValue();
            // Appends the key to its own partner collection so each output row holds the whole
            // group. Groups are not merged: with a in row 0, b in row 1 and c in row 2, where a~b
            // and b~c but not a~c, the result is [b,a] and [c,b].
            correspondence.add(me.getKey());
            retval.add(correspondence.toArray());
        }
        // Input with no matches, or empty input, gives a zero-length array.
        return (Object[][]) retval.toArray(new Object[0][0]);
    }

}
