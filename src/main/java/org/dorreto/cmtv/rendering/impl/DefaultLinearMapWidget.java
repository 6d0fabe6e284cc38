/*
 * Holds what a map widget shares with its container and with the subclass that paints it: place
 * and size along and across the map axis, selection, visibility, orientation and a two-level
 * property store. The geometry getters read the Swing component when the widget has no parent and
 * the container-set fields otherwise, and getMapCoordinateConverter chooses its converter on the
 * same test. setProperty applies a few known properties straight to the component. getProperty
 * falls back from set values to per-instance defaults to getDefaultPropertyMap. AxisScaleConverter
 * maps coordinates to pixels linearly between the margins and back.
 */
package org.dorreto.cmtv.rendering.impl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.PropertyConstants;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.geometry.MapCoordinateConverter;
import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.cmtv.geometry.impl.InterMapCoordinateConversionManager;
import org.dorreto.cmtv.geometry.impl.PassThroughMapCoordinateConverter;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.isys.objectmodel.LinearObject;

/**
 * Base LinearMapWidget: state, properties and geometry, painted by the component subclasses put in
 * the protected field. A widget with a parent converts map coordinates through the parent
 * (PassThroughMapCoordinateConverter); a widget without one holds the real scale: the map's
 * getStart()..getEnd() spread over its component's length along the axis, less the margins.
 */
public class DefaultLinearMapWidget implements LinearMapWidget, PropertyConstants, Serializable {

    /**
     * May be null; every use in this class checks for null, or tests instanceof, before touching
     * it.
     */
    protected Component component;

    private LinearObject map;
    private LinearMapWidgetContainer parent;
    private String name;
    private MapModel mapModel;
    /**
     * Transient, so it is rebuilt on first use after deserialization; the flag records which kind
     * was built, so that gaining or losing a parent is noticed.
     */
    private transient MapCoordinateConverter defaultConverter;
    private transient boolean defaultConverterIsPassThrough;

    /**
     * A new widget is selectable and visible, vertical and not flipped.
     */
    private boolean selected, selectable = true, visible = true, horizontal = false, flipped = false;
    /**
     * Set by the parent's layout; alongSize and alongPosition are read only while the widget has a
     * parent.
     */
    private int alongSize, orthoSize, alongPosition, orthoPosition;

    /**
     * Explicitly set values; defaultValues holds per-instance defaults that getProperty consults
     * next, before the class-wide map.
     */
    private Map properties = new HashMap();
    private Map defaultValues = new HashMap();

    /**
     * Shared, empty map returned by getDefaultPropertyMap; nothing in this class writes to it.
     */
    private static final Map NO_DEFAULTS = new HashMap();

    public DefaultLinearMapWidget(LinearObject map, Component component, boolean selected) {
        this.map = map;
        this.component = component;
        this.selected = selected;
    }

    public LinearMapWidgetContainer getParent() {
        return parent;
    }

    /**
     * Set by a container when it adds (or removes, with null) this widget.
     */
    public void setParent(LinearMapWidgetContainer parent) {
        this.parent = parent;
    }

    public LinearObject getMap() {
        return map;
    }

    /**
     * Pass-through to the parent, or the scale of its own component when it has no parent.
     */
    public MapCoordinateConverter getMapCoordinateConverter() {
        boolean passThrough = (parent != null);
        // The converter is kept until the parent test changes, so repeated calls return the same
        // instance.
        if (defaultConverter == null || defaultConverterIsPassThrough != passThrough) {
            defaultConverter = passThrough ? new PassThroughMapCoordinateConverter(this) : new AxisScaleConverter(this);
            defaultConverterIsPassThrough = passThrough;
        }
        return defaultConverter;
    }

    public Number getMinimumMapCoordinate() {
        // Null for a widget with no map, as is the maximum below.
        return (map == null ? null : map.getStart());
    }

    public Number getMaximumMapCoordinate() {
        return (map == null ? null : map.getEnd());
    }

    public void setPixelSizeAlongMapAxis(int pixelsAlongAxis) {
        alongSize = pixelsAlongAxis;
    }

    /**
     * A widget without a parent is sized by Swing, so its component's length is read.
     */
    public int getPixelSizeAlongMapAxis() {
        // Swing's size wins over setPixelSizeAlongMapAxis: a horizontal widget 500 pixels wide
        // reports 500 whatever was set.
        if (parent == null && component != null) {
            return (horizontal ? component.getWidth() : component.getHeight());
        }
        return alongSize;
    }

    public void setPixelSizeOrthogonalToMapAxis(int pixelsOrthogonalToAxis) {
        orthoSize = pixelsOrthogonalToAxis;
    }

    public int getPixelSizeOrthogonalToMapAxis() {
        return orthoSize;
    }

    public int getPreferredPixelSizeOrthogonalToMapAxis() {
        // The preferred thickness is simply the current one, i.e. the last value set directly or
        // through orthogonal_size.
        return orthoSize;
    }

    public void setPixelPositionAlongMapAxis(int pixelPositionAlongAxis) {
        alongPosition = pixelPositionAlongAxis;
    }

    public int getPixelPositionAlongMapAxis() {
        if (parent == null && component != null) {
            // The component's x or y within its own Swing parent.
            return (horizontal ? component.getX() : component.getY());
        }
        return alongPosition;
    }

    public void setPixelPositionOrthogonalToMapAxis(int pixelPositionOrthogonalToAxis) {
        orthoPosition = pixelPositionOrthogonalToAxis;
    }

    public int getPixelPositionOrthogonalToMapAxis() {
        return orthoPosition;
    }

    public int getPreferredPixelPositionOrthogonalToMapAxis() {
        return orthoPosition;
    }

    public Component getComponent() {
        return component;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        if (component != null) {
            component.setName(name);
        }
    }

    /**
     * The widget's own datum: its map (none when it has no map).
     */
    public Collection getData() {
        return (map == null ? Collections.EMPTY_SET : Collections.singleton(map));
    }

    public Collection getData(Point p) {
        // The point is in the component's own coordinates, as Component.contains expects.
        if (component != null && component.contains(p)) {
            return getData();
        }
        return Collections.EMPTY_SET;
    }

    public void setMapModel(MapModel mapModel) {
        this.mapModel = mapModel;
    }

    /**
     * The model given, else the parent's, else the global one.
     */
    public MapModel getMapModel() {
        if (mapModel != null) {
            return mapModel;
        }
        if (parent != null) {
            return parent.getMapModel();
        }
        return GlobalMapModel.getInstance();
    }

    public LinearMapWidget getWidget(Point p) {
        // A component hidden by Swing yields null even when the point lies inside it.
        if (component != null && component.isVisible() && component.contains(p)) {
            return this;
        }
        return null;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Repaints only on a real change, so setting the same state twice costs nothing.
        if (this.selected != selected) {
            this.selected = selected;
            if (component != null) {
                component.repaint();
            }
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // The flag and the component's visibility are kept in step;
        // DefaultLinearMapWidgetContainer.getWidget tests both.
        this.visible = visible;
        if (component != null) {
            component.setVisible(visible);
        }
    }

    /**
     * Stores the value and applies the common ones: "color" (a Color, a colour name, or a
     * one-element Collection of either) as the component's foreground, "font" (a Font or a
     * Font.decode string) and "orthogonal_size" (a Number or a numeric string).
     */
    public void setProperty(String propertyID, Object source, Object value) {
        // The raw value is stored before unwrapping, so getProperty returns a collection just as
        // it was given.
        properties.put(propertyID, value);
        // A one-element collection is unwrapped: ["red"] is applied as "red"; a two-element
        // collection matches none of the cases below and changes nothing on the component.
        if (value instanceof Collection && ((Collection)value).size() == 1) {
            value = ((Collection)value).iterator().next();
        }
        if (propertyID.equals(COLOR_PROP) && component != null) {
            // A colour name that COLOR_MAP cannot resolve gives null, and the foreground stays as
            // it was.
            Color c = (value instanceof Color ? (Color)value : value instanceof String ? COLOR_MAP.getColor((String)value) : null);
            if (c != null) {
                component.setForeground(c);
            }
        } else if (propertyID.equals(FONT_PROP) && component != null) {
            Font f = (value instanceof Font ? (Font)value : value instanceof String ? Font.decode((String)value) : null);
            if (f != null) {
                component.setFont(f);
            }
        } else if (propertyID.equals(ORTHOGONAL_SIZE_PROP)) {
            // A non-numeric string is reported and ignored, so the thickness keeps its old value;
            // revalidate still runs.
            try {
                if (value instanceof Number) {
                    setPixelSizeOrthogonalToMapAxis(((Number)value).intValue());
                } else if (value instanceof String) {
                    setPixelSizeOrthogonalToMapAxis(Integer.parseInt(((String)value).trim()));
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            // Revalidating makes the enclosing container ask again for this widget's preferred
            // thickness.
            if (component instanceof JComponent) {
                ((JComponent)component).revalidate();
            }
        }
        // Every property, known or not, ends in a repaint.
        if (component != null) {
            component.repaint();
        }
    }

    public Object getProperty(String propertyID) {
        // containsKey, not a null check, so a property explicitly set to null hides its defaults.
        if (properties.containsKey(propertyID)) {
            return properties.get(propertyID);
        }
        return getDefaultValue(propertyID);
    }

    public Object getDefaultValue(String propertyID) {
        if (defaultValues.containsKey(propertyID)) {
            return defaultValues.get(propertyID);
        }
        return getDefaultPropertyMap().get(propertyID);
    }

    public void setDefaultValue(String propertyID, Object defaultValue) {
        defaultValues.put(propertyID, defaultValue);
    }

    /**
     * The class-wide defaults of the supported properties; subclasses return their own.
     */
    public Map getDefaultPropertyMap() {
        return NO_DEFAULTS;
    }

    public Collection getSupportedProperties() {
        // A fresh copy, so callers may change the list without touching the defaults map.
        return new ArrayList(getDefaultPropertyMap().keySet());
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean isFlipped) {
        flipped = isFlipped;
    }

    public String toString() {
        // Without a name, the class name followed by the data collection, e.g. the map in
        // brackets.
        return (name != null ? name : getClass().getName() + getData());
    }

    /**
     * The real scale of a widget without a parent: map coordinates of its map (coordinates of
     * other maps converted through the InterMapCoordinateConversionManager) spread linearly over
     * its component's length along the axis, after the leading and before the trailing margin;
     * reversed when flipped. Pixels are in the owner's component, then moved into the asking
     * widget's component.
     */
    static class AxisScaleConverter implements MapCoordinateConverter, Serializable {

        /**
         * The widget whose map and component define the scale.
         */
        private LinearMapWidget owner;

        AxisScaleConverter(LinearMapWidget owner) {
            this.owner = owner;
        }

        private int leading() {
            // Only containers have margins; a plain widget starts its scale at pixel 0.
            return (owner instanceof LinearMapWidgetContainer ? ((LinearMapWidgetContainer)owner).getLeadingMargin() : 0);
        }

        private int length() {
            int trailing = (owner instanceof LinearMapWidgetContainer ? ((LinearMapWidgetContainer)owner).getTrailingMargin() : 0);
            // Pixels between the margins, never below 1: a size of 420 with margins of 10 and 10
            // gives 400.
            return Math.max(1, owner.getPixelSizeAlongMapAxis() - leading() - trailing);
        }

        private MapToMapCoordinateConverter converterFrom(LinearObject map) {
            LinearObject own = owner.getMap();
            // A coordinate of the owner's own map, or of an unknown map, is used unchanged.
            if (map == null || own == null || map.equals(own)) {
                return null;
            }
            InterMapCoordinateConversionManager imccm = CompMapViewer.getInterMapCoordinateConversionManager();
            // Without a conversion manager, or without a route between the maps, the coordinate is
            // also used unchanged.
            return (imccm == null ? null : imccm.getCoordinateConverterFromSourceToTarget(map, own));
        }

        public int getPixelForMapCoordinate(LinearObject map, Number coordinate, LinearMapWidget widget) {
            MapToMapCoordinateConverter m2m = converterFrom(map);
            if (m2m != null) {
                coordinate = m2m.convertCoordinate(coordinate);
            }
            // The owner must have a map with a start and an end here.
            double start = owner.getMap().getStart().doubleValue();
            double end = owner.getMap().getEnd().doubleValue();
            // A map of zero length puts every coordinate at fraction 0; otherwise start 0, end 100
            // and coordinate 25 give 0.25.
            double fraction = (end == start ? 0 : (coordinate.doubleValue() - start) / (end - start));
            if (owner.isFlipped()) {
                fraction = 1 - fraction;
            }
            // Scaling by length - 1 puts the map's end on the last pixel: leading 10, length 400
            // and fraction 0.25 give 10 + round(99.75) = 110, and fraction 1 gives 409.
            int pixel = leading() + (int)Math.round(fraction * (length() - 1));
            // Pixels stay in the owner's component when no other widget asks or a component is
            // missing.
            if (widget == null || widget == owner || widget.getComponent() == null || owner.getComponent() == null) {
                return pixel;
            }
            if (owner.isHorizontal()) {
                // Only the coordinate along the axis is converted into the asking widget's
                // component; the other one is a dummy 0.
                return SwingUtilities.convertPoint(owner.getComponent(), pixel, 0, widget.getComponent()).x;
            }
            return SwingUtilities.convertPoint(owner.getComponent(), 0, pixel, widget.getComponent()).y;
        }

        public Number getMinimumMapCoordinateForPixel(LinearObject map, int pixel, LinearMapWidget widget) {
            // The reverse path first brings the pixel back into the owner's component.
            if (widget != null && widget != owner && widget.getComponent() != null && owner.getComponent() != null) {
                pixel = (owner.isHorizontal()
                         ? SwingUtilities.convertPoint(widget.getComponent(), pixel, 0, owner.getComponent()).x
                         : SwingUtilities.convertPoint(widget.getComponent(), 0, pixel, owner.getComponent()).y);
            }
            double start = owner.getMap().getStart().doubleValue();
            double end = owner.getMap().getEnd().doubleValue();
            // Inverse of the forward formula: pixel 110 gives 100 / 399, about 0.2506, so the
            // round trip returns about 25.06, not exactly 25; max(1, …) avoids dividing by zero
            // when the length is 1.
            double fraction = (double)(pixel - leading()) / Math.max(1, length() - 1);
            if (owner.isFlipped()) {
                fraction = 1 - fraction;
            }
            // The result is always a Double in the owner's map, then converted back into the asked
            // map's coordinates.
            Number coordinate = new Double(start + fraction * (end - start));
            MapToMapCoordinateConverter m2m = converterFrom(map);
            if (m2m != null) {
                coordinate = m2m.inverseConvertCoordinate(coordinate);
            }
            return coordinate;
        }
    }
}
