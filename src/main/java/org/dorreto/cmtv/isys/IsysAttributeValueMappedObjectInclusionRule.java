/*
 * Matches objects whose values for one attribute class equal those of a representative IsysObject
 * taken at construction, or, with matches false, objects whose values differ. The representative's
 * values are turned into strings once and kept in order. isIncluded turns the candidate's
 * attributes into strings the same way and compares the two lists. equals and hashCode depend on
 * the class and the value list, so rules built from equal values coincide in hash sets.
 */
package org.dorreto.cmtv.isys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.util.IsysAttributeText;

/**
 * <code>IsysAttributeValueMappedObjectInclusionRule</code> 
 *
 */
public class IsysAttributeValueMappedObjectInclusionRule implements org.dorreto.cmtv.services.MappedObjectInclusionRule {

    private Class attrClass;
    private Collection attrValues;
    /**
     * True through the two-argument constructor; false inverts every result except the
     * non-IsysObject case.
     */
    boolean matches = true;


    public IsysAttributeValueMappedObjectInclusionRule(Class attrClass, IsysObject representative) {
        this(attrClass, representative, true);
    }
    
    public IsysAttributeValueMappedObjectInclusionRule(Class attrClass, IsysObject representative, boolean matches) {
        this.attrClass = attrClass;
        this.matches = matches;
        Collection attrInsts = representative.getAttribute(attrClass);
        // The strings are computed here, so isIncluded compares against the values as they were
        // when the rule was built.
        attrValues = new ArrayList(attrInsts.size());
        for (Iterator itr = attrInsts.iterator(); itr.hasNext();) {
            attrValues.add(IsysAttributeText.makeAttrValueString((IsysAttribute)itr.next(), attrClass));
        }
    }

    /**
     * @param mappedObject Object - a mapped object
     *
     * @return boolean
     */
    public boolean isIncluded(Object mappedObject) {
        // Non-IsysObject input is excluded whatever matches is set to.
        if (!(mappedObject instanceof IsysObject)) {             
            return false;  
        } 

        Collection attrInsts = ((IsysObject)mappedObject).getAttribute(attrClass);
        // A different value count decides at once: rule values [x] against a candidate with two
        // values gives false when matching and true when inverted.
        if (attrInsts.size() != attrValues.size()) { 
            return ! matches;
        }
            
        Collection myAttrValues = new ArrayList(attrInsts.size());
        for (Iterator itr = attrInsts.iterator(); itr.hasNext();) {
            myAttrValues.add(IsysAttributeText.makeAttrValueString((IsysAttribute)itr.next(), attrClass));
        }
        // List equality is order-sensitive, so [a,b] and [b,a] do not match.
        boolean matched = myAttrValues.equals(attrValues);
        
        return matches ? matched : ! matched;
    }

    public String getDescription() {
        return attrValues.toString();
    }

    //###########################################################################
    //   begin attributes override Object
    //###########################################################################
    public String toString() {
        return getDescription();
    }

    /**
     * Two rules are equal when they test the same attribute class for the same values.
     * @param o Object
     * @return boolean
     */
    public boolean equals(Object o) {
        // The matches flag takes no part, so a rule and its inverted form with the same values
        // compare equal.
        if (o instanceof IsysAttributeValueMappedObjectInclusionRule 
            && ((IsysAttributeValueMappedObjectInclusionRule)o).attrClass.equals(attrClass)
            && ((IsysAttributeValueMappedObjectInclusionRule)o).attrValues.equals(attrValues)) 
            {
                return true;
            }
        return false;
    }

    public int hashCode() {
        // Hashing on values alone stays consistent with equals, since equal rules have equal value
        // lists.
        return attrValues.hashCode();
    }
    //###########################################################################
    //   end attributes override Object
    //###########################################################################



}// IsysAttributeValueMappedObjectInclusionRule
