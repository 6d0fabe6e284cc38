/*
 * Builds a consensus map once the wizard finishes. Both positioning services must be present, or
 * the run fails before any work is done. It creates a ConsensusMap from the wizard's map model and
 * the comparison model held by the wizard's table. It places the given anchors, then the remaining
 * markers, publishes the model globally and shows the map in the viewer.
 */
package org.dorreto.cmtv.wizard;

import java.util.Map;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.isys.CompMapViewerProvider;
import org.dorreto.cmtv.services.ConsensusMapAnchorPositioner;
import org.dorreto.cmtv.services.ConsensusMapMarkerPositioner;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.WizardPanelNavResult;

class ConsensusMapCreator extends WizardPanelNavResult {
    final ConsensusMapAnchorPositioner anchorPlacement;
    final ConsensusMapMarkerPositioner nonAnchorPlacement;
    final LinearlyLocatedObject[][] anchors;
    final ConsensusMapWizard wizard;

    ConsensusMapCreator(ConsensusMapWizard w,
			ConsensusMapAnchorPositioner anchorPositioner,
			ConsensusMapMarkerPositioner markerPositioner,
			LinearlyLocatedObject[][] a
			) {
	wizard = w;
	anchorPlacement = anchorPositioner;
	nonAnchorPlacement = markerPositioner;
	anchors = a;
    }

    public void start(Map prop, ResultProgressHandle progress  ) {
	// The true flag passed to failed lets the user step back in the wizard and change the choice.
	if (anchorPlacement == null) {
	    progress.failed( "No anchor placement service available", true );
	    return;
	}
	if (nonAnchorPlacement == null) {
	    progress.failed( "No inter-anchor placement service available", true );
	    return;
	}
	try {
	    MapComparisonModel mapComparisonModel = wizard.mapComparisonTable.getMapComparisonModel();
	    ConsensusMap consensusMap = new ConsensusMap(
							 wizard.mapModel, (LinearObject[]) mapComparisonModel.getMapsCompared().toArray(new LinearObject[0]), mapComparisonModel);
	    // Anchors are placed first; the marker positioner then works on the same consensusMap.
	    anchorPlacement.positionAnchors(consensusMap, anchors);
	    nonAnchorPlacement.positionMarkers(consensusMap);
	    // Publishing happens only after both positioning steps return, so an exception leaves the
	    // global model untouched.
	    GlobalMapModel.getInstance().addContents( wizard.mapModel );
	    consensusMap.autoVisualize(CompMapViewerProvider.getInstance().getWrapper().getViewer());
	} catch (Exception e) {
	    // Any exception ends the run here; a null message is appended as the text "null".
	    progress.failed("Failed to create consensus: " + e.getMessage(),true);
	    return;
	}
	progress.finished(null);
    }
}
