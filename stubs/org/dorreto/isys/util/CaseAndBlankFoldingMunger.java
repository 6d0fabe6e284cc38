// Stand-in for the isys host platform: a StringMunger that folds case and blanks.
package org.dorreto.isys.util;

import java.io.Serializable;
import java.util.Locale;

import org.dorreto.isys.system.StringMunger;

/**
 * Lower-cases a string and removes its blanks, so "LG 1" and "lg1" compare equal.
 */
public class CaseAndBlankFoldingMunger implements StringMunger, Serializable {

    private static final long serialVersionUID = 1L;

    public String munge(String s) {
        if (s == null) {
            return null;
        }
        return s.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    public String toString() {
        return "Case and blank folding";
    }
}
