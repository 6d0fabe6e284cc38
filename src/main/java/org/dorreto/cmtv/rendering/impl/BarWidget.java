/*
 * Draws one located object as filled bars along a map axis. The constructor flattens the object's
 * position through deconvolute into the parallel starts and ends lists and the overall min and
 * max. paintComponent later turns each span into pixels through the map coordinate converter. When
 * there are several spans, a thinner band joins them across the whole component, and selection
 * adds a black border. setProperty changes color or thickness at run time, starting from the
 * static PROP_DEFAULTS, and the finished widget registers itself with GlobalDataWidgetModel.
 */
package org.dorreto.cmtv.rendering.impl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.PropertyConstants;
import org.dorreto.cmtv.datamodel.impl.GlobalDataWidgetModel;
import org.dorreto.isys.objectmodel.ComplexLinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

public class BarWidget extends DefaultLinearMapWidget implements PropertyConstants {

	/**
	 * The object this widget draws, and the only element getData returns.
	 */
	LinearlyLocatedObject mappedObject;

	/**
	 * Lowest and highest coordinate over all span ends. Both stay null until deconvolute meets an
	 * interval or point, and they are reported as the widget's extent on the map.
	 */
	Number min, max;

	/**
	 * Parallel lists: starts.get(i) and ends.get(i) bound span i, and a point adds its coordinate
	 * to both.
	 */
	ArrayList starts = new ArrayList(), ends = new ArrayList();

	String text;

	public BarWidget(LinearlyLocatedObject mappedObject, boolean selected) {
		super(mappedObject.getPositionOnLinearObject().getLinearObject(), null, selected);

		// The anonymous component reads starts and ends, which are only filled further down, so
		// painting depends on the constructor having finished.
		component = new JComponent() {
			public void paintComponent(Graphics g) {
				g.setColor(getForeground());
				int spanCount = starts.size();
				for (int i = 0; i < spanCount; i++) {
					Number start = (Number)starts.get(i);
					Number end = (Number)ends.get(i);
					int pstart = getMapCoordinateConverter().getPixelForMapCoordinate(getMap(), start, BarWidget.this);
					int pend = getMapCoordinateConverter().getPixelForMapCoordinate(getMap(), end, BarWidget.this);
					// On a flipped axis, or for an interval whose end is below its start, pend comes
					// before pstart. Swapping keeps pstart <= pend so the fill width stays positive.
					if (pend < pstart) {
						int x = pend;
						pend = pstart;
						pstart = x;
					}
					
					if (fillMe()) {
						if (isHorizontal()) {
							// The +1 lets a point span, where pstart equals pend, still paint one
							// pixel; for example pixels 40 and 40 give width 1.
							g.fillRect(pstart, 0, pend - pstart + 1, getHeight());
						} else {
							g.fillRect(0, pstart, getWidth(), pend - pstart + 1);
						}
					}
				}


				Rectangle r = SwingUtilities.getLocalBounds(component);
				// With several spans a joining band covers the full length, starting at the middle
				// and a quarter as thick; a height of 10 gives a band at y 5, 2 px tall.
				if (spanCount > 1 && fillMe()) {
					if (isHorizontal()) {
						g.fillRect(r.x, r.y + r.height / 2, r.width - 1, r.height / 4);
					} else {
						g.fillRect(r.x + r.width / 2, r.y, r.width / 4, r.height - 1);
					}
				}

				if (isSelected()) {
					g.setColor(Color.black);
					// Two nested one-pixel rectangles make a 2-px border inside the bounds.
					g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
					g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
				}
			}
		};

		this.mappedObject = mappedObject;

		deconvolute(mappedObject.getPositionOnLinearObject());
		// Spans are only added during construction, so the spare list capacity can be dropped
		// here.
		starts.trimToSize();
		ends.trimToSize();

		setPixelSizeOrthogonalToMapAxis(((Number)PROP_DEFAULTS.get("orthogonal_size")).intValue());
		getComponent().setForeground((Color)PROP_DEFAULTS.get("color"));

		// A tooltip is set up only when toString gives non-blank text. The listener reads getText
		// on each mouse move, so later setText calls show up.
		String stringRep = mappedObject.toString();
		if (stringRep != null && stringRep.trim().length() > 0) {
			setText(stringRep);
			getComponent().addMouseMotionListener(new MouseMotionAdapter() {
					public void mouseMoved(MouseEvent e) {
						((JComponent)getComponent()).setToolTipText("<html><pre>" + getText());
					}
				});
		}

		GlobalDataWidgetModel.getInstance().put(this);
	}

	String getText() {
		return text;
	}

	void setText(String t) {
		text = t;
	}

	// Flattens a position into start/end spans and tracks the overall min and max.
	void deconvolute(LinearObjectPosition pos) {
		// Complex positions recurse into their parts; any other position type adds no span.
		if (pos instanceof ComplexLinearObjectPosition) {
			LinearObjectPosition components[] = ((ComplexLinearObjectPosition)pos).getComponentPositions();
			for (int i = 0; i < components.length; i++) {
				deconvolute(components[i]);
			}
		} else if (pos instanceof LinearIntervalPosition) {
			LinearIntervalPosition lip = (LinearIntervalPosition)pos;
			starts.add(lip.getStart());
			ends.add(lip.getEnd());
			// Both ends are checked against min and max because an interval's end may lie below
			// its start; start 8 and end 3 give min 3 and max 8.
			if (min == null || min.doubleValue() > lip.getStart().doubleValue()) {
				min = lip.getStart();
			}
			if (min == null || min.doubleValue() > lip.getEnd().doubleValue()) {
				min = lip.getEnd();
			}
			if (max == null || max.doubleValue() < lip.getStart().doubleValue()) {
				max = lip.getStart();
			}
			if (max == null || max.doubleValue() < lip.getEnd().doubleValue()) {
				max = lip.getEnd();
			}
		} else if (pos instanceof LinearPointPosition) {
			LinearPointPosition lpp = (LinearPointPosition)pos;
			starts.add(lpp.getCoordinate());
			ends.add(lpp.getCoordinate());
			if (min == null || min.doubleValue() > lpp.getCoordinate().doubleValue()) {
				min = lpp.getCoordinate();
			}
			if (max == null || max.doubleValue() < lpp.getCoordinate().doubleValue()) {
				max = lpp.getCoordinate();
			}
		}
	}

	public Number getMinimumMapCoordinate() {
		return min;
	}

	public Number getMaximumMapCoordinate() {
		return max;
	}

	public void setProperty(String prop, Object datum, Object value) {
		if (prop.equals("color")) {
			// A one-element collection is unwrapped; larger collections match neither branch and
			// leave the color as is.
			if (value instanceof Collection && ((Collection)value).size() == 1) {
				value = ((Collection)value).iterator().next();
			}

			if (value instanceof Color) {
				getComponent().setForeground((Color)value);
			} else if (value instanceof String) {
				// A color name unknown to COLOR_MAP gives null and keeps the current color.
				Color c = COLOR_MAP.getColor((String)value);
				if (c != null) {
					getComponent().setForeground(c);
				}
			}

		} else if (prop.equals("orthogonal_size")) {
			// A non-numeric string prints the trace and keeps the old thickness.
			try {
				if (value instanceof Number) {
					setPixelSizeOrthogonalToMapAxis(((Number)value).intValue());
				} else {
					setPixelSizeOrthogonalToMapAxis(Integer.parseInt((String)value));
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
			((JComponent)getComponent()).revalidate();
		}
	}

	/**
	 * Returning false skips the span fills and joining band, leaving only the selection border.
	 */
	protected boolean fillMe() {
		return true;
	}
	
	public Collection getData() {
		return Collections.singleton(mappedObject);
	}

	/**
	 * These static tables are shared by every instance, and the getters below return them
	 * directly, so a caller that changes them changes every bar widget.
	 */
	final static ArrayList PROPS_SUPPORTED = new ArrayList(2);
	final static Map PROP_DEFAULTS = new HashMap(2);
	static {
		PROPS_SUPPORTED.add("color");
		PROPS_SUPPORTED.add("orthogonal_size");
		PROP_DEFAULTS.put("color",   Color.red);
		PROP_DEFAULTS.put("orthogonal_size",  new Integer(10));
	}

	public Map getDefaultPropertyMap() {
		return PROP_DEFAULTS;
	}


	public Collection getSupportedProperties() {
		return PROPS_SUPPORTED;
	}


}
