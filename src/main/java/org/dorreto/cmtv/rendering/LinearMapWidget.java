package org.dorreto.cmtv.rendering;

import java.awt.Component;
import java.awt.Point;
import java.util.Collection;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.geometry.MapCoordinateConverter;
import org.dorreto.isys.objectmodel.LinearObject;

/**
 *  A LinearMapWidget is a "widget" that displays data obtained from a model, linked to the LinearObject it
 *  appears on.  Supported properties include selection state and visibility state.
 */

public interface LinearMapWidget {

  /**
   * The container this widget was added to, which holds it among its children.
   */
  public LinearMapWidgetContainer getParent();

  /**
   * Gets the map this LinearMapWidget is associated with (could be null if this is a LinearMapWidgetContainer
   * that's just being used to organize nested LinearMapWidgets).
   */
  public LinearObject getMap();

  /**
   * Get the MapCoordinateConverter for the map this LinearMapWidget is associated with.
   */
  public MapCoordinateConverter getMapCoordinateConverter();

  /**
   * The minimum position of the map, in "map coordinates."
   */
  public Number getMinimumMapCoordinate();

  /**
   * The maximum position of the map, in "map coordinates."
   */
  public Number getMaximumMapCoordinate();

  /**
   *  Note: this may get ignored if the LinearMapWidget does not have an axis along the getMap() axis
   */
  public void setPixelSizeAlongMapAxis (int pixelsAlongAxis);

  /**
   *  Get the length, in pixels, along the linear axis of the getMap() object.
   */
  public int getPixelSizeAlongMapAxis();

  /**
   *  Note: if the LinearMapWidget has a non-rectangular axis along the getMap() axis (like a histogram),
   *  this setting is unlikely to have any effect
   */
  public void setPixelSizeOrthogonalToMapAxis (int pixelsOrthogonalToAxis);

  /**
   *  Get the actual "thickness" (in pixels) of this LinearMapWidget when laid out.
   */
  public int getPixelSizeOrthogonalToMapAxis();

  /**
   *  Get the preferred "thickness" (in pixels) of this LinearMapWidget.
   */
  public int getPreferredPixelSizeOrthogonalToMapAxis();


  /**
   *  Note: this may get ignored if the LinearMapWidget does not have an axis along the getMap() axis
   *  
   *  note: since these are "pixel positions" along the axis, they don't correspond to
   *  map coordinates directly!
   */
  public void setPixelPositionAlongMapAxis (int pixelPositionAlongAxis);

  /**
   *  note: since these are "pixel positions" along the axis, they don't correspond to
   *  map coordinates directly!
   */
  public int getPixelPositionAlongMapAxis();

  /**
   *  Note: this should be ignored if the LinearMapWidget does not have an axis along the getMap() axis.
   */
  public void setPixelPositionOrthogonalToMapAxis (int pixelPositionOrthogonalToAxis);

  /**
   *  note: since these are "pixel positions" along the axis, they don't correspond to
   *  map coordinates directly!
   */
  public int getPixelPositionOrthogonalToMapAxis();

  /**
   *  The preferred pixel position of this LinearMapWidget orthogonal to the map axis.
   */
  public int getPreferredPixelPositionOrthogonalToMapAxis();

  /**
   *  Since LinearMapWidget is not itself ancestored to java.awt.Component, rendering is done
   *  by the component returned by this method.
   */
  public Component getComponent();

  /**
   *  Get the "name" of this LinearMapWidget.
   */
  public String getName();

  /**
   *  Set the "name" of this LinearMapWidget.
   */
  public void setName(String name);

  /**
   *  Get all data rendered by this LinearMapWidget.
   */
  public Collection getData();

  /**
   *  Returns the subset of the data rendered by this LinearMapWidget that intersects the specified
   *  Point (in the component's coordinate system).  Used for brushing/selection in display and for
   *  obtaining data for tooltip display ("what are the underlying data represented by that pixel?").
   */
  public Collection getData (Point p);

  /**
   *  Get the MapModel, if any, backing this LinearMapWidget  (to fire data-specific state changes)
   */
  public MapModel getMapModel();

  /**
   *  For LinearMapWidgets that support nesting-as-containment, this method takes a Point (in the
   *  component's coordinate space) and returns a LinearMapWidget (if any) whose bounds contain
   *  that point (returning null if there is no such LinearMapWidget).
   */
  public LinearMapWidget getWidget (Point p);

  /**
   * Orientation of the map axis. In AggregateColorDistributionWidget, true draws bands along x and
   * false along y, with the thickness on the other axis.
   */
  public void setHorizontal(boolean horizontal);

  /**
   * The value set by setHorizontal. Renderers read it on every paint to decide which axis the map
   * runs along.
   */
  public boolean isHorizontal();
 
  /**
   *  Is this LinearMapWidget selected?
   */
  public boolean isSelected();
 
  /**
   * AggregateColorDistributionWidget outlines a selected widget in black, so changing this changes
   * what gets painted.
   */
  public void setSelected (boolean selected);
 
  /**
   *  A LinearMapWidget may appear in some regions where it has data showing, but it can't be selected there.
   *  In that case, isSelectable() should return false.
   */
  public boolean isSelectable();
 
  /**
   * Pairs with isSelectable. Regions where the widget shows data but must not be picked keep it
   * false.
   */
  public void setSelectable (boolean selectable);
 
  /**
   *  Is this LinearMapWidget visible?
   */
  public boolean isVisible();

  /**
   *  Set whether or not this LinearMapWidget is visible.
   */
  public void setVisible (boolean visible);

  /**
   *  Set a property value for this LinearMapWidget.  A source may be provided if there is to be
   *  source-specific tagging.
   */
  public void setProperty (String propertyID, Object source, Object value);

  /**
   *  Get the current property value set for this LinearMapWidget.
   */
  public Object getProperty (String propertyID);
 
  /**
   *  Get the default value that will be used in the absence of any other value for this LinearMapWidget.
   */
  public Object getDefaultValue (String propertyID);

  /**
   *  Set the default value that will be used in the absence of any other value for this LinearMapWidget.
   */
  public void setDefaultValue (String propertyID, Object defaultValue);

  /**
   *  Get a collection of strings corresponding to the supported property IDs.
   */
  public Collection getSupportedProperties();

  /**
   * When true, the direction along the map axis is reversed. AggregateColorDistributionWidget then
   * starts its first band at the trailing pixel (to_pixel) instead of from_pixel.
   */
  public boolean isFlipped();
  /**
   * Affects drawing order along the axis only, not the orthogonal placement.
   */
  public void setFlipped(boolean isFlipped);

}
