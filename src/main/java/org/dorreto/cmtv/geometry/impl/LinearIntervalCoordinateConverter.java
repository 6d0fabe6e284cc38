package org.dorreto.cmtv.geometry.impl;

import java.math.BigDecimal;

import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;

/**
 * A simple, single-coordinate, single-segment MapToMapCoordinateConverter
 * that assumes input segment is perfectly matched to an ouput segment.
 * Useful as a building block for more complicated, multi-segment converters.
 */
public class LinearIntervalCoordinateConverter implements MapToMapCoordinateConverter {

    private BigDecimal inputOffset;
    private BigDecimal transpositionRatio;
    private BigDecimal outputOffset;

    public LinearIntervalCoordinateConverter(BigDecimal inputOffset, BigDecimal transpositionRatio, BigDecimal outputOffset){
	this.inputOffset = inputOffset;
	this.transpositionRatio = transpositionRatio;
	this.outputOffset = outputOffset;
    }

    public BigDecimal getInputOffset(){
	return this.inputOffset;
    }

    public BigDecimal getOutputOffset(){
	return this.outputOffset;
    }

    public BigDecimal getTranspositionRatio(){
	return this.transpositionRatio;
    }

    /**
     * Computes (coord - inputOffset) * ratio + outputOffset. With offsets 10 and 100 and ratio 2,
     * 15 gives 110.
     */
    public Number convertCoordinate(Number coord){
	if (!(coord instanceof BigDecimal)){
	    // Other Number types go through doubleValue, which carries the double's exact binary
	    // value.
	    coord = new BigDecimal(coord.doubleValue());
	}
	
	return ((BigDecimal)coord).subtract(this.inputOffset).multiply(this.transpositionRatio).add(this.outputOffset);
    }

    public Number inverseConvertCoordinate(Number coord){
	if (!(coord instanceof BigDecimal)){
	    coord = new BigDecimal(coord.doubleValue());
	}
	// (111 - 100) / 2 gives 5.5, not 6. A zero ratio throws ArithmeticException.
	return divide(((BigDecimal)coord).subtract(this.outputOffset), this.transpositionRatio).add(this.inputOffset);
    }

    /**
     * The quotient, rounded half-even. A quotient keeps the dividend's scale, so ten places
     * are added first: 5 over 2 gives 2.5000000000, rather than 2, which is 2.5 rounded half-even.
     */
    static BigDecimal divide(BigDecimal dividend, BigDecimal divisor){
	return dividend.setScale(dividend.scale() + 10).divide(divisor, BigDecimal.ROUND_HALF_EVEN);
    }
}
