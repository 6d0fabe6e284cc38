// Stand-in for the org.netbeans.spi.wizard API: the answer of allowNext/allowFinish, possibly a deferred computation.
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * PROCEED and REMAIN_ON_PAGE answer at once; any other instance is run with start(settings, progress)
 * on a background thread, and the move happens when it calls progress.finished (not when it fails).
 */
public abstract class WizardPanelNavResult {
    public static final WizardPanelNavResult PROCEED = new Immediate();
    public static final WizardPanelNavResult REMAIN_ON_PAGE = new Immediate();

    protected WizardPanelNavResult() {
    }

    /**
     * True to show an indeterminate busy indicator rather than a progress bar while start runs.
     */
    public boolean isUseBusy() {
        return false;
    }

    public abstract void start(Map settings, ResultProgressHandle progress);

    boolean isDeferred() {
        return this != PROCEED && this != REMAIN_ON_PAGE;
    }

    private static final class Immediate extends WizardPanelNavResult {
        public void start(Map settings, ResultProgressHandle progress) {
            progress.finished(null);
        }
    }
}
