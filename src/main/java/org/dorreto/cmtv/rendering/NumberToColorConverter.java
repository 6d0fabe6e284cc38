/*
 * Adapts a converter that colors primitive doubles to the Object-based ColorConverter contract: a
 * Number argument is unboxed with doubleValue() and forwarded, and any other object is rejected.
 */
package org.dorreto.cmtv.rendering;

import java.awt.Color;

public abstract class NumberToColorConverter implements ColorConverter {

  public abstract Color getColor (double value);

  public Color getColor (Object value) {

    if (value instanceof Number) {

      return getColor (((Number)value).doubleValue());

    } else {

      throw new IllegalArgumentException ("non number passed to NumberToColorConverter: "+value.getClass().getName());
    }
  }
}
