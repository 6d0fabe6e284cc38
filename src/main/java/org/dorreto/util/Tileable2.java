package org.dorreto.util;

/**
 * @description
 *         Expanded upon Tileable to include Tileables that
 *         may take up more than one tile space.
**/

public        interface   Tileable2 extends Tileable
{
	/**
	 * Number of consecutive rows spanned; Tiler sets the offset to the first.
	 */
	public int getRowsOccupied();
	public void setOffset( int i );
	public int getOffset();
}
