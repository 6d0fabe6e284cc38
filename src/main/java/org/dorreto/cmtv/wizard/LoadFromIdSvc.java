/*
 * Adds a wizard step that retrieves one annotated linear object by identifier from a chosen
 * retrieval service. The object and its annotations are added to a map model before control passes
 * to the following wizard. The page pairs a service list with an identifier field. The retrieval
 * runs on a worker thread that start joins, and setMapModel can swap the model until then.
 */
package org.dorreto.cmtv.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.isys.CompMapViewerProvider;
import org.dorreto.cmtv.isys.CompMapViewerWrapper;
import org.dorreto.cmtv.isys.Utils;
import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.impl.IdentifierImpl;
import org.dorreto.isys.service.AnnotatedLinearObject;
import org.dorreto.isys.service.RetrieveAnnotatedLinearObjectService;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

class LoadFromIdSvc
{	

	private static final String
		ID_SVC = "idSvc";

	private MapModel mapModel;

	private ControlPassingWizard cpWizard;
	
	public LoadFromIdSvc (final Wizard passControlTo, final MapModel mapModel, final String stepSuffix) {
		cpWizard = new ControlPassingWizard(new WizardPage[] { getChooseIdSvcPage(stepSuffix) });
		cpWizard.setFollowingWizard(passControlTo);
		setMapModel(mapModel);
	} // end of LoadFromIdSvc(...)

	Wizard createWizard () { return cpWizard.createWizard(); }

	void setMapModel (final MapModel mod) {
		this.mapModel = mod;
	} // end of setMapModel(...)

	public WizardPage getChooseIdSvcPage (final String stepSuffix) {
		// Label i is paired with service i; if two labels are equal, the later service replaces
		// the earlier one in the map.
		final List sortedServices = Utils.getSortedServiceList(RetrieveAnnotatedLinearObjectService.class);
		final String[] labels = Utils.makeServiceLabels(sortedServices);
		final Map label2svc = new HashMap();
		for (int i = 0; i < labels.length; i++) {
			label2svc.put(labels[i], sortedServices.get(i));
		}
		final JList svcList = new JList(labels);
		// Suffixing the name gives each instance its own settings key; for example, the suffix "
		// for target" gives "idSvc for target".
		svcList.setName(ID_SVC + stepSuffix);
		svcList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		final JTextField idTextField = new JTextField();
		idTextField.setPreferredSize(new Dimension(100, 20));
		final WizardPage retval = new WizardPage("Load data by identifier" + stepSuffix, "Load data by identifier" + stepSuffix) {
				protected String validateContents (final Component c, final Object event) {
					final StringBuilder sb = new StringBuilder();
					// Both problems are reported together, so no service and an empty field give
					// "Choose a service and specify an Identifier".
					if (svcList.getSelectedValue() == null) { sb.append("Choose a service"); }
					if (idTextField.getText().trim().length() == 0) {
						if (sb.length() > 0) { sb.append(" and specify an Identifier"); }
						else { sb.append("Specify an Identifier"); }
					}
					if (sb.length() > 0) { return sb.toString(); }
					else { return null; }
				}
				public WizardPanelNavResult allowNext (final String stepName, final Map settings, final Wizard wizard) {
					// The service is found through the stored label, while the identifier is read
					// directly from the unnamed text field.
					final String label = (String)settings.get(ID_SVC + stepSuffix);
					final RetrieveAnnotatedLinearObjectService svc = (RetrieveAnnotatedLinearObjectService)label2svc.get(label);
					if (svc == null) { return WizardPanelNavResult.REMAIN_ON_PAGE; }
					else {
						final String id = idTextField.getText().trim();
						if (id.length() == 0) { return WizardPanelNavResult.REMAIN_ON_PAGE; }
						else {
							return new WizardPanelNavResult() {
									// Asks the wizard to show a busy state while the retrieval
									// runs.
									public boolean isUseBusy () { return true; }
									public void start (final Map settings, final ResultProgressHandle progress) {
										final boolean[] failed = new boolean[] { false };
										final Thread t = new Thread(new Runnable() {
												public void run () {
													final Identifier ident = new IdentifierImpl(id);
													AnnotatedLinearObject lo = null;
													try {
														lo = svc.getAnnotatedLinearObject(ident);
													}
													catch (Exception e) {
														// Each failure sets the flag before returning, so
														// start does not also report success.
														failed[0] = true;
														progress.failed(e.getMessage(), true);
														return;
													}
													if (lo == null) {
														failed[0] = true;
														progress.failed("No data retrieved for " + id, true);
														return;
													}
													final CompMapViewerWrapper wrapper = CompMapViewerProvider.getInstance().getWrapper();
													// The linear object is added before its annotations,
													// which are located on it.
													wrapper.addLinearObjects(Collections.singleton(lo), mapModel);
													wrapper.addLinearlyLocatedObjects(lo.getAnnotations().asCollection(), mapModel);
												}
											});
										t.start();
										// join keeps start waiting until the retrieval ends, so
										// the flag is read only after the worker is done with it.
										try {
											t.join();
										}
										catch (InterruptedException ie) {}
										System.err.println("map model has " + mapModel.getAllMaps().size());
										if (!failed[0]) { progress.finished(null); }
									}
								};
						}
					}
				}
			};
		retval.setLayout(new BorderLayout());
		retval.add(new JScrollPane(svcList), BorderLayout.CENTER);
		final JPanel p = new JPanel();
		p.setBorder(BorderFactory.createTitledBorder("Enter Identifier:"));
		p.add(idTextField);
		retval.add(p, BorderLayout.SOUTH);
		return retval;
	} // end of getChooseIdSvcPage(...)
		
}
