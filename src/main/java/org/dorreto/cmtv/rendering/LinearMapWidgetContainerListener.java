package org.dorreto.cmtv.rendering;

/**
 *  Interface that must be implemented by listeners who would like to be informed of
 *  new additions/removal of LinearMapWidgets within a LinearMapWidgetContainer
 */
public interface LinearMapWidgetContainerListener {

  /**
   * Receives every child added in one call as a single array.
   */
  public void linearMapWidgetsAdded (LinearMapWidget[] children);

  /**
   * Receives every child removed in one call as a single array.
   */
  public void linearMapWidgetsRemoved (LinearMapWidget[] children);
}
