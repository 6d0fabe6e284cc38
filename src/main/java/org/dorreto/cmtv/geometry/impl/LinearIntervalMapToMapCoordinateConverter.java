/*
 * Converts coordinates from an input map to an output map piecewise. The ordered member
 * coordinates split the input axis into spans, and each span is converted by its own
 * LinearIntervalCoordinateConverter from the linearIntervals list. setLinearIntervals must be
 * called before any conversion, split or merge, because it supplies the intervals and fills the
 * cached output coordinates. splitLinearInterval inserts a member and replaces one interval with
 * two that meet at the member's adjusted position, while mergeLinearIntervals removes a member and
 * joins its two intervals. convertCoordinate can select index numInputMapMembers(), so the
 * interval list needs one more entry than there are members.
 */
package org.dorreto.cmtv.geometry.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

public class LinearIntervalMapToMapCoordinateConverter implements MapToMapCoordinateConverter {

    private List inputMapMembership;           // list of <LinearlyLocatedObject>

    private List inputMapMembershipCoordinates; // list of BigDecimal

    private List outputMapMembershipCoordinates; // list of BigDecimal

    private List linearIntervals;     // list of <LinearIntervalCoordinateConverter>

    /**
     * Starts as the last member coordinate, so the coordinate list must be sorted ascending for it
     * to be the largest. convertCoordinate raises it to any larger input it sees, and split and
     * merge use it as the right end of the last interval.
     */
    private BigDecimal largestInputCoordinate;

    private BigDecimal largestOutputCoordinate;

    /**
     * Creates a new LinearIntervalMapToMapCoordinateConverter.
     *
     * @param inputMapMembership List of <LinearlyLocatedObject> objects
     * @param inputMapMembershipCoordinates List of BigDecimal objects, one per
     * input map member, specifying the position on the global input map
     * that the corresponding member occupies
     */
    public LinearIntervalMapToMapCoordinateConverter( List inputMapMembership, List inputMapMembershipCoordinates ) {
        // Both lists are kept by reference, so later splits and merges insert into and remove from
        // the caller's own lists.
        this.inputMapMembership = inputMapMembership;
        this.inputMapMembershipCoordinates = inputMapMembershipCoordinates;
        // Stays empty until setLinearIntervals rebuilds it; reading an entry before then throws
        // IndexOutOfBoundsException.
        this.outputMapMembershipCoordinates = new ArrayList( inputMapMembershipCoordinates.size() );
        // An empty coordinate list throws IndexOutOfBoundsException here, since get is called with
        // index -1.
        this.largestInputCoordinate = (BigDecimal) inputMapMembershipCoordinates.get(inputMapMembershipCoordinates.size()-1);
    }

    /**
     * Recomputes the output coordinate list with one entry per interval, so the two lists stay
     * index-aligned. convertCoordinate uses interval i for inputs above member coordinate i-1 up
     * to and including member coordinate i, and the extra last interval for inputs above every
     * member.
     */
    public void setLinearIntervals( List linearIntervals ) {
        this.linearIntervals = linearIntervals;
        this.outputMapMembershipCoordinates = new ArrayList( linearIntervals.size() );
        for (int i = 0; i < linearIntervals.size(); i++) {
            // the output coordinate of each interval's input offset
            LinearIntervalCoordinateConverter cc = (LinearIntervalCoordinateConverter) 
                linearIntervals.get(i);
            // Caches where each interval's own start lands on the output map.
            // inverseConvertCoordinate scans these values, and getOutputMapMemberCoordinate casts
            // each one to BigDecimal.
            Number converted = cc.convertCoordinate( cc.getInputOffset() );
            this.outputMapMembershipCoordinates.add( converted );
        }
    }

    /**
     * Splits the interval that contains inputCoord at the new member, so that inputCoord maps to
     * adjustedCoord. Each ratio divides output distance by input distance, as the conversion
     * multiplies input distance by it. Equal input ends throw ArithmeticException.
     */
    void splitLinearInterval( LinearlyLocatedObject inputMapMember, BigDecimal inputCoord, BigDecimal adjustedCoord ) {
        BigDecimal rightFlankInputOffset = null;
        int i;
        // Finds the first member coordinate strictly above inputCoord. Its index is both the
        // interval to split and the slot for the new member, so a coordinate equal to an existing
        // member's moves on to the next interval.
        for (i = 0; i < numInputMapMembers(); i++) {
            rightFlankInputOffset = getInputMapMemberCoordinate(i);
            if (inputCoord.compareTo( rightFlankInputOffset ) < 0) {
                break;
            }
        }
        // No member lies above inputCoord, so the last interval is split and its right end is the
        // largest input coordinate seen so far.
        if (i == numInputMapMembers()) {
            rightFlankInputOffset = this.largestInputCoordinate;
        }
        
        LinearIntervalCoordinateConverter parent = getLinearInterval( i ); 
        BigDecimal leftChildInputOffset = parent.getInputOffset();
        BigDecimal leftChildOutputOffset = parent.getOutputOffset();
        // The left child keeps the parent's start and is tilted so that inputCoord lands on
        // adjustedCoord. For a parent starting at input 0 and output 0 that converts flank 10 to
        // 10, inputCoord 4 and adjustedCoord 6 give a ratio of 6/4 = 1.5.
        BigDecimal leftChildTranspositionRatio = 
            LinearIntervalCoordinateConverter.divide( adjustedCoord.subtract( leftChildOutputOffset ), inputCoord.subtract( leftChildInputOffset ) );
        LinearIntervalCoordinateConverter leftChild = 
            new LinearIntervalCoordinateConverter( leftChildInputOffset, leftChildTranspositionRatio, leftChildOutputOffset );

        // The parent's output at the right flank is kept, so the right child runs from
        // (inputCoord, adjustedCoord) to where the parent ended. In the example above its ratio is
        // (10-6)/(10-4), about 0.667.
        Number rightFlankOutputOffset = parent.convertCoordinate( rightFlankInputOffset );
        // A non-BigDecimal result passes through double, so new BigDecimal(double) carries the
        // exact binary value of that double.
        if (!( rightFlankOutputOffset instanceof BigDecimal )) {
            rightFlankOutputOffset = new BigDecimal( rightFlankOutputOffset.doubleValue() );
        }
        BigDecimal rightChildTranspositionRatio = 
            LinearIntervalCoordinateConverter.divide( ((BigDecimal) rightFlankOutputOffset).subtract( adjustedCoord ), rightFlankInputOffset.subtract( inputCoord ) );
        LinearIntervalCoordinateConverter rightChild = 
            new LinearIntervalCoordinateConverter( inputCoord, rightChildTranspositionRatio, adjustedCoord );

        // Order matters. The new member is inserted at i, and the parent at i becomes the right
        // child. The left child is then inserted before it, so the left child sits at i and the
        // right child at i+1. Output coordinates follow the same order, each the output of its
        // interval's own input offset, as in setLinearIntervals.
        this.inputMapMembership.add( i, inputMapMember );
        this.inputMapMembershipCoordinates.add( i, inputCoord );
        this.linearIntervals.set( i, rightChild );
        this.outputMapMembershipCoordinates.set( i, rightChild.convertCoordinate(inputCoord) );
        this.linearIntervals.add( i, leftChild );
        this.outputMapMembershipCoordinates.add( i, leftChild.convertCoordinate(leftChildInputOffset) );
    }

    /**
     * Finds the member by equals and returns false, changing nothing, if it is absent. Otherwise
     * intervals i and i+1 become one interval from the left interval's start to the right
     * interval's output at the right flank, so the member's adjusted position is dropped while
     * both ends stay put. Interval i+1 must exist.
     */
    boolean mergeLinearIntervals( LinearlyLocatedObject inputMapMember ) {
        int i;
        for (i = 0; i < this.numInputMapMembers(); i++) {
            if (!( inputMapMember.equals( this.getInputMapMember(i) ) )) {
                continue;
            } else {
                break;
            }
        }
        if (i == this.numInputMapMembers()) {
            return false;
        }

        LinearIntervalCoordinateConverter leftParent = this.getLinearInterval( i );
        BigDecimal childInputOffset = leftParent.getInputOffset();
        BigDecimal childOutputOffset = leftParent.getOutputOffset();

        // The right flank is the next member's coordinate, or the largest input coordinate when
        // the removed member is the last.
        BigDecimal rightFlankInputOffset = i+1 == this.numInputMapMembers() ? 
            this.largestInputCoordinate : this.getInputMapMemberCoordinate(i+1);
        LinearIntervalCoordinateConverter rightParent = this.getLinearInterval(i+1);
        // Evaluated with the right interval, so the merged interval ends at the same output as
        // before. A left start of (0, 0) and a right interval mapping flank 10 to 10 give a ratio
        // of 10/10 = 1.
        Number rightFlankOutputOffset = rightParent.convertCoordinate( rightFlankInputOffset );
        if (!( rightFlankOutputOffset instanceof BigDecimal )) {
            rightFlankOutputOffset = new BigDecimal( rightFlankOutputOffset.doubleValue() );
        }

        BigDecimal childTranspositionRatio = 
            LinearIntervalCoordinateConverter.divide( ((BigDecimal) rightFlankOutputOffset).subtract( childOutputOffset ), rightFlankInputOffset.subtract( childInputOffset ) );
        LinearIntervalCoordinateConverter child = 
            new LinearIntervalCoordinateConverter( childInputOffset, childTranspositionRatio, childOutputOffset );

        this.inputMapMembership.remove( i );
        this.inputMapMembershipCoordinates.remove( i );
        // The merged interval keeps the left parent's offsets, so the right parent's entry goes.
        this.outputMapMembershipCoordinates.remove( i+1 );
        // The first remove(i) shifts the old interval i+1 down to i, so the second call removes
        // it, and the merged interval then takes slot i.
        this.linearIntervals.remove( i );
        this.linearIntervals.remove( i );
        this.linearIntervals.add( i, child );
        return true;
    }

    public int numInputMapMembers() {
        return this.inputMapMembership.size();
    }

    public LinearlyLocatedObject getInputMapMember( int i ) {
        return (LinearlyLocatedObject) this.inputMapMembership.get( i );
    }

    public BigDecimal getInputMapMemberCoordinate( int i ) {
        return (BigDecimal) this.inputMapMembershipCoordinates.get( i );
    }

    public BigDecimal getOutputMapMemberCoordinate( int i ) {
        return (BigDecimal) this.outputMapMembershipCoordinates.get( i );
    }

    public LinearIntervalCoordinateConverter getLinearInterval( int i ) {
        return (LinearIntervalCoordinateConverter) this.linearIntervals.get( i );
    }

    /**
     * An input past the largest coordinate so far raises it as a side effect, which moves the
     * right flank used by later splits and merges.
     */
    public Number convertCoordinate( Number input ) {
        BigDecimal inputCoord = null;
        if (!( input instanceof BigDecimal )) {
            inputCoord = new BigDecimal( input.doubleValue() );
        } else {
            inputCoord = (BigDecimal) input;
        }
        if (this.largestInputCoordinate.compareTo( inputCoord ) < 0) {
            this.largestInputCoordinate = inputCoord;
        }
        int i;
        // Picks the first member coordinate at or above the input. With members at 10 and 20,
        // input 10 uses interval 0, 15 uses interval 1, and 25 uses interval 2, one past the last
        // member.
        for (i = 0; i < this.numInputMapMembers(); i++) {
            if ( inputCoord.compareTo( this.getInputMapMemberCoordinate(i)) > 0 ) {
                continue;
            } else {
                break;
            }
        }
        return this.getLinearInterval(i).convertCoordinate( inputCoord );
    }

    public Number inverseConvertCoordinate( Number outputCoord ) {
        if (!( outputCoord instanceof BigDecimal )) {
            outputCoord  = new BigDecimal( outputCoord.doubleValue() );
        }
        int i;
        // Runs the same scan over the cached output coordinates, taking the first at or above the
        // value; a value above all of them uses interval numInputMapMembers(). Unlike
        // convertCoordinate, this leaves largestInputCoordinate unchanged.
        for (i = 0; i < this.numInputMapMembers(); i++) {
            if ( ((BigDecimal) outputCoord).compareTo( this.getOutputMapMemberCoordinate(i)) > 0 ) {
                continue;
            } else {
                break;
            }
        }

        return this.getLinearInterval(i).inverseConvertCoordinate( (BigDecimal) outputCoord );
    }

    /**
     * Each member needs a BigDecimal entry in anchorCoordinates, or subtract is called on null. No
     * members gives a negative array size, and one member gives an empty array. With members at 0
     * and 10 anchored at 5 and 25, the single ratio is (25-5)/(10-0) = 2.
     */
    public BigDecimal[] getTranspositionRatios( Map anchorCoordinates ) {
        // One ratio per pair of neighbouring input map members: anchor distance
        // divided by input map distance
        BigDecimal[] transpositionRatios = new BigDecimal[ this.numInputMapMembers() - 1 ];
        LinearlyLocatedObject leftInputMapMember = this.getInputMapMember( 0 );
        BigDecimal leftInputMapMemberPos = this.getInputMapMemberCoordinate( 0 );
        BigDecimal leftAnchorPos = (BigDecimal) anchorCoordinates.get( leftInputMapMember );
        for (int j = 0; j < transpositionRatios.length; j++) {
            LinearlyLocatedObject rightInputMapMember = this.getInputMapMember( j+1 );
            BigDecimal rightInputMapMemberPos = this.getInputMapMemberCoordinate( j+1 );
            BigDecimal rightAnchorPos = (BigDecimal) anchorCoordinates.get( rightInputMapMember );
            BigDecimal transpositionRatio = 
                LinearIntervalCoordinateConverter.divide( rightAnchorPos.subtract( leftAnchorPos ), rightInputMapMemberPos.subtract( leftInputMapMemberPos ) );

            transpositionRatios[j] = transpositionRatio;

            // Only positions carry over; the left member itself is needed just for the first
            // anchor lookup.
            leftInputMapMemberPos = rightInputMapMemberPos;
            leftAnchorPos = rightAnchorPos;
        }
        return transpositionRatios;
    }
}
