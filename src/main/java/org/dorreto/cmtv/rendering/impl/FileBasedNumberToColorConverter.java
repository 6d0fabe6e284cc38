package org.dorreto.cmtv.rendering.impl;

/*
 * Colour map file format (also in README.md):
 *
 *   # a comment line starts with '#'; blank lines are skipped
 *   <value><TAB or blanks><colour>
 *
 * - value: a decimal number (e.g. 0, 2.5, -1e3). At least one entry line is needed; two lines may
 *   not share a value. Lines may come in any order; they are sorted by value.
 * - colour: a name known to ColorMap (the java.awt.Color constants, e.g. red, darkGray, dark_gray),
 *   "#RRGGBB" (hex) or "r,g,b" (three integers 0-255).
 * - A number is coloured by linear interpolation (per red, green, blue) between the entries just
 *   below and just above it; below the first entry it takes the first colour, above the last the
 *   last colour.
 * - setThresholds(min, max) stretches the file's value range (first value .. last value) onto
 *   min .. max, so one file serves any data range; a null threshold leaves that end as in the file.
 * - An unreadable file, a line without both fields, a value that is not a number, an unknown
 *   colour, a repeated value or a file without entries: the constructor throws IOException naming
 *   the file and line.
 */

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.dorreto.cmtv.rendering.NumberToColorConverter;

/**
 * A NumberToColorConverter read from a plain text colour map file (format above).
 */
public class FileBasedNumberToColorConverter extends NumberToColorConverter {

    private double[] values;
    private Color[] colors;

    private double fileMin, fileMax, min, max;

    public FileBasedNumberToColorConverter(File file) throws IOException {
        TreeMap entries = new TreeMap();
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            int lineNo = 0;
            while ((line = in.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+", 2);
                if (f.length < 2) {
                    throw new IOException(file + ":" + lineNo + ": expected \"value<TAB>colour\"");
                }
                Double value;
                try {
                    value = Double.valueOf(f[0]);
                } catch (NumberFormatException e) {
                    throw new IOException(file + ":" + lineNo + ": not a number: " + f[0]);
                }
                Color c = ColorMap.getInstance().getColor(f[1]);
                if (c == null) {
                    throw new IOException(file + ":" + lineNo + ": unknown colour: " + f[1]);
                }
                if (entries.put(value, c) != null) {
                    throw new IOException(file + ":" + lineNo + ": value given twice: " + f[0]);
                }
            }
        } finally {
            in.close();
        }
        if (entries.size() == 0) {
            throw new IOException(file + ": no colour map entries");
        }
        values = new double[entries.size()];
        colors = new Color[entries.size()];
        int i = 0;
        for (Object o : entries.entrySet()) {
            Map.Entry me = (Map.Entry)o;
            values[i] = ((Double)me.getKey()).doubleValue();
            colors[i++] = (Color)me.getValue();
        }
        fileMin = min = values[0];
        fileMax = max = values[values.length - 1];
    }

    /**
     * Stretches the file's value range onto min .. max; a null bound keeps the file's.
     */
    public void setThresholds(Number min, Number max) {
        this.min = (min == null ? fileMin : min.doubleValue());
        this.max = (max == null ? fileMax : max.doubleValue());
    }

    public Color getColor(double value) {
        double v = value;
        if (fileMax > fileMin && max != min) {
            v = fileMin + (value - min) * (fileMax - fileMin) / (max - min);
        }
        if (v <= values[0]) {
            return colors[0];
        }
        for (int i = 1; i < values.length; i++) {
            if (v <= values[i]) {
                double k = (v - values[i - 1]) / (values[i] - values[i - 1]);
                Color a = colors[i - 1], b = colors[i];
                return new Color((int)Math.round(a.getRed() + k * (b.getRed() - a.getRed())),
                                 (int)Math.round(a.getGreen() + k * (b.getGreen() - a.getGreen())),
                                 (int)Math.round(a.getBlue() + k * (b.getBlue() - a.getBlue())));
            }
        }
        return colors[colors.length - 1];
    }
}
