package org.dorreto.cmtv;

import java.awt.Rectangle;

/**
 * <p>Title: CMTV</p>
 * <p>Description: Comparative Map Toolbench & Viewer</p>
 * 
 *
 */
public interface RectangleDragCallback
{
  /**
   * Called once a drag ends, with the rectangle that was dragged.
   */
  void rectangleDragCompleted(Rectangle rect);
}
