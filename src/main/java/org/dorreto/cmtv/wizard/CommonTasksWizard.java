package org.dorreto.cmtv.wizard;

import java.awt.Component;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.WizardPage;

/**
 * The entry to the wizards: a first page choosing the task, then the wizard for it.
 */
public class CommonTasksWizard
{
	/**
	 * The toArray prototype for page lists. It must stay empty.
	 */
	static final WizardPage[] WIZARD_PAGES_ARRAY = new WizardPage[0];

	static final String CHOOSE_TASK = "Choose a task";

	private Wizard consensusMapWiz;
	private Wizard dataAggregationWiz;

	/**
	 * Shows the common tasks wizard in a modal dialog.
	 */
	public static void show () {
		WizardDisplayer.showWizard(new CommonTasksWizard().createWizard());
	}

	/**
	 * The task wizards are created when their choice is first made, and then kept for this run.
	 */
	Wizard createWizard () {
		final ButtonGroup group = new ButtonGroup();
		final WizardPage page = new WizardPage(CHOOSE_TASK, CHOOSE_TASK) {
				protected String validateContents (final Component c, final Object event) {
					return group.getSelection() == null ? "Choose a task" : null;
				}
			};
		page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
		final String[] tasks = new String[] { ConsensusMapWizard.STEP_NAME, DataAggregationWizard.STEP_NAME };
		for (int i = 0; i < tasks.length; i++) {
			final JRadioButton b = new JRadioButton(tasks[i]);
			b.setName(tasks[i]);
			group.add(b);
			page.add(b);
		}
		return new WizardBranchController(page) {
				protected Wizard getWizardForStep (final String step, final Map settings) {
					if (Boolean.TRUE.equals(settings.get(ConsensusMapWizard.STEP_NAME))) {
						if (consensusMapWiz == null) { consensusMapWiz = new ConsensusMapWizard().getWizard(); }
						return consensusMapWiz;
					}
					if (Boolean.TRUE.equals(settings.get(DataAggregationWizard.STEP_NAME))) {
						if (dataAggregationWiz == null) { dataAggregationWiz = new DataAggregationWizard().getWizard(); }
						return dataAggregationWiz;
					}
					return null;
				}
			}.createWizard();
	}
}
