package org.dorreto.cmtv.isys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.DistributionThresholdPanel;
import org.dorreto.cmtv.MapInternalFrame;
import org.dorreto.cmtv.MapUtils;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.datamodel.impl.DefaultMapModel;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.geometry.impl.InterMapCoordinateConversionManager;
import org.dorreto.cmtv.geometry.impl.MapCombinabilityManager;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.rendering.impl.AggregateColorDistributionWidgetFactory;
import org.dorreto.cmtv.rendering.impl.AggregateDistributionWidgetFactory;
import org.dorreto.cmtv.rendering.impl.AggregateDynamicMappedObjectContainer;
import org.dorreto.cmtv.rendering.impl.RotatingTitledBorder;
import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.system.Client;
import org.dorreto.isys.system.Isys;
import org.dorreto.isys.system.event.IsysEvent;
import org.dorreto.isys.system.event.IsysEventListener;
import org.dorreto.isys.system.event.ItemDeselectedEvent;
import org.dorreto.isys.system.event.ItemHiddenEvent;
import org.dorreto.isys.system.event.ItemSelectedEvent;
import org.dorreto.isys.system.event.ItemShownEvent;

/**
 * The host-side client of one map frame. Host selection and visibility events forwarded by the
 * wrapper change the state of the equivalent objects shown in the frame; combineMaps overlays
 * other maps' distributions on the frame's map.
 */
public class MapInternalFrameClient implements Client {

    MapInternalFrame mif;

    CompMapViewerWrapper wrapper;

    private IsysEventListener generalHandler = new IsysEventListener() {
	    public void handleEvent(IsysEvent e) {
		boolean selection = (e instanceof ItemSelectedEvent) || (e instanceof ItemDeselectedEvent);
		boolean visibility = (e instanceof ItemShownEvent) || (e instanceof ItemHiddenEvent);
		if ((!selection && !visibility) || e.getData() == null) { return; }
		Collection objs = getObjectsInFrame(wrapper.getEquivalentMapObjects(e.getData()));
		if (objs.size() == 0) { return; }
		if (selection) {
		    GlobalMapModel.getInstance().setSelectionState(objs, e instanceof ItemSelectedEvent);
		} else {
		    GlobalMapModel.getInstance().setVisibilityState(objs, e instanceof ItemShownEvent);
		}
	    }
	};

    public MapInternalFrameClient(MapInternalFrame mif, CompMapViewerWrapper wrapper) {
	this.mif = mif;
	this.wrapper = wrapper;
	Isys.getInstance().registerClient(this);
    }

    public IsysEventListener getGeneralIsysEventHandler() {
	return generalHandler;
    }

    public MapInternalFrame getMapInternalFrame() {
	return mif;
    }

    /**
     * The maps and mapped objects among objs that this frame's model holds.
     */
    private Collection getObjectsInFrame(Collection objs) {
	MapModel frameModel = mif.getMapModel();
	Collection retval = new ArrayList(objs.size());
	for (Iterator itr = objs.iterator(); itr.hasNext(); ) {
	    Object o = itr.next();
	    if ((o instanceof LinearObject && frameModel.containsMap((LinearObject)o)) ||
		(o instanceof LinearlyLocatedObject && frameModel.containsMappedObject((LinearlyLocatedObject)o))) {
		retval.add(o);
	    }
	}
	return retval;
    }

    /**
     * Overlays the distributions of the given maps (taken from sourceModel), together with those
     * of this frame's primary map, in one aggregate track added to the frame's map panel. Maps
     * with no coordinate relation to the primary map yet are related through the wrapper's
     * MapCombinabilityManager; maps that stay unrelated are left out.
     *
     * @param rule which objects to include; null includes all
     * @param promptForThreshold also ask the user for a distribution threshold filter (cancel
     *        aborts the combination)
     * @param asGraph draw the aggregate as a graph rather than as colour bands
     */
    public void combineMaps(MappedObjectInclusionRule rule, MapModel sourceModel, Collection maps,
			    boolean promptForThreshold, boolean asGraph) {
	LinearObject target = mif.getPrimaryMap();
	InterMapCoordinateConversionManager imcc = CompMapViewer.getInterMapCoordinateConversionManager();

	Set toCombine = new HashSet();
	Collection unrelated = new ArrayList();
	for (Iterator itr = maps.iterator(); itr.hasNext(); ) {
	    LinearObject map = (LinearObject)itr.next();
	    if (map == target) { continue; }
	    if (imcc.getCoordinateConverterFromSourceToTarget(map, target) != null) { toCombine.add(map); }
	    else { unrelated.add(map); }
	}
	if (unrelated.size() > 0) {
	    DefaultMapModel scratch = new DefaultMapModel();
	    scratch.addContents(GlobalMapModel.getInstance());
	    scratch.addContents(sourceModel);
	    MapCombinabilityManager mcMgr = wrapper.getMapCombinabilityManager();
	    Collection combinable;
	    if (GlobalMapModel.getInstance().isReference(target)) {
		combinable = mcMgr.findCombinableMapsForReferenceMap(target, scratch, Collections.EMPTY_SET, GlobalMapModel.getInstance());
	    } else if (target instanceof ConsensusMap) {
		combinable = mcMgr.findCombinableMaps((ConsensusMap)target, scratch).keySet();
	    } else {
		combinable = mcMgr.findCombinableMaps(target, scratch);
	    }
	    unrelated.retainAll(combinable);
	    toCombine.addAll(unrelated);
	}
	if (toCombine.size() == 0) { return; }

	Map converters = imcc.getCoordinateConvertersToMap(target);

	MappedObjectInclusionRule threshold = null;
	if (promptForThreshold) {
	    DistributionThresholdPanel panel = new DistributionThresholdPanel(MapUtils.getMinimumMapCoordinate(target),
									       MapUtils.getMaximumMapCoordinate(target));
	    int answer = JOptionPane.showConfirmDialog(wrapper.getViewer().getMainFrame(), panel,
						       "Distribution threshold for " + target,
						       JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
	    if (answer != JOptionPane.OK_OPTION) { return; }
	    threshold = panel.getDistributionThresholdFilter(converters);
	}
	MappedObjectInclusionRule combinedRule = new AllOfRule(new MappedObjectInclusionRule[] { rule, threshold });

	LinearMapWidgetFactory factory = asGraph
	    ? new AggregateDistributionWidgetFactory(converters)
	    : new AggregateColorDistributionWidgetFactory(converters);

	// the target's own objects and those of the combined maps, in a model of their own
	DefaultMapModel combined = new DefaultMapModel();
	combined.addContents(GlobalMapModel.getInstance(), Collections.singleton(target));
	combined.addContents(sourceModel, toCombine);

	String title = "Aggregate of " + (toCombine.size() + 1) + " maps";
	JPanel p = new JPanel();
	p.setName(title);
	p.setBackground(CompMapViewer.DEFAULT_BACKGROUND);
	p.setBorder(new RotatingTitledBorder(title));
	AggregateDynamicMappedObjectContainer container =
	    new AggregateDynamicMappedObjectContainer(target, p, false, factory, combinedRule, combined);
	mif.getLocalDataWidgetModel().put(container);
	mif.getMapPanel().addLinearMapWidget(container);
	container.addMappedObjects(combined.getAllMappedObjects());
	((JComponent)mif.getMapPanel().getContainer()).revalidate();
    }

    /**
     * Includes an object when every non-null rule includes it (so no rules include everything).
     */
    static class AllOfRule implements MappedObjectInclusionRule, Serializable {
	MappedObjectInclusionRule[] rules;

	AllOfRule(MappedObjectInclusionRule[] rules) {
	    this.rules = rules;
	}

	public boolean isIncluded(Object o) {
	    for (int i = 0; i < rules.length; i++) {
		if (rules[i] != null && !rules[i].isIncluded(o)) { return false; }
	    }
	    return true;
	}

	public String getDescription() {
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < rules.length; i++) {
		if (rules[i] == null) { continue; }
		if (sb.length() > 0) { sb.append(" and "); }
		sb.append(rules[i].getDescription());
	    }
	    return sb.length() > 0 ? sb.toString() : "All objects";
	}

	public String toString() {
	    return getDescription();
	}
    }
}
