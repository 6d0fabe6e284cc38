// Stand-in for the org.netbeans.spi.wizard API: a wizard, a run of pages optionally followed by the wizard its branch controller picks.
package org.netbeans.spi.wizard;

/**
 * A wizard: its own pages, then (if it came from a WizardBranchController) whatever wizard the
 * controller returns for the last of them. Show it with WizardDisplayer.showWizard.
 */
public final class Wizard {
    final WizardPage[] pages;
    final WizardBranchController branch;

    Wizard(WizardPage[] pages, WizardBranchController branch) {
        this.pages = pages;
        this.branch = branch;
    }

    /**
     * The wizard that follows this one's last page, or null when none (yet).
     */
    Wizard following(String step, java.util.Map settings) {
        return branch == null ? null : branch.getWizardForStep(step, settings);
    }
}
