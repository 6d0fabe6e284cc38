/*
 * Builds the wizard flow that ends in creating a consensus map. getWizard checks whether the
 * viewer's active comparison model holds any comparisons. If it does, a first page offers to
 * choose an existing comparison or construct a new one. If not, the flow goes straight through a
 * MapComparisonWizard. Every route ends in a single anchor-selection page, whose finish result
 * builds, positions, publishes and shows the map. Pages, the table and the branch wizard are
 * created lazily and cached in fields, and the one MapComparisonTable carries the chosen
 * comparison model from earlier steps to the anchor page and to finish.
 */
package org.dorreto.cmtv.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.dorreto.cmtv.MapComparisonTable;
import org.dorreto.cmtv.MapComparisonTree;
import org.dorreto.cmtv.datamodel.ActiveMapComparisonModel;
import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.datamodel.impl.DefaultMapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.isys.CompMapViewerProvider;
import org.dorreto.cmtv.services.ConsensusMapAnchorPositioner;
import org.dorreto.cmtv.services.ConsensusMapMarkerPositioner;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.util.MultiMap;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Wizard for creating a consensus map and other wizards it requires branching to
 */
class ConsensusMapWizard {
    static final String STEP_NAME = "Create Consensus Map";
    /**
     * Also the settings key under which the selected correspondences are stored and later read in
     * allowFinish.
     */
    static final String CHOOSE_ANCHORS = "Choose Anchor Markers";
    static final String CHOOSE_EXISTING_OR_CONSTRUCT = "Choose Existing Map Comparison Or Construct New";
    /**
     * Also the radio button name; the branch reads settings under this name and expects
     * Boolean.TRUE when it is selected.
     */
    static final String CHOOSE_EXISTING = "Choose Map Comparison";
    static final String CONSTRUCT_NEW = "Construct New Map Comparison";
    static final String MAP_COMPARISON_CHOICE = "Map Comparison Choice";
    /**
     * Model that receives the consensus map; it is shared with the MapComparisonWizard and added
     * to GlobalMapModel on finish.
     */
    MapModel mapModel = new DefaultMapModel();
    MapComparisonWizard mcWizard;
    Wizard chooseExistingOrConstructNewWiz;
    ControlPassingWizard chooseExistingWiz;
    MapComparisonTable mapComparisonTable;
    WizardPage chooseExistingOrConstructPage;
    WizardPage chooseExistingMCM;
    WizardPage chooseAnchors;
    
    MapComparisonWizard getMapComparisonWizard() {
	if(mcWizard==null) {
	    mcWizard = new MapComparisonWizard(mapModel);
	}
	return mcWizard;
    }

    /**
     * A new consensus wizard is made on each call, but from the cached anchor page. With zero
     * comparisons the construct-first route is taken.
     */
    public Wizard getWizard() {
	Wizard consensusMapWiz = WizardPage.createWizard(getConsensusPages());
	ActiveMapComparisonModel amcm = CompMapViewerProvider.getInstance().getWrapper().getViewer().getActiveMapComparisonModel();
	if(amcm.getAllMapComparisons().size() > 0 ) {
	    //		CHOOSE_EXISTING_OR_CONSTRUCT includes options to either choose existing model or construct new
	    //  	then run consensus wizard
	    return getChooseExistingOrConstructNewWizard(consensusMapWiz);
	}
	//  	CONSTRUCT_NEW -> MapComparisonWizard  	then consensus wiz
	return getConstructMapComparisonFirstWizard(consensusMapWiz);
    }

    /**
     * The branch wizard is built once; it keeps the consensusMapWiz from the first call, so later
     * arguments are not used.
     */
    private Wizard getChooseExistingOrConstructNewWizard(final Wizard consensusMapWiz) {
	if(chooseExistingOrConstructNewWiz==null) {
	    final WizardBranchController branch = new WizardBranchController(getChooseExistingOrConstructPage()) {
		    public Wizard getWizardForStep(String s, Map settings) {
			// If neither button key holds TRUE, null is returned and no following wizard is shown.
			Object val = settings.get(CHOOSE_EXISTING);
			if(val != null && val.equals(Boolean.TRUE)) {
			    if(chooseExistingWiz==null) {
				chooseExistingWiz = new ControlPassingWizard(getChooseExistingMCMPage());
			    }
			    // The following wizard is reset on every branch decision, though the controller
			    // itself is created only once.
			    chooseExistingWiz.setFollowingWizard(consensusMapWiz);
			    return chooseExistingWiz.createWizard();
			}
			val = settings.get(CONSTRUCT_NEW);
			if (val != null && val.equals(Boolean.TRUE)) {
			    return getConstructMapComparisonFirstWizard(consensusMapWiz);
			}
			return null;
		    }
		};
	    chooseExistingOrConstructNewWiz = branch.createWizard();
	}
	return chooseExistingOrConstructNewWiz;
    }

    final Wizard getConstructMapComparisonFirstWizard(Wizard consensusMapWiz) {
	MapComparisonWizard mcWizard = getMapComparisonWizard();
	// Handing over the shared table lets the comparison built there reach the anchor page.
	mcWizard.setMapComparisonTable(getMapComparisonTable());
	return mcWizard.getWizard(consensusMapWiz);
    }
    
    WizardPage[] getConsensusPages() {
	ArrayList<WizardPage> pages = new ArrayList<WizardPage>();
	pages.add(getChooseAnchorMarkersPage());
	// toArray uses the given array for its element type, allocating a new one unless it is large
	// enough.
	return pages.toArray(CommonTasksWizard.WIZARD_PAGES_ARRAY);
    }

    MapComparisonTable getMapComparisonTable() {
	if(mapComparisonTable==null) {
	    mapComparisonTable = new MapComparisonTable(CompMapViewerProvider.getInstance().getWrapper().getViewer());
	    // Turns off the table's own consensus construction option within this wizard.
	    mapComparisonTable.setIncludeConsensusMapConstructionOption(false);
	}
	return mapComparisonTable;
    }
    
    WizardPage getChooseExistingOrConstructPage() {
	if(chooseExistingOrConstructPage==null) {
	    // The group allows only one selection at a time, and the page validates only once some
	    // button is selected.
	    final ButtonGroup buttonGroup = new ButtonGroup();
	    chooseExistingOrConstructPage = new WizardPage(CHOOSE_EXISTING_OR_CONSTRUCT,CHOOSE_EXISTING_OR_CONSTRUCT) {
		    protected String validateContents(Component comp, Object evt) {
			if (buttonGroup.getSelection() != null) {
			    return null;
			} else {
			    return "Make a choice";
			}
		    }
		};
	    chooseExistingOrConstructPage.setLayout(new BoxLayout(chooseExistingOrConstructPage, BoxLayout.Y_AXIS));
	    JRadioButton b = new JRadioButton(CHOOSE_EXISTING);
	    // The component name is the key under which the wizard records this button's state.
	    b.setName(CHOOSE_EXISTING);
	    buttonGroup.add(b);
	    chooseExistingOrConstructPage.add(b);
	    b = new JRadioButton(CONSTRUCT_NEW);
	    b.setName(CONSTRUCT_NEW);
	    buttonGroup.add(b);
	    chooseExistingOrConstructPage.add(b);
	}
	return chooseExistingOrConstructPage;
    }
    
    WizardPage getChooseExistingMCMPage() {
	if(chooseExistingMCM==null) {
	    final MapComparisonTree mapComparisonTree =
		new MapComparisonTree(CompMapViewerProvider.getInstance().getWrapper().getViewer());
	    chooseExistingMCM = new WizardPage(CHOOSE_EXISTING,CHOOSE_EXISTING) {
		    protected String validateContents(Component c, Object event) {
			MultiMap selectedCM2Maps = mapComparisonTree.getSelectedComparisonModel2Maps();
			// Requires a selection whose size is exactly one; otherwise the page stays invalid.
			if(selectedCM2Maps==null || selectedCM2Maps.size() != 1) {
			    return("Choose a map comparison (or >= 2 maps from a comparison)");
			}
			// These side effects run each time validation succeeds: global contents are added to
			// mapModel, and the first key becomes the table's comparison model.
			mapModel.addContents(GlobalMapModel.getInstance());
			getMapComparisonTable().setMapComparisonModel((MapComparisonModel) selectedCM2Maps.keySet().iterator().next(), false);
			return null;
		    }
		    protected CustomComponentListener createCustomComponentListener() {
			return new CustomComponentListener() {
				// Ensures the tree selection listener is registered once even if accept is called
				// repeatedly.
				boolean listenerAdded = false;
				public boolean accept(Component c) {
				    if (c.equals(mapComparisonTree)) {
					if (!listenerAdded) {
					    listenerAdded = true;
					    mapComparisonTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
						    public void valueChanged(TreeSelectionEvent e) {
							// Keeps the wizard settings current as the tree selection changes.
							putWizardData(MAP_COMPARISON_CHOICE, mapComparisonTree.getSelectedComparisonModel2Maps());
						    }
						});
					}
					return true;
				    }
				    return false;
				}
				public String keyFor(Component c) {
				    if (c.equals(mapComparisonTree)) {
					return MAP_COMPARISON_CHOICE;
				    }
				    return null;
				}
				public Object valueFor(Component c) {
				    if (c.equals(mapComparisonTree)) {
					return mapComparisonTree.getSelectedComparisonModel2Maps();
				    }
				    return null;
				}
				// No notifier is used; updates arrive through the selection listener added in
				// accept.
				public void startListeningTo(Component c, CustomComponentNotifier n) {
				}
				public void stopListeningTo(Component c) {
				}
			    };
		    }
		};
	    chooseExistingMCM.add(new JScrollPane(mapComparisonTree));
	}
	return chooseExistingMCM;
    }

    WizardPage getChooseAnchorMarkersPage() {
	if(chooseAnchors==null) {
	    chooseAnchors = new WizardPage(CHOOSE_ANCHORS,CHOOSE_ANCHORS) {
		    protected String validateContents(Component c, Object evt) {
			// For example, one selected correspondence gives length 1 and blocks the page with
			// this message.
			if(getMapComparisonTable().getSelectedCorrespondences().length < 2 ) {
			    return "At least two correspondences must be selected as anchors";
			}
			return null;
		    }
		    protected CustomComponentListener createCustomComponentListener() {
			return new CustomComponentListener() {
				boolean listenerAdded = false;
				public boolean accept(Component c) {
				    if (c.equals(getMapComparisonTable())) {
					if (!listenerAdded) {
					    listenerAdded = true;
					    getMapComparisonTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
						    public void valueChanged(ListSelectionEvent e) {
							// Stored value is cast to LinearlyLocatedObject[][] in allowFinish, so
							// it must be of that type.
							putWizardData(CHOOSE_ANCHORS, getMapComparisonTable().getSelectedCorrespondences());
						    }
                        });
					}
					return true;
				    }
				    return false;
				}
				public String keyFor(Component c) {
				    if (c.equals(getMapComparisonTable())) {
					return CHOOSE_ANCHORS;
				    }
				    return null;
				}
				public Object valueFor(Component c) {
				    if (c.equals(getMapComparisonTable())) {
					return getMapComparisonTable().getSelectedCorrespondences();
				    }
				    return null;
				}
				public void startListeningTo(Component c, CustomComponentNotifier n) {
				}
				public void stopListeningTo(Component c) {
				}
			    };
		    }
		    public WizardPanelNavResult allowFinish(String step, Map settings, Wizard wizard) {
			// Anchors and both positioners are read when finish is requested and captured for the
			// result run below.
			final LinearlyLocatedObject[][] anchors = (LinearlyLocatedObject[][]) settings.get(CHOOSE_ANCHORS);
			final ConsensusMapAnchorPositioner anchorPlacement = getMapComparisonTable().getAnchorPositioner();
			final ConsensusMapMarkerPositioner nonAnchorPlacement = getMapComparisonTable().getMarkerPositioner();
			// The result checks both services, builds the ConsensusMap from mapModel and the
			// table's comparison model, then positions anchors before markers.
			return new WizardPanelNavResult() {
				public void start(Map m, ResultProgressHandle progress) {
				    if (anchorPlacement == null) {
					progress.failed("No anchor placement service available", true);
					return;
				    }
				    if (nonAnchorPlacement == null) {
					progress.failed("No inter-anchor placement service available", true);
					return;
				    }
				    try {
					MapComparisonModel mapComparisonModel =
					    getMapComparisonTable().getMapComparisonModel();
					ConsensusMap consensusMap = new ConsensusMap(
										     mapModel,
										     (LinearObject[]) mapComparisonModel.getMapsCompared().toArray(
																	       new LinearObject[0]), mapComparisonModel);
					anchorPlacement.positionAnchors(consensusMap, anchors);
					nonAnchorPlacement.positionMarkers(consensusMap);
					// Reached only after both positioning calls return without an exception.
					GlobalMapModel.getInstance().addContents(mapModel);
					consensusMap.autoVisualize(
								   CompMapViewerProvider.getInstance().getWrapper().getViewer());
				    } catch (Exception e) {
					progress.failed("Failed to create consensus: " + e.getMessage(), true);
					return;
				    }
				    progress.finished(null);
				}
			    };
		    }
		};
	    // The table sits in a scroll pane in the center, with its menu bar above it.
	    chooseAnchors.setLayout( new BorderLayout() );
	    chooseAnchors.add( new JScrollPane(getMapComparisonTable()), BorderLayout.CENTER);
	    chooseAnchors.add( getMapComparisonTable().getMenuBar(), BorderLayout.NORTH);
	}
	return chooseAnchors;
    }
}
