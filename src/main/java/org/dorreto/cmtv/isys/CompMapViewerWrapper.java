/*
 * Bridges an ISYS object system and a comparative map viewer. Incoming IsysObjects that carry
 * LinearObjects (maps) or LinearlyLocatedObjects (mapped objects) are indexed, then added to a
 * MapModel with labels and back-references, and can be shown in map displays. The constructor
 * subscribes to ISYS selection events and forwards them to one MapInternalFrameClient per open
 * frame. init then wires a model listener, the viewer, its popup menu and per-aspect rules, label
 * factories, comparators and classifiers. Menu actions list, retrieve or parse maps through ISYS
 * services and pass the results to handleRetrievedMaps; sessions are saved and restored as one
 * object stream whose read order must mirror its write order.
 */
package org.dorreto.cmtv.isys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.InternalFrameUI;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.ListSelectionDialog;
import org.dorreto.cmtv.MapDisplayListener;
import org.dorreto.cmtv.MapInternalFrame;
import org.dorreto.cmtv.datamodel.ActiveMapComparisonModel;
import org.dorreto.cmtv.datamodel.DataWidgetModel;
import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.MapModelListener;
import org.dorreto.cmtv.datamodel.PropertyAssignmentRulesModel;
import org.dorreto.cmtv.datamodel.impl.DefaultPropertyAssignmentRulesModel;
import org.dorreto.cmtv.datamodel.impl.GlobalDataWidgetModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.datamodel.impl.InversePWA;
import org.dorreto.cmtv.datamodel.impl.NonTransitiveMapComparisonModel;
import org.dorreto.cmtv.geometry.impl.InterMapCoordinateConversionManager;
import org.dorreto.cmtv.geometry.impl.MapCombinabilityManager;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.services.ClassificationStrategy;
import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.ServiceRegistry;
import org.dorreto.cmtv.services.TypeValueMappedObjectInclusionRule;
import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.dorreto.isys.objectmodel.CrossName;
import org.dorreto.isys.objectmodel.Description;
import org.dorreto.isys.objectmodel.ECNumber;
import org.dorreto.isys.objectmodel.ExperimentalFactor;
import org.dorreto.isys.objectmodel.GeneSymbol;
import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.objectmodel.MarkerName;
import org.dorreto.isys.objectmodel.Name;
import org.dorreto.isys.objectmodel.PairwiseAlignment;
import org.dorreto.isys.objectmodel.PhenotypicTraitName;
import org.dorreto.isys.objectmodel.Type;
import org.dorreto.isys.objectmodel.impl.IdentifierImpl;
import org.dorreto.isys.service.AnnotatedLinearObject;
import org.dorreto.isys.service.AnnotatedLinearObjectParser;
import org.dorreto.isys.service.DataListingForGivenDataService;
import org.dorreto.isys.service.MapListing;
import org.dorreto.isys.service.RetrieveAnnotatedLinearObjectService;
import org.dorreto.isys.service.RetrieveIsysObjectById;
import org.dorreto.isys.service.RetrieveIsysObjectCollectionByIds;
import org.dorreto.isys.service.TableViewerService;
import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.AsynchronousService;
import org.dorreto.isys.system.Client;
import org.dorreto.isys.system.DataModelRegistry;
import org.dorreto.isys.system.DefaultIsysObject;
import org.dorreto.isys.system.DefaultIsysObjectCollection;
import org.dorreto.isys.system.DynamicDataService;
import org.dorreto.isys.system.DynamicViewerService;
import org.dorreto.isys.system.Isys;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.system.IsysObjectCollection;
import org.dorreto.isys.system.Service;
import org.dorreto.isys.system.event.DeselectAllEvent;
import org.dorreto.isys.system.event.IsysEvent;
import org.dorreto.isys.system.event.IsysEventListener;
import org.dorreto.isys.system.event.ItemDeselectedEvent;
import org.dorreto.isys.system.event.ItemHiddenEvent;
import org.dorreto.isys.system.event.ItemSelectedEvent;
import org.dorreto.isys.system.event.ItemShownEvent;
import org.dorreto.isys.util.IsysActionFactory;
import org.dorreto.util.MultiHashMap;
import org.dorreto.util.MultiHashMapHashSet;
import org.dorreto.util.MultiMap;

/**
 * Implements MapDisplayListener so it learns when map frames open and close, and Client so it can
 * be the owner passed when registering ISYS event listeners.
 */
public class CompMapViewerWrapper implements MapDisplayListener,Client {
    private static final Isys isys = Isys.getInstance();

    private static final Logger LOGGER = Logger.getLogger("org.dorreto.cmtv.isys.CompMapViewerWrapper");

    // the data model
    MapModel mapModel;

    // the default property assignment rules
    PropertyAssignmentRulesModel paRules; 

    // converts an ISYS-wrapped data model into viewer display actions
    CompMapViewer viewer;

    /**
     * A single callback instance serves as this wrapper's DynamicViewerService. Each frame's
     * context-dependent container is registered with it when the frame opens and deregistered when
     * it closes, and retrieveSelected recognises it by type to hand dynamic services the current
     * selection.
     */
    private GetDataForDataCallback getDataForDataCallback = new GetDataForDataCallback();


    // returns the callback that serves as this wrapper's DynamicViewerService
    DynamicViewerService getDynamicViewerServiceForCDC() { return getDataForDataCallback; }


    // keep a list of all the incoming IsysObjects that contain
    // LinearObjects or LinearlyLocatedObjects
    Set allIOs = new HashSet();

    // keep a list of all the incoming IsysObjects that contain
    // LinearObjects or LinearlyLocatedObjects, that have been added
    // to the data model.
    Set addedIOs = new HashSet();

    // keep a list of all the unique Type values that have been seen in IsysObj annotation.
    private Set typeInsts = new HashSet();
    
    // object that knows which maps can be aligned
    private MapCombinabilityManager mapCombineMgr;
    
    /**
     * Set by mapDisplayAdded to the client of the most recently opened frame and read back by
     * addMapDisplay; mapDisplayRemoved clears it when that frame closes.
     */
    MapInternalFrameClient lastClientAdded; 

    /**
     * Order matters here: listeners are registered first, then init builds the viewer against the
     * global map model, and only then can loadPARules run, because it uses the paRules and viewer
     * that init assigns.
     */
    public CompMapViewerWrapper() {

	// register for events:
	// 1. forward events received to all MapInternalFrameClient instances
	// latter objects will dispatch to all components that are listeners
	// for the events
	IsysEventListener fwdingEvtListener = new IsysEventListener() {
		// Fans each item selected, deselected, shown or hidden event out to the handler of every
		// client in clientMap, which holds one client per open map frame; with no frames open the
		// event goes nowhere.
		public void handleEvent(IsysEvent event) {
		    Iterator itr = clientMap.values().iterator();
		    while(itr.hasNext()) {
			MapInternalFrameClient mifc = (MapInternalFrameClient)itr.next();
			mifc.getGeneralIsysEventHandler().handleEvent(event);
		    }
		}
	    };
	Isys.getInstance().addEventListener(ItemSelectedEvent.class, fwdingEvtListener, this);
	Isys.getInstance().addEventListener(ItemDeselectedEvent.class, fwdingEvtListener, this);
	Isys.getInstance().addEventListener(ItemShownEvent.class, fwdingEvtListener, this);
	Isys.getInstance().addEventListener(ItemHiddenEvent.class, fwdingEvtListener, this);

	// 2. clear the map model selection on deselect-all events
	class DeselectAllListener implements IsysEventListener {
	    public void handleEvent(IsysEvent e) {
		// The singleton is looked up when the event arrives, so after a session load has replaced
		// it through setInstance, the loaded model's selection is the one cleared.
		GlobalMapModel.getInstance().clearSelection();
	    }
	}
	DeselectAllListener deselectAllHandler = new DeselectAllListener();
	Isys.getInstance().addEventListener(DeselectAllEvent.class, deselectAllHandler, this);

	// No viewer exists yet, so init builds one around the global map model; the null arguments are
	// only used on the re-initialise path.
	init(GlobalMapModel.getInstance(),
	     null,
	     null,
	     null,
	     null,
	     null);

	loadPARules();
    }


    /**
     * Called from the constructor with nulls and again from readSessionFromBinaryFile with the
     * deserialized models. The first call creates the viewer and later calls re-initialise it
     * instead. Each call adds a fresh model listener and popup listener and rebuilds
     * mapCombineMgr. The rule, factory, comparator and classifier installers can run a second time
     * because duplicate registrations are swallowed.
     */
    private void init(MapModel mapModel,
		      DataWidgetModel dataWidgetModel,
		      ActiveMapComparisonModel activeComparisons, 
		      InterMapCoordinateConversionManager coordinateConverter,
		      PropertyAssignmentRulesModel paRules,
		      Collection moirs) {
        this.mapModel = mapModel;

	// Keeps allIOs and the equivalence index in step with the model. Any IsysObject that
	// represents a newly added map or mapped object goes through handleNewIsysObject, whose own
	// membership check makes repeats harmless.
	this.mapModel.addMapModelListener(new MapModelListener() {
		public void mapsAdded(Collection maps) {
		    Iterator itr = maps.iterator();
		    while(itr.hasNext()) {
			LinearObject map = (LinearObject)itr.next();
			Collection ors = CompMapViewerWrapper.this.mapModel.getObjectRepresentationsForMap(map);
			Iterator itr2 = ors.iterator();
			while(itr2.hasNext()) {
			    Object o = itr2.next();
			    if(o instanceof IsysObject) { CompMapViewerWrapper.this.handleNewIsysObject((IsysObject)o); }
			}
		    }
		}
		public void mapsRemoved(Collection maps) {}
		public void mappedObjectsAdded(Collection mappedObjects) {
		    Iterator itr = mappedObjects.iterator();
		    while (itr.hasNext())
		    {
			// Each added object is cast to LinearlyLocatedObject. addLinearlyLocatedObjects stores
			// its representations as the owning IsysObject plus a trimmed string label, and only
			// the IsysObject entries count here.
			LinearlyLocatedObject mo = (LinearlyLocatedObject)itr.next();
			Collection ors = CompMapViewerWrapper.this.mapModel.getObjectRepresentationsForMappedObject(mo);
			boolean foundIO = false; 
			Iterator itr2 = ors.iterator();
			while(itr2.hasNext()) {
			    Object o = itr2.next();
			    if(o instanceof IsysObject)
			    { CompMapViewerWrapper.this.handleNewIsysObject((IsysObject)o); foundIO = true; }
			}

			// if there is at least one IsysObject that contains
			// the added LinearlyLocatedObject, then the added LLO
			// has already been handled.  
			// otherwise, we must create an IO here, associate it 
			// with the LLO, and invoke handleNewIsysObject with
			// the new IO.
			// this covers LLOs added to the model without any IO.
			// the above handles the case of the LLO being associated
			// with the IO in the wrapper at creation time.
			if(foundIO) { continue; }

			// A bare mapped object is given a DefaultIsysObject whose only attribute is the object
			// itself, so selection and equivalence lookups later find an IsysObject for it like
			// any other.
			IsysObject wrappingIO = new DefaultIsysObject(new IsysAttribute[] {mo});
			// add to global IO collection
			CompMapViewerWrapper.this.handleNewIsysObject(wrappingIO);
			// add ref back to LLO *after* calling handleNewIsysObject
			CompMapViewerWrapper.this.mapModel.addObjectRepresentationForMappedObject(mo, wrappingIO);
		    }
		}
		public void mappedObjectsRemoved(Collection mappedObjects) {}
		public void selectionStateChanged(Collection changedObjects, boolean selected) {}
		public void selectionCleared() {}
		public void visibilityStateChanged(Collection changedObjects, boolean visible) {}
	    });

	if(viewer == null) {
	    viewer = new CompMapViewer(this.mapModel);
	    viewer.addMapDisplayListener(this);
	} else { viewer.init(this.mapModel,
			     dataWidgetModel,
			     activeComparisons, 
			     coordinateConverter,
			     paRules,
			     moirs); }

	// Rebuilt on every init, so it uses the converter and string mungers of the viewer as
	// currently initialised, including after a session load.
	mapCombineMgr = new MapCombinabilityManager(viewer.getInterMapCoordinateConversionManager(),
						    viewer.getAvailableStringMungers());
	    
	this.paRules = viewer.getPropertyAssignmentRulesModel();
	// The listener goes on the popup obtained for an empty set, and it adds items each time that
	// popup is about to show.
	final JPopupMenu popup = viewer.getPopupMenu(Collections.EMPTY_SET);
	popup.addPopupMenuListener(new PopupMenuListener() {
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

		    // The selection is resolved to IsysObjects when the popup opens, so both the
		    // given-data action and the ISYS actions act on what is selected at that moment.
		    IsysObjectCollection ioc = getSelectedIsysObjectCollection();
		    installLoadDataForGivenDataServices(ioc, 
							popup,
							CompMapViewerWrapper.this.getGlobalMapModel(),
							getDataForDataCallback);

		    // Returning when there are no ISYS actions leaves out the separator but keeps the
		    // given-data action added just above.
		    Action[] isysActions = IsysActionFactory.getAllIsysActions(ioc, new Client[]{}, null);
		    if(isysActions.length == 0) return;
		    JPopupMenu popup = (JPopupMenu)e.getSource(); 
		    popup.addSeparator();
		    for(int i=0; i<isysActions.length; i++) {
			popup.add(isysActions[i]);
		    }
		}
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
		public void popupMenuCanceled(PopupMenuEvent e) {}			
	    });

	installMappedObjectInclusionRules();
	installFactories();
	installMenuItems();
	registerComparators();
	registerClassifiers();
    }


    
    // define default rules for MappedObject Inclusion
    private void installMappedObjectInclusionRules() {
	// Builds one MappedObjectInclusionRule per aspect class and registers it under its own
	// description. Registering the same description again throws IllegalArgumentException, which
	// is ignored, so init can run more than once.
	final ServiceRegistry sr = ServiceRegistry.getInstance();

	Class[] aspects = getAspects();
	for(int i=0; i<aspects.length; i++) {
	    MappedObjectInclusionRule moir = new IsysAttributeTypeMappedObjectInclusionRule(aspects[i]);
	    try {
	    sr.registerService(moir.getDescription(), 
			       MappedObjectInclusionRule.class, 
			       moir);
	    } catch (IllegalArgumentException ia) { /* thrown when a MOIR of this type already installed */ }
	}
    }
    
    // make ILWF for the appropriate interfaces
    private void installFactories() {
	final ServiceRegistry sr = ServiceRegistry.getInstance();

	Class[] aspects = getAspects();
	for(int i=0; i<aspects.length; i++) {
	    // Each label factory is built with one aspect class and the mapModel field as it stands at
	    // this call.
	    LinearMapWidgetFactory f = new IsysAttributeLabelWidgetFactory(mapModel, aspects[i]);
	    try {
	    sr.registerService(f.getDescription(), 
			       LinearMapWidgetFactory.class, 
			       f);
	    } catch (IllegalArgumentException ia) { /* thrown when a LMWF of this type already installed */ }
	}
    }

    /**
     * Places items in three groups. Load actions go into a File > Load submenu if one exists,
     * otherwise into a new "Isys:Map Data" menu. The session save item goes into File > Save or
     * the File menu itself. The rule-loading item goes into View or a new "Isys:View" menu. A new
     * menu is attached only when it ended up with items.
     */
    private void installMenuItems() {
	// add new menu item(s) to an existing AND/OR to a new top-level menu item
	
	JMenuBar menuBar = viewer.getJMenuBar();

	JMenu menu = null;
	JMenuItem mi = null; 
	
	// see if "File" menu item exists
	boolean newMenu = false;
	for(int i=0; i<menuBar.getMenuCount(); i++) {
	    menu = menuBar.getMenu(i);
	    if(menu.getText().equals("File")) { break; }
	    menu = null; // no File menu leaves it null
	}
	
	// see if "Load" menu item exists
	for(int i=0; i<menuBar.getMenuCount(); i++) {
	    JMenu m = menuBar.getMenu(i);
	    // A Load submenu under File replaces the File menu as the target and gets a separator, so
	    // the added items form their own group.
	    if(m.getText().equals("File")) {
		for(int j=0; j<m.getItemCount(); j++) {
		    JMenuItem jmi = m.getItem(j);
		    if((jmi instanceof JMenu) &&
		       (((JMenu)jmi).getText().equals("Load"))) {
			menu = (JMenu)jmi;
			menu.addSeparator();
			break;
		    }
		}
		if(menu != null) { break; } // from loop searching for "Load"
	    }
	}

	// With no File > Load found, the load items are collected in a menu of their own, which is
	// attached to the bar further down.
	if(menu == null) {
	    menu = new JMenu("Isys:Map Data");
	    newMenu = true;
	}

	
	
	
	// Each AnnotatedLinearObjectParser implementation known to ISYS gets one item labelled with
	// the type of the first file format it reports, so each parser must report at least one
	// format.
	final Object[] mapParsingSvcs = isys.getInterfaceImplementations(AnnotatedLinearObjectParser.class);
	if(mapParsingSvcs.length > 0) {
	    JMenu parserMenu = new JMenu("Load data from file");
	    menu.add(parserMenu);
	    for(int i=0; i<mapParsingSvcs.length; i++) {
		final AnnotatedLinearObjectParser parserObj = (AnnotatedLinearObjectParser)mapParsingSvcs[i];
		mi = new JMenuItem("Load data from " + parserObj.getFileFormatsHandled()[0].getType());
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // The chosen file is parsed with its file name as the Identifier and
			    // createGraphics false, so its maps enter the model without opening a display. The
			    // stream is closed by try-with-resources, and any failure is shown together with
			    // the file name.
			    File infile = viewer.chooseFileToOpen();
			    if(infile == null) return;
			    try (InputStream in = new FileInputStream(infile)) { parseIntoDataModel(in,
						     new IdentifierImpl(infile.getName()),
						     parserObj,
						     false);
			    } catch(Exception e2) {
				e2.printStackTrace();
				JOptionPane.showMessageDialog(viewer.getMainFrame(), "Problem parsing file: " + 
							      infile.getName() + "\n" + e2.getMessage());
			    }
			}
		    });
		parserMenu.add(mi);
	    }
	}

	// Each of these adds its action only when at least one service of its kind is available.
	installMapListingAndRetrievalServices(menu);
	installMapRetrievalByIdServices(menu);

	// The session load item is added in every case, after any parser and retrieval items.
	mi = new JMenuItem("Load CMTV ISYS Session");
	mi.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    readSessionFromBinaryFile();
		}
        });
	menu.add(mi);

	if(newMenu) {
	    if(menu.getItemCount() > 0)
		menuBar.add(menu); 
	}
	
	// add option to output session

	menu = null;
	mi = null;
	
	// see if "File" menu item exists
	for(int i=0; i<menuBar.getMenuCount(); i++) {
	    menu = menuBar.getMenu(i);
	    if(menu.getText().equals("File")) { break; }
	}
	// The File menu itself is the fallback target when it has no Save submenu.
	for(int i=0; i<menuBar.getMenuCount(); i++) {
	    JMenu m = menuBar.getMenu(i);
	    if(m.getText().equals("File")) {
		menu = m;
		for(int j=0; j<m.getItemCount(); j++) {
		    JMenuItem jmi = m.getItem(j);
		    if((jmi instanceof JMenu) &&
		       (((JMenu)jmi).getText().equals("Save"))) {
			menu = (JMenu)jmi;
			menu.addSeparator();
			break;
		    }
		}
		if(menu != null) { break; } // from loop searching for "Save"
	    }
	}
	
	// Saving goes through writeSessionToBinaryFile, which fixes the stream layout.
	mi = new JMenuItem("Save CMTV ISYS Session");
        mi.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    writeSessionToBinaryFile();
		}
	    });
	menu.add(mi);

	menuBar = viewer.getJMenuBar();
	// see if "View" menu item exists
	menu = null;
	newMenu = false; 
	for(int i=0; i<menuBar.getMenuCount(); i++) {
	    JMenu m = menuBar.getMenu(i);
	    // An existing View menu is reused with a separator; otherwise "Isys:View" is created
	    // below.
	    if(m.getText().equals("View")) {
		menu = m;
		menu.addSeparator();
		break;
	    }
	}
	if(menu == null) {
	    menu = new JMenu("Isys:View");
	    newMenu = true;
	}

	mi = new JMenuItem("Load IsysAttribute-based property assignments from file");
	mi.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    
		    File infile = viewer.chooseFileToOpen();
		    if(infile == null) return;
		    try {
			// One rule is made per chosen file, then added and activated together so it takes
			// effect at once. The paRules field read here is the one set by the latest init.
			Collection c = Collections.singleton(FileBasedIsysAttrPropertyAssignmentRuleFactory.makeRule(infile));
			paRules.addRules(c);
			paRules.activateRules(c);
		    } catch(IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(viewer.getMainFrame(),
						      "problem loading new display rule: " + ioe.getMessage(),
						      "CMTV ERROR", JOptionPane.ERROR_MESSAGE);
			
		    } } });
	menu.add(mi);

	if(newMenu) {
	    if(menu.getItemCount() > 0) {
	    viewer.getMainFrame().getJMenuBar().add(menu);
	    }
	}

    }
        
    public MapCombinabilityManager getMapCombinabilityManager()
    {
        return mapCombineMgr;
    }   

    
    /**
     * The shorter overloads default to the global map model and to not recording the objects in
     * addedIOs.
     */
    public void addLinearlyLocatedObjects(Collection ios)
    {
        addLinearlyLocatedObjects(ios, GlobalMapModel.getInstance());
    }

    public void addLinearlyLocatedObjects(Collection ios, MapModel mapModel)
    {
	addLinearlyLocatedObjects(ios,false,mapModel);
    }

    /**
     * Adds the mapped objects held by IsysObjects to mapModel. Each LinearlyLocatedObject
     * attribute is recorded with its IsysObject and, if non-blank, its trimmed toString as
     * representations. A PairwiseAlignment also adds an InversePWA entry so the alignment is seen
     * from the other map's side. Its two linear objects form a map pair for grouping, and its
     * located object is queued as a map or as an IsysObject whose maps are added. Maps are added
     * inside the loop and mapped objects in bulk after it.
     */
    public void addLinearlyLocatedObjects(Collection ios, boolean addToAdded, MapModel mapModel)
    {
        MultiMap mappedObjects2IsysObjects = new MultiHashMap(ios.size());
        MultiMap inversePWAs2IsysObjects = new MultiHashMap(ios.size());
        MultiMap mapPair2PWA = new MultiHashMap();
	
        Iterator itr = ios.iterator();
        while (itr.hasNext())
        {
            IsysObject io = (IsysObject)itr.next();
	    // addedIOs grows only when the caller asks for it; the default overloads pass false.
	    if(addToAdded) { addedIOs.add(io); }
	    
            handleNewIsysObject(io);
            Set pwaMaps = new HashSet();
            Set pwaMapIOs = new HashSet();
            Iterator itr2 = io.getAttribute(LinearlyLocatedObject.class).iterator();
            while (itr2.hasNext())
            {
                LinearlyLocatedObject mappedObject = (LinearlyLocatedObject)itr2.next();
                mappedObjects2IsysObjects.put(mappedObject, io);
                String stringRep = mappedObject.toString();
                // A null or blank string form adds no label, so such a mapped object's only
                // representation is its IsysObject.
                if (stringRep != null) {
                    stringRep = stringRep.trim();
                    if (stringRep.length() > 0)
                        mappedObjects2IsysObjects.put(mappedObject, stringRep);
                }
                if (mappedObject instanceof PairwiseAlignment)
                {
                    inversePWAs2IsysObjects.put(new InversePWA((PairwiseAlignment)mappedObject), io);
                    // A Set, so an alignment from A to B and one from B to A share the key {A, B};
                    // an alignment whose two positions lie on the same map gives a one-element
                    // key.
                    Set mapPair = new HashSet();
                    mapPair.add(((PairwiseAlignment)mappedObject).getPositionOnLinearObject().getLinearObject());
                    mapPair.add(((PairwiseAlignment)mappedObject).getPositionOnLocatedObject().getLinearObject());
                    mapPair2PWA.put(mapPair, mappedObject);
		    if(((PairwiseAlignment)mappedObject).getLocatedObject() instanceof LinearObject)
		    { pwaMaps.add(((PairwiseAlignment)mappedObject).getLocatedObject()); }
		    if(((PairwiseAlignment)mappedObject).getLocatedObject() instanceof IsysObject)
		    { pwaMapIOs.add(((PairwiseAlignment)mappedObject).getLocatedObject()); }
                }
            }
	    // If the located object is a Map, need to get it added to the MapModel.  
	    // Can ignore it if it's already there
	    if(pwaMaps.size() > 0)
	    { mapModel.addMaps(pwaMaps); }
	    // If the located object of the PWAs is itself an IO, need to 
	    // add its associated maps and get those maps added to the MapModel
	    if(pwaMapIOs.size() > 0) {
		// The located IsysObjects are treated as maps and go through the one-argument
		// addLinearObjects, which adds them to the global map model rather than to the mapModel
		// passed here.
		addLinearObjects(pwaMapIOs);
	    }
        }
        // Bulk insertion after the loop; the inverse entries go in as a separate batch keyed by
        // their InversePWA wrappers.
        mapModel.addMappedObjects(mappedObjects2IsysObjects);
        mapModel.addMappedObjects(inversePWAs2IsysObjects);
        // Creates one comparison model per map pair. For example, two alignments between maps A
        // and B plus one between B and C give two NonTransitiveMapComparisonModels, with two and
        // one correspondences. Each correspondence pairs an alignment with its InversePWA.
        for (Iterator itr1 = mapPair2PWA.keySet().iterator(); itr1.hasNext(); )
        {
            Collection pwas = mapPair2PWA.getAll(itr1.next());
            if (pwas.size() > 0)
            {
                NonTransitiveMapComparisonModel cm = new NonTransitiveMapComparisonModel("Map comparisons based on PairwiseAlignments");
                ArrayList toAdd = new ArrayList(pwas.size());
                for (Iterator itr2 = pwas.iterator(); itr2.hasNext(); )
                {
                    PairwiseAlignment pwa = (PairwiseAlignment)itr2.next();
                    toAdd.add(new LinearlyLocatedObject[]{pwa, new InversePWA(pwa)});
                }
                cm.addCorrespondences((LinearlyLocatedObject[][])toAdd.toArray(new LinearlyLocatedObject[][]{}));
                viewer.addMapComparisonModel(cm);
            }
        }
    }

    public void addLinearObjects(Collection ios)
    {
        addLinearObjects(ios, GlobalMapModel.getInstance());
    }

    public void addLinearObjects(Collection ios, MapModel mapModel)
    {
        addLinearObjects(ios, false, mapModel);
    }

    /**
     * Adds the maps carried by IsysObjects to mapModel. Each LinearObject attribute gets two
     * representations: the IsysObject and a text label.
     */
    public void addLinearObjects(Collection ios, boolean addToAdded, MapModel mapModel)
    {
        MultiMap maps2IsysObjects = new MultiHashMap(ios.size());
        StringBuffer stringRep = new StringBuffer();
        Iterator itr = ios.iterator();
        while(itr.hasNext()) {
            IsysObject io = (IsysObject)itr.next();

            handleNewIsysObject(io);
	    if(addToAdded) { addedIOs.add(io); }
	    

	    // build the label from names, then descriptions, then identifiers,
	    // separated by ":"
	    stringRep.setLength(0);
	    
	    // For example, Name "chr1", Description "linkage group 1" and Identifier "X7" give
	    // "chr1:linkage group 1:X7"; an object with only an Identifier gets just "X7".
	    Iterator itr2 = io.getAttribute(Name.class).iterator();
	    while(itr2.hasNext()) {
		if(stringRep.length() > 0) { stringRep.append(":"); }
		Name nm = (Name)itr2.next();
		stringRep.append(nm.getName());
	    }
	    itr2 = io.getAttribute(Description.class).iterator();
	    while(itr2.hasNext()) {
		if(stringRep.length() > 0) { stringRep.append(":"); }
		Description dsc = (Description)itr2.next();
		stringRep.append(dsc.getDescription());
	    }
	    itr2 = io.getAttribute(Identifier.class).iterator();
	    while(itr2.hasNext()) {
		if(stringRep.length() > 0) { stringRep.append(":"); }
		Identifier id = (Identifier)itr2.next();
		stringRep.append(id.getIdentifier());
	    }
           
	    // Every map of the same IsysObject shares the one label built above, so an IsysObject with
	    // two maps labels both the same way.
	    Iterator itr3 = io.getAttribute(LinearObject.class).iterator();
            while(itr3.hasNext()) {
                Object map = itr3.next();
		// stringRep might be empty if there are no human-readable labels associated with this IO; it's
		// an empty buffer, not a null object.  in that case the map's own string form is used.
	        // by definition, any IO containing a LinearObject is itself a LinearObject
	        // even one that does not implement the interface
	        // so put both the wrapper object and the string rep for it.
		maps2IsysObjects.put(map, io);
		if(stringRep.length() == 0) { maps2IsysObjects.put(map, map.toString()); }
		else { maps2IsysObjects.put(map,stringRep.toString()); }
	    }
	}
	// A single bulk call adds every map and its representations. If the model reports mapsAdded,
	// the listener from init finds these IsysObjects already in allIOs and skips them.
	mapModel.addMaps(maps2IsysObjects);
    }

	/**
	 * Serializes addMapDisplay so that concurrent callers do not read each other's
	 * lastClientAdded.
	 */
	Object clientAddedLock = new Object();
    
    /**
     * Returns the client built in mapDisplayAdded. This is only the new map's client if the viewer
     * reports the new frame before its addMapDisplay returns; otherwise it is whatever was last
     * set, possibly null.
     */
    public MapInternalFrameClient addMapDisplay(LinearObject map)
    {
	// viewer.addMapDisplay notifies mapDisplayAdded, which sets lastClientAdded
	synchronized(clientAddedLock) {
	    viewer.addMapDisplay(map);
	    return lastClientAdded;
	}
    }

    /**
     * Maps each open frame to its MapInternalFrameClient; read by the event forwarder and by
     * mapDisplayRemoved.
     */
    Map clientMap = new HashMap();

    /**
     * Called by the viewer for each new frame, and directly by readSessionFromBinaryFile for
     * restored frames. It also registers the frame's context-dependent container with the shared
     * callback.
     */
    public void mapDisplayAdded(MapInternalFrame mif)
    {
	lastClientAdded = new MapInternalFrameClient(mif, this);
        getDataForDataCallback.registerContainer(mif.contextDependentContainer);
	
	clientMap.put(mif, lastClientAdded);
    }

    /**
     * Undoes mapDisplayAdded: the container is deregistered, the client is unregistered from ISYS
     * so it stops getting events, and the entry is dropped. A frame with no entry skips the
     * unregister step.
     */
    public void mapDisplayRemoved(MapInternalFrame mif)
    {
        getDataForDataCallback.deregisterContainer(mif.contextDependentContainer);
	
	Client c = (Client)clientMap.get(mif);
	if(c != null) {
	    isys.unregisterClient(c);
	}
	clientMap.remove(mif);
	if(lastClientAdded == c) { lastClientAdded = null; }
    }

    public CompMapViewer getViewer() { return viewer; }

    /**
     * Command-line entry point. Each argument is an identifier fetched through a
     * RetrieveAnnotatedLinearObjectService, either the default one or else the first one
     * registered. Failures are reported per argument and skipped, and any maps retrieved are added
     * and opened in displays.
     */
    public static void main(String[] args) throws Exception {
	CompMapViewerWrapper c = CompMapViewerProvider.getInstance().getWrapper();
	c.getViewer().show();

	RetrieveAnnotatedLinearObjectService retrievalSvc = (RetrieveAnnotatedLinearObjectService)
	    isys.getService(RetrieveAnnotatedLinearObjectService.class);
	if(retrievalSvc == null) {
	    Collection svcs = isys.getAllServices(RetrieveAnnotatedLinearObjectService.class);
	    if(svcs.size() > 0) { retrievalSvc = (RetrieveAnnotatedLinearObjectService)svcs.iterator().next(); }
	    else { JOptionPane.showMessageDialog(null, "no retrieval service loaded"); }
	}

	Collection maps = new ArrayList(args.length);
	for(int i=0; i<args.length; i++) {
	    try {
		AnnotatedLinearObject map = retrievalSvc.getAnnotatedLinearObject(new IdentifierImpl(args[i]));
		maps.add(map);
	    } catch(Exception e) {
		System.err.println("retrieval of " + args[i] + " failed: " + e.getMessage());
	    }
	}
	if(maps.size() > 0) {
	    c.handleRetrievedMaps(maps, retrievalSvc, true); 
	}
    }

    /**
     * ioList and fromSvc are parallel lists, where entry i came from service i, and selected holds
     * indices into both. For example, selected {0,2,3}, where entries 0 and 3 came from S1 and
     * entry 2 from S2, gives one S1 call with two objects and one S2 call with one.
     */
    void retrieveSelected(ArrayList ioList, ArrayList fromSvc, int[] selected, AsynchronousCallback handler) {
	// now sort these based on service so that all IOs retrieved from the same service can
	// be handed to the same service for retrieval simultaneously
	

	MultiMap svcs2ios = new MultiHashMap();
	for(int i=0; i<selected.length; i++) {
	    IsysObject io = (IsysObject)ioList.get(selected[i]);
	    Service svc = (Service)fromSvc.get(selected[i]);
	    svcs2ios.put(svc, io);
	}
	Iterator itr = svcs2ios.entrySet().iterator();
	while(itr.hasNext()) {
	    Map.Entry me = (Map.Entry)itr.next();
	    Service svc = (Service)me.getKey();
	    Collection ios = (Collection)me.getValue();
	    retrieveSelected(ios, svc, handler);
	}
    }

    /**
     * Prefers a batch RetrieveIsysObjectCollectionByIds tied to fromSvc; otherwise it makes one
     * RetrieveIsysObjectById call per Identifier attribute of each object. Results arrive through
     * handler, not as a return value. Errors are shown in a dialog, and in the per-identifier path
     * the loop then moves on to the next identifier.
     */
    public void retrieveSelected(Collection ios, Service fromSvc, AsynchronousCallback handler) {
	RetrieveIsysObjectCollectionByIds retrievalSvc;
	if((retrievalSvc = (RetrieveIsysObjectCollectionByIds)
	    isys.getService(RetrieveIsysObjectCollectionByIds.class, fromSvc)) != null) {
	    try {
		// Only given-data retrieval passes a GetDataForDataCallback, so only then is a dynamic
		// service handed the current selection as context before the call.
		if(retrievalSvc instanceof DynamicDataService &&
		   handler instanceof GetDataForDataCallback) {
	    	    ((DynamicDataService)retrievalSvc).setData(getSelectedIsysObjectCollection());
		}
		retrievalSvc.getIsysObjectCollection(ios, null, handler);
	    } catch(Exception e) {
		e.printStackTrace(); 
		JOptionPane.showMessageDialog(null, "Problem retrieving map: " + e.getMessage()); 
	    }
	}
	else {
	    // for each IO selected, send to service named 
	    Iterator itr2 = ios.iterator();
	    while(itr2.hasNext()) {
		IsysObject io = (IsysObject)itr2.next();
		Iterator itr3 = io.getAttribute(Identifier.class).iterator();
		while(itr3.hasNext()) {
		    try { 
			RetrieveIsysObjectById singleRetrievalSvc = (RetrieveIsysObjectById)
			    isys.getService(RetrieveIsysObjectById.class, fromSvc);
			
			Identifier id = (Identifier)itr3.next();
			singleRetrievalSvc.getIsysObject(id, null, handler); 
		    }
		    catch(Exception e) { e.printStackTrace(); 
		    JOptionPane.showMessageDialog(null, "Problem retrieving map: " + e.getMessage()); }
		}
	    }
	}
    }

    
    
    /**
     * Entry point for retrieved AnnotatedLinearObjects. maps must be modifiable because the
     * duplicate check removes entries from it. A collection that arrives empty is reported as
     * nothing retrieved, but one emptied by the check returns silently.
     */
    void handleRetrievedMaps(Collection maps, Service svc, boolean createGraphic) {
	if(maps.size() == 0) {
	    JOptionPane.showMessageDialog(null, "No sequences retrieved from service: " + svc.getDisplayName());
	    return;
	}
	
	checkIsysObjectsForDuplicateMaps(maps);
	
	addLinearObjects(maps);
	Iterator itr = maps.iterator();
	while(itr.hasNext()) {
	    AnnotatedLinearObject alo = (AnnotatedLinearObject)itr.next();
	    // Only annotations that carry a LinearlyLocatedObject attribute become mapped objects;
	    // their maps were added just before.
	    Collection annos = alo.getAnnotations().getObjectsWithAttributes(new Class[]{LinearlyLocatedObject.class});
	    addLinearlyLocatedObjects(annos);
	    if(createGraphic) {
		Iterator itr2 = alo.getAttribute(LinearObject.class).iterator();
		while(itr2.hasNext()) {
		    // With createGraphic set, one display opens per map attribute; the handlers for list
		    // retrieval and retrieval by identifier pass false.
		    addMapDisplay((LinearObject)itr2.next());
		}
	    }
	}
    }
    
    /**
     * Maps each equivalence-attribute class to the index that
     * DataModelRegistry.mapByAttributeValue builds from attribute values to IsysObjects. It is
     * written to session files, replaced when one is loaded, and queried by
     * getEquivalentMapObjects.
     */
    Map equiAttrHashes = new HashMap(10);
    /**
     * Registers an IsysObject once. Membership in allIOs, decided by the object's equals and
     * hashCode, makes later calls for the same object return at once, so everything below runs
     * once per object.
     */
    void handleNewIsysObject(IsysObject io) {
	// if this IsysObject is already in the collection, don't
	// bother processing it.
	if(allIOs.contains(io)) { return; }
	allIOs.add(io);

	// add any equivalence attributes to the global hashes
	Class[] equiAttrs = io.getEquivalenceAttributes();
	for(int i=0; i<equiAttrs.length; i++) {
	    Map equiAttrHash = (Map)equiAttrHashes.get(equiAttrs[i]); 
	    // Indexes are created lazily, one per attribute class, the first time any object declares
	    // that class as an equivalence attribute.
	    if(equiAttrHash == null) { 
		equiAttrHash = new HashMap(100);
		equiAttrHashes.put(equiAttrs[i], equiAttrHash);
	    }
	    
	    for(Iterator itr = io.getAttribute(equiAttrs[i]).iterator(); itr.hasNext(); ) {
		DataModelRegistry.mapByAttributeValue(equiAttrHash, 
						      equiAttrs[i], 
						      (IsysAttribute)itr.next(), 
						      io);
	    }
	}
	
	
	// if this IsysObject contains a Type value, we need
	// to create instances of the TypeValueMappedObjectInclusionRule
	// for that Type value

	for(Iterator itr=io.getAttribute(Type.class).iterator(); itr.hasNext(); ) {
	    Type t = (Type)itr.next();
	    String type = t.getType();
	    // typeInsts is keyed by the Type text, so two Type instances with the same text register
	    // rules only once: one rule built with true and one with false for that value.
	    if(!typeInsts.contains(type)) {
		typeInsts.add(type); 
		MappedObjectInclusionRule moir = new TypeValueMappedObjectInclusionRule(t, true);
		MappedObjectInclusionRule inverse_moir = new TypeValueMappedObjectInclusionRule(t, false);
		try {
		    ServiceRegistry.getInstance().registerService(moir.getDescription(),
								  MappedObjectInclusionRule.class,
								  moir);
		    ServiceRegistry.getInstance().registerService(inverse_moir.getDescription(),
								  MappedObjectInclusionRule.class,
								  inverse_moir);
		}    catch(IllegalArgumentException e) {
		    // thrown when a MOIR of this type already installed
		}
	    }
	}
    }

    void writeSessionToBinaryFile() {
	// The stream holds, in order: the map model, active comparison model, coordinate converter,
	// data widget model, equiAttrHashes, the registered MappedObjectInclusionRules, the default
	// display configuration, each open frame, and a null marker. readSessionFromBinaryFile reads
	// in exactly this order and stops at the null, so any change must be made in both methods.
	File outfile = viewer.chooseFileToSave();
	if(outfile == null) return;
	ObjectOutputStream oostream = null;

	    JInternalFrame[] openFrames =
		viewer.getDesktop().getAllFrames();
	    // these objects cannot be written directly to the stream.
	    // so set them to null before writing them
	    
	    InternalFrameUI[] savedUIs = new InternalFrameUI[openFrames.length];
	    // UI delegates are detached for the write and restored in the finally block even if
	    // writing fails, so the frames stay usable afterwards.
	    for(int i=0; i<openFrames.length; i++) {
		savedUIs[i] = openFrames[i].getUI();
		openFrames[i].setUI(null);
	    }
	try {
	    
	    oostream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(outfile)));
	    oostream.writeObject(viewer.getMapModel());
	    oostream.writeObject(viewer.getActiveMapComparisonModel());
	    oostream.writeObject(viewer.getInterMapCoordinateConversionManager());
	    oostream.writeObject(viewer.getDataWidgetModel());
	    oostream.writeObject(equiAttrHashes);
	    oostream.writeObject(ServiceRegistry.getInstance().getServicesByType(MappedObjectInclusionRule.class));
	    oostream.writeObject(viewer.getDefaultMapDisplayConfiguration());
	    for(int i=0; i<openFrames.length; i++) {
		oostream.writeObject(openFrames[i]);
	    }
	    // Ends the frame sequence; the reader's loop stops on this null.
	    oostream.writeObject(null);
	} catch(Exception e) { e.printStackTrace(); JOptionPane.showMessageDialog(null, "Write failed:\n" + e.getMessage());
	} finally {
	    // now set them back, whatever happened
	    for(int i=0; i<openFrames.length; i++) {
		openFrames[i].setUI(savedUIs[i]);
	    }
	    if(oostream != null) { try { oostream.close(); } catch (IOException e2) { } } }
    }


    // read the saved models from the stream,
    // re-initialize the viewer with them,
    // create display for each saved frame
    void readSessionFromBinaryFile() {
	File infile = viewer.chooseFileToOpen();
	if(infile == null) return;
	ObjectInputStream oistream = null; 
	try {
	    oistream = new ClassLoaderSavvyObjectInputStream(new BufferedInputStream(new FileInputStream(infile)));
	    // Each cast must match what writeSessionToBinaryFile wrote at that position; a mismatch
	    // throws, and the user sees the "Read failed" dialog.
	    MapModel mapModel = (MapModel)oistream.readObject();
            // this static must be set in order for static methods in the 
            // GlobalMapModel class to reference the mapModel just read. 
            GlobalMapModel.setInstance((GlobalMapModel)mapModel);
	    ActiveMapComparisonModel activeComparisons = (ActiveMapComparisonModel)oistream.readObject();
	    InterMapCoordinateConversionManager interMapCoordinateConversionManager = (InterMapCoordinateConversionManager)oistream.readObject();
	    // Property assignment rules are not stored in the stream, so a fresh empty model is handed
	    // to init.
	    PropertyAssignmentRulesModel paRulesModel = new DefaultPropertyAssignmentRulesModel();
	    
	    // the instance read from the stream is needed by the mapModel and
            // possibly by other objects referenced by this object
            GlobalDataWidgetModel dataWidgetModel = (GlobalDataWidgetModel)oistream.readObject();
            // this static must be set in order for static methods in the 
            // GlobalDataWidgetModel class to reference the dataWidgetModel just read. 
            GlobalDataWidgetModel.setInstance(dataWidgetModel);

	    // Replaces the equivalence index as a whole, so getEquivalentMapObjects now looks things
	    // up in the loaded session.
	    equiAttrHashes = (Map)oistream.readObject();
		
	    // install the new MOIRs
	    Collection moirs = (Collection)oistream.readObject();
		
	    // init must run before the configuration and frames are read, so that the viewer used by
	    // each frame's setup below already holds the loaded models.
	    init(mapModel, 
		 dataWidgetModel,
		 activeComparisons, 
		 interMapCoordinateConversionManager,
		 paRulesModel,
		 moirs); 

	    MapDisplayConfiguration config = (MapDisplayConfiguration)oistream.readObject(); 
	    viewer.setDefaultMapDisplayConfiguration(config);

	    MapInternalFrame mif = null;
	    // Frames are rebuilt until the null marker. Each one is reattached to the viewer, its
	    // listeners and the mouse adapter, placed on the desktop, indexed by its primary map,
	    // given a client through mapDisplayAdded, and shown.
	    while((mif = (MapInternalFrame)oistream.readObject()) != null) {
		mif.init(viewer);
		
		viewer.getMainFrame().addInternalFrameListeners(mif);
		// The frame's own map model is cast to MapModelListener so that it follows changes in the
		// loaded model.
		mapModel.addMapModelListener((MapModelListener)mif.getMapModel());
		// add a custom mouse adapter to the internal frame
		// if/when a popup menu is triggered, that adapter
		// will set a reference in the main frame to this
		// particular frame as the one clicked upon
		mif.getComponent(1).addMouseListener(viewer.getMainFrame().getInternalFrameMouseAdapter());
		mif.getComponent(1).addMouseMotionListener(viewer.getMainFrame().getInternalFrameMouseAdapter());
		viewer.getDesktop().add(mif);
		viewer.getMainFrame().getMap2Frames().put(mif.getPrimaryMap(), mif);
		
		// create and track a MapInternalFrameClient for this frame
		mapDisplayAdded(mif);

		mif.show();
	    }

	    // get a copy of the actively selected combination collections
	    MultiMap activeClone = (MultiMap)
		((MultiHashMapHashSet)activeComparisons.getActiveComparisons()).clone();
	    // clear the active combination collections:
	    activeComparisons.clearActiveComparisons();
	    
	    // re-activate each saved comparison for each of its map sets
	    for(Iterator itr = activeClone.keySet().iterator(); itr.hasNext(); ) {
		// The clone is iterated because clearActiveComparisons empties the live structure. Each
		// saved comparison is then activated again for every map set it had; for example, a
		// comparison saved as active for {A,B} and {B,C} gets two activateComparisonForMaps calls.
		MapComparisonModel mcm = (MapComparisonModel)itr.next();
		Collection mapSets = activeClone.getAll(mcm);
		for(Iterator itr2 = mapSets.iterator(); itr2.hasNext(); ) {
		    Collection maps = (Collection)itr2.next();
		    activeComparisons.activateComparisonForMaps(mcm, maps);
		}
	    }

	    // Map links are switched on and the viewer shown only once all frames and comparisons are
	    // in place.
	    viewer.getMainFrame().setMapLinksVisible(true);
	    viewer.show();
	    
	} catch(Exception e) { e.printStackTrace(); JOptionPane.showMessageDialog(null, "Read failed:\n" + e.getMessage()); }
	finally { if(oistream != null) { try { oistream.close(); } catch (IOException e2) { } } }
    }
    
    /**
     * Reads the viewer's current model rather than the mapModel field.
     */
    MapModel getGlobalMapModel() { return viewer.getMapModel(); }

    /**
     * Removes from ios each IsysObject whose map already has an IsysObject representation in the
     * viewer's model. A map known only as the target of an alignment, which
     * addLinearlyLocatedObjects adds without a wrapper, does not count, so retrieving it loads it
     * in full. If an IsysObject holds several maps and any one of them is already wrapped, the
     * whole object is removed.
     */
    private void checkIsysObjectsForDuplicateMaps(Collection ios) {
	// call this method on raw Collection of maps newly returned an
	// ISYS data retrieval service
	// detect duplicates, as determined by Map equals method

	// this method checks currently available IsysObject representations
	// and can only weed out duplicate maps that were wrapped as IsysObjects

	Map maps2ios = mapLinearObjectsToIsysObjects(ios);
	MapModel model = getGlobalMapModel();
	Iterator itr = maps2ios.entrySet().iterator();
	while(itr.hasNext()) {
	    Map.Entry me = (Map.Entry)itr.next();
	    LinearObject map = (LinearObject)me.getKey();
	    boolean wrapped = false; // a map present only as an alignment's target is not yet loaded
	    for(Iterator r = model.getObjectRepresentationsForMap(map).iterator(); r.hasNext(); ) { if(r.next() instanceof IsysObject) { wrapped = true; } }
	    if(wrapped) {
		// this map IsysObjects already exists in model, so remove it
		// from the input collection
		ios.remove(me.getValue());
	    }
	}
    }
    
    /**
     * Builds a map from each map to the IsysObject that carries it. An object with no LinearObject
     * attribute collection counts as its own map when it is an AnnotatedLinearObject and adds
     * nothing otherwise. When two objects carry equal maps, the later one takes the entry.
     */
    private Map mapLinearObjectsToIsysObjects(Collection ios) {
	HashMap retval = new HashMap();
	Iterator itr = ios.iterator();
	while(itr.hasNext()) {
	    IsysObject io = (IsysObject)itr.next(); 
	    Collection los = io.getAttribute(LinearObject.class);
	    if(los == null) {
		// if this IsysObject has no LinearObjects, check
		// to see if *it* is an annotated LinearObject
		if(io instanceof AnnotatedLinearObject) {
		    los = Collections.singleton(io);
		} else { los = Collections.EMPTY_SET; }
	    }
	    
	    Iterator itr2 = los.iterator();
	    while(itr2.hasNext()) {
		retval.put(itr2.next(), io);
	    }
	}
	return retval; 
	    
    }

    
    // INPUTS: InputStream data: raw flatfile data
    // Identifier id: identifier passed to the parser
    // AnnotatedLinearObjectParser parser: implementation to use for parsing
    // createGraphics: display objects created during parsing?
    public void parseIntoDataModel(InputStream data, Identifier id, AnnotatedLinearObjectParser parser,
				   boolean createGraphics) throws Exception {
	parseIntoDataModel(data, id, parser, GlobalMapModel.getInstance(), createGraphics);
    }
    /**
     * Maps are added to mapModel before the annotations, as in handleRetrievedMaps, and displays
     * open only when createGraphics is set.
     */
    public void parseIntoDataModel(InputStream data, Identifier id, AnnotatedLinearObjectParser parser, 
				   MapModel mapModel, boolean createGraphics) throws Exception {
	Collection maps = new ArrayList();
	Collection mos = new ArrayList();
	IsysObjectCollection ios = parser.parseData(data, id, null, null);
	for(Iterator itr = ios.iterator(); itr.hasNext(); ) {
	    // Each parsed object is cast to AnnotatedLinearObject, so a parser that returns any other
	    // IsysObject fails with ClassCastException, which the file menu action shows as a parsing
	    // problem.
	    AnnotatedLinearObject map = (AnnotatedLinearObject)itr.next();
	    maps.add(map);
	    for(Iterator itr2 = map.getAnnotations().iterator(); itr2.hasNext(); ) {
		mos.add(itr2.next());
	    }	
	}
	addLinearObjects(maps, mapModel);
	addLinearlyLocatedObjects(mos, mapModel);
	if(createGraphics) {
	    for(Iterator itr=maps.iterator(); itr.hasNext(); ) {
		for(Iterator itr2=((IsysObject)itr.next()).getAttribute(LinearObject.class).iterator(); itr2.hasNext(); ) {
		    addMapDisplay((LinearObject)itr2.next());
		}
	    }
	}
    }

    private void loadPARules() {
	// The property holds tab-separated rule file paths. For example, "a.rules<TAB>b.rules" where b
	// cannot be read loads one rule and lists b in a single warning dialog. Rules that did load
	// are still added and activated.
	String paRulesString = System.getProperty("org.dorreto.cmtv.FileBasedIsysAttributePropertyAssignmentRules"); 
	if(paRulesString == null) { return; }
	
	String[] toLoad = paRulesString.split("\\t");
	Collection rules = new ArrayList(toLoad.length); 
	StringBuffer errString = new StringBuffer();
	for(int i=0; i<toLoad.length; i++) {
	    try { rules.add(FileBasedIsysAttrPropertyAssignmentRuleFactory.makeRule(new File(toLoad[i]))); }
	    catch(IOException e) { errString.append(toLoad[i] + " : " + e.getMessage() + "\n"); }
	}

	if(errString.length() > 0) {
	    JOptionPane.showMessageDialog(viewer.getMainFrame(), 
					  "The following property assignment rules could not be loaded:\n" +  
					  errString.toString(),
					  "Loading errors", 
					  JOptionPane.WARNING_MESSAGE);
	}
	paRules.addRules(rules);
	paRules.activateRules(rules);
    }

    
    // attribute classes used to build inclusion rules, label factories,
    // comparators and classifiers; may be overridden by a tab-separated
    // list of class names in the ASPECTS_PROPERTY system property
    private static String ASPECTS_PROPERTY = "org.dorreto.cmtv.aspects";
    /**
     * The default aspects, used when the property is absent or none of its class names can be
     * loaded.
     */
    private static Class[]  ASPECTS = new Class[]{MarkerName.class,
	      PhenotypicTraitName.class,
	      GeneSymbol.class,
	      Identifier.class,
	      Type.class,
	      CrossName.class,
	      ExperimentalFactor.class,
	      ECNumber.class};
    static {
	// Runs after the static fields above are initialised, since they come before this block in the
	// source. For example, "a.B<TAB>c.D" where only c.D loads gives ASPECTS = {c.D}; each name
	// that fails is logged and skipped, and a missing property only logs a warning.
	String aspectsString = System.getProperty(ASPECTS_PROPERTY);
	if(aspectsString == null) {
	    LOGGER.warning("No " + ASPECTS_PROPERTY + " property found, using default");
	} else {
	    String[] tokens = aspectsString.split("\\t");
	    ArrayList aspectList = new ArrayList(tokens.length);
	    for(int i=0; i<tokens.length; i++) {
		try {
		    aspectList.add(Class.forName(tokens[i]));
		} catch(Exception e) {
		    LOGGER.warning("Cannot load aspect class: " + tokens[i] + "! skipping...");
		}
	    }
	    if(aspectList.size() == 0) { LOGGER.warning("No valid aspect classes found, using default"); }
	    else { ASPECTS = (Class[])aspectList.toArray(new Class[]{}); }
	}
    }
    /**
     * Returns the shared array itself, not a copy.
     */
    public static Class[] getAspects() { return ASPECTS; }

    
    // is there at least one service that can list available maps? 
    private void installMapListingAndRetrievalServices(JMenu menu) { 
	// The menu item is added only when some MapListing service exists.
	final Class svcClass = MapListing.class;
	if(Utils.getServiceList(svcClass).size() == 0) { return; }
	
	class RetrievalAction extends AbstractAction {
	    /**
	     * The user picks services on the event thread; listing, waiting and the table step then
	     * run on a new thread, so the once-a-second wait below does not block the event thread.
	     */
	    public void actionPerformed(ActionEvent ev) {
		
		Collection sortedServices = Utils.getSortedServiceList(svcClass);
		String[] labels = Utils.makeServiceLabels(sortedServices); 
		
		Collection selectedServices =
		    ListSelectionDialog.getMultipleSelection(sortedServices.toArray(new Object[]{}), 
							     labels, 
							     viewer.getMainFrame(), 
							     "Select service implementations to execute",
							     true);
		if(selectedServices == null || selectedServices.size() == 0) { return; }
		
		new Thread(new Runnable() {
			public void run() {
			    // ios and fromSvc are filled together, one entry each per listed object, so index
			    // i in both names an object and the service that listed it.
			    final ArrayList ios = new ArrayList();
			    final ArrayList fromSvc = new ArrayList();
			    
			    final ArrayList svcsReturned = new ArrayList(selectedServices.size());
			    final ArrayList svcsCancelled = new ArrayList(selectedServices.size());
			    
			    for(Iterator itr=selectedServices.iterator(); itr.hasNext(); ) {
				MapListing svc = (MapListing)itr.next();
				// Each callback records its service as returned; a null result marks that service
				// as cancelled and adds no objects.
				svc.getListOfAvailableData(null,
							   new AsynchronousCallback() {
							       public void returnAsynchronousResult(Object result, 
											    AsynchronousService svc) {
								   svcsReturned.add(svc);
								   if(result == null) { svcsCancelled.add(svc); return; }
								   IsysObjectCollection theseMaps = (IsysObjectCollection)result;
								   for(Iterator itr2 = theseMaps.iterator(); itr2.hasNext(); ) {
								       IsysObject io = (IsysObject)itr2.next();
								       ios.add(io);
								       fromSvc.add(svc);
								   }
							       }
							   });
	}

			    // block until all services have returned
			    while(svcsReturned.size() < selectedServices.size()) {
				// Polls once a second until every selected service has called back, with data or
				// with null.
				try { Thread.sleep(1000); } catch(InterruptedException ie) { }
			    }
			    if(ios.size() == 0) {
				// The message is shown only if at least one service returned without being
				// cancelled.
				if(svcsCancelled.size() < selectedServices.size()) {
				    JOptionPane.showMessageDialog(viewer.getMainFrame(),
								  "No maps were found.",
								  "",
								  JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			    }

			    // now remove any maps already in the map model,
			    // judged by their IsysObject representation
			    
			    checkIsysObjectsForDuplicateMaps(ios);
			    if(ios.size() == 0) {
				JOptionPane.showMessageDialog(viewer.getMainFrame(),
							      "No new maps were found.",
							      "",
							      JOptionPane.INFORMATION_MESSAGE);
				return;
			    }

			    // The remaining objects are offered in a modal table from the TableViewerService;
			    // without such a service nothing further happens.
			    IsysObjectCollection ioc = new DefaultIsysObjectCollection(ios);
			    
			    TableViewerService tv = (TableViewerService)isys.getService(TableViewerService.class);
			    
			    if(tv != null) {
				final Collection selectedIOs = new ArrayList();
				
				tv.executeModal("Listing of available maps",
						"Select maps for full retrieval",
						ioc,
						(Class[])null,
						new AsynchronousCallback() {
						    public void returnAsynchronousResult(Object data,
											 AsynchronousService svc) {
							// The selection list is cleared first, so each callback starts from
							// nothing; a null result means the user cancelled.
							selectedIOs.clear();
							if(data == null) { 
							    // user cancelled operation
							    return;
							}
							Iterator itr = ((IsysObjectCollection)data).iterator();
							while(itr.hasNext()) {
							    selectedIOs.add(itr.next());
							}
	
							// now determine which object(s) of the original collection have been included 
							// and thus need to be fully retrieved
	    
							int[] selected = new int[selectedIOs.size()]; 
							// Rows are matched to positions in ios by identity (==), so only the
							// very same object instances count.
							int count = 0; 
							Iterator itr1 = selectedIOs.iterator(); 
							while(itr1.hasNext()) {
							    IsysObject io = (IsysObject)itr1.next(); 
							    // loop thru "ios" to determine array position of this object
							    for(int i=0; i<ios.size(); i++) {
								if(io == ios.get(i)) { 
								    // found master copy, save its index
								    selected[count++] = i; 
								    break; 
								}
							    }
							}
							AsynchronousCallback handler = new AsynchronousCallback() {
								public void returnAsynchronousResult(Object result, 
												     AsynchronousService svc) {
								    Collection c;
								    // A plain Collection is used as it is, an IsysObjectCollection
								    // goes through asCollection, and anything else is wrapped; all
								    // are then added without opening displays.
								    if(result instanceof Collection) {
									c = (Collection)result;
								    } else if (result instanceof IsysObjectCollection) { 
									c = ((IsysObjectCollection)result).asCollection();
								    } else { c = new ArrayList(Collections.singleton(result)); } // the duplicate check removes from it
								    
								    handleRetrievedMaps(c, svc, false);
								    
								}
							    };
							retrieveSelected(ios, fromSvc, selected, handler); 
						    }
						});
			    }
			}
		    }).start();
	    }
	}
	
	final RetrievalAction a = new RetrievalAction();
	a.putValue(Action.NAME, "Retrieve list of maps available via ISYS Services");
	
	menu.add(a);
	
    }
    
    void installLoadDataForGivenDataServices(final IsysObjectCollection givenData, 
					     JPopupMenu menu, 
					     final MapModel mapModel,
					     final AsynchronousCallback handler) {
	// Nothing is added to the popup when the selection is empty or no
	// DataListingForGivenDataService exists.
	if(givenData == null || givenData.size() == 0) { return; }
	final Class svcClass = DataListingForGivenDataService.class;
	Collection svc = Utils.getServiceList(svcClass);
	if(svc == null || svc.size() == 0) { return; }

	// Follows the same flow as the map listing action, except that each service is given the
	// selected data, no duplicate check runs, and retrieval uses the handler passed in. From the
	// popup that handler is the shared GetDataForDataCallback, so retrieveSelected can pass the
	// selection to dynamic services.
	class RetrievalForGivenDataAction extends AbstractAction {
	    public void actionPerformed(ActionEvent e) {
		
		Collection sortedServices = Utils.getSortedServiceList(svcClass);
		String[] labels = Utils.makeServiceLabels(sortedServices); 
		
		Collection selectedServices =
		    ListSelectionDialog.getMultipleSelection(sortedServices.toArray(new Object[]{}), 
							     labels, 
							     viewer.getMainFrame(), 
							     "Select service implementations to execute",
							     true);
		if(selectedServices == null || selectedServices.size() == 0) { return; }
		
		new Thread(new Runnable() {
			public void run() {
			    final ArrayList ios = new ArrayList();
			    final ArrayList fromSvc = new ArrayList();
			    
			    final ArrayList svcsReturned = new ArrayList(selectedServices.size());
			    final ArrayList svcsCancelled = new ArrayList(selectedServices.size());
			    
			    for(Iterator itr=selectedServices.iterator(); itr.hasNext(); ) {
				DataListingForGivenDataService svc = (DataListingForGivenDataService)itr.next();
				// givenData is the selection captured when the popup opened, not the selection at
				// click time.
				svc.getListOfAvailableDataForGivenData(givenData,
								       null,
								       new AsynchronousCallback() {
									   public void returnAsynchronousResult(Object result, 
														AsynchronousService svc) {
									       svcsReturned.add(svc);
									       if(result == null) { svcsCancelled.add(svc); return; }
									       IsysObjectCollection theseData = (IsysObjectCollection)result;
									       for(Iterator itr2 = theseData.iterator(); itr2.hasNext(); ) {
										   IsysObject io = (IsysObject)itr2.next();
										   ios.add(io);
										   fromSvc.add(svc);
									       }
									   }
								       });
	}

			    // block until all services have returned
			    while(svcsReturned.size() < selectedServices.size()) {
				// The same once-a-second wait until every selected service has called back.
				try { Thread.sleep(1000); } catch(InterruptedException ie) { }
			    }
			    if(ios.size() == 0) {
				if(svcsCancelled.size() < selectedServices.size()) {
				    JOptionPane.showMessageDialog(viewer.getMainFrame(),
								  "No data were found.",
								  "",
								  JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			    }

			    IsysObjectCollection ioc = new DefaultIsysObjectCollection(ios);
			    
			    TableViewerService tv = (TableViewerService)isys.getService(TableViewerService.class);
			    
			    if(tv != null) {
				final Collection selectedIOs = new ArrayList();
				
				tv.executeModal("Listing of available maps",
						"Select maps for full retrieval",
						ioc,
						(Class[])null,
						new AsynchronousCallback() {
						    public void returnAsynchronousResult(Object data,
											 AsynchronousService svc) {
							selectedIOs.clear();
							if(data == null) { 
							    // user cancelled operation
							    return;
							}
							Iterator itr = ((IsysObjectCollection)data).iterator();
							while(itr.hasNext()) {
							    selectedIOs.add(itr.next());
							}
	
							// now determine which object(s) of the original collection have been included 
							// and thus need to be fully retrieved
	    
							int[] selected = new int[selectedIOs.size()]; 
							int count = 0; 
							Iterator itr1 = selectedIOs.iterator(); 
							while(itr1.hasNext()) {
							    IsysObject io = (IsysObject)itr1.next(); 
							    // loop thru "ios" to determine array position of this object
							    for(int i=0; i<ios.size(); i++) {
								if(io == ios.get(i)) { 
								    // found master copy, save its index
								    selected[count++] = i; 
								    break; 
								}
							    }
							}
							// ios and fromSvc were filled together and nothing has been removed
							// since, so each index names an object and its source service.
							retrieveSelected(ios, fromSvc, selected, handler); 
						    }
						});
			    }
			}
		    }).start();
	    }
	}

	final RetrievalForGivenDataAction a = new RetrievalForGivenDataAction();
	a.putValue(Action.NAME, "Retrieve data from ISYS services for given data");
	menu.add(a);
    }
    
    private void installMapRetrievalByIdServices(JMenu menu) {
	// The menu item is added only when some RetrieveAnnotatedLinearObjectService exists.
	final Class svcClass = RetrieveAnnotatedLinearObjectService.class;
	if(Utils.getServiceList(svcClass).size() == 0) { return; }
	
	// The action is its own callback: every selected service answers the same prompt through
	// returnAsynchronousResult.
	class RetrievalAction extends AbstractAction implements AsynchronousCallback {
	    public void returnAsynchronousResult(Object result, AsynchronousService svc) {
		// As in the list retrieval's handler, a single object is wrapped; null (cancelled) ends
		// here.
		if(result == null) { return; }
		handleRetrievedMaps(result instanceof Collection ? (Collection)result : new ArrayList(Collections.singleton(result)), svc, false);
	    }
	    public void actionPerformed(ActionEvent ev) {
		
		Collection sortedServices = Utils.getSortedServiceList(svcClass);
		String[] labels = Utils.makeServiceLabels(sortedServices); 
		
		Collection selectedServices =
		    ListSelectionDialog.getMultipleSelection(sortedServices.toArray(new Object[]{}), 
							     labels, 
							     viewer.getMainFrame(), 
							     "Select service implementations to execute",
							     true);
		
		if(selectedServices == null || selectedServices.size() == 0) { return; }

		// Blank or cancelled input does nothing. Otherwise the trimmed text, for example "  X7 "
		// becoming "X7", is sent as an anonymous Identifier to every selected service.
		String id = JOptionPane.showInputDialog(null, "Enter Identifier for map to retrieve");

		if (id != null && !id.trim().equals(""))
		{
		    try
		    {
			final String myid = id.trim();
			Identifier ident = new Identifier()
			    {
				public String getIdentifier() { return myid; }
			    };
			Iterator itr = selectedServices.iterator();
			while (itr.hasNext())
			{
			    ((RetrieveAnnotatedLinearObjectService)itr.next()).getAnnotatedLinearObject(ident, 
												      this);
			}
		    }
		    catch (Exception e) {
			// A failure here ends the loop, so the services after the failing one are not asked.
			e.printStackTrace();
			JOptionPane.showMessageDialog(viewer.getMainFrame(), "Retrieval failed:\n" + e.getMessage());
		    }
		}
	    }
	}
	
	final RetrievalAction a = new RetrievalAction();
	a.putValue(Action.NAME, "Retrieve by Identifier via ISYS Service");
	
	menu.add(a);
	
    }
    

    
    /**
     * Resolves the model's selected maps and mapped objects to their IsysObject representations.
     * The HashSet keeps an object once even when several selected items share it, and selected
     * items of other kinds, or without representations, are skipped.
     */
    IsysObjectCollection getSelectedIsysObjectCollection() {
	Collection data = new HashSet(mapModel.getSelectedObjects().size());
	Collection objreps;
	Object o;
	for(Iterator itr = mapModel.getSelectedObjects().iterator(); itr.hasNext(); ) {
	    objreps = null; 
	    o = itr.next();
	    if(o instanceof LinearObject) { objreps = mapModel.getObjectRepresentationsForMap((LinearObject)o); }
	    else if(o instanceof LinearlyLocatedObject) { 
		objreps = mapModel.getObjectRepresentationsForMappedObject((LinearlyLocatedObject)o); }
	    if(objreps == null) { continue; }
	    for(Iterator itr2 = objreps.iterator(); itr2.hasNext(); ) {
		Object obj = itr2.next();
		if(obj instanceof IsysObject) { data.add(obj); }
	    }
	}
	return new DefaultIsysObjectCollection(data);
    }

    /**
     * Finds the maps and mapped objects held here that match givenData. For each indexed
     * equivalence-attribute class, every attribute of that class in givenData is looked up in its
     * index, and the maps and mapped objects of the matching IsysObjects are collected; the
     * HashSet drops repeats.
     */
    Collection getEquivalentMapObjects(IsysObjectCollection givenData) {
	Collection myEquivalentObjs = new HashSet(givenData.size());
	Collection incomingAttrs;
	Collection myMatches;
	

	for(Iterator itr=equiAttrHashes.keySet().iterator(); itr.hasNext(); ) {
	    Class equiAttrClass = (Class)itr.next();
	    incomingAttrs = givenData.getAttributeInstances(equiAttrClass);

	    for(Iterator itr2 = incomingAttrs.iterator(); itr2.hasNext(); ) {
		IsysAttribute incomingAttr = (IsysAttribute)itr2.next(); 
		myMatches = DataModelRegistry.getByAttributeValue((Map)equiAttrHashes.get(equiAttrClass),
								  equiAttrClass,
								  incomingAttr);
		for(Iterator itr3 = myMatches.iterator(); itr3.hasNext(); ) {
		    IsysObject io = (IsysObject)itr3.next();
		    for(Iterator itr4=io.getAttribute(LinearObject.class).iterator(); itr4.hasNext(); ) {
			myEquivalentObjs.add(itr4.next());
		    }
		    for(Iterator itr4=io.getAttribute(LinearlyLocatedObject.class).iterator(); itr4.hasNext(); ) {
			myEquivalentObjs.add(itr4.next());
		    }
		}
	    }
	}

	// also include the maps and mapped objects of given IsysObjects
	// that this wrapper has already handled
	for(Iterator itr = givenData.iterator(); itr.hasNext(); ) {
	    IsysObject io = (IsysObject)itr.next();
	    if(!allIOs.contains(io)) { continue; }
	    for(Iterator itr4=io.getAttribute(LinearObject.class).iterator(); itr4.hasNext(); ) {
		myEquivalentObjs.add(itr4.next());
	    }
	    for(Iterator itr4=io.getAttribute(LinearlyLocatedObject.class).iterator(); itr4.hasNext(); ) {
		Object o = itr4.next();
		myEquivalentObjs.add(o);
		// An alignment also contributes its InversePWA, the form under which
		// addLinearlyLocatedObjects entered its reverse side into the model.
		if(o instanceof PairwiseAlignment) {
		    myEquivalentObjs.add(new InversePWA((PairwiseAlignment)o));
		}
	    }
	}
	return myEquivalentObjs; 
    }

    /**
     * Registers one IsysAttributeValueComparator per aspect under its toString; repeats on a later
     * init are ignored.
     */
    private void registerComparators() { 
	Class[] aspects = getAspects();
	for(int i=0; i<aspects.length; i++) {
	    Class aspect = aspects[i];
	    Comparator c = new IsysAttributeValueComparator(new Class[]{aspect});
	    try { ServiceRegistry.getInstance().registerService(c.toString(), Comparator.class, c); }
	    catch(IllegalArgumentException e) { /* thrown when already registered */ }
	}
    }
    
    /**
     * Registers one classification strategy per aspect under its description, ignoring duplicates
     * as the comparators do.
     */
    private void registerClassifiers() { 
	Class[] aspects = getAspects();
	for(int i=0; i<aspects.length; i++) {
	    Class aspect = aspects[i];
	    ClassificationStrategy c = new IsysAttributeValueClassificationStrategy(aspect);
	    try { ServiceRegistry.getInstance().registerService(c.getDescription(), ClassificationStrategy.class, c);  }
	    catch(IllegalArgumentException e) { /* thrown when already registered */ }
	}
    }
}
