/*
 * Shows the correspondences of a map comparison as a table, one row per correspondence and one
 * column per compared map, and builds consensus maps from the rows the user selects.
 * setMapComparisonModel copies the compared maps and the correspondence rows into two arrays that
 * the inner CorrespondenceTableModel reads directly, so the table changes only when it is called
 * again. The anchor and marker positioners start as the first service of each type in the
 * ServiceRegistry, and the lazily built menu bar lets the user switch them. buildConsensusMap runs
 * the anchor positioner and then the marker positioner on a new ConsensusMap before showing it.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.cmtv.datamodel.impl.ConsensusMap;
import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.services.ConsensusMapAnchorPositioner;
import org.dorreto.cmtv.services.ConsensusMapMarkerPositioner;
import org.dorreto.cmtv.services.ServiceRegistry;
import org.dorreto.isys.objectmodel.LinearIntervalPosition;
import org.dorreto.isys.objectmodel.LinearObject;
import org.dorreto.isys.objectmodel.LinearObjectPosition;
import org.dorreto.isys.objectmodel.LinearPointPosition;
import org.dorreto.isys.objectmodel.LinearlyLocatedObject;

/**
 * The correspondences of a map comparison, one row each and one column per map compared; the
 * selected rows are the anchors of a consensus map. Its menu bar chooses the positioners.
 */
public class MapComparisonTable extends JTable {

    CompMapViewer viewer;
    MapComparisonModel mapComparisonModel;
    /**
     * Both arrays start empty so the table model can answer before any comparison is set.
     */
    LinearObject[] maps = new LinearObject[0];
    LinearlyLocatedObject[][] rows = new LinearlyLocatedObject[0][];
    boolean includeConsensusMapConstructionOption = true;
    ConsensusMapAnchorPositioner anchorPositioner;
    ConsensusMapMarkerPositioner markerPositioner;
    JMenuBar menuBar;
    CorrespondenceTableModel tableModel = new CorrespondenceTableModel();

    public MapComparisonTable(CompMapViewer viewer) {
        this.viewer = viewer;
        setModel(tableModel);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The first registered service is the default; with none registered the positioner stays
        // null and buildConsensusMap refuses to run.
        Collection c = ServiceRegistry.getInstance().getServicesByType(ConsensusMapAnchorPositioner.class);
        if (c.size() > 0) {
            anchorPositioner = (ConsensusMapAnchorPositioner)c.iterator().next();
        }
        c = ServiceRegistry.getInstance().getServicesByType(ConsensusMapMarkerPositioner.class);
        if (c.size() > 0) {
            markerPositioner = (ConsensusMapMarkerPositioner)c.iterator().next();
        }
    }

    /**
     * Whether the menu bar offers building a consensus map from the selected rows.
     */
    public void setIncludeConsensusMapConstructionOption(boolean include) {
        includeConsensusMapConstructionOption = include;
        // Dropping the cached menu bar makes the next getMenuBar build one with or without the
        // Consensus menu; a menu bar already handed out is not changed.
        menuBar = null;
    }

    public MapComparisonModel getMapComparisonModel() {
        return mapComparisonModel;
    }

    /**
     * Shows the comparison's correspondences; selectAll selects every row.
     */
    public void setMapComparisonModel(MapComparisonModel mcm, boolean selectAll) {
        mapComparisonModel = mcm;
        if (mcm == null) {
            maps = new LinearObject[0];
            rows = new LinearlyLocatedObject[0][];
        } else {
            // The order of getMapsCompared fixes the column order.
            maps = (LinearObject[])mcm.getMapsCompared().toArray(new LinearObject[0]);
            rows = mcm.getMapCorrespondences();
        }
        // A structure change, because the number and names of the columns follow maps.
        tableModel.fireTableStructureChanged();
        if (selectAll && rows.length > 0) {
            // Selects rows 0 to rows.length - 1; an empty comparison selects nothing.
            setRowSelectionInterval(0, rows.length - 1);
        }
    }

    /** The rows selected (never null). */
    public LinearlyLocatedObject[][] getSelectedCorrespondences() {
        int[] sel = getSelectedRows();
        List retval = new ArrayList(sel.length);
        for (int i = 0; i < sel.length; i++) {
            // Selected indices past the end of rows are skipped; with no selection the result is
            // an empty array.
            if (sel[i] < rows.length) {
                retval.add(rows[sel[i]]);
            }
        }
        return (LinearlyLocatedObject[][])retval.toArray(new LinearlyLocatedObject[0][]);
    }

    /** The chosen anchor positioner; null when none is registered. */
    public ConsensusMapAnchorPositioner getAnchorPositioner() {
        return anchorPositioner;
    }

    /** The chosen inter-anchor (marker) positioner; null when none is registered. */
    public ConsensusMapMarkerPositioner getMarkerPositioner() {
        return markerPositioner;
    }

    public JMenuBar getMenuBar() {
        // Built once and reused until setIncludeConsensusMapConstructionOption clears it.
        if (menuBar != null) {
            return menuBar;
        }
        menuBar = new JMenuBar();
        JMenu menu = new JMenu("Anchor placement");
        ButtonGroup group = new ButtonGroup();
        for (Iterator itr = ServiceRegistry.getInstance().getServicesByType(ConsensusMapAnchorPositioner.class).iterator(); itr.hasNext(); ) {
            final ConsensusMapAnchorPositioner p = (ConsensusMapAnchorPositioner)itr.next();
            // Each registered positioner becomes a radio item, checked when it is the current one;
            // choosing it replaces the field used by the next consensus build.
            JRadioButtonMenuItem mi = new JRadioButtonMenuItem(p.getDescription(), p == anchorPositioner);
            mi.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        anchorPositioner = p;
                    }
                });
            // The button group keeps one item checked per menu.
            group.add(mi);
            menu.add(mi);
        }
        menuBar.add(menu);
        menu = new JMenu("Marker placement");
        group = new ButtonGroup();
        for (Iterator itr = ServiceRegistry.getInstance().getServicesByType(ConsensusMapMarkerPositioner.class).iterator(); itr.hasNext(); ) {
            final ConsensusMapMarkerPositioner p = (ConsensusMapMarkerPositioner)itr.next();
            JRadioButtonMenuItem mi = new JRadioButtonMenuItem(p.getDescription(), p == markerPositioner);
            mi.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        markerPositioner = p;
                    }
                });
            group.add(mi);
            menu.add(mi);
        }
        menuBar.add(menu);
        if (includeConsensusMapConstructionOption) {
            menu = new JMenu("Consensus");
            JMenuItem mi = new JMenuItem("Build consensus map from selected anchors");
            mi.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        buildConsensusMap();
                    }
                });
            menu.add(mi);
            menuBar.add(menu);
        }
        return menuBar;
    }

    /**
     * Places the selected anchors and then the other markers on a new consensus map, and shows it.
     */
    void buildConsensusMap() {
        LinearlyLocatedObject[][] anchors = getSelectedCorrespondences();
        // A comparison and at least two selected rows are needed before any consensus map is
        // created.
        if (mapComparisonModel == null || anchors.length < 2) {
            JOptionPane.showMessageDialog(this, "Select at least two correspondences as anchors");
            return;
        }
        if (anchorPositioner == null || markerPositioner == null) {
            JOptionPane.showMessageDialog(this, "No anchor or inter-anchor placement service available");
            return;
        }
        try {
            ConsensusMap consensusMap = new ConsensusMap(GlobalMapModel.getInstance(), maps, mapComparisonModel);
            // Anchors are placed before the other markers, and the map is visualized only after
            // both steps succeed.
            anchorPositioner.positionAnchors(consensusMap, anchors);
            markerPositioner.positionMarkers(consensusMap);
            consensusMap.autoVisualize(viewer);
        } catch (Exception e) {
            // Any failure is printed and reported in an error dialog, and no consensus map is
            // shown.
            e.printStackTrace();
            CompMapViewer.showError("Failed to create consensus: " + e.getMessage(), this);
        }
    }

    static String describe(LinearlyLocatedObject o) {
        // A point position prints as the object with its coordinate, such as "M (12.5)", and an
        // interval as "M (3-7)"; any other position prints as the object alone.
        LinearObjectPosition p = o.getPositionOnLinearObject();
        if (p instanceof LinearPointPosition) {
            return o + " (" + ((LinearPointPosition)p).getCoordinate() + ")";
        } else if (p instanceof LinearIntervalPosition) {
            return o + " (" + ((LinearIntervalPosition)p).getStart() + "-" + ((LinearIntervalPosition)p).getEnd() + ")";
        }
        return String.valueOf(o);
    }

    class CorrespondenceTableModel extends AbstractTableModel {
        public int getRowCount() {
            return rows.length;
        }

        public int getColumnCount() {
            return maps.length;
        }

        public String getColumnName(int c) {
            // Columns are headed by each map's string form.
            return String.valueOf(maps[c]);
        }

        public Object getValueAt(int r, int c) {
            // A cell joins with ", " every object of the row that lies on the column's map; null
            // entries are skipped, and a row with nothing on that map gives an empty cell.
            StringBuffer sb = new StringBuffer();
            LinearlyLocatedObject[] row = rows[r];
            for (int i = 0; row != null && i < row.length; i++) {
                if (row[i] != null && maps[c].equals(row[i].getPositionOnLinearObject().getLinearObject())) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(describe(row[i]));
                }
            }
            return sb.toString();
        }
    }
}
