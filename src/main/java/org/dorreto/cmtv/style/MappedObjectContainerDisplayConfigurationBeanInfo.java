package org.dorreto.cmtv.style;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Makes the registry ids the only bean properties of MappedObjectContainerDisplayConfiguration, so
 * XMLEncoder writes the ids and never the factory, transformation, classifier or comparator objects.
 */
public class MappedObjectContainerDisplayConfigurationBeanInfo extends SimpleBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Class c = MappedObjectContainerDisplayConfiguration.class;
            return new PropertyDescriptor[] {
                new PropertyDescriptor("linearMapWidgetFactoryRegistryIds", c),
                new PropertyDescriptor("globalDataTransformRegistryIds", c),
                new PropertyDescriptor("localDataTransformRegistryIds", c),
                new PropertyDescriptor("classifierRegistryId", c),
                new PropertyDescriptor("comparatorRegistryIds", c)
            };
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
