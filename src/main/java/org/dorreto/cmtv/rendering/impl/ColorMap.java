package org.dorreto.cmtv.rendering.impl;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.dorreto.cmtv.rendering.NumberToColorConverter;

/**
 * The one table of colour names and number-to-colour map names. Colour names are the constants of
 * java.awt.Color (case, '_' and blanks ignored, so "darkGray", "DARK_GRAY" and "dark gray" agree);
 * "#RRGGBB" and "r,g,b" (0-255) are read as given. A colour map name is the path of a colour map
 * file (FileBasedNumberToColorConverter), read once and kept under that name.
 */
public class ColorMap {

    private static ColorMap instance;

    private Map colors = new HashMap();

    private Map numberToColorConverters = new HashMap();

    public static synchronized ColorMap getInstance() {
        if (instance == null) {
            instance = new ColorMap();
        }
        return instance;
    }

    private ColorMap() {
        Field[] fields = Color.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == Color.class) {
                try {
                    colors.put(key(fields[i].getName()), fields[i].get(null));
                } catch (IllegalAccessException e) {
                    // public constants are always readable
                }
            }
        }
    }

    private static String key(String name) {
        return name.trim().toLowerCase().replace("_", "").replace(" ", "");
    }

    /**
     * The colour of that name, or null when the name is unknown and is neither "#RRGGBB" nor "r,g,b".
     */
    public synchronized Color getColor(String name) {
        if (name == null) {
            return null;
        }
        Color c = (Color)colors.get(key(name));
        if (c != null) {
            return c;
        }
        String s = name.trim();
        try {
            if (s.startsWith("#") && s.length() == 7) {
                return new Color(Integer.parseInt(s.substring(1), 16));
            }
            String[] rgb = s.split(",");
            if (rgb.length == 3) {
                return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
            }
        } catch (IllegalArgumentException e) {
            // not a number, or a component outside 0-255: unknown colour
        }
        return null;
    }

    /**
     * The colour map of that name, or null when there is none and no readable colour map file has
     * that path.
     */
    public synchronized NumberToColorConverter getNumberToColorConverter(String name) {
        NumberToColorConverter c = (NumberToColorConverter)numberToColorConverters.get(name);
        if (c == null && name != null && new File(name).isFile()) {
            try {
                c = new FileBasedNumberToColorConverter(new File(name));
                numberToColorConverters.put(name, c);
            } catch (IOException e) {
                return null;
            }
        }
        return c;
    }
}
