/*
 * Implements a histogram bin over a fixed interval of the map. It holds the objects whose
 * positions partly overlap that interval and stacks one colored stripe per color, each as thick as
 * that color's share of the held objects. addMappedObjects admits objects, setProperty assigns a
 * color per datum, and removeMappedObjects drops them. The last two keep mappedObject2Color and
 * color2MappedObjects in step. After each content change the thickness is rescaled by the bin's
 * share of its parent's data, and registered listeners hear of adds and removals.
 */
package org.dorreto.cmtv.rendering.impl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.MapPositionUtils;
import org.dorreto.cmtv.PropertyConstants;
import org.dorreto.cmtv.datamodel.DynamicMappedObjectContainer;
import org.dorreto.cmtv.datamodel.MappedObjectContentListener;
import org.dorreto.cmtv.datamodel.impl.GlobalDataWidgetModel;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.util.MultiHashMapHashSet;
import org.dorreto.util.MultiMap;
import org.dorreto.util.MultiTreeMap;

class BinWidget extends DefaultLinearMapWidget implements DynamicMappedObjectContainer, PropertyConstants {

	private LinearIntervalPosition bounds;

	private Set mappedObjects = new HashSet();
	/**
	 * Color to objects of that color. It is the reverse of mappedObject2Color and is used to size
	 * the stripes.
	 */
	private MultiMap color2MappedObjects = new MultiHashMapHashSet();
	private Map mappedObject2Color = new HashMap();

	/**
	 * Thickness before scaling. It starts at the default of 300 and changes only through
	 * setPreferredPixelSizeOrthogonalToMapAxis.
	 */
	private int preferredOrthoSize = ((Number)PROP_DEFAULTS.get("orthogonal_size")).intValue();

	BinWidget(LinearIntervalPosition bounds) {
		super(bounds.getLinearObject(), null, false);
		this.bounds = bounds;
		component = new JComponent() {
			public void paintComponent(Graphics g) {
				Rectangle r = SwingUtilities.getLocalBounds(component);
				// Keys each color by its object count, so colors with equal counts share one key.
				MultiMap sortedBySize = new MultiTreeMap();
				Iterator itr = color2MappedObjects.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry me = (Map.Entry)itr.next();
					Collection c = (Collection)me.getValue();
					sortedBySize.put(new Integer(c.size()), me.getKey());
				}
				
				// Each stripe starts where the previous one ended, so stripes stack outward from
				// 0.
				int orthogonal_offset = 0;
				Iterator itr1 = sortedBySize.entrySet().iterator();
				while (itr1.hasNext()) {
					Map.Entry me = (Map.Entry)itr1.next();
					Collection colors = (Collection)me.getValue();
					Iterator itr2 = colors.iterator();
					while (itr2.hasNext()) {
						g.setColor((Color)itr2.next());
						// Stripe thickness is the bin's share of its objects. For example, size
						// 300 with 3 of 12 objects red gives a red stripe of 75 px. Integer
						// division truncates, so the stripes may not fill the whole size. An empty bin
						// divides by 1, as its buckets are empty too.
						int ortho_size =  getPixelSizeOrthogonalToMapAxis() * ((Integer)me.getKey()).intValue() /  Math.max(mappedObjects.size(), 1);
						if (isHorizontal()) {
							g.fillRect(r.x, orthogonal_offset , r.width - 1, ortho_size);
						} else {
							g.fillRect(orthogonal_offset, r.y, ortho_size, r.height - 1);
						}
						orthogonal_offset += ortho_size;
					}
				}

				if (isSelected()) {
					g.setColor(Color.black);
				} else {
					g.setColor(getForeground());
				}
				// The outline is black when selected and in the foreground color otherwise.
				g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			}
		};
		getComponent().setForeground((Color)PROP_DEFAULTS.get("color"));
		getComponent().addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent e) {
					((JComponent)getComponent()).setToolTipText(bounds.toString() + " contains " + mappedObjects.size() + " objects");
				}
			});
		
		GlobalDataWidgetModel.getInstance().put(this);
	}

	public Number getMinimumMapCoordinate() {
		return bounds.getStart();
	}
	
	public Number getMaximumMapCoordinate() {
		return bounds.getEnd();
	}
	
	/**
	 * The thickness is scaled by the share of the parent's data held here; a size of 300 with 12
	 * of 48 objects gives 75. With no parent or an empty parent the full size is used.
	 */
	public int getPreferredPixelSizeOrthogonalToMapAxis() {
		double scaling = 1.0;
		if (getParent() != null) {
			int outOf = getParent().getContainedData().size();
			if (outOf != 0) {
				scaling = (double)mappedObjects.size() / outOf;
			}
		}
		return (int)(preferredOrthoSize * scaling);
	}

	public void setProperty(String prop, Object datum, Object value) {
		if (prop.equals("color")) {
			Color newColor = null;
			if (value instanceof Collection && ((Collection)value).size() == 1) {
				newColor = (Color)((Collection)value).iterator().next();
			} else if (value instanceof String) {
				newColor = COLOR_MAP.getColor((String)value);
			}
			// The datum leaves its old color bucket before joining the new one, so each object
			// counts in one stripe. A datum seen for the first time has a null old color.
			Color oldColor = (Color)mappedObject2Color.get(datum);
			Collection oldCollection = color2MappedObjects.getAll(oldColor);
			if (oldCollection != null) {
				oldCollection.remove(datum);
			}
			
			mappedObject2Color.put(datum, newColor);
			color2MappedObjects.put(newColor, datum);
			
		} else if (prop.equals("orthogonal_size")) {
			try {
				if (value instanceof Number) {
					// Only the preferred size changes here; the drawn thickness follows at the
					// next content change.
					setPreferredPixelSizeOrthogonalToMapAxis(((Number)value).intValue());
				} else {
					setPreferredPixelSizeOrthogonalToMapAxis(Integer.parseInt((String)value));
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
	}

	public Collection getData() {
		return mappedObjects;
	}

	final static ArrayList PROPS_SUPPORTED = new ArrayList(2);
	final static Map PROP_DEFAULTS = new HashMap(2);
	static {
		PROPS_SUPPORTED.add("color");
		PROPS_SUPPORTED.add("orthogonal_size");
		PROP_DEFAULTS.put("color",   Color.red);
		PROP_DEFAULTS.put("orthogonal_size",  new Integer(300));
	}

	public Map getDefaultPropertyMap() {
		return PROP_DEFAULTS;
	}

	public Collection getSupportedProperties() {
		return PROPS_SUPPORTED;
	}

	/**
	 * Created lazily on the first add, and left out of serialization.
	 */
	transient ArrayList listeners;
	
	public void addMappedObjectContentListener(MappedObjectContentListener listener) {
		if (listeners == null) {
			listeners = new ArrayList(3);
		}
		listeners.add(listener);
	}
	
	public void removeMappedObjectContentListener(MappedObjectContentListener listener) {
		listeners.remove(listener);
	}
	
	public void addMappedObjects(Collection toAdd) {
		Collection accepted = new ArrayList(toAdd.size());
		Iterator itr = toAdd.iterator();
		while (itr.hasNext()) {
			LinearlyLocatedObject mappedObject = (LinearlyLocatedObject)itr.next();
			// Only objects partly inside the bin's interval, compared through the viewer's
			// coordinate conversion manager, are kept. Others are dropped silently, so every
			// object can be offered to every bin.
			if (MapPositionUtils.isPartiallyContainedInInterval(bounds, mappedObject.getPositionOnLinearObject(), CompMapViewer.getInterMapCoordinateConversionManager())) {
				accepted.add(mappedObject);
			}
		}
		// When nothing is accepted, nothing is resized and no listener is told.
		if (accepted.size() > 0) {
			mappedObjects.addAll(accepted);
			mappedObjectContentChanged();
			if (listeners != null) {
				Iterator itr1 = listeners.iterator();
				while (itr1.hasNext()) {
					((MappedObjectContentListener)itr1.next()).mappedObjectsAdded(accepted);
				}
			}
		}
	}
	
	public void removeMappedObjects(Collection toRemove) {
		if (mappedObjects.removeAll(toRemove)) {
			// Removed objects leave their color buckets too, so stripes count only held objects.
			Iterator itr = toRemove.iterator();
			while (itr.hasNext()) {
				Object o = itr.next();
				Collection c = color2MappedObjects.getAll(mappedObject2Color.remove(o));
				if (c != null) {
					c.remove(o);
				}
			}
			mappedObjectContentChanged();
		}
		
		if (listeners != null) {
			Iterator itr = listeners.iterator();
			while (itr.hasNext()) {
				((MappedObjectContentListener)itr.next()).mappedObjectsRemoved(toRemove);
			}
		}
	}
	
	/**
	 * Turns the preferred size and current share into the drawn thickness, then repaints.
	 */
	private void mappedObjectContentChanged() {
		setPixelSizeOrthogonalToMapAxis(getPreferredPixelSizeOrthogonalToMapAxis());
		getComponent().repaint();
	}

	private void setPreferredPixelSizeOrthogonalToMapAxis(int size) {
		// An unchanged size skips the revalidate and the layout pass it would trigger.
		if (size != preferredOrthoSize) {
			preferredOrthoSize = size;
			((JComponent)getComponent()).revalidate();
		}
	}
}
