// Stand-in for the isys host platform: values (LinearPointPosition -> Number) along a map.
package org.dorreto.isys.objectmodel.impl;

import java.util.Map;

import org.dorreto.isys.objectmodel.LinearObjectDistribution;
import org.dorreto.isys.objectmodel.LinearObjectPosition;

public class LinearObjectDistributionImpl extends LinearlyLocatedObjectImpl implements LinearObjectDistribution {
    private final Map valuesByPosition;

    public LinearObjectDistributionImpl(String label, LinearObjectPosition position, Map valuesByPosition) {
        super(label, position);
        this.valuesByPosition = valuesByPosition;
    }

    public Map getDistributionValuesByPosition() {
        return valuesByPosition;
    }
}
