/*
 * Reports the consensus wizard's map comparison table selection as wizard data under
 * CHOOSE_ANCHORS. accept registers a selection listener on the table once and pushes each new set
 * of selected correspondences through the branch controller. The table is read from
 * wizard.mapComparisonTable directly, so until getMapComparisonTable has created it, no component
 * matches. Start and stop do nothing, because updates come from that selection listener.
 */
package org.dorreto.cmtv.wizard;

import java.awt.Component;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

class MapTableComponentListener extends WizardPage.CustomComponentListener {
    /**
     * Guards against adding a second selection listener when accept is called more than once.
     */
    boolean listenerAdded = false;
    final WizardBranchController branch;
    final ConsensusMapWizard wizard;

    MapTableComponentListener(WizardBranchController b, ConsensusMapWizard w) {
	super();
	branch = b; wizard = w;
    }

    public boolean accept(final Component c) {
	if (c.equals(wizard.mapComparisonTable)) {
	    if (!listenerAdded) {
		listenerAdded = true;
		wizard.mapComparisonTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
			    // Data goes through the branch controller rather than a page.
			    branch.putWizardData(ConsensusMapWizard.CHOOSE_ANCHORS, wizard.mapComparisonTable.getSelectedCorrespondences());
			}
		    });
	    }
	    return true;
	}
	return false;
    }
	
    public String keyFor(Component c) {
	if (c.equals(wizard.mapComparisonTable)) {
	    return ConsensusMapWizard.CHOOSE_ANCHORS;
	}
	return null;
    }
	
    public Object valueFor(Component c) {
	if (c.equals(wizard.mapComparisonTable)) {
	    return wizard.mapComparisonTable.getSelectedCorrespondences();
	}
	return null;
    }

    public void startListeningTo(Component c, WizardPage.CustomComponentNotifier n) {
    }
	
    public void stopListeningTo(Component c) {
    }
}
