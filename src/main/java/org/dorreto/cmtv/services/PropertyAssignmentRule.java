package org.dorreto.cmtv.services;

/**
 *  Assigns widget property values (color, font, ...) to objects.
 */
public interface PropertyAssignmentRule {

    /**
     *  The ids of the properties this rule assigns.
     */
    public String[] getPropertiesAssigned();

    public String getDescription();

    /**
     *  The value of the property for the object, or null when the rule has none for it.
     */
    public Object getPropertyForObject(String property, Object o);

}
