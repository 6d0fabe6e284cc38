/*
 * Adds a wizard step that picks a parser and a file. When Next is pressed, it parses the file into
 * a map model and then hands control to the wizard given to the constructor. The model can be
 * replaced through setMapModel after the page is built, because the parsing step reads the field
 * only when it runs.
 */
package org.dorreto.cmtv.wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.isys.CompMapViewerProvider;
import org.dorreto.isys.objectmodel.impl.IdentifierImpl;
import org.dorreto.isys.service.AnnotatedLinearObjectParser;
import org.dorreto.isys.system.Isys;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

class LoadFromFile
{
	private ControlPassingWizard cpWizard;

	private MapModel mapModel;

	private static final String
		FILE_FORMAT = "fileFormat",
		CHOOSE_FORMAT = "Choose a format",
		FILE_NAME = "fileName";
	
	public LoadFromFile (final Wizard passControlTo, final MapModel mapModel, final String stepSuffix) {
		cpWizard = new ControlPassingWizard(new WizardPage[] { getChooseFormatAndFilePage(stepSuffix) });
		cpWizard.setFollowingWizard(passControlTo);
		setMapModel(mapModel);
	} // end of LoadFromFile(...)

	void setMapModel (final MapModel mod) {
		this.mapModel = mod;
	} // end of setMapModel(...)

	Wizard createWizard () { return cpWizard.createWizard(); }

	/**
	 * Filled by getChooseFormatAndFilePage with every registered parser implementation, in the
	 * order the registry returns them.
	 */
	private AnnotatedLinearObjectParser[] parsers;
 
	public WizardPage getChooseFormatAndFilePage (final String stepSuffix) {
		final JComboBox fileFormat = new JComboBox();
		fileFormat.setName(FILE_FORMAT);
		final Object[] ps = Isys.getInstance().getInterfaceImplementations(AnnotatedLinearObjectParser.class);
		parsers = new AnnotatedLinearObjectParser[ps.length];
		int i = 0;
		for (Object p : ps) {
			parsers[i++] = (AnnotatedLinearObjectParser)p;
		}
		// A plain string placeholder heads the list, so the page stays invalid until a wrapped
		// parser is picked.
		fileFormat.addItem(CHOOSE_FORMAT);
		for (final AnnotatedLinearObjectParser p : parsers) {
			fileFormat.addItem(new ParserWrapper(p));
		}
		fileFormat.setMaximumSize(new Dimension(500, 25));
		final JTextField filename = new JTextField(30);
		filename.setMaximumSize(new Dimension(500, 25));
		// The wizard keeps field values in its settings under these component names, which
		// allowNext reads back as FILE_FORMAT and FILE_NAME.
		filename.setName(FILE_NAME);
		final WizardPage retval = new WizardPage("Load data from file" + stepSuffix, "Load data from file" + stepSuffix) {
				protected String validateContents (final Component c, final Object event) {
					if (fileFormat.getSelectedItem().equals(CHOOSE_FORMAT)) { return "Choose a map file format"; }
					else if (filename.getText() == null ||
					         filename.getText().trim().equals("")) { return "Choose a file, or input a URL"; }
					else { return null; }
				}
				public WizardPanelNavResult allowNext (final String stepName, final Map settings, final Wizard wizard) {
					// A name of only blanks, such as three spaces, counts as empty and keeps the
					// user on this page.
					if (settings.get(FILE_FORMAT) == null ||
					    settings.get(FILE_NAME) == null ||
					    ((String)settings.get(FILE_NAME)).trim().equals("")) {
						return WizardPanelNavResult.REMAIN_ON_PAGE;
					}
					else {
						return new WizardPanelNavResult() {
							public void start (final Map settings, final ResultProgressHandle progress) {
								final AnnotatedLinearObjectParser parser = ((ParserWrapper)settings.get(FILE_FORMAT)).getParser();
								final String fileName = (String)settings.get(FILE_NAME);
								// A one-element array lets the worker thread record a failure that
								// this method reads after join.
								final boolean[] failed = new boolean[] { false };
								final Thread t = new Thread(new Runnable() {
										public void run () {
											try {
												CompMapViewerProvider.getInstance().getWrapper().
													parseIntoDataModel(new BufferedInputStream(new FileInputStream(fileName)), 
													                   new IdentifierImpl("file://" + fileName),
													                   parser, mapModel, false);
											}
											catch (Exception e) {
												e.printStackTrace();
												failed[0] = true;
												progress.failed("Failed to parse given data:\n" + e.getMessage(), true);
											}
										}
									});
								t.start();
								// join makes start wait for the parse, so finished is reported
								// only after it ends and only if no failure was recorded.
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
			};
		retval.setLayout(new BoxLayout(retval, BoxLayout.Y_AXIS));
		retval.add(fileFormat);
		final JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		final JButton browse = new JButton("Choose file:");
		p.add(browse);
		browse.addActionListener(new ActionListener() {
				public void actionPerformed (final ActionEvent e) {
					final JFileChooser chooser = new JFileChooser();
					chooser.showOpenDialog(retval);
					final File f = chooser.getSelectedFile();
					// Cancelling the chooser leaves no file, so the field is cleared and the page
					// becomes invalid again.
					if (f != null) { filename.setText(f.getPath()); }
					else { filename.setText(null); }
				}
			});
		p.add(browse);
		p.add(filename);
		p.setPreferredSize(new Dimension(100, (int)filename.getPreferredSize().getHeight()));
		retval.add(p);
		return retval;
	} // end of getChooseFormatAndFilePage()	
	
}
