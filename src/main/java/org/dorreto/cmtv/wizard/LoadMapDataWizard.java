package org.dorreto.cmtv.wizard;

import java.awt.Component;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Loads maps into a map model, from a file (LoadFromFile) or by identifier from a host service
 * (LoadFromIdSvc), or takes the maps already loaded in the viewer; then passes control to the
 * following wizard. The following wizard is looked up only when the run reaches it, so it may be set
 * after createWizard.
 */
class LoadMapDataWizard
{
	static final String
		CHOOSE_SOURCE = "Choose how to load maps",
		FROM_FILE = "Load maps from a file",
		BY_ID = "Load maps by identifier from a service",
		USE_LOADED = "Use the maps already loaded";

	private final boolean globalModelHasMaps;
	private final String stepSuffix;
	private MapModel mapModel;
	// a wizard with no pages of its own that passes control to the following wizard once it is set
	private final ControlPassingWizard following = new ControlPassingWizard(new WizardPage[0]);
	private final LoadFromFile loadFromFile;
	private final LoadFromIdSvc loadFromIdSvc;
	private WizardBranchController branch;

	LoadMapDataWizard (final boolean globalModelHasMaps, final String stepSuffix) {
		this.globalModelHasMaps = globalModelHasMaps;
		this.stepSuffix = stepSuffix;
		loadFromFile = new LoadFromFile(following.createWizard(), null, stepSuffix);
		loadFromIdSvc = new LoadFromIdSvc(following.createWizard(), null, stepSuffix);
	}

	void setMapModel (final MapModel mod) {
		mapModel = mod;
		loadFromFile.setMapModel(mod);
		loadFromIdSvc.setMapModel(mod);
	}

	void setFollowingWizard (final Wizard wiz) {
		following.setFollowingWizard(wiz);
	}

	Wizard createWizard () {
		if (branch == null) {
			branch = new WizardBranchController(getChooseSourcePage()) {
					protected Wizard getWizardForStep (final String step, final Map settings) {
						if (Boolean.TRUE.equals(settings.get(FROM_FILE + stepSuffix))) { return loadFromFile.createWizard(); }
						if (Boolean.TRUE.equals(settings.get(BY_ID + stepSuffix))) { return loadFromIdSvc.createWizard(); }
						if (Boolean.TRUE.equals(settings.get(USE_LOADED + stepSuffix))) { return following.passControlTo; }
						return null;
					}
				};
		}
		return branch.createWizard();
	}

	private WizardPage getChooseSourcePage () {
		final ButtonGroup group = new ButtonGroup();
		final WizardPage retval = new WizardPage(CHOOSE_SOURCE + stepSuffix, CHOOSE_SOURCE + stepSuffix) {
				protected String validateContents (final Component c, final Object event) {
					return group.getSelection() == null ? "Choose where the maps come from" : null;
				}
				public WizardPanelNavResult allowNext (final String stepName, final Map settings, final Wizard wizard) {
					// The loaded maps are copied into the wizard's model, unless that is the viewer's own.
					if (Boolean.TRUE.equals(settings.get(USE_LOADED + stepSuffix)) &&
					    mapModel != null && mapModel != GlobalMapModel.getInstance()) {
						mapModel.addContents(GlobalMapModel.getInstance());
					}
					return WizardPanelNavResult.PROCEED;
				}
			};
		retval.setLayout(new BoxLayout(retval, BoxLayout.Y_AXIS));
		final String[] choices = globalModelHasMaps ? new String[] { USE_LOADED, FROM_FILE, BY_ID } : new String[] { FROM_FILE, BY_ID };
		for (int i = 0; i < choices.length; i++) {
			final JRadioButton b = new JRadioButton(choices[i]);
			b.setName(choices[i] + stepSuffix);
			group.add(b);
			retval.add(b);
		}
		return retval;
	}
}
