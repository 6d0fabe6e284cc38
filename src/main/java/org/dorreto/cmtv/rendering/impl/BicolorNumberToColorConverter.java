package org.dorreto.cmtv.rendering.impl;

import java.awt.Color;

import org.dorreto.cmtv.rendering.NumberToColorConverter;

public class BicolorNumberToColorConverter extends NumberToColorConverter {

	private int min_r, min_g, min_b, max_r, max_g, max_b;
	private double min, max;
	
	public BicolorNumberToColorConverter( Color minColor, Color maxColor, Number minValue, Number maxValue) {
		min_r = minColor.getRed();
		min_g = minColor.getGreen();
		min_b = minColor.getBlue();
		max_r = maxColor.getRed();
		max_g = maxColor.getGreen();
		max_b = maxColor.getBlue();
		min = minValue.doubleValue();
		max = maxValue.doubleValue();
	}
	
	/**
	 * Blends between the two colors in proportion to (n - min) and (max - n). For example, with min 0
	 * and max 10: n = 5 gives the average of the colors; n = 10 the max color; n = 0 the min color.
	 * Clamping keeps channels within 0..255 when n lies outside min..max.
	 */
	public Color getColor(double n) {
		int r = (int)((max_r * (n - min) + min_r * (max - n)) / (max - min));
		int g = (int)((max_g * (n - min) + min_g * (max - n)) / (max - min));
		int b = (int)((max_b * (n - min) + min_b * (max - n)) / (max - min));
		if (r < 0) r = 0;
		if (r > 255) r = 255;
		if (g < 0) g = 0;
		if (g > 255) g = 255;
		if (b < 0) b = 0;
		if (b > 255) b = 255;
		return new Color(r, g, b);
	}
}
