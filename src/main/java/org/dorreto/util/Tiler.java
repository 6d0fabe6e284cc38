package org.dorreto.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * @description
 *         Does several different styles of Tiling on a set of Tileables
**/

public class Tiler
{
	/**
	 * Row i holds every tile occupying row i; a multi-row tile is inserted into each of its rows.
	 */
	Vector  tileRows = new Vector();

	/**
	 * @description
			<p>Gets the indicated row, creating empty rows up to it as needed.
	**/
	public      TileCollection    getRow( int index )
	{
		while( index >= tileRows.size() )
			tileRows.addElement( new TileCollection() );
		return( (TileCollection) tileRows.elementAt( index ) );
	}

	public int addFeature( Tileable2  tile )
	{
		// A count of 0 places nothing and returns offset 0.
		int   rowsNeeded = tile.getRowsOccupied();
		int   spaceFound = 0;
		int   row = 0;
		
		// Scans rows from 0, counting consecutive rows free of overlap. Rows past the end are
		// created empty, so the scan always ends.
		while( spaceFound < rowsNeeded)
		{
			TileCollection    tc = getRow( row );
			Tileable2     t = (Tileable2) tc.findMatch( tile );

			if( t != null )
			{
				spaceFound = 0;
				// Jumps past the blocking tile: with offset 2 and 3 rows, the scan resumes at row
				// 5 after the increment below.
				row = t.getOffset() + t.getRowsOccupied() - 1;
			}
			else
				spaceFound ++;
			row ++;
		}
		// row is one past the last free row; with 2 rows needed and rows 0 and 1 free, row becomes
		// 0.
		row -= rowsNeeded;
		for( int i = row ; i < row + rowsNeeded; i += 1 )
		{
			TileCollection    tc = getRow( i );
			// No tile in these rows overlapped, so each insert succeeds.
			tc.insert( tile );
		}
		tile.setOffset( row );
		return( row );
	}

	/**
	 * @description
			<p>Adds a set of tiles to this tiling
	**/
	public void addFeatures( Vector   v )
	{
		Enumeration    e = v.elements();
		while( e.hasMoreElements() )
			addFeature( (Tileable2) e.nextElement() );
	}

	/**
	 * @description
			<p>Adds a set of tiles to this tiling
	**/
	public void addFeatures( Tileable2[]   tl )
	{
		for( int i=0; i<tl.length; i++ )
			addFeature( tl[i] );
	}

	/**
	 * @description  This method lays the tileable features out in
	 *               rows. Returns a list of rows, each a list of tiles.
	 *               Minimum gap between tiles in a row is specified
	 *               in minGap
	 * @Parameters
	 *         sourceTiles = Tileables to be tiled out
	 *         minGap = minimum space between tiles in a row
	 *         sort_before_tiling = boolean; whether or not to sort the source
	 *                         tiles (assumed to be sorted if false)
	 **/
	public static ArrayList simpleTiling( ArrayList sourceTiles,
	                             double minGap )
	{
		return simpleTiling ( sourceTiles, minGap, true );
	}
	public static ArrayList simpleTiling( ArrayList sourceTiles,
	                             double minGap,
	                             boolean sort_before_tiling )
	{

		// The caller's list is sorted in place.
		if ( sort_before_tiling ) {
			Collections.sort( sourceTiles, new TileableComparator() );
		} 


		ArrayList out = new ArrayList();
		// Each pass builds one row greedily in left order, and unfitted tiles are retried on the
		// next pass. Empty input gives an empty result.
		while( sourceTiles.size() > 0 )
		{
			ArrayList fittedTiles = new ArrayList();
			ArrayList unfittedTiles = new ArrayList();
			Iterator e = sourceTiles.iterator();
			double boundary = Double.NEGATIVE_INFINITY;
			while( e.hasNext() )
			{
				Tileable t = (Tileable) e.next();
				// Strictly greater, so the gap must exceed minGap. With minGap 1, after [0,2] the
				// tile [3,5] goes to a later row while [4,6] fits.
				if( t.getLeft() > boundary )
				{
					fittedTiles.add( t);
					boundary = t.getRight() + minGap;
				}
				else
					unfittedTiles.add( t );
			}
			out.add( fittedTiles );
			sourceTiles = unfittedTiles;
		}
		return( out );
	}
	public static Vector simpleTiling( Vector sourceTiles,
	                             double minGap )
	{
		return simpleTiling ( sourceTiles, minGap, true );
	}
	public static Vector simpleTiling( Vector sourceTiles,
	                             double minGap,
	                             boolean sort_before_tiling )
	{

		if ( sort_before_tiling ) {
			new TileSorter().sort( sourceTiles );
		} 


		// Same greedy passes as the ArrayList version.
		Vector out = new Vector();
		while( sourceTiles.size() > 0 )
		{
			Vector fittedTiles = new Vector();
			Vector unfittedTiles = new Vector();
			Enumeration e = sourceTiles.elements();
			double boundary = Double.NEGATIVE_INFINITY;
			while( e.hasMoreElements() )
			{
				Tileable t = (Tileable) e.nextElement();
				if( t.getLeft() > boundary )
				{
					fittedTiles.addElement( t);
					boundary = t.getRight() + minGap;
				}
				else
					unfittedTiles.addElement( t );
			}
			out.addElement( fittedTiles );
			sourceTiles = unfittedTiles;
		}
		return( out );
	}
	public static Vector simpleTiling( Tileable[] sourceTiles,
	                             double minGap )
	{
		return simpleTiling( sourceTiles, minGap, true );
	}

	public static Vector simpleTiling( Tileable[] sourceTiles,
	                             double minGap,
	                             boolean sort_before_tiling )
	{
		// Copied into a new Vector, so the caller's array keeps its order.
		Vector v = new Vector();
		for( int i=0; i<sourceTiles.length; i++ )
			v.addElement( sourceTiles[i] );
		return( simpleTiling( v, minGap, sort_before_tiling ) );
	}
}
