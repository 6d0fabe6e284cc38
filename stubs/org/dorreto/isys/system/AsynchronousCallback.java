// Stand-in for the isys host platform: the receiver of an asynchronous service's result.
package org.dorreto.isys.system;

/**
 * Receives the result of an AsynchronousService.
 */
public interface AsynchronousCallback {

    /**
     * @param result the result (null when the user cancelled)
     * @param svc the service that produced it
     */
    void returnAsynchronousResult(Object result, AsynchronousService svc);
}
