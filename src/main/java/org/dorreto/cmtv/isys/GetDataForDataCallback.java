package org.dorreto.cmtv.isys;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.MapInternalFrame;
import org.dorreto.cmtv.datamodel.DataWidgetModel;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.DefaultMapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.layout.impl.TilingMapLayoutManager;
import org.dorreto.cmtv.rendering.LinearMapWidgetContainer;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.rendering.impl.BarWidgetFactory;
import org.dorreto.cmtv.rendering.impl.RotatingTitledBorder;
import org.dorreto.cmtv.rendering.impl.SimpleDynamicMappedObjectContainer;
import org.dorreto.cmtv.services.CopycatMappedObjectInclusionRule;
import org.dorreto.cmtv.services.InclusionRuleTransformation;
import org.dorreto.cmtv.services.Transformation;
import org.dorreto.isys.objectmodel.ComplexDimensionCoordinate;
import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.system.AbstractDynamicViewerService;
import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.AsynchronousService;
import org.dorreto.isys.system.Client;
import org.dorreto.isys.system.DefaultIsysObjectCollection;
import org.dorreto.isys.system.Isys;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.system.IsysObjectCollection;
import org.dorreto.util.MultiHashMap;
import org.dorreto.util.MultiMap;

/**
 * Collects data objects that carry ComplexDimensionCoordinate attributes and groups them into one
 * MapModel per context. Each registered container whose map holds mapped objects for a context
 * gets one extra child widget for that context.
 */
class GetDataForDataCallback extends AbstractDynamicViewerService implements AsynchronousCallback {

    private static final Class[] CDC_ARRAY = { ComplexDimensionCoordinate.class };

    public GetDataForDataCallback() {
        super(CompMapViewerProvider.getInstance(),
              "View data in context of map location",
              "View data in context of map location");
    }

    /**
     * Keyed by context id. A model is created once per context and reused on later calls, so data
     * from successive calls accumulates in it.
     */
    private Map context2MapModel = new HashMap();
    /**
     * Maps each registered container to the contexts it already has a child for. Only containers
     * added through registerContainer ever receive children.
     */
    private MultiMap targets2contextChildren = new MultiHashMap();


    public void returnAsynchronousResult(Object data, AsynchronousService svc) {
        // Any non-null result must be an IsysObjectCollection, or the cast throws
        // ClassCastException.
        if (data == null) {  return; }  // don't allow null parameter

        handleData((IsysObjectCollection) data, false);
    }

    /**
     * When dynamicDiscoveryMode is true (from execute), coordinate values are resolved through the
     * viewer wrapper and the context object itself is the key. When false, values are resolved
     * through GlobalMapModel and the key is the context's first Identifier value.
     */
    private void handleData(IsysObjectCollection ioc, boolean dynamicDiscoveryMode) {
        Collection contexts = new HashSet();
                    
        for (Iterator itr = ioc.getObjectsWithAttributes(CDC_ARRAY).iterator(); itr.hasNext();) {  // for each object that has an attribute of type ComplexDimensionCoordinate...
            IsysObject io = (IsysObject)itr.next();                                                            
            Collection cdcs = io.getAttribute(ComplexDimensionCoordinate.class);    // get the list of their CDC attributes
            Collection llos = null; 
            Object context = null;
            // Each coordinate value either resolves to mapped objects or becomes the context. If
            // several values fall on the same side, the last one wins.
            for (Iterator itr2 = cdcs.iterator(); itr2.hasNext();) {    // for each of those CDC attributes,...
                ComplexDimensionCoordinate cdc = (ComplexDimensionCoordinate) itr2.next();
                Object cv = cdc.getComplexCoordinateValue();    // extract the complex coordinate value
                Collection testMappedObject = null;
                if (dynamicDiscoveryMode) {
                    if (cv instanceof IsysObject) {    // if this is an IsysObject,...
                        testMappedObject = 
                            CompMapViewerProvider.getInstance().getWrapper().getEquivalentMapObjects(new DefaultIsysObjectCollection(Collections.singleton(cv)));
                    }

                } else {
                    testMappedObject = 
                        GlobalMapModel.getInstance().getMapObjectsForObjectRepresentation(cv);  // see if it represents a mapped object
                }
                if (testMappedObject == null || testMappedObject.size() == 0) {
                    context = cv;
                } else {
                    llos = testMappedObject;
                }
            }
            // Objects that resolve to no mapped object, or whose every value does (no context is
            // left), are skipped, so they never create a context or a model.
            if (llos == null || llos.size() == 0 || context == null) {  // if its CDC attributes didn't connect it to any mapped objects, 
                continue;                                                            // move on to the next object
            }

            HashSet maps = new HashSet();
            for (Iterator itr2 = llos.iterator(); itr2.hasNext();) {  // for each LLO to which this object is linked...
                LinearlyLocatedObject llo = (LinearlyLocatedObject)itr2.next();
                maps.add(llo.getPositionOnLinearObject().getLinearObject());  // add their parent maps to a collection...
            }
            // In non-dynamic mode the context must be an IsysObject with at least one Identifier.
            // Distinct objects with the same identifier value share one model.
            Object contextId = context;
            if (! dynamicDiscoveryMode) {
                contextId = ((Identifier)((IsysObject)context).getAttribute(Identifier.class).iterator().next()).getIdentifier();  // we'll need this
            }
            // Only contexts touched in this call are collected, so updateContexts revisits just
            // these.
            contexts.add(contextId);
            MapModel mapModel = (MapModel) context2MapModel.get(contextId);  // check our map of contexts to map models 
            // Maps are registered only when the model is first created, so only the maps reached
            // by the first object seen for this context are added here.
            if (mapModel == null) {  // if this is the first time we've encountered this context, create a MapModel to represent this context.
                mapModel = new DefaultMapModel();
                context2MapModel.put(contextId, mapModel);  // enter it into the map of contexts to map models.
                Map maps2context = new HashMap();
                for (Iterator itr2 = maps.iterator(); itr2.hasNext();) {
                    maps2context.put(itr2.next(), context);
                }
                mapModel.addMaps(maps2context);  // all the maps go in because this object may have additional mappings that we'll encounter later
            }
            for (Iterator itr2 = llos.iterator(); itr2.hasNext();) {  // for each LLO...
                GlobalMapModel.getInstance().setVisibilityState(llos, true); // ensure global mapModel knows it's supposed to be seen
                // Each mapped object is paired with the data object that referenced it, so the
                // model can map it back to its representing object.
                mapModel.addMappedObjects(Collections.singletonMap((LinearlyLocatedObject)itr2.next(), io));  // add representing object!
            }
        }
        // Runs once after every object is processed, so a container gains at most one new child
        // per context per call.
        updateContexts(contexts);  // if the set of new mapped objects affected the contents of any targets' context children, add them in!
    }

    /**
     * Every context child is built with these factories, so context data is drawn only as bars.
     */
    LinearMapWidgetFactory[] FACTORIES = 
        new LinearMapWidgetFactory[] { new BarWidgetFactory() };

    /**
     * For each touched context, adds a child panel to every registered container whose map has
     * mapped objects in that context's model, unless that container already has one for the
     * context.
     */
    private void updateContexts(Collection contexts) {
        for (Iterator contextItr = contexts.iterator(); contextItr.hasNext(); ) {  // for each new context...
            Object context = contextItr.next();
            MapModel mapModel = (MapModel) context2MapModel.get(context);  // get its map model
            Collection maps = mapModel.getMapsWithMappedObjects().keySet();
            for (Iterator itr = targets2contextChildren.keySet().iterator(); itr.hasNext(); ) {
                LinearMapWidgetContainer target = (LinearMapWidgetContainer) itr.next();
                if (! maps.contains(target.getMap())) { continue; } // if this context's MapModel contains mapped objects on this map, 
                Collection contextChildren = targets2contextChildren.getAll(target);
                if (contextChildren != null && contextChildren.contains(context)) {  continue; } // and this isn't a context that already has a child, add a child!

                // The context is recorded before the frame lookup. If no MapInternalFrame ancestor
                // is found below, the pair is still marked and is not tried again.
                targets2contextChildren.put(target, context); // hack -- irresponsible assumption here that a single container may only have at most one "context child" per context
                
                JPanel p = new JPanel();   // create a containing panel
                p.setName(context.toString());
                p.setBackground(CompMapViewer.DEFAULT_BACKGROUND);
                p.setBorder(new RotatingTitledBorder(context.toString()));

                // Walks up the Swing parent chain to the enclosing MapInternalFrame, whose data
                // widget model and map panel the child depends on.
                Component candidateMIF = target.getComponent();
                while (candidateMIF != null && ! (candidateMIF instanceof MapInternalFrame)) {
                    candidateMIF = candidateMIF.getParent();
                }
                if (candidateMIF == null) {  continue; } // sanity check
                
                final MapInternalFrame mif = (MapInternalFrame)candidateMIF;
                final DataWidgetModel dataWidgetModel = mif.getLocalDataWidgetModel();
                // The child draws the context's model on the target's map only. The first
                // transformation includes objects according to the frame's map panel.
                final SimpleDynamicMappedObjectContainer contextChild = 
                    new SimpleDynamicMappedObjectContainer
                    (target.getMap(), p, false,
                     FACTORIES, mapModel, dataWidgetModel, 
                     new Transformation[] { new InclusionRuleTransformation(new CopycatMappedObjectInclusionRule(mif.getMapPanel())) }, null) {

                            // Reports only the target's map as this child's data.
                            public Collection getData() {
                                return Collections.singleton(target.getMap());
                            }
                        };
                // Keeps only mapped objects that the frame's own model also contains. The frame's
                // model is read each time the filter runs, not when it is built.
                contextChild.addTransformation(new Transformation() {
                        public Collection transform(Collection input) {
                            java.util.ArrayList retval = new java.util.ArrayList();
                            Iterator itr = input.iterator();
                            while (itr.hasNext()) {
                                Object o = itr.next();
                                if (o instanceof LinearlyLocatedObject && mif.getMapModel().containsMappedObject((LinearlyLocatedObject)o)) {
                                    retval.add(o);
                                }
                            }
                            return retval;
                        }
                        
                        public String getDescription() {
                            return "context-dependent filter";
                        }
                    });
                contextChild.setSelectable(false);
                contextChild.setLayout(new TilingMapLayoutManager(contextChild));
                // Registered in the frame's data widget model before being added to the target and
                // filled.
                dataWidgetModel.put(contextChild);
                    target.addLinearMapWidget(contextChild);
                // Adds every mapped object of the context model; the transformations decide which
                // of them are shown.
                contextChild.addMappedObjects(mapModel.getAllMappedObjects());  // hack?
                ((javax.swing.JComponent)target.getContainer()).revalidate();
            }
        }
    }

    /**
     * Adds the target with no contexts only when it is absent, so registering again keeps its
     * existing record.
     */
    public void registerContainer(LinearMapWidgetContainer target) {
        if (targets2contextChildren.getAll(target) == null) {
            targets2contextChildren.addKey(target);
        } 
    }

    /**
     * Drops only the record; child widgets already added to the container stay in it.
     */
    public void deregisterContainer(LinearMapWidgetContainer target) {  // hack
        targets2contextChildren.remove(target);
    }

    /**
     * Runs discovery on the viewable data, then synchronizes the viewer wrapper client with the
     * sync partner and returns that client.
     */
    public Client execute() {
        handleData(getViewableData(), true);
        Client retval = CompMapViewerProvider.getInstance().getWrapper();
        Isys.getInstance().synchronizeClients(retval, getSyncPartner());
        return retval;
    }

}
