// Stand-in for the isys host platform: a normaliser of comparison strings.
package org.dorreto.isys.system;

/**
 * Normalises a string before comparison (e.g. folds case).
 */
public interface StringMunger {

    String munge(String s);
}
