package org.dorreto.cmtv;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.dorreto.cmtv.datamodel.impl.InversePWA;
import org.dorreto.isys.objectmodel.ComplexLinearObjectPosition;
import org.dorreto.isys.objectmodel.CrossName;
import org.dorreto.isys.objectmodel.Description;
import org.dorreto.isys.objectmodel.ECNumber;
import org.dorreto.isys.objectmodel.ExperimentalFactor;
import org.dorreto.isys.objectmodel.GeneSymbol;
import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.MarkerName;
import org.dorreto.isys.objectmodel.Name;
import org.dorreto.isys.objectmodel.PhenotypicTraitName;
import org.dorreto.isys.objectmodel.Type;
import org.dorreto.isys.objectmodel.impl.ComplexLinearObjectPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearIntervalPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearObjectDistributionImpl;
import org.dorreto.isys.objectmodel.impl.LinearObjectImpl;
import org.dorreto.isys.objectmodel.impl.LinearPointPositionImpl;
import org.dorreto.isys.objectmodel.impl.LinearlyLocatedObjectImpl;
import org.dorreto.isys.objectmodel.impl.PairwiseAlignmentImpl;
import org.dorreto.isys.system.DefaultIsysObject;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.dorreto.cmtv.datamodel.ActiveMapComparisonModel;
import org.dorreto.cmtv.datamodel.DataWidgetModel;
import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.PropertyAssignmentRulesModel;
import org.dorreto.cmtv.datamodel.impl.DefaultActiveMapComparisonModel;
import org.dorreto.cmtv.datamodel.impl.DefaultPropertyAssignmentRulesModel;
import org.dorreto.cmtv.datamodel.impl.GlobalDataWidgetModel;
import org.dorreto.cmtv.datamodel.impl.NonTransitiveMapComparisonModel;
import org.dorreto.cmtv.geometry.impl.InterMapCoordinateConversionManager;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.rendering.impl.BarWidgetFactory;
import org.dorreto.cmtv.rendering.impl.BinWidgetFactory;
import org.dorreto.cmtv.rendering.impl.ColorDistributionWidgetFactory;
import org.dorreto.cmtv.rendering.impl.LabelWidgetFactory;
import org.dorreto.cmtv.services.InclusionRuleTransformation;
import org.dorreto.cmtv.services.MappedObjectInclusionRule;
import org.dorreto.cmtv.services.ServiceRegistry;
import org.dorreto.cmtv.services.Transformation;
import org.dorreto.cmtv.style.MapDisplayConfiguration;
import org.dorreto.cmtv.wizard.CommonTasksWizard;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearObjectDistribution;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;
import org.dorreto.isys.objectmodel.PairwiseAlignment;
import org.dorreto.isys.service.DetermineCorrespondences;
import org.dorreto.isys.system.Isys;
import org.dorreto.isys.system.StringMunger;
import org.dorreto.isys.util.IsysAttributeText;
import org.dorreto.util.MultiHashMap;
import org.dorreto.util.MultiMap;

/**
 * The viewer: owns the main frame, the models, the menu bar and the popup menu.
 */
public class CompMapViewer {

    public static final Color DEFAULT_BACKGROUND = Color.white;

    /** Bin size of the registered BinWidgetFactory, in map units. */
    static final Number DEFAULT_BIN_SIZE = Integer.valueOf(10);

    private static InterMapCoordinateConversionManager interMapCoordinateConversionManager = new InterMapCoordinateConversionManager();
    private static PropertyAssignmentRulesModel currentPARulesModel;
    private static JFileChooser fileChooser;

    MainFrame mainFrame;
    MapModel mapModel;
    DataWidgetModel dataWidgetModel;
    ActiveMapComparisonModel activeComparisons;
    PropertyAssignmentRulesModel paRulesModel;
    DetermineCorrespondences selectedCorrespondenceSvc;
    MapDisplayConfiguration defaultConfig;
    Collection mapComparisonModels = new ArrayList();
    Collection mapDisplayListeners = new ArrayList();
    JMenuBar menuBar;
    JPopupMenu popup = new JPopupMenu();

    public CompMapViewer(MapModel mapModel) {
        this.mapModel = mapModel;
        dataWidgetModel = GlobalDataWidgetModel.getInstance();
        activeComparisons = new DefaultActiveMapComparisonModel();
        paRulesModel = new DefaultPropertyAssignmentRulesModel();
        currentPARulesModel = paRulesModel;
        registerDefaultServices();
        defaultConfig = MapDisplayConfiguration.getDefaultConfiguration();
        Collection svcs = Isys.getInstance().getAllServices(DetermineCorrespondences.class);
        if (svcs.size() > 0) {
            selectedCorrespondenceSvc = (DetermineCorrespondences)svcs.iterator().next();
        }
        mainFrame = new MainFrame(this);
        installMenuBar();
    }

    /**
     * Adopts the models of a loaded session and rebuilds the menu bar.
     */
    public void init(MapModel mapModel, DataWidgetModel dataWidgetModel, ActiveMapComparisonModel activeComparisons,
                     InterMapCoordinateConversionManager imcc, PropertyAssignmentRulesModel paRules, Collection moirs) {
        mainFrame.closeAllInternalFrames();
        this.mapModel = mapModel;
        this.dataWidgetModel = dataWidgetModel;
        this.activeComparisons = activeComparisons;
        mapComparisonModels = new ArrayList(activeComparisons.getAllMapComparisons());
        interMapCoordinateConversionManager = imcc;
        paRulesModel = paRules;
        currentPARulesModel = paRules;
        for (Iterator itr = moirs.iterator(); itr.hasNext(); ) {
            MappedObjectInclusionRule moir = (MappedObjectInclusionRule)itr.next();
            try {
                ServiceRegistry.getInstance().registerService(moir.getDescription(), MappedObjectInclusionRule.class, moir);
            } catch (IllegalArgumentException e) { /* already registered */ }
        }
        mainFrame.modelsChanged();
        installMenuBar();
        // a new popup, as the wrapper adds its items again to the one it asks for after init
        popup = new JPopupMenu();
    }

    private void installMenuBar() {
        menuBar = new CMTVMainMenu(this);
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu m = menuBar.getMenu(i);
            if (m.getText().equals("Help")) {
                JMenuItem mi = new JMenuItem("Common tasks wizard...");
                mi.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            CommonTasksWizard.show();
                        }
                    });
                m.insert(mi, 0);
            }
        }
        mainFrame.setJMenuBar(menuBar);
        mainFrame.getRootPane().revalidate();
    }

    /**
     * Registers the widget factories and the transformations the default display configuration
     * names, under their descriptions.
     */
    private static void registerDefaultServices() {
        ServiceRegistry sr = ServiceRegistry.getInstance();
        LinearMapWidgetFactory[] factories = new LinearMapWidgetFactory[] {
            new BarWidgetFactory(), new LabelWidgetFactory(), new ColorDistributionWidgetFactory(), new BinWidgetFactory(DEFAULT_BIN_SIZE) };
        for (int i = 0; i < factories.length; i++) {
            try {
                sr.registerService(factories[i].getDescription(), LinearMapWidgetFactory.class, factories[i]);
            } catch (IllegalArgumentException e) { /* already registered */ }
        }
        Transformation[] transforms = new Transformation[] {
            new InclusionRuleTransformation(new GeneticMarkerRule()), new InclusionRuleTransformation(new DistributionRule()) };
        for (int i = 0; i < transforms.length; i++) {
            try {
                sr.registerService(transforms[i].getDescription(), Transformation.class, transforms[i]);
            } catch (IllegalArgumentException e) { /* already registered */ }
        }
    }

    /**
     * "Genetic Markers": located objects that are neither distributions nor alignments.
     */
    static class GeneticMarkerRule implements MappedObjectInclusionRule {
        public boolean isIncluded(Object o) {
            return o instanceof LinearlyLocatedObject && !(o instanceof LinearObjectDistribution) && !(o instanceof PairwiseAlignment);
        }
        public String getDescription() {
            return "Genetic Markers";
        }
        public String toString() {
            return getDescription();
        }
    }

    /**
     * "Trait LOD Maps": the distributions.
     */
    static class DistributionRule implements MappedObjectInclusionRule {
        public boolean isIncluded(Object o) {
            return o instanceof LinearObjectDistribution;
        }
        public String getDescription() {
            return "Trait LOD Maps";
        }
        public String toString() {
            return getDescription();
        }
    }

    // ---- static helpers

    private static JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser(System.getProperty("user.dir"));
        }
        return fileChooser;
    }

    /**
     * Shows an open dialog; null when cancelled.
     */
    public static File chooseFileToOpen(Component parent) {
        JFileChooser fc = getFileChooser();
        if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return fc.getSelectedFile();
    }

    /**
     * Shows a save dialog; null when cancelled.
     */
    public static File chooseFileToSave(Component parent) {
        JFileChooser fc = getFileChooser();
        if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return fc.getSelectedFile();
    }

    public File chooseFileToOpen() {
        return chooseFileToOpen(mainFrame);
    }

    public File chooseFileToSave() {
        return chooseFileToSave(mainFrame);
    }

    public static void showError(String message, Component parent) {
        JOptionPane.showMessageDialog(parent, message == null ? "Unknown error" : message, "CMTV ERROR", JOptionPane.ERROR_MESSAGE);
    }

    private static Color colorProperty(String name) {
        String s = System.getProperty(name);
        if (s == null) {
            return null;
        }
        try {
            return Color.decode(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Number numberProperty(String name, double dflt) {
        String s = System.getProperty(name);
        if (s != null) {
            try {
                return Double.valueOf(s.trim());
            } catch (NumberFormatException e) { /* default */ }
        }
        return Double.valueOf(dflt);
    }

    /** System property org.dorreto.cmtv.min_distribution_color (e.g. #0000ff); null when unset. */
    public static Color getMinDistributionColor() {
        return colorProperty("org.dorreto.cmtv.min_distribution_color");
    }

    /** System property org.dorreto.cmtv.max_distribution_color (e.g. #ff0000); null when unset. */
    public static Color getMaxDistributionColor() {
        return colorProperty("org.dorreto.cmtv.max_distribution_color");
    }

    /** System property org.dorreto.cmtv.min_distribution_value, default 0. */
    public static Number getMinDistributionValue() {
        return numberProperty("org.dorreto.cmtv.min_distribution_value", 0);
    }

    /** System property org.dorreto.cmtv.max_distribution_value, default 10 (a high LOD score). */
    public static Number getMaxDistributionValue() {
        return numberProperty("org.dorreto.cmtv.max_distribution_value", 10);
    }

    public static InterMapCoordinateConversionManager getInterMapCoordinateConversionManager() {
        return interMapCoordinateConversionManager;
    }

    /**
     * The paRulesModel of the current viewer (set by the constructor, replaced by init); null before any viewer exists.
     */
    public static PropertyAssignmentRulesModel getPropertyAssignmentRulesModelInstance() {
        return currentPARulesModel;
    }

    // ---- accessors

    public MainFrame getMainFrame() {
        return mainFrame;
    }

    public JDesktopPane getDesktop() {
        return mainFrame.desktop;
    }

    public JMenuBar getJMenuBar() {
        return menuBar;
    }

    public MapModel getMapModel() {
        return mapModel;
    }

    public DataWidgetModel getDataWidgetModel() {
        return dataWidgetModel;
    }

    public ActiveMapComparisonModel getActiveMapComparisonModel() {
        return activeComparisons;
    }

    public PropertyAssignmentRulesModel getPropertyAssignmentRulesModel() {
        return paRulesModel;
    }

    public MapDisplayConfiguration getDefaultMapDisplayConfiguration() {
        return defaultConfig;
    }

    public void setDefaultMapDisplayConfiguration(MapDisplayConfiguration cfg) {
        defaultConfig = cfg;
    }

    public void addMapComparisonModel(MapComparisonModel mcm) {
        if (!mapComparisonModels.contains(mcm)) {
            mapComparisonModels.add(mcm);
        }
        activeComparisons.addMapComparison(mcm);
    }

    public Collection getMapComparisonModels() {
        return mapComparisonModels;
    }

    public StringMunger[] getAvailableStringMungers() {
        Object[] o = Isys.getInstance().getInterfaceImplementations(StringMunger.class);
        StringMunger[] retval = new StringMunger[o.length];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = (StringMunger)o[i];
        }
        return retval;
    }

    /**
     * The shared popup menu; its base items are rebuilt for the clicked frame before each show.
     */
    public JPopupMenu getPopupMenu(Collection context) {
        return popup;
    }

    /**
     * Refills the popup with the viewer's own items for the given frame (may be null).
     */
    void rebuildPopupMenu(final MapInternalFrame mif) {
        popup.removeAll();
        JMenuItem mi;
        if (mif != null) {
            mi = new JMenuItem("Select all objects of this map");
            mi.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mif.selectAll();
                    }
                });
            popup.add(mi);
            mi = new JMenuItem("Filter distributions by threshold...");
            mi.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mif.promptForDistributionThreshold();
                    }
                });
            popup.add(mi);
        }
        mi = new JMenuItem("Clear selection");
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    mapModel.clearSelection();
                }
            });
        popup.add(mi);
        mi = new JMenuItem("Hide selected mapped objects");
        mi.addActionListener(new HideSelectedListener(mainFrame));
        popup.add(mi);
        mi = new JMenuItem("Show all hidden mapped objects");
        mi.addActionListener(new ShowHiddenListener(mainFrame));
        popup.add(mi);
    }

    // ---- map displays

    public void addMapDisplayListener(MapDisplayListener l) {
        mapDisplayListeners.add(l);
    }

    /**
     * Opens a frame for the map; listeners hear of it on the calling thread before this returns.
     */
    public MapInternalFrame addMapDisplay(LinearObject map) {
        MapInternalFrame mif = new MapInternalFrame(map, this, defaultConfig);
        mapModel.addMapModelListener((org.dorreto.cmtv.datamodel.MapModelListener)mif.getMapModel());
        mainFrame.addInternalFrameListeners(mif);
        mif.getComponent(1).addMouseListener(mainFrame.getInternalFrameMouseAdapter());
        mif.getComponent(1).addMouseMotionListener(mainFrame.getInternalFrameMouseAdapter());
        mainFrame.placeNewFrame(mif);
        getDesktop().add(mif);
        mainFrame.getMap2Frames().put(map, mif);
        mif.setVisible(true);
        for (Iterator itr = new ArrayList(mapDisplayListeners).iterator(); itr.hasNext(); ) {
            ((MapDisplayListener)itr.next()).mapDisplayAdded(mif);
        }
        return mif;
    }

    void fireMapDisplayRemoved(MapInternalFrame mif) {
        for (Iterator itr = new ArrayList(mapDisplayListeners).iterator(); itr.hasNext(); ) {
            ((MapDisplayListener)itr.next()).mapDisplayRemoved(mif);
        }
    }

    // ---- XML

    public void readXMLFile() {
        File f = chooseFileToOpen();
        if (f == null) {
            return;
        }
        try {
            readXML(f);
        } catch (Exception e) {
            e.printStackTrace();
            showError("Could not read " + f.getName() + ": " + e.getMessage(), mainFrame);
        }
    }

    public void writeAllToXML() {
        File f = chooseFileToSave();
        if (f == null) {
            return;
        }
        try {
            writeXML(f);
        } catch (Exception e) {
            e.printStackTrace();
            showError("Could not write " + f.getName() + ": " + e.getMessage(), mainFrame);
        }
    }

    /** The text attribute types written for maps and mapped objects (see FORMAT-xml.md). */
    static final Class[] XML_ATTRIBUTE_TYPES = new Class[] {
        Identifier.class, Name.class, Description.class, Type.class, MarkerName.class, PhenotypicTraitName.class,
        GeneSymbol.class, CrossName.class, ExperimentalFactor.class, ECNumber.class };

    /**
     * Writes every map and mapped object of the model (and the maps their positions refer to).
     */
    void writeXML(File f) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("cmtv");
        root.setAttribute("version", "1");
        doc.appendChild(root);
        List maps = new ArrayList(mapModel.getAllMaps());
        List mos = new ArrayList();
        for (Iterator itr = mapModel.getAllMappedObjects().iterator(); itr.hasNext(); ) {
            Object o = itr.next();
            if (o instanceof InversePWA) {
                continue;
            }
            mos.add(o);
            collectMaps(((LinearlyLocatedObject)o).getPositionOnLinearObject(), maps);
            if (o instanceof PairwiseAlignment) {
                collectMaps(((PairwiseAlignment)o).getPositionOnLocatedObject(), maps);
                if (((PairwiseAlignment)o).getLocatedObject() instanceof LinearObject && !maps.contains(((PairwiseAlignment)o).getLocatedObject())) {
                    maps.add(((PairwiseAlignment)o).getLocatedObject());
                }
            }
        }
        Map mapIds = new HashMap();
        for (int i = 0; i < maps.size(); i++) {
            LinearObject map = (LinearObject)maps.get(i);
            mapIds.put(map, "m" + i);
            Element e = doc.createElement("map");
            e.setAttribute("id", "m" + i);
            e.setAttribute("name", String.valueOf(map));
            e.setAttribute("start", String.valueOf(map.getStart()));
            e.setAttribute("end", String.valueOf(map.getEnd()));
            writeAttributes(doc, e, mapModel.getObjectRepresentationsForMap(map));
            root.appendChild(e);
        }
        for (Iterator itr = mos.iterator(); itr.hasNext(); ) {
            LinearlyLocatedObject mo = (LinearlyLocatedObject)itr.next();
            Element e = doc.createElement("object");
            e.setAttribute("kind", mo instanceof PairwiseAlignment ? "alignment" : mo instanceof LinearObjectDistribution ? "distribution" : "located");
            e.setAttribute("label", String.valueOf(mo));
            e.appendChild(writePosition(doc, mo.getPositionOnLinearObject(), mapIds));
            if (mo instanceof LinearObjectDistribution) {
                Map values = ((LinearObjectDistribution)mo).getDistributionValuesByPosition();
                List keys = new ArrayList(values.keySet());
                Collections.sort(keys, new Comparator() {
                        public int compare(Object a, Object b) {
                            return Double.compare(((LinearPointPosition)a).getCoordinate().doubleValue(), ((LinearPointPosition)b).getCoordinate().doubleValue());
                        }
                    });
                for (Iterator itr2 = keys.iterator(); itr2.hasNext(); ) {
                    LinearPointPosition p = (LinearPointPosition)itr2.next();
                    Element v = doc.createElement("value");
                    v.setAttribute("coordinate", String.valueOf(p.getCoordinate()));
                    if (p.getLinearObject() != null) {
                        v.setAttribute("map", (String)mapIds.get(p.getLinearObject()));
                    }
                    v.setAttribute("value", String.valueOf(values.get(p)));
                    e.appendChild(v);
                }
            }
            if (mo instanceof PairwiseAlignment) {
                PairwiseAlignment pwa = (PairwiseAlignment)mo;
                Element l = doc.createElement("located");
                Object lo = pwa.getLocatedObject();
                if (lo instanceof LinearObject) {
                    l.setAttribute("map", (String)mapIds.get(lo));
                } else if (lo != null) {
                    l.setAttribute("text", String.valueOf(lo));
                }
                if (pwa.getPositionOnLocatedObject() != null) {
                    l.appendChild(writePosition(doc, pwa.getPositionOnLocatedObject(), mapIds));
                }
                e.appendChild(l);
            }
            writeAttributes(doc, e, mapModel.getObjectRepresentationsForMappedObject(mo));
            root.appendChild(e);
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        t.transform(new DOMSource(doc), new StreamResult(f));
    }

    private static void collectMaps(LinearObjectPosition pos, List maps) {
        if (pos == null) {
            return;
        }
        if (pos.getLinearObject() != null && !maps.contains(pos.getLinearObject())) {
            maps.add(pos.getLinearObject());
        }
        if (pos instanceof ComplexLinearObjectPosition) {
            LinearObjectPosition[] parts = ((ComplexLinearObjectPosition)pos).getComponentPositions();
            for (int i = 0; parts != null && i < parts.length; i++) {
                collectMaps(parts[i], maps);
            }
        }
    }

    private static Element writePosition(Document doc, LinearObjectPosition pos, Map mapIds) {
        Element e;
        if (pos instanceof LinearPointPosition) {
            e = doc.createElement("point");
            e.setAttribute("coordinate", String.valueOf(((LinearPointPosition)pos).getCoordinate()));
        } else if (pos instanceof LinearIntervalPosition) {
            e = doc.createElement("interval");
            e.setAttribute("start", String.valueOf(((LinearIntervalPosition)pos).getStart()));
            e.setAttribute("end", String.valueOf(((LinearIntervalPosition)pos).getEnd()));
        } else {
            e = doc.createElement("complex");
            LinearObjectPosition[] parts = ((ComplexLinearObjectPosition)pos).getComponentPositions();
            for (int i = 0; parts != null && i < parts.length; i++) {
                e.appendChild(writePosition(doc, parts[i], mapIds));
            }
        }
        if (pos.getLinearObject() != null) {
            e.setAttribute("map", (String)mapIds.get(pos.getLinearObject()));
        }
        return e;
    }

    private static void writeAttributes(Document doc, Element parent, Collection reps) {
        if (reps == null) {
            return;
        }
        LinkedHashSet written = new LinkedHashSet();
        for (Iterator itr = reps.iterator(); itr.hasNext(); ) {
            Object rep = itr.next();
            if (!(rep instanceof IsysObject)) {
                continue;
            }
            for (int i = 0; i < XML_ATTRIBUTE_TYPES.length; i++) {
                for (Iterator itr2 = ((IsysObject)rep).getAttribute(XML_ATTRIBUTE_TYPES[i]).iterator(); itr2.hasNext(); ) {
                    String value = IsysAttributeText.makeAttrValueString((IsysAttribute)itr2.next(), XML_ATTRIBUTE_TYPES[i]);
                    if (written.add(XML_ATTRIBUTE_TYPES[i].getSimpleName() + "\u0000" + value)) {
                        Element a = doc.createElement("attribute");
                        a.setAttribute("type", XML_ATTRIBUTE_TYPES[i].getSimpleName());
                        a.setAttribute("value", value);
                        parent.appendChild(a);
                    }
                }
            }
        }
    }

    /**
     * Reads maps and mapped objects from the viewer's XML format into the map model. Each map and
     * object gets an IsysObject representation holding its attributes, and its label.
     */
    void readXML(File f) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        Element root = doc.getDocumentElement();
        if (!root.getTagName().equals("cmtv")) {
            throw new IllegalArgumentException("not a CMTV XML file (root element " + root.getTagName() + ")");
        }
        Map idToMap = new HashMap();
        MultiMap maps2reps = new MultiHashMap();
        NodeList nl = root.getElementsByTagName("map");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element)nl.item(i);
            LinearObject map = new LinearObjectImpl(e.getAttribute("name"), parseNumber(e.getAttribute("start")), parseNumber(e.getAttribute("end")));
            idToMap.put(e.getAttribute("id"), map);
            List attrs = readAttributes(e);
            attrs.add(map);
            maps2reps.put(map, new DefaultIsysObject((IsysAttribute[])attrs.toArray(new IsysAttribute[0])));
            maps2reps.put(map, map.toString());
        }
        MultiMap mos2reps = new MultiHashMap();
        MultiMap mapPair2PWA = new MultiHashMap();
        nl = root.getElementsByTagName("object");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element)nl.item(i);
            String kind = e.getAttribute("kind");
            String label = e.getAttribute("label");
            LinearObjectPosition pos = readPosition(firstPositionChild(e), idToMap);
            LinearlyLocatedObject mo;
            if (kind.equals("distribution")) {
                Map values = new HashMap();
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && ((Element)n).getTagName().equals("value")) {
                        Element v = (Element)n;
                        LinearObject vm = v.hasAttribute("map") ? (LinearObject)idToMap.get(v.getAttribute("map")) : null;
                        values.put(new LinearPointPositionImpl(vm, parseNumber(v.getAttribute("coordinate"))), parseNumber(v.getAttribute("value")));
                    }
                }
                mo = new LinearObjectDistributionImpl(label, pos, values);
            } else if (kind.equals("alignment")) {
                Element l = (Element)e.getElementsByTagName("located").item(0);
                Object located = null;
                LinearObjectPosition lpos = null;
                if (l != null) {
                    located = l.hasAttribute("map") ? idToMap.get(l.getAttribute("map")) : l.hasAttribute("text") ? l.getAttribute("text") : null;
                    Element lp = firstPositionChild(l);
                    lpos = lp == null ? null : readPosition(lp, idToMap);
                }
                mo = new PairwiseAlignmentImpl(label, pos, located, lpos);
                if (lpos != null && pos != null) {
                    Collection pair = new HashSet();
                    pair.add(pos.getLinearObject());
                    pair.add(lpos.getLinearObject());
                    mapPair2PWA.put(pair, mo);
                    mos2reps.put(new InversePWA((PairwiseAlignment)mo), label);
                }
            } else {
                mo = new LinearlyLocatedObjectImpl(label, pos);
            }
            List attrs = readAttributes(e);
            attrs.add(mo);
            IsysObject io = new DefaultIsysObject((IsysAttribute[])attrs.toArray(new IsysAttribute[0]));
            mos2reps.put(mo, io);
            mos2reps.put(mo, label);
            if (mo instanceof PairwiseAlignment && mos2reps.containsKey(new InversePWA((PairwiseAlignment)mo))) {
                mos2reps.put(new InversePWA((PairwiseAlignment)mo), io);
            }
        }
        mapModel.addMaps(maps2reps);
        mapModel.addMappedObjects(mos2reps);
        for (Iterator itr = mapPair2PWA.keySet().iterator(); itr.hasNext(); ) {
            Collection pwas = mapPair2PWA.getAll(itr.next());
            NonTransitiveMapComparisonModel cm = new NonTransitiveMapComparisonModel("Map comparisons based on PairwiseAlignments");
            List rows = new ArrayList(pwas.size());
            for (Iterator itr2 = pwas.iterator(); itr2.hasNext(); ) {
                PairwiseAlignment pwa = (PairwiseAlignment)itr2.next();
                rows.add(new LinearlyLocatedObject[] { pwa, new InversePWA(pwa) });
            }
            cm.addCorrespondences((LinearlyLocatedObject[][])rows.toArray(new LinearlyLocatedObject[0][]));
            addMapComparisonModel(cm);
        }
    }

    private static Element firstPositionChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String t = ((Element)n).getTagName();
                if (t.equals("point") || t.equals("interval") || t.equals("complex")) {
                    return (Element)n;
                }
            }
        }
        return null;
    }

    private static LinearObjectPosition readPosition(Element e, Map idToMap) {
        if (e == null) {
            return null;
        }
        LinearObject map = e.hasAttribute("map") ? (LinearObject)idToMap.get(e.getAttribute("map")) : null;
        String t = e.getTagName();
        if (t.equals("point")) {
            return new LinearPointPositionImpl(map, parseNumber(e.getAttribute("coordinate")));
        } else if (t.equals("interval")) {
            return new LinearIntervalPositionImpl(map, parseNumber(e.getAttribute("start")), parseNumber(e.getAttribute("end")));
        }
        List parts = new ArrayList();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                parts.add(readPosition((Element)n, idToMap));
            }
        }
        return new ComplexLinearObjectPositionImpl(map, (LinearObjectPosition[])parts.toArray(new LinearObjectPosition[0]));
    }

    private static List readAttributes(Element parent) throws Exception {
        List retval = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element)n).getTagName().equals("attribute")) {
                Element a = (Element)n;
                Class impl = Class.forName("org.dorreto.isys.objectmodel.impl." + a.getAttribute("type") + "Impl");
                retval.add(impl.getConstructor(String.class).newInstance(a.getAttribute("value")));
            }
        }
        return retval;
    }

    /** Integers read back as Integer (or Long), anything else as Double. */
    static Number parseNumber(String s) {
        s = s.trim();
        if (s.matches("-?\\d+")) {
            try {
                return Integer.valueOf(s);
            } catch (NumberFormatException e) {
                return Long.valueOf(s);
            }
        }
        return Double.valueOf(s);
    }

    // ---- comparisons

    /**
     * Runs the selected correspondence service over the objects of the maps; null when aborted.
     */
    public MapComparisonModel compareMaps(Collection maps) {
        LinearlyLocatedObject[][] rows;
        try {
            rows = findCorrespondences(mapModel, selectedCorrespondenceSvc, maps);
        } catch (Exception e) {
            e.printStackTrace();
            showError("Correspondence service failed: " + e.getMessage(), mainFrame);
            return null;
        }
        if (rows == null) {
            return null;
        }
        StringBuffer desc = new StringBuffer(selectedCorrespondenceSvc.getDisplayName()).append(":");
        int i = 0;
        for (Iterator itr = maps.iterator(); itr.hasNext(); i++) {
            desc.append(i == 0 ? " " : " / ").append(itr.next());
        }
        NonTransitiveMapComparisonModel mcm = new NonTransitiveMapComparisonModel(desc.toString());
        mcm.addCorrespondences(rows);
        return mcm;
    }

    /**
     * Runs svc over the representations (of its valid input types) of the objects on each map, one
     * input set per map, and turns each group it returns into the mapped objects represented; groups
     * reaching fewer than two maps are dropped. Null when the service returns null.
     */
    public static LinearlyLocatedObject[][] findCorrespondences(MapModel model, DetermineCorrespondences svc, Collection maps) {
        LinearObject[] ms = (LinearObject[])maps.toArray(new LinearObject[0]);
        MultiMap mapsWithObjects = model.getMapsWithMappedObjects();
        Object[][] sets = new Object[ms.length][];
        MultiMap[] rep2mos = new MultiMap[ms.length];
        for (int i = 0; i < ms.length; i++) {
            rep2mos[i] = new MultiHashMap();
            Collection mos = mapsWithObjects.getAll(ms[i]);
            LinkedHashSet reps = new LinkedHashSet();
            if (mos != null) {
                for (Iterator itr = mos.iterator(); itr.hasNext(); ) {
                    LinearlyLocatedObject mo = (LinearlyLocatedObject)itr.next();
                    Collection ors = model.getObjectRepresentationsForMappedObject(mo);
                    if (ors == null) {
                        continue;
                    }
                    for (Iterator itr2 = ors.iterator(); itr2.hasNext(); ) {
                        Object rep = itr2.next();
                        if (isValidInput(svc, rep)) {
                            reps.add(rep);
                            rep2mos[i].put(rep, mo);
                        }
                    }
                }
            }
            sets[i] = reps.toArray();
        }
        Object[][] result = svc.determineCorrespondences(sets);
        if (result == null) {
            return null;
        }
        List rows = new ArrayList(result.length);
        for (int r = 0; r < result.length; r++) {
            LinkedHashSet row = new LinkedHashSet();
            Collection mapsInRow = new LinkedHashSet();
            for (int j = 0; result[r] != null && j < result[r].length; j++) {
                for (int i = 0; i < ms.length; i++) {
                    Collection mos = rep2mos[i].getAll(result[r][j]);
                    if (mos != null) {
                        row.addAll(mos);
                        mapsInRow.add(ms[i]);
                    }
                }
            }
            if (mapsInRow.size() > 1) {
                rows.add(row.toArray(new LinearlyLocatedObject[0]));
            }
        }
        return (LinearlyLocatedObject[][])rows.toArray(new LinearlyLocatedObject[0][]);
    }

    private static boolean isValidInput(DetermineCorrespondences svc, Object rep) {
        Class[] valid = svc.getValidInputTypes();
        if (valid == null || valid.length == 0) {
            return true;
        }
        for (int i = 0; i < valid.length; i++) {
            if (valid[i].isInstance(rep)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the given maps with each other map of the model; returns the comparisons that found
     * correspondences, or null when no search was made.
     */
    public MapComparisonModel[] findComparableMaps(LinearObject[] maps) {
        Collection given = new ArrayList();
        Collections.addAll(given, maps);
        List retval = new ArrayList();
        boolean searched = false;
        for (Iterator itr = new ArrayList(mapModel.getAllMaps()).iterator(); itr.hasNext(); ) {
            LinearObject other = (LinearObject)itr.next();
            if (given.contains(other)) {
                continue;
            }
            Collection toCompare = new ArrayList(given);
            toCompare.add(other);
            MapComparisonModel mcm = compareMaps(toCompare);
            if (mcm == null) {
                return searched ? (MapComparisonModel[])retval.toArray(new MapComparisonModel[0]) : null;
            }
            searched = true;
            if (mcm.getMapCorrespondences().length > 0 && mcm.getMapsCompared().contains(other)) {
                retval.add(mcm);
            }
        }
        return (MapComparisonModel[])retval.toArray(new MapComparisonModel[0]);
    }

    public void promptForDetermineCorrespondencesService() {
        Collection svcs = Isys.getInstance().getAllServices(DetermineCorrespondences.class);
        if (svcs.size() == 0) {
            JOptionPane.showMessageDialog(mainFrame, "No correspondence services available");
            return;
        }
        Object[] items = svcs.toArray();
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = ((DetermineCorrespondences)items[i]).getDisplayName() + (items[i] == selectedCorrespondenceSvc ? " (current)" : "");
        }
        Collection c = ListSelectionDialog.getMultipleSelection(items, labels, mainFrame, "Select correspondence algorithm", false);
        if (c != null && c.size() > 0) {
            selectedCorrespondenceSvc = (DetermineCorrespondences)c.iterator().next();
        }
    }

    /**
     * Lets the user pick registered inclusion rules; null when cancelled.
     */
    public Collection<MappedObjectInclusionRule> selectMOIRs() {
        Object[] items = ServiceRegistry.getInstance().getServicesByType(MappedObjectInclusionRule.class).toArray();
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = ((MappedObjectInclusionRule)items[i]).getDescription();
        }
        Collection c = ListSelectionDialog.getMultipleSelection(items, labels, mainFrame, "Select inclusion rules", true);
        if (c == null) {
            return null;
        }
        Collection<MappedObjectInclusionRule> retval = new ArrayList<MappedObjectInclusionRule>();
        for (Iterator itr = c.iterator(); itr.hasNext(); ) {
            retval.add((MappedObjectInclusionRule)itr.next());
        }
        return retval;
    }

    public void exit() {
        mainFrame.dispose();
        System.exit(0);
    }

    public void show() {
        mainFrame.setVisible(true);
    }
}
