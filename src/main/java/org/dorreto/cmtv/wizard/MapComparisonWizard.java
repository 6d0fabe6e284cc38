package org.dorreto.cmtv.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.dorreto.cmtv.MapComparisonTable;
import org.dorreto.cmtv.MapListTable;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.datamodel.impl.NonTransitiveMapComparisonModel;
import org.dorreto.cmtv.isys.CompMapViewerProvider;
import org.dorreto.cmtv.isys.Utils;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.service.DetermineCorrespondences;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.util.MultiHashMap;
import org.dorreto.util.MultiMap;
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
			loadWizard = new LoadMapDataWizard(GlobalMapModel.getInstance().getAllMaps().size() > 0, " for comparison");
			loadWizard.setMapModel(mapModel);
			loadWizard.setFollowingWizard(comparePages.createWizard());
		}
		comparePages.setFollowingWizard(following);
		return loadWizard.createWizard();
	}

	WizardPage getChooseMapsPage () {
		return new ChooseMapsPage(new MapListTable(mapModel, false), Integer.valueOf(2), null, CHOOSE_MAPS);
	}

	WizardPage getChooseServicePage () {
		final List sortedServices = Utils.getSortedServiceList(DetermineCorrespondences.class);
		final String[] labels = Utils.makeServiceLabels(sortedServices);
		final Map label2svc = new HashMap();
		for (int i = 0; i < labels.length; i++) {
			label2svc.put(labels[i], sortedServices.get(i));
		}
		final JList svcList = new JList(labels);
		svcList.setName(SERVICE);
		svcList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (labels.length > 0) { svcList.setSelectedIndex(0); }
		final WizardPage retval = new WizardPage(CHOOSE_SERVICE, CHOOSE_SERVICE) {
				protected String validateContents (final Component c, final Object event) {
					if (labels.length == 0) { return "No correspondence service is available"; }
					return svcList.getSelectedValue() == null ? "Choose a correspondence service" : null;
				}
				public WizardPanelNavResult allowNext (final String stepName, final Map settings, final Wizard wizard) {
					final DetermineCorrespondences svc = (DetermineCorrespondences)label2svc.get(settings.get(SERVICE));
					final Collection maps = (Collection)settings.get(CHOOSE_MAPS);
					if (svc == null || maps == null || maps.size() < 2) { return WizardPanelNavResult.REMAIN_ON_PAGE; }
					return new WizardPanelNavResult() {
							public boolean isUseBusy () { return true; }
							public void start (final Map settings, final ResultProgressHandle progress) {
								if (mapComparisonTable == null) {
									progress.failed("No map comparison table to show the comparison in", true);
									return;
								}
								final LinearlyLocatedObject[][] rows = findCorrespondences(svc, maps);
								if (rows.length == 0) {
									progress.failed("No correspondences found between given maps, using " + svc.getDisplayName(), true);
									return;
								}
								final NonTransitiveMapComparisonModel cm = new NonTransitiveMapComparisonModel("Comparison of " + maps + " using " + svc.getDisplayName());
								cm.addCorrespondences(rows);
								try {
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

	/**
	 * Runs the service over the IsysObjects that represent the objects on each map (one input row per
	 * map), and turns each group it returns back into the mapped objects those IsysObjects represent.
	 */
	LinearlyLocatedObject[][] findCorrespondences (final DetermineCorrespondences svc, final Collection maps) {
		final MultiMap mapsWithObjects = mapModel.getMapsWithMappedObjects();
		final MultiHashMap rep2objects = new MultiHashMap();
		final Object[][] input = new Object[maps.size()][];
		int i = 0;
		for (final Iterator itr = maps.iterator(); itr.hasNext(); i++) {
			final Collection objects = mapsWithObjects.getAll(itr.next());
			final Collection reps = new LinkedHashSet();
			if (objects != null) {
				for (final Iterator itr2 = objects.iterator(); itr2.hasNext(); ) {
					final LinearlyLocatedObject llo = (LinearlyLocatedObject)itr2.next();
					final Collection objReps = mapModel.getObjectRepresentationsForMappedObject(llo);
					if (objReps == null) { continue; }
					for (final Iterator itr3 = objReps.iterator(); itr3.hasNext(); ) {
						final Object rep = itr3.next();
						if (rep instanceof IsysObject) {
							reps.add(rep);
							rep2objects.put(rep, llo);
						}
					}
				}
			}
			input[i] = reps.toArray();
		}
		final Object[][] groups = svc.determineCorrespondences(input);
		final List rows = new ArrayList();
		for (int g = 0; groups != null && g < groups.length; g++) {
			final Collection row = new LinkedHashSet();
			for (int j = 0; j < groups[g].length; j++) {
				final Collection objects = rep2objects.getAll(groups[g][j]);
				if (objects != null) { row.addAll(objects); }
			}
			if (row.size() > 1) {
				rows.add(row.toArray(new LinearlyLocatedObject[row.size()]));
			}
		}
		return (LinearlyLocatedObject[][])rows.toArray(new LinearlyLocatedObject[rows.size()][]);
	}
}
