// Stand-in for the isys host platform: a service that answers through an AsynchronousCallback.
package org.dorreto.isys.system;

/**
 * A service that delivers its results to an AsynchronousCallback, passing itself as the service.
 */
public interface AsynchronousService extends Service {
}
