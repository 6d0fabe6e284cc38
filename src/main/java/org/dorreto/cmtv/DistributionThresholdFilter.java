/*
 * Decides whether a mapped object is a linear object distribution with an in-range value on the
 * required side of a threshold. Each position coordinate is first converted through the converter
 * registered for the object's linear object, if there is one, and then tested against the range.
 */
package org.dorreto.cmtv;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.isys.objectmodel.LinearObjectDistribution;
import org.dorreto.isys.objectmodel.LinearPointPosition;

public class DistributionThresholdFilter implements MappedObjectInclusionRule {

    String desc;
    double minCoord;
    double maxCoord;
    double threshold;
    boolean above;
    Map coordinateConverters;

    public DistributionThresholdFilter(Number minCoord, Number maxCoord, double threshold, boolean aboveThresholdForInclusion, Map coordinateConverters) {
	// A null bound becomes plus or minus Double.MAX_VALUE, which leaves that side of the range
	// open.
	if (minCoord != null)
	    this.minCoord = minCoord.doubleValue();
	else
	    this.minCoord = -Double.MAX_VALUE;

	if (maxCoord != null)
	    this.maxCoord = maxCoord.doubleValue();
	else
	    this.maxCoord = Double.MAX_VALUE;

	this.threshold = threshold;
	this.above = aboveThresholdForInclusion;
	this.coordinateConverters = coordinateConverters;
	// The description concatenates the Number arguments as given, so an open bound appears as
	// null.
	desc = "Include only distributions with a value "
	    + (above ? " >= " : " <= ")
	    + this.threshold
	    + " between " + minCoord
	    + " and " + maxCoord;
    }

    /**
     * In above mode, one in-range value at or above the threshold includes the object; in below
     * mode, one in-range value above it excludes the object. For example, with threshold 5 and
     * range 15 to 25, values {10: 3, 20: 7} are included in above mode and excluded in below mode.
     */
    public boolean isIncluded(Object mappedObject) {
	if (!(mappedObject instanceof LinearObjectDistribution))
	    return false;

	Map dist = ((LinearObjectDistribution)mappedObject).getDistributionValuesByPosition();
	
	MapToMapCoordinateConverter m2mcc = null;
	// Converters are looked up by the distribution's linear object; a missing map or entry leaves
	// coordinates unconverted.
	if (coordinateConverters != null)
	    m2mcc = (MapToMapCoordinateConverter)coordinateConverters.get(((LinearObjectDistribution)mappedObject).getPositionOnLinearObject().getLinearObject());
	
	Iterator itr = dist.entrySet().iterator();
	while (itr.hasNext()) {
	    Map.Entry me = (Map.Entry)itr.next();
	    Number coord = ((LinearPointPosition)me.getKey()).getCoordinate();
	    if (m2mcc != null)
		coord = m2mcc.convertCoordinate(new BigDecimal(coord.doubleValue()));
	    double pos = coord.doubleValue();
	    if (pos >= minCoord && pos <= maxCoord) {
		if (above) {
		    if (((Number)me.getValue()).doubleValue() >= threshold) {
			return true;
		    }
		}
		else {
		    if (((Number)me.getValue()).doubleValue() > threshold) {
			return false;
		    }
		}
	    }
	}
	// Reaching here means no entry decided: above mode rejects and below mode accepts, including
	// for an empty distribution or one with nothing in range.
	if (above)
	    return false;
	else
	    return true;
    }

    public String getDescription() {
	return desc;
    }
	
    @Override
    public String toString() {
	return getDescription();
    }
}
