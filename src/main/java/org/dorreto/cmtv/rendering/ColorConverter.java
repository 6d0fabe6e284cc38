package org.dorreto.cmtv.rendering;

import java.awt.Color;
import java.io.Serializable;

/**
 *  A ColorConverter just maps from some object (such as a Number) to a java.awt.Color.
 *
 */
public interface ColorConverter extends Serializable {

  /**
   * Maps one value to a color. NumberToColorConverter accepts only Number values and rejects
   * anything else.
   */
  public Color getColor (Object value);
}
