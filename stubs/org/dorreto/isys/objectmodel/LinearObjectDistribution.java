// Stand-in for the isys host platform: values distributed along a linear object.
package org.dorreto.isys.objectmodel;

import java.util.Map;

public interface LinearObjectDistribution extends LinearlyLocatedObject {
    /** LinearPointPosition -> Number */
    public Map getDistributionValuesByPosition();
}
