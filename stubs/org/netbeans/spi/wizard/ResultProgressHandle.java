// Stand-in for the org.netbeans.spi.wizard API: progress and outcome reporting for a deferred WizardPanelNavResult.
package org.netbeans.spi.wizard;

/**
 * May be called from any thread. Exactly one of finished or failed ends the computation.
 */
public interface ResultProgressHandle {
    /**
     * The computation succeeded; the wizard moves on (or, after Finish, closes returning result).
     */
    void finished(Object result);

    /**
     * The computation failed; the message is shown and the user stays on the page (every caller
     * passes canNavigateBack true).
     */
    void failed(String message, boolean canNavigateBack);
}
