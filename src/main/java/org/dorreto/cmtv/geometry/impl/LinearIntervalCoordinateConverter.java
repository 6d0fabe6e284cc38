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
	// The 6 is the rounding mode half-even. The quotient keeps the scale of the difference, so ten
	// places are added first: (111 - 100) / 2 gives 5.5, not 6. A zero ratio throws
	// ArithmeticException.
	BigDecimal difference = ((BigDecimal)coord).subtract(this.outputOffset);
	return difference.setScale(difference.scale() + 10).divide(this.transpositionRatio, 6).add(this.inputOffset);
    }
}
