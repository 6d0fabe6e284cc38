package org.dorreto.cmtv.rendering;

import java.awt.Container;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.border.Border;

import org.dorreto.cmtv.layout.MapLayoutManager;

/**
 *  A container for LinearMapWidget objects, which allows you to define the placement using a layout manager.
 */
public interface LinearMapWidgetContainer extends LinearMapWidget {

  /**
   * The widgets currently held. AggregateDynamicMappedObjectContainer swaps its whole set through
   * addLinearMapWidget and removeLinearMapWidget on every rebuild.
   */
  public LinearMapWidget[] getChildren();

  public void addLinearMapWidget (LinearMapWidget widget);

  public void removeLinearMapWidget (LinearMapWidget widget);

  /**
   * Adds a child with layout constraints at the given position among the children.
   */
  public void addLinearMapWidget (LinearMapWidget widget, Object constraints, int index);

  /**
   * The AWT container holding the children's components. Callers revalidate it after changing
   * children when it is a JComponent.
   */
  public Container getContainer();

  /**
   *  Sets the "on-map layout manager" (the one that handles layout along the axis or axes of the
   *  LinearObject that this container is associated with).
   */
  public void setLayout (MapLayoutManager manager);

  /**
   *  The comparator that would be used (if not null) to order the children of this container.
   */
  public Comparator getComparator();

  /**
   *  Sets the comparator that should be used (if not null) to order the children of this container.
   */
  public void setComparator (Comparator comparator);

  /**
   * Data held by the children, as opposed to getData on this widget itself.
   */
  public Collection getContainedData();

  /**
   *  Register a LinearMapWidgetContainerListener (which will receive notifications when children are
   *  added or removed from this LinearMapWidgetContainer).
   */
  public void addLinearMapWidgetContainerListener (LinearMapWidgetContainerListener listener);

  /**
   *  Removal of a LinearMapWidgetContainerListener
   */
  public void removeLinearMapWidgetContainerListener (LinearMapWidgetContainerListener listener);

  /**
   *  Inform the LinearMapWidgetContainer that it should reserve margins along the map axis equal to the
   *  specified numbers of pixels.
   */
  public void setMapAxisMargins (int leadingMarginSize, int trailingMarginSize);

  /**
   * the size in pixels of a leading margin on the map axis
   */
  public int getLeadingMargin();

  /**
   *  the size in pixels of a trailing margin on the map axis
   */
  public int getTrailingMargin();

  /**
   * Border drawn around the container's area.
   */
  public void setBorder (Border border);

  public Border getBorder();

}
