/*
 * Chains three stages: a LoadMapDataWizard that fills the shared model, a two-page stage for
 * choosing maps and a correspondence service, and the caller's following wizard. getWizard builds
 * and links the first two once, so repeated calls reuse the same pages and change only what comes
 * after the service page. The comparison is computed when the user leaves the service page. Its
 * result reaches the screen only if setMapComparisonTable was called before then.
 */
package org.dorreto.cmtv.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.MapComparisonTable;
import org.dorreto.cmtv.MapListTable;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.datamodel.impl.NonTransitiveMapComparisonModel;
import org.dorreto.cmtv.isys.Utils;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.service.DetermineCorrespondences;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Constructs a map comparison: loads maps into the shared model (or takes the loaded ones), lets the
 * user choose the maps and a correspondence service, computes the comparison into the map
 * comparison table, then passes control to the following wizard.
 */
class MapComparisonWizard
{
	/**
	 * CHOOSE_MAPS is both the title of the map page and the settings key of its selected maps;
	 * SERVICE is the list's component name, the key under which its selected label is stored.
	 */
	static final String
		CHOOSE_MAPS = "Choose maps to compare",
		CHOOSE_SERVICE = "Choose correspondence service",
		SERVICE = "correspondenceSvc";

	private final MapModel mapModel;
	private MapComparisonTable mapComparisonTable;
	private LoadMapDataWizard loadWizard;
	private ControlPassingWizard comparePages;

	MapComparisonWizard (final MapModel sharedModel) {
		mapModel = sharedModel;
	}

	void setMapComparisonTable (final MapComparisonTable table) {
		mapComparisonTable = table;
	}

	/**
	 * The pages are built once; each call only sets the wizard that follows.
	 */
	Wizard getWizard (final Wizard following) {
		if (comparePages == null) {
			comparePages = new ControlPassingWizard(new WizardPage[] { getChooseMapsPage(), getChooseServicePage() });
			// Whether the loaded-maps choice is offered is decided here, on the first call only.
			loadWizard = new LoadMapDataWizard(GlobalMapModel.getInstance().getAllMaps().size() > 0, " for comparison");
			loadWizard.setMapModel(mapModel);
			loadWizard.setFollowingWizard(comparePages.createWizard());
		}
		// This is set on every call, so the latest caller's wizard follows the service page.
		comparePages.setFollowingWizard(following);
		return loadWizard.createWizard();
	}

	WizardPage getChooseMapsPage () {
		// At least two maps must be chosen, with no upper bound.
		return new ChooseMapsPage(new MapListTable(mapModel, false), Integer.valueOf(2), null, CHOOSE_MAPS);
	}

	WizardPage getChooseServicePage () {
		final List sortedServices = Utils.getSortedServiceList(DetermineCorrespondences.class);
		final String[] labels = Utils.makeServiceLabels(sortedServices);
		final Map label2svc = new HashMap();
		// The labels parallel the sorted services index by index, so each label maps back to its
		// service.
		for (int i = 0; i < labels.length; i++) {
			label2svc.put(labels[i], sortedServices.get(i));
		}
		final JList svcList = new JList(labels);
		svcList.setName(SERVICE);
		svcList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselecting the first entry lets the page validate without a click when a service
		// exists.
		if (labels.length > 0) { svcList.setSelectedIndex(0); }
		final WizardPage retval = new WizardPage(CHOOSE_SERVICE, CHOOSE_SERVICE) {
				protected String validateContents (final Component c, final Object event) {
					if (labels.length == 0) { return "No correspondence service is available"; }
					return svcList.getSelectedValue() == null ? "Choose a correspondence service" : null;
				}
				public WizardPanelNavResult allowNext (final String stepName, final Map settings, final Wizard wizard) {
					final DetermineCorrespondences svc = (DetermineCorrespondences)label2svc.get(settings.get(SERVICE));
					final Collection maps = (Collection)settings.get(CHOOSE_MAPS);
					// Stays on the page when the label maps to no service or fewer than two maps
					// are recorded.
					if (svc == null || maps == null || maps.size() < 2) { return WizardPanelNavResult.REMAIN_ON_PAGE; }
					return new WizardPanelNavResult() {
							// The computation is deferred into this result and is shown with a
							// busy indicator.
							public boolean isUseBusy () { return true; }
							public void start (final Map settings, final ResultProgressHandle progress) {
								if (mapComparisonTable == null) {
									progress.failed("No map comparison table to show the comparison in", true);
									return;
								}
								final LinearlyLocatedObject[][] rows = CompMapViewer.findCorrespondences(mapModel, svc, maps);
								if (rows == null || rows.length == 0) {
									progress.failed("No correspondences found between given maps, using " + svc.getDisplayName(), true);
									return;
								}
								final NonTransitiveMapComparisonModel cm = new NonTransitiveMapComparisonModel("Comparison of " + maps + " using " + svc.getDisplayName());
								cm.addCorrespondences(rows);
								try {
									// invokeAndWait runs the table update on the Swing event
									// thread and waits for it, so finished is reported only once
									// the table holds the new model.
									SwingUtilities.invokeAndWait(new Runnable() {
											public void run () { mapComparisonTable.setMapComparisonModel(cm, false); }
										});
								}
								catch (Exception e) {
									progress.failed("Failed to show the comparison: " + e.getMessage(), true);
									return;
								}
								progress.finished(null);
							}
						};
				}
			};
		retval.setLayout(new BorderLayout());
		retval.add(new JScrollPane(svcList), BorderLayout.CENTER);
		return retval;
	}
}
