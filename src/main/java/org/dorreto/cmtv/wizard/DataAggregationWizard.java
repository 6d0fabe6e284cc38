/*
 * Builds a wizard that loads target maps, lets the user pick some of them, and loads further maps
 * that are kept only if they combine with those picks. It then opens one display per chosen
 * target, combined with the chosen extra maps in a chosen style. The steps run in a chain built
 * with setFollowingWizard: target loading, the target choice, combinable loading, then the combine
 * and style pages. The combinable model filters its input against the current selection in
 * targetMapsListTable, so targets must be chosen before that data is loaded.
 */
package org.dorreto.cmtv.wizard;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.dorreto.cmtv.MapListTable;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.datamodel.impl.DefaultMapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.geometry.impl.MapCombinabilityManager;
import org.dorreto.cmtv.isys.CompMapViewerProvider;
import org.dorreto.cmtv.isys.CompMapViewerWrapper;
import org.dorreto.cmtv.isys.MapInternalFrameClient;
import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.util.MultiHashMap;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

class DataAggregationWizard
{
	
	static final String STEP_NAME = "Construct aggregate view";

	static final String STYLES = "Styles";

	private LoadMapDataWizard targetMapsDataWizard;

	private LoadMapDataWizard combinableMapsDataWizard;

	private MapModel targetMapsModel = new DefaultMapModel();
	/**
	 * Overrides the adding methods so that only maps combinable with the selected targets, and
	 * objects located on them, enter this model.
	 */
	private MapModel combinableMapsModel = new DefaultMapModel() {
		public void addMaps (final Map maps2ObjectRepresentations) {
			super.addMaps(filterMapsForCombinable(maps2ObjectRepresentations));
		} // end of addMaps(...)		
		// Keeps an object only when containsMap accepts its linear object, so objects on maps that
		// addMaps rejected are dropped; this relies on maps being added before their objects.
		public void addMappedObjects (final Map mappedObjects2ObjectRepresentations) {
			final Map reallyAdd = new MultiHashMap();
			final Iterator itr = mappedObjects2ObjectRepresentations.keySet().iterator();
			while (itr.hasNext()) {
				final LinearlyLocatedObject llo = (LinearlyLocatedObject)itr.next();
				if (containsMap(llo.getPositionOnLinearObject().getLinearObject()))
					reallyAdd.put(llo, mappedObjects2ObjectRepresentations.get(llo));
			}
			super.addMappedObjects(reallyAdd);
		} // end of addMappedObjects(...)
		// The scratch model holds the incoming maps plus the whole target model, so the manager
		// can relate new maps to targets. Targets found combinable are then removed, so a map
		// already loaded as a target is not offered for combining.
		Map filterMapsForCombinable (final Map maps2ObjectRepresentations) {
			final DefaultMapModel preFilteringModel = new DefaultMapModel();
			preFilteringModel.addMaps(maps2ObjectRepresentations);
			preFilteringModel.addContents(targetMapsModel);
			final Map retval = filterForCombinable(preFilteringModel, maps2ObjectRepresentations);
			final Iterator itr = targetMapsModel.getAllMaps().iterator();
			while (itr.hasNext()) {
				retval.remove(itr.next());
			}
			return retval;
		} // end of filterMapsForCombinable(...)
		// Collects, in a set so that duplicates collapse, the maps combinable with each selected
		// target, using the reference, consensus or plain lookup according to the target's kind.
		// Each collected key is then paired with its entry in m, and a key missing from m gets
		// null.
		Map filterForCombinable (final MapModel preFilteringModel, final Map m) {			
			final MapCombinabilityManager mcMgr = CompMapViewerProvider.getInstance().getWrapper().getMapCombinabilityManager();
			final Collection reallyAdd = new HashSet();
			final Iterator itr = targetMapsListTable.getSelectedMaps().iterator();
			while (itr.hasNext()) {
				final LinearObject map = (LinearObject)itr.next();
				final Collection combinable;
				if (targetMapsModel.isReference(map)) {
					combinable = mcMgr.findCombinableMapsForReferenceMap(map, preFilteringModel, Collections.EMPTY_SET, targetMapsModel);
				}
				else if (map instanceof ConsensusMap) {
					combinable = mcMgr.findCombinableMaps((ConsensusMap)map, preFilteringModel).keySet();
				}
				else {
					combinable = mcMgr.findCombinableMaps(map, preFilteringModel);
				}
				reallyAdd.addAll(combinable);
			}
			final Map filtered = new HashMap();
			final Iterator combinableItr = reallyAdd.iterator();
			while (combinableItr.hasNext()) {
				final Object key = combinableItr.next();
				filtered.put(key, m.get(key));
			}
			return filtered;
		} // end of filterForCombinable(...)
	};

	private ControlPassingWizard chooseTargetsWizard;
	
	/**
	 * Both loaders get true only when the global model already holds at least one map.
	 */
	DataAggregationWizard () {
		if (GlobalMapModel.getInstance().getAllMaps().size() > 0) {
			targetMapsDataWizard = new LoadMapDataWizard(true, " for target");
			combinableMapsDataWizard = new LoadMapDataWizard(true, " for combined");
		}
		else {
			targetMapsDataWizard = new LoadMapDataWizard(false, " for target");
			combinableMapsDataWizard = new LoadMapDataWizard(false, " for combined");
		}
		targetMapsDataWizard.setMapModel(targetMapsModel);
		combinableMapsDataWizard.setMapModel(combinableMapsModel);
		// getFirstPages also assigns targetMapsListTable, which the combinable filter reads, so it
		// runs here before any combinable data can arrive.
		chooseTargetsWizard = new ControlPassingWizard(getFirstPages());
		targetMapsDataWizard.setFollowingWizard(chooseTargetsWizard.createWizard());
		chooseTargetsWizard.setFollowingWizard(combinableMapsDataWizard.createWizard());
		combinableMapsDataWizard.setFollowingWizard(WizardPage.createWizard(getSecondPages()));		
	} // end of DataAggregationWizard()
	
	public Wizard getWizard () {
		return targetMapsDataWizard.createWizard();
	}

	MapListTable targetMapsListTable;
	
	/**
	 * Replaces targetMapsListTable, which the filter and the finish step read for the selected
	 * targets.
	 */
	WizardPage[] getFirstPages () {
		final Collection retval = new ArrayList();
		targetMapsListTable = new MapListTable(targetMapsModel, CompMapViewerProvider.getInstance().getWrapper().getViewer());
		retval.add(new ChooseMapsPage(targetMapsListTable, Integer.valueOf(1), null, "Choose target maps"));
		return (WizardPage[])retval.toArray(CommonTasksWizard.WIZARD_PAGES_ARRAY);
	}

	MapListTable combinableMapsListTable;
	
	/**
	 * Replaces combinableMapsListTable, whose model and selection the finish step passes to
	 * combineMaps.
	 */
	WizardPage[] getSecondPages () {
		final Collection retval = new ArrayList();
		combinableMapsListTable = new MapListTable(combinableMapsModel, false);
		retval.add(new ChooseMapsPage(combinableMapsListTable, Integer.valueOf(1), null, targetMapsModel, true, "Choose maps to combine"));
		retval.add(new ChooseVisualizationStylePage());
		return (WizardPage[])retval.toArray(CommonTasksWizard.WIZARD_PAGES_ARRAY);
	}

	class ChooseVisualizationStylePage extends WizardPage
	{
		Map<String, MapDisplayConfiguration> styles = new HashMap<>();
		JList styleList;

		ChooseVisualizationStylePage() {
			super("Choose visual style", "Choose visual style");
			// The path is relative to the working directory, and each line reads name=path to a
			// configuration file.
			try (BufferedReader br = new BufferedReader(new FileReader("Components/cmtv/conf/styleRegistry.txt"))) {
				String line;
						       
				while ((line = br.readLine()) != null) {
					// split drops trailing empty strings, so "a=" gives one token and "a=b=c"
					// gives three; both are skipped, like a line with no equals sign.
					String[] tokens = line.split("=");
					if (tokens.length != 2) {
						System.err.println("ignoring: " + line);
						continue;
					}
					// A style whose file fails to load is printed and left out of the list.
					try {
						styles.put(tokens[0], MapDisplayConfiguration.readConfiguration(new FileInputStream(tokens[1])));
					} catch (Exception e) {
						System.err.println(e.getMessage()); // ignore
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Built even when the registry can't be read, so the page still validates.
			styleList = new JList(styles.keySet().toArray());
			// The wizard keeps the selected value in its settings under this component name, which
			// is how allowFinish finds the chosen style.
			styleList.setName(STYLES);
			styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			add(new JScrollPane(styleList));
		}
		
		protected String validateContents (final Component c, final Object event) {
			if (styleList.getSelectedValues().length == 0)
				return "Choose a visualization style";
			else 
				return null;
		}
		
		public WizardPanelNavResult allowFinish (final String stepName, final Map settings, final Wizard wizard) {
			// A name with no loaded configuration gives null here and keeps the user on the page.
			final MapDisplayConfiguration style = styles.get(settings.get(STYLES));
			if (style == null) { return WizardPanelNavResult.REMAIN_ON_PAGE; }
			else {
				return new WizardPanelNavResult() {
						public void start (final Map settings, final ResultProgressHandle progress) {
							// When the target model is the global model, nothing is copied;
							// otherwise only the selected target maps are added.
							if (!GlobalMapModel.getInstance().equals(targetMapsModel)) {
								GlobalMapModel.getInstance().addContents(targetMapsModel, targetMapsListTable.getSelectedMaps());
							}
							final CompMapViewerWrapper wrapper = CompMapViewerProvider.getInstance().getWrapper();
							wrapper.getViewer().setDefaultMapDisplayConfiguration(style);
							final Iterator itr = targetMapsListTable.getSelectedMaps().iterator();
							while (itr.hasNext()) {
								// Each selected target gets its own display, combined with the
								// same selected combinable maps.
								final MapInternalFrameClient mifc = wrapper.addMapDisplay((LinearObject)itr.next());
								mifc.combineMaps(null, combinableMapsListTable.getMapModel(), 
								                 combinableMapsListTable.getSelectedMaps(), false, false); 
							}
							progress.finished(null);					
						}
					};
			}
		}
		
	}
	
}
