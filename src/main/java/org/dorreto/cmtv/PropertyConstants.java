/*
 * Shared key names under which widget settings are stored as properties, together with one shared
 * ColorMap.
 */
package org.dorreto.cmtv;

import org.dorreto.cmtv.rendering.impl.ColorMap;

public interface PropertyConstants
{
  public static final String COLOR_PROP = "color";
  public static final ColorMap COLOR_MAP = ColorMap.getInstance();
  public static final String NUMBER_COLOR_MAP_PROP = "number_color_map";
  public static final String FONT_PROP = "font";
  public static final String ORTHOGONAL_SIZE_PROP = "orthogonal_size";
  public static final String MIN_THRESHOLD_PROP = "min_threshold";
  public static final String MAX_THRESHOLD_PROP = "max_threshold";
  /**
   * ScalingFactorComparator reads the value under this key as a Number to order widgets, smaller
   * first.
   */
  public static final String SCALING_FACTOR_PROP = "scaling_factor";
  public static final String SHOW_SIDEBAR = "show_sidebar";
}
