// Stand-in for the isys host platform: base of the one-string attributes; equal when of the same class and value.
package org.dorreto.isys.objectmodel.impl;

import java.util.Objects;

import org.dorreto.isys.system.IsysAttribute;

public abstract class TextAttribute implements IsysAttribute {
    protected final String value;

    protected TextAttribute(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(value, ((TextAttribute) o).value);
    }

    public int hashCode() {
        return getClass().hashCode() ^ Objects.hashCode(value);
    }

    public String toString() {
        return value;
    }
}
