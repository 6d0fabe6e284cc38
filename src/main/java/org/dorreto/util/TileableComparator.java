package org.dorreto.util;

import java.util.Comparator;

/**
 * @description
 *         Comparator used to sort Tileables in traditional tiling
 *         <p>Sorts them by left value
**/
public class TileableComparator implements Comparator
{

	/**
	 * @description
			<p>Comparator for sorting Tileables
	**/
	public     int  compare( Object lh, Object rh )
	{
		double lhLeft = ((Tileable)lh).getLeft();
		double rhLeft = ((Tileable)rh).getLeft();
		// Orders by left edge only. Equal lefts return 0, so Collections.sort keeps their input
		// order, and a NaN left also yields 0.
		if ( lhLeft-rhLeft > 0 )
			return(1);
		else if ( lhLeft-rhLeft < 0 )
			return(-1);
		else
			return(0);
	}

	/**
	 * @description
			<p>Considers every object equivalent to this comparator.
	**/
	public boolean equals( Object obj )
	{
		return(true);
	}
}
