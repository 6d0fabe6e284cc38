/*
 * Branch controller that shows its own page or pages and then always hands over to the wizard last
 * given to setFollowingWizard, ignoring step and settings; with none set it returns null.
 */
package org.dorreto.cmtv.wizard;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

class ControlPassingWizard extends WizardBranchController {
    Wizard passControlTo;

    ControlPassingWizard(WizardPage page) {
	super(page);
    }

    ControlPassingWizard(WizardPage[] pages) {
	super(pages);
    }

    ControlPassingWizard setFollowingWizard(Wizard wiz) {
	passControlTo = wiz;
	return this;
    }
	
    public Wizard getWizardForStep(String step, Map settings) {
	return passControlTo;
    }
}
