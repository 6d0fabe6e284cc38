package org.dorreto.cmtv.rendering.impl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.geometry.MapToMapCoordinateConverter;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearObjectDistribution;
import org.dorreto.isys.objectmodel.LinearPointPosition;

/**
 * Draws the aggregate of several distributions as a graph along the map. Each distribution's
 * positions are converted into this widget's map through the given converters (keyed by the
 * distribution's map; none means the coordinates are taken as they are) and then into pixels. At
 * every pixel from a distribution's first position to its last, the aggregate is the mean of the
 * distributions covering that pixel (linear interpolation between their positions), weighted by
 * each one's "scaling_factor". The graph spans the widget's thickness from min_threshold (or the
 * lowest value) to max_threshold (or the highest).
 */
public class AggregateDistributionWidget extends DefaultLinearMapWidget {

    protected LinearObjectDistribution[] distributions;

    protected Map coordinateConverters;

    /**
     * Ascending pixel positions along the axis, one per value in storedDistributionGraphicalValues.
     */
    protected int[] pixelAxisCoords = new int[0];

    protected List storedDistributionGraphicalValues = new ArrayList();

    protected Number min_threshold, max_threshold;

    private Map weights = new HashMap();

    private double[] aggregateValues = new double[0];

    private double lowestValue, highestValue;

    private transient int[] lastGeometry;

    private boolean parametersChanged = true;

    public AggregateDistributionWidget(LinearObjectDistribution[] distributions, boolean selected, Map coordinateConverters) {
        super(distributions[0].getPositionOnLinearObject().getLinearObject(), null, selected);
        this.distributions = distributions;
        this.coordinateConverters = coordinateConverters;
        min_threshold = (Number)getDefaultPropertyMap().get(MIN_THRESHOLD_PROP);
        max_threshold = (Number)getDefaultPropertyMap().get(MAX_THRESHOLD_PROP);
        component = new JComponent() {
                public void paintComponent(Graphics g) {
                    if (renderingParametersChanged()) {
                        computeGraphicalValues();
                    }
                    int length = (isHorizontal() ? getWidth() : getHeight());
                    drawDistribution(g, 0, length - 1);
                }
            };
        setPixelSizeOrthogonalToMapAxis(((Number)PROP_DEFAULTS.get(ORTHOGONAL_SIZE_PROP)).intValue());
        component.setForeground((Color)PROP_DEFAULTS.get(COLOR_PROP));
        StringBuffer tip = new StringBuffer("<html>");
        for (int i = 0; i < distributions.length; i++) {
            tip.append(i > 0 ? "<br>" : "").append(distributions[i]);
        }
        ((JComponent)component).setToolTipText(tip.toString());
    }

    /**
     * With converters the coordinates are those of the parent's map, otherwise those of the first
     * distribution's map.
     */
    public LinearObject getMap() {
        if (coordinateConverters != null && getParent() != null && getParent().getMap() != null) {
            return getParent().getMap();
        }
        return super.getMap();
    }

    private Number convert(LinearObjectDistribution d, Number coordinate) {
        if (coordinateConverters != null) {
            MapToMapCoordinateConverter c = (MapToMapCoordinateConverter)coordinateConverters.get(d.getPositionOnLinearObject().getLinearObject());
            if (c != null) {
                return c.convertCoordinate(coordinate);
            }
        }
        return coordinate;
    }

    private LinearObject mapOf(LinearObjectDistribution d) {
        return (coordinateConverters != null ? getMap() : d.getPositionOnLinearObject().getLinearObject());
    }

    private double extreme(boolean lowest) {
        double retval = (lowest ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
        for (int i = 0; i < distributions.length; i++) {
            for (Iterator itr = distributions[i].getDistributionValuesByPosition().keySet().iterator(); itr.hasNext(); ) {
                double c = convert(distributions[i], ((LinearPointPosition)itr.next()).getCoordinate()).doubleValue();
                retval = (lowest ? Math.min(retval, c) : Math.max(retval, c));
            }
        }
        return retval;
    }

    public Number getMinimumMapCoordinate() {
        double d = extreme(true);
        return (Double.isInfinite(d) ? super.getMinimumMapCoordinate() : new Double(d));
    }

    public Number getMaximumMapCoordinate() {
        double d = extreme(false);
        return (Double.isInfinite(d) ? super.getMaximumMapCoordinate() : new Double(d));
    }

    public Collection getData() {
        return new ArrayList(Arrays.asList(distributions));
    }

    /**
     * True once after a property change, or when the pixels the map coordinates fall on have moved
     * (resize, scroll of the layout, orientation or flip).
     */
    protected boolean renderingParametersChanged() {
        int[] geometry = new int[] {isHorizontal() ? 1 : 0, isFlipped() ? 1 : 0,
                                    getComponent().getWidth(), getComponent().getHeight(), 0, 0};
        Number lo = getMinimumMapCoordinate(), hi = getMaximumMapCoordinate();
        if (getParent() != null || getMap() != null) {
            geometry[4] = getMapCoordinateConverter().getPixelForMapCoordinate(getMap(), lo, this);
            geometry[5] = getMapCoordinateConverter().getPixelForMapCoordinate(getMap(), hi, this);
        }
        boolean changed = parametersChanged || !Arrays.equals(geometry, lastGeometry);
        lastGeometry = geometry;
        parametersChanged = false;
        return changed;
    }

    /**
     * Recomputes pixelAxisCoords and the aggregate at each, then stores one graphical value per
     * pixel, in order.
     */
    private void computeGraphicalValues() {
        int n = distributions.length;
        int[][] px = new int[n][];
        double[][] val = new double[n][];
        TreeSet allPixels = new TreeSet();
        for (int i = 0; i < n; i++) {
            TreeMap byPixel = new TreeMap();
            for (Iterator itr = distributions[i].getDistributionValuesByPosition().entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry me = (Map.Entry)itr.next();
                Number c = convert(distributions[i], ((LinearPointPosition)me.getKey()).getCoordinate());
                Integer p = new Integer(getMapCoordinateConverter().getPixelForMapCoordinate(mapOf(distributions[i]), c, this));
                double v = ((Number)me.getValue()).doubleValue();
                Double old = (Double)byPixel.get(p);
                byPixel.put(p, new Double(old == null ? v : Math.max(v, old.doubleValue())));
            }
            px[i] = new int[byPixel.size()];
            val[i] = new double[byPixel.size()];
            int j = 0;
            for (Iterator itr = byPixel.entrySet().iterator(); itr.hasNext(); j++) {
                Map.Entry me = (Map.Entry)itr.next();
                px[i][j] = ((Integer)me.getKey()).intValue();
                val[i][j] = ((Double)me.getValue()).doubleValue();
            }
            if (j > 0) {
                for (int p = px[i][0]; p <= px[i][j - 1]; p++) {
                    allPixels.add(new Integer(p));
                }
            }
        }
        pixelAxisCoords = new int[allPixels.size()];
        aggregateValues = new double[allPixels.size()];
        lowestValue = Double.POSITIVE_INFINITY;
        highestValue = Double.NEGATIVE_INFINITY;
        int k = 0;
        for (Iterator itr = allPixels.iterator(); itr.hasNext(); k++) {
            int p = ((Integer)itr.next()).intValue();
            double sum = 0, weightSum = 0;
            for (int i = 0; i < n; i++) {
                if (px[i].length == 0 || p < px[i][0] || p > px[i][px[i].length - 1]) {
                    continue;
                }
                int j = Arrays.binarySearch(px[i], p);
                double v;
                if (j >= 0) {
                    v = val[i][j];
                } else {
                    j = -j - 1;
                    v = val[i][j - 1] + (val[i][j] - val[i][j - 1]) * (p - px[i][j - 1]) / (px[i][j] - px[i][j - 1]);
                }
                double w = getWeightForDatum(distributions[i]).doubleValue();
                sum += w * v;
                weightSum += w;
            }
            pixelAxisCoords[k] = p;
            aggregateValues[k] = (weightSum == 0 ? 0 : sum / weightSum);
            lowestValue = Math.min(lowestValue, aggregateValues[k]);
            highestValue = Math.max(highestValue, aggregateValues[k]);
        }
        storedDistributionGraphicalValues.clear();
        for (k = 0; k < aggregateValues.length; k++) {
            storeGraphicalDistributionValue(aggregateValues[k]);
        }
    }

    private double rangeLow() {
        return (min_threshold != null ? min_threshold.doubleValue() : (lowestValue > 0 || Double.isInfinite(lowestValue) ? 0 : lowestValue));
    }

    /**
     * The span of values the graph covers: max_threshold (or the highest value) less min_threshold
     * (or the lowest value, or 0 when all values are positive); 1 when that span is empty.
     */
    protected double getDistributionRangeSize() {
        double hi = (max_threshold != null ? max_threshold.doubleValue() : highestValue);
        double size = hi - rangeLow();
        return (size > 0 && !Double.isInfinite(size) ? size : 1);
    }

    /**
     * Stores the graph's offset across the axis (an Integer, 0 at the low end) for the value.
     */
    protected void storeGraphicalDistributionValue(double scaledValue) {
        double fraction = (scaledValue - rangeLow()) / getDistributionRangeSize();
        fraction = Math.max(0, Math.min(1, fraction));
        storedDistributionGraphicalValues.add(new Integer((int)Math.round(fraction * (getPixelSizeOrthogonalToMapAxis() - 1))));
    }

    /**
     * A line through the stored values between the two pixels, its low end at the bottom of a
     * horizontal widget and the left of a vertical one.
     */
    protected void drawDistribution(Graphics g, int fromPixel, int toPixel) {
        g.setColor(getComponent().getForeground());
        int thickness = getPixelSizeOrthogonalToMapAxis();
        int lastAxis = 0, lastOrtho = 0;
        boolean first = true;
        for (int i = 0; i < pixelAxisCoords.length; i++) {
            int axis = pixelAxisCoords[i];
            int ortho = ((Integer)storedDistributionGraphicalValues.get(i)).intValue();
            if (axis >= fromPixel && axis <= toPixel) {
                if (first) {
                    lastAxis = axis;
                    lastOrtho = ortho;
                    first = false;
                }
                if (isHorizontal()) {
                    g.drawLine(lastAxis, thickness - 1 - lastOrtho, axis, thickness - 1 - ortho);
                } else {
                    g.drawLine(lastOrtho, lastAxis, ortho, axis);
                }
                lastAxis = axis;
                lastOrtho = ortho;
            }
        }
        if (isSelected()) {
            Rectangle r = SwingUtilities.getLocalBounds(component);
            g.setColor(Color.black);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        }
    }

    /**
     * The datum's "scaling_factor" (the default when none was set for it).
     */
    Number getWeightForDatum(Object datum) {
        Number w = (Number)weights.get(datum);
        if (w == null) {
            w = (Number)getDefaultValue(SCALING_FACTOR_PROP);
        }
        return (w == null ? new Integer(1) : w);
    }

    private static Number toNumber(Object value) {
        if (value instanceof Collection && ((Collection)value).size() == 1) {
            value = ((Collection)value).iterator().next();
        }
        if (value instanceof Number) {
            return (Number)value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String)value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Besides the common properties: "min_threshold" and "max_threshold" (Number or numeric text)
     * bound the graph, "scaling_factor" weighs the given datum (every datum when it is null).
     */
    public void setProperty(String prop, Object datum, Object value) {
        if (prop.equals(MIN_THRESHOLD_PROP)) {
            min_threshold = toNumber(value);
        } else if (prop.equals(MAX_THRESHOLD_PROP)) {
            max_threshold = toNumber(value);
        } else if (prop.equals(SCALING_FACTOR_PROP)) {
            Number w = toNumber(value);
            if (datum == null) {
                for (int i = 0; i < distributions.length; i++) {
                    weights.put(distributions[i], w);
                }
            } else {
                weights.put(datum, w);
            }
        }
        parametersChanged = true;
        super.setProperty(prop, datum, value);
    }

    static final ArrayList PROPS_SUPPORTED = new ArrayList();
    static final Map PROP_DEFAULTS = new HashMap();
    static {
        PROPS_SUPPORTED.add(COLOR_PROP);
        PROP_DEFAULTS.put(COLOR_PROP, Color.blue);
        PROPS_SUPPORTED.add(ORTHOGONAL_SIZE_PROP);
        PROP_DEFAULTS.put(ORTHOGONAL_SIZE_PROP, new Integer(40));
        PROPS_SUPPORTED.add(MIN_THRESHOLD_PROP);
        PROP_DEFAULTS.put(MIN_THRESHOLD_PROP, null);
        PROPS_SUPPORTED.add(MAX_THRESHOLD_PROP);
        PROP_DEFAULTS.put(MAX_THRESHOLD_PROP, null);
        PROPS_SUPPORTED.add(SCALING_FACTOR_PROP);
        PROP_DEFAULTS.put(SCALING_FACTOR_PROP, new Integer(1));
    }

    public Map getDefaultPropertyMap() {
        return PROP_DEFAULTS;
    }

    public Collection getSupportedProperties() {
        return PROPS_SUPPORTED;
    }
}
