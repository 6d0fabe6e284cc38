package org.dorreto.util;

/**
 *@description
 *  Container for collections of Tiles. Efficient addition
 *  and searching to find matching Tileables quickly.
**/
public class TileCollection extends SkipList {
    
    /**
     * @description A < B if A.right < B.left
     **/
    public boolean  less ( Object lh, Object rh ) {
        Tileable t1 = (Tileable) lh;
        Tileable t2 = (Tileable) rh;
        
        // True only when lh lies wholly before rh.
        return( t1.getRight() < t2.getLeft() );
    }
    /**
     * @description A <==> B if [A.left,A.right] overlaps [B.left,B.right]
     **/
    public boolean  equal ( Object lh, Object rh ) {
        Tileable t1 = (Tileable) lh;
        Tileable t2 = (Tileable) rh;
        
        // Intervals are closed: touching ends, such as [0,5] and [5,8], count as overlapping, so
        // insert rejects the second.
        if ( t1.getRight() < t2.getLeft() )
            return(false);
        else if ( t1.getLeft() > t2.getRight() )
            return(false);
        else
            return(true);
        
    }
}
