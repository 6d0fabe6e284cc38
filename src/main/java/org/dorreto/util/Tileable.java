package org.dorreto.util;

/**
 * @description
 *         Defines the getLeft() and getRight() methods that
 *         allow a class to be tiled according to my tiling
**/
public        interface   Tileable
{
	/**
	 * Interval ends read as doubles by TileCollection, TileableComparator and Tiler.
	 */
	public double getLeft();
	public double getRight();
}
