/*
 * Builds the viewer's menu bar and wires each item to actions on the CompMapViewer given to the
 * constructor. The areas covered are loading and saving, printing, selection, styling, visibility
 * filtering, map comparison and help. Most handlers read the current selection from the viewer's
 * widget or map model and push a new selection, visibility or property state back into it. The
 * "for user-defined rule" items build a PropertyAssignmentRule whose lookup walks a map from
 * inclusion rules to values, then activate it in the viewer's paRulesModel. The rule-backed
 * dialogs and the color-map rule are created once and kept in fields, so later clicks add to the
 * same maps.
 */
package org.dorreto.cmtv;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.rendering.LinearMapWidget;
import org.dorreto.cmtv.rendering.NumberToColorConverter;
import org.dorreto.cmtv.rendering.impl.FileBasedNumberToColorConverter;
import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.PropertyAssignmentRule;
import org.dorreto.cmtv.services.ServiceRegistry;
import org.dorreto.cmtv.style.LayoutDialog;
import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.system.web.WebSession;
import org.dorreto.util.MultiHashMap;

/**
 * Menu bar for CMTV.
 */
public class CMTVMainMenu extends JMenuBar {
	
	/**
	 * Static, so every menu bar shares this one Action. It builds a file URI from the user.dir
	 * property, turning backslashes into forward slashes and prefixing the path with "//". Any
	 * exception from building the URI or launching the browser is shown in an error dialog with no
	 * parent frame.
	 */
	public static Action quickStartAction = new AbstractAction("View quick start guide") {
			public void actionPerformed(ActionEvent e) {
				try {
					URI uri = new URI("file", null, null, 0, "//" + System.getProperty("user.dir").replace('\\', '/') + "/Components/cmtv/help/quick_start.html", null, null);
					WebSession.openBrowser(uri.toASCIIString());
				} catch (Exception ioe) {
					JOptionPane.showMessageDialog(null, "Problem invoking browser:\n" + ioe.getMessage(), "Help error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		};

	/**
	 * Set once by the constructor. Handlers read models and frames through it when clicked, so
	 * they act on the viewer's state at that moment, not at menu construction.
	 */
	CompMapViewer viewer;
	
	/**
	 * Null until the color/font "for user-defined rule" item is first clicked. After that the same
	 * dialog is shown again, so its color and font maps keep accumulating.
	 */
	private DisplayDialog displayDialog;
	/**
	 * Null until the widget-width "for user-defined rule" item is first clicked. After that it is
	 * re-shown with its width map intact.
	 */
	private OrthoWidthDialog orthoWidthDialog;
	/**
	 * Created on the first use of the color-map "for user-defined rule" item and reused
	 * afterwards, so each activation passes the same rule instance.
	 */
	private PropertyAssignmentRule userDefinedNumberColorMapping = null;
	/**
	 * Filled by the color-map "for user-defined rule" item. Choosing a new file for a rule already
	 * present replaces that rule's converter. Lookups walk this HashMap's key set, so if an object
	 * matches several rules, the converter returned does not follow insertion order.
	 */
	Map<MappedObjectInclusionRule, NumberToColorConverter> moir2colormap = new HashMap<MappedObjectInclusionRule, NumberToColorConverter>();
	
	/**
	 * The viewer must be stored before installMenuItems runs, because building the View menu reads
	 * viewer.paRulesModel right away.
	 */
	CMTVMainMenu(CompMapViewer viewer) {
		this.viewer = viewer;
		installMenuItems();
	}
	
	/**
	 * Menus appear on the bar in the order they are added: File, Edit, View, Filter, Map
	 * comparison, then Help. Help is added only after its items are built, so it stays last.
	 */
	private void installMenuItems() {
		JMenu menu = new JMenu("File");
		add(menu);
		JMenu submenu = new JMenu("Load");
		menu.add(submenu);
		JMenuItem mi = new JMenuItem("Load maps from CMTV XML");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewer.readXMLFile();
				}
			}
		);
		submenu.add(mi);
		JMenu saveMenu = new JMenu("Save");
		menu.add(saveMenu);
		mi = new JMenuItem("Save all to CMTV XML");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewer.writeAllToXML();
				}
			}
		);
		saveMenu.add(mi);
		// This item sits directly under File, not in the Save submenu. The main frame is the
		// Printable. A format from the page dialog is used if one is returned, otherwise the
		// default page applies. Printing runs only if the user confirms the print dialog. An
		// exception from print() goes to the error stream and is not shown to the user.
		mi = new JMenuItem("Print desktop display");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					PrinterJob pj = PrinterJob.getPrinterJob();
					if (pj == null) {
						return;
					}
					PageFormat pf = pj.pageDialog(pj.defaultPage());
					if (pf != null) {
						pj.setPrintable(viewer.getMainFrame(),pf);
					} else {
						pj.setPrintable(viewer.getMainFrame());
					}
					if (pj.printDialog()) {
						try {
							pj.print();
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("Exit");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewer.exit();
				}
			}
		);
		menu.add(mi);
		menu = new JMenu("Edit");
		add(menu);
		// Gathers the data of every widget into a HashSet, so an object shown by several widgets
		// is passed only once. All of it is then marked selected in a single call.
		mi = new JMenuItem("Select all objects on desktop");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Collection w = viewer.getDataWidgetModel().getAllWidgets();
					Collection data = new HashSet(w.size());
					for (Iterator itr = w.iterator(); itr.hasNext(); ) {
						LinearMapWidget mw = (LinearMapWidget)itr.next();
						data.addAll(mw.getData());
					}
					viewer.getMapModel().setSelectionState(data,true);
				}
			}
		);
		menu.add(mi);
		// Splits widgets into the selected set s and the rest u. The data of s is deselected
		// first, then the data of u is selected. The order decides shared objects. Example: if
		// object X is on selected widget A and unselected widget B, the first call clears X and
		// the second sets it, so X ends selected.
		mi = new JMenuItem("Invert desktop selection");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Collection s = viewer.getDataWidgetModel().getSelectedWidgets();
					HashSet u = new HashSet(viewer.getDataWidgetModel().getAllWidgets());
					u.removeAll(s);
					Collection data = new HashSet(s.size());
					for (Iterator itr = s.iterator(); itr.hasNext(); ) {
						LinearMapWidget mw = (LinearMapWidget)itr.next();
						data.addAll(mw.getData());
					}
					viewer.getMapModel().setSelectionState(data,false);
					data = new HashSet(u.size());
					for (Iterator itr = u.iterator(); itr.hasNext(); ) {
						LinearMapWidget mw = (LinearMapWidget)itr.next();
						data.addAll(mw.getData());
					}
					viewer.getMapModel().setSelectionState(data,true);
				}
			}
		);
		menu.add(mi);
		menu = new JMenu("View");
		add(menu);
		mi = new JMenuItem("Tile desktop");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewer.getMainFrame().tileDesktop();
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("Clear desktop");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closing the frames alone leaves comparison state behind. The next line
					// clears the active comparisons too.
					viewer.getMainFrame().closeAllInternalFrames();
					viewer.getActiveMapComparisonModel().clearActiveComparisons();
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("Apply style");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A null file means the chooser was cancelled, and nothing changes.
					File stylesheet = CompMapViewer.chooseFileToOpen(CMTVMainMenu.this);
					if (stylesheet == null) {
						return;
					}
					// The stream is closed by try-with-resources. Any read or parse exception is
					// reported through showError with its message, and the default configuration
					// is left as it was. The new configuration becomes the default for later
					// frames and is then applied to each open MapInternalFrame; other internal
					// frames are skipped.
					try (InputStream in = new BufferedInputStream(new FileInputStream(stylesheet))) {
						MapDisplayConfiguration cfg = MapDisplayConfiguration.readConfiguration(in);
						viewer.setDefaultMapDisplayConfiguration(cfg);
						for (JInternalFrame f : viewer.getDesktop().getAllFrames()) {
							if (f instanceof MapInternalFrame) {
								((MapInternalFrame)f).setConfig(cfg);
							}
						}
					} catch (Exception cfgEx) {
						CompMapViewer.showError(cfgEx.getMessage(), CMTVMainMenu.this);
					}
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("Customize layout");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					LayoutDialog f = new LayoutDialog(viewer.getMainFrame());
					f.pack();
					f.show();
				}
			}
		);
		menu.add(mi);
		submenu = new JMenu("Set color/font...");
		menu.add(submenu);
		// A new dialog with no type list is built on each click. Its apply ignores selectedTypes
		// and the defaults, and sets the chosen color and label font on whichever widgets are
		// selected when apply runs.
		mi = new JMenuItem("for selected");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DisplayDialog f = new DisplayDialog(viewer.getMainFrame(), null) {
							public void apply(int[] selectedTypes, Color newColor, JLabel newLabel, Color defaultColor, JLabel defaultLabel) {
								Collection selected = viewer.getDataWidgetModel().getSelectedWidgets();
								for (Iterator itr = selected.iterator(); itr.hasNext(); ) {
									LinearMapWidget w = (LinearMapWidget)itr.next();
									w.setProperty("color",null,newColor);
									w.setProperty("font",null,newLabel.getFont());
								}
							}
						};
					f.pack();
					f.show();
				}
			}
		);
		submenu.add(mi);
		mi = new JMenuItem("for user-defined rule");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reusing the cached dialog keeps its rule and maps. Inclusion rules
					// registered after the first click are therefore never offered.
					if (displayDialog != null) {
						displayDialog.setVisible(true);
						return;
					}
					// Snapshot of the registered inclusion rules. Descriptions in v keep the same
					// indices, which apply relies on to turn selectedTypes indices back into
					// rules.
					final Vector moirs = new Vector();
					moirs.addAll(ServiceRegistry.getInstance().getServicesByType(MappedObjectInclusionRule.class));
					Vector v = new Vector(moirs.size());
					for (Iterator itr = moirs.iterator(); itr.hasNext(); ) {
						v.add(((MappedObjectInclusionRule)itr.next()).getDescription());
					}
					// Shared between the rule below, which reads them, and the dialog's apply,
					// which writes them. Both are keyed by inclusion rule.
					final Map colorMap = new HashMap();
					final Map fontMap = new HashMap();
					final PropertyAssignmentRule par = new
						PropertyAssignmentRule() {
							public String[] getPropertiesAssigned() {
								return new String[]{ "color", "font" };
							}
							public String getDescription() {
								return "User-defined font/color assignments";
							}
							// Picks the map by property name, and any other name yields null. It
							// returns the value of the first rule, in HashMap key order, whose
							// isIncluded accepts o, or null if none does.
							public Object getPropertyForObject(String property, Object o) {
								Map map = null;
								if (property.equals("color")) {
									map = colorMap;
								} else if (property.equals("font")) {
									map = fontMap;
								}
								if (map == null) {
									return null;
								}
								for (Iterator itr = map.keySet().iterator(); itr.hasNext(); ) {
									MappedObjectInclusionRule moir = (MappedObjectInclusionRule)itr.next();
									if (moir.isIncluded(o)) {
										return map.get(moir);
									}
								}
								return null;
							}
						};
					// Activated before any entry exists, so until apply fills the maps the rule
					// returns null for every object.
					viewer.paRulesModel.activateRules(Collections.singleton(par));
					displayDialog = new DisplayDialog(viewer.getMainFrame(), v) {
							// Each selected index gives that rule the same color and font,
							// overwriting any earlier choice for it. Rules not selected keep their
							// values. The rule is activated again once the maps have changed.
							public void apply(int[] selectedTypes, Color newColor, JLabel newLabel, Color defaultColor, JLabel defaultLabel) {
								for (int i = 0; i < selectedTypes.length; ++i) {
									int st = selectedTypes[i];
									MappedObjectInclusionRule moir = (MappedObjectInclusionRule)moirs.get(st);
									colorMap.put(moir, newColor);
									fontMap.put(moir, newLabel.getFont());
								}
								viewer.paRulesModel.activateRules(Collections.singleton(par));
							}
						};
					displayDialog.setVisible(true);
				}
			}
		);
		submenu.add(mi);
		submenu = new JMenu("Set widget width...");
		menu.add(submenu);
		mi = new JMenuItem("for selected");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A new dialog is built on each click. Widgets that do not list
					// orthogonal_size among their supported properties are skipped. The width is
					// passed as a decimal string, so 12 becomes "12".
					OrthoWidthDialog f = new OrthoWidthDialog(viewer.getMainFrame(), null) {
							public void apply(int[] selectedTypes, Integer newOrthoWidth, Integer defaultOrthoWidth) {
								Collection selected = viewer.getDataWidgetModel().getSelectedWidgets();
								for (Iterator itr = selected.iterator(); itr.hasNext(); ) {
									LinearMapWidget w = (LinearMapWidget)itr.next();
									int size = newOrthoWidth.intValue();
									if (w.getSupportedProperties().contains("orthogonal_size")) {
										w.setProperty("orthogonal_size",null,""+size);
									}
								}
							}
						};
					f.pack();
					f.show();
				}
			}
		);
		submenu.add(mi);
		mi = new JMenuItem("for user-defined rule");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reuses the cached dialog, so the width map keeps its entries and the rule
					// list stays as it was at the first click.
					if (orthoWidthDialog != null) {
						orthoWidthDialog.setVisible(true);
						return;
					}
					// Indices in v match indices in moirs, and apply maps selectedTypes back
					// through moirs.
					final Vector moirs = new Vector();
					moirs.addAll(ServiceRegistry.getInstance().getServicesByType(MappedObjectInclusionRule.class));
					Vector v = new Vector(moirs.size());
					for (int i = 0; i < moirs.size(); ++i) {
						v.add(((MappedObjectInclusionRule)moirs.get(i)).getDescription());
					}
					// Values are stored as strings via toString, matching the string form the "for
					// selected" width item passes to widgets.
					final Map orthoWidthMap = new HashMap();
					final PropertyAssignmentRule par = new
						PropertyAssignmentRule() {
							public String[] getPropertiesAssigned() {
								return new String[]{ "orthogonal_size" };
							}
							public String getDescription() {
								return "User-defined widget width";
							}
							// Answers only orthogonal_size. It returns the width of the first
							// rule, in HashMap key order, that includes o, or null when no rule
							// matches.
							public Object getPropertyForObject(String property, Object o) {
								if (!property.equals("orthogonal_size")) {
									return null;
								}
								for (Iterator itr = orthoWidthMap.keySet().iterator(); itr.hasNext(); ) {
									MappedObjectInclusionRule moir = (MappedObjectInclusionRule)itr.next();
									if (moir.isIncluded(o)) {
										return orthoWidthMap.get(moir);
									}
								}
								return null;
							}
						};
					viewer.paRulesModel.activateRules(Collections.singleton(par));
					// Each selected rule gets the new width, replacing any earlier one. The rule
					// is activated again after the map changes.
					orthoWidthDialog = new OrthoWidthDialog(viewer.getMainFrame(), v) {
							public void apply(int[] selectedTypes, Integer newOrthoWidth, Integer defaultOrthoWidth) {
								for (int i = 0; i < selectedTypes.length; ++i) {
									int st = selectedTypes[i];
									MappedObjectInclusionRule moir = (MappedObjectInclusionRule)moirs.get(st);
									orthoWidthMap.put(moir, newOrthoWidth.toString());
								}
								viewer.paRulesModel.activateRules(Collections.singleton(par));
							}
						};
					orthoWidthDialog.setVisible(true);
				}
			}
		);
		submenu.add(mi);
		submenu = new JMenu("Set color map...");
		menu.add(submenu);
		mi = new JMenuItem("for selected");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The converter is loaded before any widget is touched. A cancelled chooser or
					// an IOException leaves every widget unchanged.
					File f = CompMapViewer.chooseFileToOpen(viewer.getMainFrame());
					if (f == null) {
						return;
					}
					NumberToColorConverter colorMap = null;
					try {
						colorMap = new FileBasedNumberToColorConverter(f);
					}
					catch (IOException ioe) {
						JOptionPane.showMessageDialog(viewer.getMainFrame(), "Could not load color map from given file", "CMTV ERROR", JOptionPane.ERROR_MESSAGE);
						return;
					}
					// One converter instance is shared by all selected widgets that support
					// number_color_map. The others are skipped.
					Collection selected = viewer.getDataWidgetModel().getSelectedWidgets();
					for (Iterator itr = selected.iterator(); itr.hasNext(); ) {
						LinearMapWidget w = (LinearMapWidget)itr.next();
						if (w.getSupportedProperties().contains("number_color_map")) {
							w.setProperty("number_color_map",null,colorMap);
						}
					}
				}
			}
		);
		submenu.add(mi);
		mi = new JMenuItem("for user-defined rule");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The file is loaded before the rule chooser opens, so a bad file is reported
					// before any rules are picked.
					File f = CompMapViewer.chooseFileToOpen(viewer.getMainFrame());
					if (f == null) {
						return;
					}
					NumberToColorConverter colorMap = null;
					try {
						colorMap = new FileBasedNumberToColorConverter(f);
					}
					catch (IOException ioe) {
						JOptionPane.showMessageDialog(viewer.getMainFrame(), "Could not load color map from given file", "CMTV ERROR", JOptionPane.ERROR_MESSAGE);
						return;
					}
					Collection<MappedObjectInclusionRule> moirs = viewer.selectMOIRs();
					// A null result from selectMOIRs means the choice was abandoned. No entry is
					// stored and no rule is activated.
					if (moirs == null) {
						return;
					}
					if (userDefinedNumberColorMapping == null) {
						// The lookup reads the moir2colormap field on every call, so entries added
						// by later clicks are seen without rebuilding the rule.
						userDefinedNumberColorMapping = new
							PropertyAssignmentRule() {
								public String[] getPropertiesAssigned() {
									return new String[]{ "number_color_map" };
								}
								public String getDescription() {
									return "User-defined color maps";
								}
								public Object getPropertyForObject(String property, Object o) {
									if (!property.equals("number_color_map")) {
										return null;
									}
									for (MappedObjectInclusionRule moir : moir2colormap.keySet()) {
										if (moir.isIncluded(o)) {
											return moir2colormap.get(moir);
										}
									}
									return null;
								}
							};
					}
					// Each chosen rule is mapped to the new converter, replacing its previous one.
					// Rules not chosen keep theirs.
					for (MappedObjectInclusionRule moir : moirs) {
						moir2colormap.put(moir,colorMap);
					}
					viewer.paRulesModel.activateRules(Collections.singleton(userDefinedNumberColorMapping));
				}
			}
		);
		submenu.add(mi);
		menu.addSeparator();
		// The property-rule items are appended after the separator at the end of the View menu,
		// bound to the viewer's paRulesModel as it is at construction.
		new PARMenuItems(menu, viewer.paRulesModel);
		menu = new JMenu("Filter");
		add(menu);
		mi = new JMenuItem("Hide all selected mapped objects");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only LinearlyLocatedObject instances from the selection are hidden. Other
					// selected objects, such as maps, are left visible.
					Collection c = viewer.getMapModel().getSelectedObjects();
					Collection mos = new ArrayList(c.size());
					for (Iterator itr = c.iterator(); itr.hasNext(); ) {
						Object o = itr.next();
						if (o instanceof LinearlyLocatedObject) {
							mos.add(o);
						}
					}
					viewer.getMapModel().setVisibilityState(mos,false);
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("Hide all unselected mapped objects");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Every value of the map from getMapsWithMappedObjects is added as one
					// element. Those equal to a selected object are removed, and all the rest are
					// hidden. Unlike the neighboring items, nothing here is filtered by type.
					Collection c = new ArrayList();
					for (Iterator itr = viewer.getMapModel().getMapsWithMappedObjects().values().iterator(); itr.hasNext(); ) {
						c.add(itr.next());
					}
					c.removeAll(viewer.getMapModel().getSelectedObjects());
					viewer.getMapModel().setVisibilityState(c,false);
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("Show all hidden mapped objects");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only hidden LinearlyLocatedObject instances are made visible again. Other
					// hidden objects stay hidden.
					Collection c = viewer.getMapModel().getHiddenObjects();
					Collection mos = new ArrayList(c.size());
					for (Iterator itr = c.iterator(); itr.hasNext(); ) {
						Object o = itr.next();
						if (o instanceof LinearlyLocatedObject) {
							mos.add(o);
						}
					}
					viewer.getMapModel().setVisibilityState(mos,true);
				}
			}
		);
		menu.add(mi);
		// map comparison menu
		menu = new JMenu("Map comparison");
		add(menu);
		mi = new JMenuItem("Generate map comparison for selected maps");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Two selections are used. The maps compared come from the map model's
					// selection, while activation is limited to the primary maps of selected
					// MapInternalFrames.
					JInternalFrame[] frames = viewer.getDesktop().getAllFrames();
					ArrayList toActivate = new ArrayList(frames.length);
					for (int i = 0; i < frames.length; ++i) {
						if (frames[i] instanceof MapInternalFrame && frames[i].isSelected()) {
							toActivate.add(((MapInternalFrame)frames[i]).getPrimaryMap());
						}
					}
					Collection toCompareMaps = viewer.getMapModel().getSelectedMaps();
					// Fewer than two selected maps stops here with a message. A null model from
					// compareMaps ends silently.
					if (toCompareMaps.size() < 2) {
						JOptionPane.showMessageDialog(viewer.getMainFrame(), "At least two maps must be specified for a comparison to be generated");
						return;
					}
					MapComparisonModel comparisonModel = viewer.compareMaps(toCompareMaps);
					if (comparisonModel == null) {
						return;
					}
					// A comparison with no correspondences is reported, naming the current
					// correspondence service, and is not added to the viewer.
					if (comparisonModel.getMapCorrespondences().length == 0) {
						JOptionPane.showMessageDialog(viewer.getMainFrame(), "No correspondences found between given maps, using " + viewer.selectedCorrespondenceSvc.getDisplayName());
						return;
					}
					viewer.addMapComparisonModel(comparisonModel);
					viewer.getActiveMapComparisonModel().activateComparisonForMaps(comparisonModel, toActivate);
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("View all comparisons between selected maps");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Collection maps = viewer.getMapModel().getSelectedMaps();
					Collection mcms = viewer.getMapComparisonModels();
					// This groups, for each existing comparison model, the selected maps it
					// covers. A model that covers fewer than two of them is left inactive.
					MultiHashMap comparisonModels2maps = new MultiHashMap();
					for (Iterator itr = mcms.iterator(); itr.hasNext(); ) {
						MapComparisonModel mcm = (MapComparisonModel)itr.next();
						Collection mapsCompared = mcm.getMapsCompared();
						for (Iterator itr2 = mapsCompared.iterator(); itr2.hasNext(); ) {
							Object map = itr2.next();
							if (maps.contains(map)) {
								comparisonModels2maps.put(mcm, map);
							}
						}
					}
					// Example: if model M compares A, B and C while A, C and D are selected, M is
					// activated for A and C. If only A were selected, M would be skipped.
					for (Iterator itr = comparisonModels2maps.keySet().iterator(); itr.hasNext(); ) {
						MapComparisonModel mcm = (MapComparisonModel)itr.next();
						Collection relevantMaps = comparisonModels2maps.getAll(mcm);
						if (relevantMaps.size() > 1) {
							viewer.getActiveMapComparisonModel().activateComparisonForMaps(mcm,relevantMaps);
						}
					}
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("Find maps comparable to selected maps");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Collection toCompare = viewer.getMapModel().getSelectedMaps();
					// At least one map must be selected. Every selected map must also be a
					// LinearObject, or toArray throws ArrayStoreException.
					if (toCompare.size() < 1) {
						JOptionPane.showMessageDialog(viewer.getMainFrame(), "No maps selected");
						return;
					}
					MapComparisonModel[] comparisonModels = viewer.findComparableMaps((LinearObject[])toCompare.toArray(new LinearObject[0]));
					if (comparisonModels == null) {
						return;
					}
					if (comparisonModels.length == 0) {
						JOptionPane.showMessageDialog(viewer.getMainFrame(), "No comparable maps found");
					} else {
						if (comparisonModels.length > 1) {
							JOptionPane.showMessageDialog(viewer.getMainFrame(), "Found " + comparisonModels.length + " comparable maps, will display only the best match");
						}
						// Every model found is added to the viewer, but only the one with the most
						// correspondences is activated. The count starts at -1, so the first model
						// becomes the candidate even with zero correspondences. Ties keep the
						// earlier model; with counts 3, 5, 5 the model at index 1 wins.
						int max_correspondences = -1;
						MapComparisonModel bestMatch = null;
						for (int i = 0; i < comparisonModels.length; ++i) {
							viewer.addMapComparisonModel(comparisonModels[i]);
							int n = 0;
							if ((n = comparisonModels[i].getMapCorrespondences().length) > max_correspondences) {
								bestMatch = comparisonModels[i];
								max_correspondences = n;
							}
						}
						viewer.getActiveMapComparisonModel().activateComparisonForMaps(bestMatch, bestMatch.getMapsCompared());
					}
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("Hide all map comparisons");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Deactivates every comparison while keeping the models in the viewer, so
					// "View all comparisons" can activate them again.
					viewer.getActiveMapComparisonModel().clearActiveComparisons();
				}
			}
		);
		menu.add(mi);
		mi = new JMenuItem("Set correspondence algorithm");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The service chosen here is used by later comparisons, and its display name
					// appears in the no-correspondence message.
					viewer.promptForDetermineCorrespondencesService();
				}
			}
		);
		menu.add(mi);
		// help menu
		menu = new JMenu("Help");
		// The Help menu is added to the bar only after its items, at the end of this method. The
		// About dialog is placed relative to the main frame and then packed.
		mi = new JMenuItem("About CMTV");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JDialog aboutDialog = new AboutDialog(viewer.getMainFrame());
					aboutDialog.setLocationRelativeTo(viewer.getMainFrame());
					aboutDialog.pack();
					aboutDialog.show();
				}
			}
		);
		menu.add(mi);
		// The label and behaviour come from the shared static quickStartAction.
		mi = new JMenuItem(quickStartAction);
		menu.add(mi);
		mi = new JMenuItem("Help");
		mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The help page path is resolved against user.dir with File and turned
						// into a URI by toURI. An IOException from opening the browser is shown in
						// an error dialog owned by the main frame.
						WebSession.openBrowser(new File(System.getProperty("user.dir"), "Components/cmtv/help/compmapTOC.html").toURI().toASCIIString());
					} catch (IOException ioe) {
						JOptionPane.showMessageDialog(viewer.getMainFrame(), "Problem invoking browser:\n" + ioe.getMessage(), "Help error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
		);
		menu.add(mi);
		add(menu);
	}
	
}
