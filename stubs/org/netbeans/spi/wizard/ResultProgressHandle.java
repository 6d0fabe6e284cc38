// Stand-in for the org.netbeans.spi.wizard API: progress and outcome reporting for a deferred WizardPanelNavResult.
package org.netbeans.spi.wizard;

/**
 * May be called from any thread. Exactly one of finished or failed ends the computation.
 */
public interface ResultProgressHandle {
    void setProgress(int currentStep, int totalSteps);

    void setProgress(String description, int currentStep, int totalSteps);

    void setBusy(String description);

    /**
     * The computation succeeded; the wizard moves on (or, after Finish, closes returning result).
     */
    void finished(Object result);

    /**
     * The computation failed; the message is shown. If canNavigateBack is false the wizard closes.
     */
    void failed(String message, boolean canNavigateBack);
}
