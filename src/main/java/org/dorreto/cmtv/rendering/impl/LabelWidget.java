/*
 * Builds one Swing label for one located object and works out which stretch of the map that object
 * covers, so a map container can place and size it. The constructor wraps the text in a JLabel
 * subclass that frames itself when selected and applies the default colour and font. It then walks
 * the object's position once to find its lowest and highest coordinates. The static property
 * tables are shared by every instance, and a font change makes the label be laid out again.
 */
package org.dorreto.cmtv.rendering.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.dorreto.isys.objectmodel.ComplexLinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 * A text label for one located object, placed at the object's position on its map. Its thickness
 * across the axis is the text's width on a vertical map and its height on a horizontal one.
 * Supports "color" and "font"; a selected label is outlined.
 */
public class LabelWidget extends DefaultLinearMapWidget {

    private LinearlyLocatedObject mappedObject;

    /**
     * Lowest and highest coordinates found across every part of the object's position. Both stay
     * null until extent meets a point or an interval, so a position of any other kind leaves them
     * null.
     */
    private Number min, max;

    public LabelWidget(LinearlyLocatedObject mappedObject, String label, boolean selected) {
        // The widget belongs to the map the object is located on. Null goes in as the second
        // argument, and component is assigned straight after.
        super(mappedObject.getPositionOnLinearObject().getLinearObject(), null, selected);
        this.mappedObject = mappedObject;
        component = new JLabel(label) {
                public void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // The frame is drawn after the label paints itself, so the one-pixel black
                    // outline sits on top of the text. Using width-1 and height-1 keeps the right
                    // and bottom edges inside the component.
                    if (isSelected()) {
                        g.setColor(Color.black);
                        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
                    }
                }
            };
        JLabel l = (JLabel)component;
        l.setToolTipText(label);
        // These are the starting values; setProperty may replace the colour or the font later.
        l.setForeground((Color)PROP_DEFAULTS.get(COLOR_PROP));
        l.setFont((Font)PROP_DEFAULTS.get(FONT_PROP));
        // Only the constructor calls extent, so min and max describe the position as it was when
        // the widget was made.
        extent(mappedObject.getPositionOnLinearObject());
    }

    /**
     * Recurses through complex positions so that every interval end and every point counts.
     * Example: a complex position made of the intervals 5..9 and 2..4 gives min 2 and max 9.
     */
    private void extent(LinearObjectPosition pos) {
        if (pos instanceof ComplexLinearObjectPosition) {
            LinearObjectPosition[] parts = ((ComplexLinearObjectPosition)pos).getComponentPositions();
            for (int i = 0; i < parts.length; i++) {
                extent(parts[i]);
            }
        } else if (pos instanceof LinearIntervalPosition) {
            include(((LinearIntervalPosition)pos).getStart());
            include(((LinearIntervalPosition)pos).getEnd());
        } else if (pos instanceof LinearPointPosition) {
            include(((LinearPointPosition)pos).getCoordinate());
        }
    }

    /**
     * Keeps the Number objects it is given and compares them as doubles; the first call sets both
     * bounds.
     */
    private void include(Number n) {
        if (min == null || n.doubleValue() < min.doubleValue()) {
            min = n;
        }
        if (max == null || n.doubleValue() > max.doubleValue()) {
            max = n;
        }
    }

    public Number getMinimumMapCoordinate() {
        return min;
    }

    public Number getMaximumMapCoordinate() {
        return max;
    }

    public int getPreferredPixelSizeOrthogonalToMapAxis() {
        Dimension d = component.getPreferredSize();
        // On a horizontal map the axis runs across the screen, so the label's height is its
        // thickness; otherwise its width is.
        return (isHorizontal() ? d.height : d.width);
    }

    public Collection getData() {
        return Collections.singleton(mappedObject);
    }

    /**
     * Shared by every LabelWidget. getSupportedProperties and getDefaultPropertyMap return these
     * same instances.
     */
    final static ArrayList PROPS_SUPPORTED = new ArrayList(2);
    final static Map PROP_DEFAULTS = new HashMap(2);
    static {
        PROPS_SUPPORTED.add(COLOR_PROP);
        PROPS_SUPPORTED.add(FONT_PROP);
        PROP_DEFAULTS.put(COLOR_PROP, Color.black);
        PROP_DEFAULTS.put(FONT_PROP, new Font("SansSerif", Font.PLAIN, 10));
    }

    public Map getDefaultPropertyMap() {
        return PROP_DEFAULTS;
    }

    public Collection getSupportedProperties() {
        return PROPS_SUPPORTED;
    }

    /**
     * A new font changes the label's size, so the container lays it out again.
     */
    public void setProperty(String propertyID, Object source, Object value) {
        // The superclass handles the property itself. Only a font change gets the extra layout
        // pass, because it changes the label's preferred size.
        super.setProperty(propertyID, source, value);
        if (propertyID.equals(FONT_PROP)) {
            ((JLabel)component).revalidate();
        }
    }
}
