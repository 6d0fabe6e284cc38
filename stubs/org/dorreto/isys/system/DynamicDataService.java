// Stand-in for the isys host platform: a service that takes context data before it runs.
package org.dorreto.isys.system;

/**
 * A service that is given context data before it is called.
 */
public interface DynamicDataService extends Service {

    void setData(IsysObjectCollection data) throws Exception;
}
