// Stand-in for the org.netbeans.spi.wizard API: base pages whose continuation is chosen at run time.
package org.netbeans.spi.wizard;

import java.util.HashMap;
import java.util.Map;

/**
 * Its base pages run first; then getWizardForStep(step, settings) gives the wizard for the rest.
 * It is asked again whenever the settings may have changed, so it should not do heavy work.
 */
public abstract class WizardBranchController {
    private final WizardPage[] pages;
    final Map data = new HashMap();

    protected WizardBranchController(WizardPage page) {
        this(new WizardPage[] { page });
    }

    protected WizardBranchController(WizardPage[] pages) {
        this.pages = pages;
    }

    /**
     * The wizard that follows the base pages, given the settings so far; null when there is none yet.
     */
    protected abstract Wizard getWizardForStep(String step, Map settings);

    public Wizard createWizard() {
        return new Wizard(pages, this);
    }

    /**
     * Puts a value into the settings of every run that passes through this controller's pages.
     */
    public void putWizardData(Object key, Object value) {
        data.put(key, value);
    }
}
