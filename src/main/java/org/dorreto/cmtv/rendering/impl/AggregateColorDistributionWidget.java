/*
 * Draws an aggregate distribution as a band of colored segments along the map axis. The first
 * static block picks the default converter: a file-based color map named by a system property, or
 * else a two-color scale built from CompMapViewer's configured colors and value range.
 * storeGraphicalDistributionValue appends one color per scaled value to
 * storedDistributionGraphicalValues, and drawDistribution later pairs entry i with
 * pixelAxisCoords[i]. setProperty swaps the converter or its thresholds and repaints, and
 * renderingParametersChanged reports a converter swap once.
 */
package org.dorreto.cmtv.rendering.impl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.rendering.NumberToColorConverter;
import org.dorreto.isys.objectmodel.LinearObjectDistribution;

class AggregateColorDistributionWidget extends AggregateDistributionWidget {

  /**
   * Stays null if the color map file fails to load, which makes the fallback below run.
   */
  private static NumberToColorConverter DEFAULT_NUMBER_TO_COLOR_CONVERTER = null;

  private static Logger LOGGER = Logger.getLogger ("org.dorreto.cmtv.rendering.impl.AggregateColorDistributionWidget");

  static {

    String	file = System.getProperty ("org.dorreto.cmtv.continuous_distribution_color_map");

    if (file != null) {

      try {

	DEFAULT_NUMBER_TO_COLOR_CONVERTER = new FileBasedNumberToColorConverter (new File (file));

      } catch (IOException e) {

	LOGGER.warning (file+" could not be loaded, will use default color map instead");
      }
    }

    if (DEFAULT_NUMBER_TO_COLOR_CONVERTER == null) {

      // Blue and red are used whenever CompMapViewer has no configured minimum or maximum color.
      Color	minColor = CompMapViewer.getMinDistributionColor();

      if (minColor == null) {

	minColor = Color.blue;
      }

      Color	maxColor = CompMapViewer.getMaxDistributionColor();

      if (maxColor == null) {

	maxColor = Color.red;
      }

      DEFAULT_NUMBER_TO_COLOR_CONVERTER = new BicolorNumberToColorConverter (minColor, maxColor,
									     CompMapViewer.getMinDistributionValue(),
									     CompMapViewer.getMaxDistributionValue());
    }
  }

  /**
   * Both fields start on the same converter, so renderingParametersChanged reports no converter
   * change until setProperty replaces it.
   */
  private NumberToColorConverter currentNumberToColorConverter = DEFAULT_NUMBER_TO_COLOR_CONVERTER;

  private NumberToColorConverter lastNumberToColorConverter = DEFAULT_NUMBER_TO_COLOR_CONVERTER;

  /**
   * This static block must come after the one that sets DEFAULT_NUMBER_TO_COLOR_CONVERTER, or the
   * "number_color_map" default would be stored as null.
   */
  static final ArrayList PROPS_SUPPORTED;

  static final Map PROP_DEFAULTS;

  static {

    PROPS_SUPPORTED = new ArrayList();

    PROP_DEFAULTS = new HashMap (2);

    PROPS_SUPPORTED.add ("number_color_map");

    PROP_DEFAULTS.put ("number_color_map", DEFAULT_NUMBER_TO_COLOR_CONVERTER);

    PROPS_SUPPORTED.add ("orthogonal_size");

    PROP_DEFAULTS.put ("orthogonal_size", new Integer (10));

    PROPS_SUPPORTED.add ("min_threshold");

    PROP_DEFAULTS.put ("min_threshold", CompMapViewer.getMinDistributionValue());

    PROPS_SUPPORTED.add ("max_threshold");

    PROP_DEFAULTS.put ("max_threshold", CompMapViewer.getMaxDistributionValue());

    PROPS_SUPPORTED.add ("scaling_factor");

    PROP_DEFAULTS.put ("scaling_factor", new Integer (1));

  }


  public AggregateColorDistributionWidget (LinearObjectDistribution[] mappedObjects, boolean selected, Map coordinateConverters) {

    super (mappedObjects, selected, coordinateConverters);

    setPixelSizeOrthogonalToMapAxis (((Number)PROP_DEFAULTS.get ("orthogonal_size")).intValue());
  }


  /**
   * Each stored color fills the span from the previous axis pixel to the current one. For example,
   * with coordinates 5, 12 and 20 and a range of 10 to 18: 5 only becomes the previous pixel, 12
   * fills 5 through 12 (8 pixels) with color 1, and 20 ends the loop.
   */
  protected void drawDistribution (Graphics g, int from_pixel, int to_pixel) {

    // When flipped, the first band is measured from to_pixel rather than from_pixel.
    int	lastAxisPixel = (isFlipped() ? to_pixel : from_pixel);

    int	orthogonal_width = getPixelSizeOrthogonalToMapAxis();

    for (int i = 0; i < pixelAxisCoords.length; i++) {

      int axisPixel = pixelAxisCoords[i];

      if (axisPixel < from_pixel) {

	lastAxisPixel = axisPixel;

      } else if (axisPixel > to_pixel) {

	break;

      } else {

	g.setColor ((Color)storedDistributionGraphicalValues.get (i));

	if (isHorizontal()) {

	  // Math.min and Math.abs keep the band between the two pixels when the previous one is larger,
	  // as happens when flipped.
	  g.fillRect (Math.min (axisPixel, lastAxisPixel), 0, 
		      Math.abs (axisPixel - lastAxisPixel) + 1,
		      orthogonal_width);
	} else {

	  g.fillRect (0, Math.min (axisPixel, lastAxisPixel), 
		      orthogonal_width,
		      Math.abs (axisPixel - lastAxisPixel) + 1);
	}

	lastAxisPixel = axisPixel;
      }
    }

    // The outline is inset by one pixel because drawRect covers width + 1 by height + 1 pixels.
    if (isSelected()) {

      Rectangle	r = SwingUtilities.getLocalBounds(component);

      g.setColor (Color.black);

      g.drawRect (r.x, r.y, r.width - 1, r.height - 1);
    }
  }


  /**
   *  Also reports a change when the number-to-color converter has been replaced since the last check.
   */
  protected boolean renderingParametersChanged () {

    // Objects.equals tolerates a null converter. Updating the last-seen converter means a second
    // call, with nothing else changed, returns false.
    if (super.renderingParametersChanged() || !Objects.equals (lastNumberToColorConverter, currentNumberToColorConverter)) {
      
      lastNumberToColorConverter = currentNumberToColorConverter;
      
      return true;

    } else {

      return false;
    }
  }


  /**
   * When the widget holds exactly one datum whose weight is below 1, that weight becomes the alpha
   * value. For example, a weight of 0.5 gives an alpha of 127, so the band is drawn half
   * transparent.
   */
  protected void storeGraphicalDistributionValue (double scaledValue) {

    Color	valueColor = null;
    	    
    if (currentNumberToColorConverter != null) {
		
      valueColor = currentNumberToColorConverter.getColor (scaledValue);

      if (valueColor == null) {

	// A null color from the converter is replaced by opaque black, so every index still has an
	// entry.
	valueColor = new Color (0, 0, 0);

      } else if (getData().size() == 1) {

	Number	scalingFactor = getWeightForDatum (getData().iterator().next());

	if (scalingFactor != null && scalingFactor.doubleValue() < 1) {

	  int alpha = (int)(scalingFactor.doubleValue() * 255);

	  if (alpha > 255) {

	    alpha = 255;
	  }

	  valueColor = new Color (valueColor.getRed(),
				  valueColor.getGreen(),
				  valueColor.getBlue(),
				  alpha);
	}
      }

    } else {
		
      // Without a converter, red rises and blue falls with the value's fraction of the range, and
      // green stays at 0.25. For example, 25 in a range of 100 gives (0.25, 0.25, 0.75). The float
      // Color constructor rejects fractions outside 0 to 1.
      float	pctValue = (float)(scaledValue / getDistributionRangeSize());
      			    
      valueColor = new Color (pctValue, 0.25f, 1 - pctValue);
    }

    // Colors are appended in call order, which drawDistribution relies on to line them up with
    // pixelAxisCoords.
    storedDistributionGraphicalValues.add (valueColor);
  }


  /**
   * Every instance returns the same static map, so a change to it affects all of these widgets.
   */
  public Map getDefaultPropertyMap() {

    return (PROP_DEFAULTS);
  }


  public Collection getSupportedProperties() {

    return (PROPS_SUPPORTED);
  }


  /**
   * A String color map value is resolved by name through COLOR_MAP before the base class stores
   * it. As a result, the stored value and the cast below always see a converter object.
   */
  public void setProperty (String prop, Object datum, Object value) {

    if (prop.equals ("number_color_map") && (value instanceof String)) {

      value = COLOR_MAP.getNumberToColorConverter ((String)value);
    }

    super.setProperty (prop, datum, value);

    if (prop.equals ("number_color_map")) {

      currentNumberToColorConverter = (NumberToColorConverter)value;

      // A file-based converter takes the min_threshold and max_threshold fields each time the
      // converter or either threshold changes.
      if (currentNumberToColorConverter instanceof FileBasedNumberToColorConverter) {

	((FileBasedNumberToColorConverter)currentNumberToColorConverter).setThresholds (min_threshold, max_threshold);
      }

      getComponent().repaint();

    } else if (prop.equals ("min_threshold") || prop.equals ("max_threshold")) {

      if (currentNumberToColorConverter instanceof FileBasedNumberToColorConverter) {

	((FileBasedNumberToColorConverter)currentNumberToColorConverter).setThresholds (min_threshold, max_threshold);
      }

      getComponent().repaint();
    }
  }
}
