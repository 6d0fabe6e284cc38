package org.dorreto.cmtv.rendering;

import java.io.Serializable;

import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 *  LinearMapWidgetFactories are used to create LinearMapWidgets that render collections of specific types
 *  of LinearObject data, for example individual or aggregate distribution data.
 */
public interface LinearMapWidgetFactory extends Serializable {

  /**
   *  Return a very short description of the visualization this LinearMapWidgetFactory creates. 
   */
  public String getDescription();

  /**
   *  Create LinearMapWidgets with the specified LinearMapWidgetContainer as their
   *  parent.  May return 0 widgets.
   */
  public LinearMapWidget[] createWidgets (LinearlyLocatedObject[] objects, LinearMapWidgetContainer target);

}
