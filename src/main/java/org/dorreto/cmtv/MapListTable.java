/*
 * Lists every map of a MapModel with its name, start, end and mapped-object count, and listens to
 * the model to reload rows when maps come and go and to repaint counts when mapped objects change.
 * With selectInModel set, selection is mirrored both ways: row changes are pushed into the model,
 * and model changes to maps reselect rows; the updating flag stops each direction from echoing
 * back through the other. Model callbacks may arrive off the event thread, so refresh and
 * followModelSelection re-post themselves with invokeLater. dispose unregisters the table from the
 * model.
 */
package org.dorreto.cmtv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.datamodel.MapModelListener;
import org.dorreto.isys.objectmodel.LinearObject;

/**
 * A table of the maps of a map model; its rows follow the model.
 */
public class MapListTable extends JTable implements MapModelListener {

    static final String[] COLUMNS = new String[] { "Map", "Start", "End", "Objects" };

    MapModel model;
    CompMapViewer viewer;
    boolean selectInModel;
    /**
     * The model's maps in row order; refresh replaces the list rather than changing it.
     */
    List maps = new ArrayList();
    /**
     * True while the table itself is changing row or model selection, so the listeners ignore the
     * resulting events.
     */
    boolean updating = false;
    MapsTableModel tableModel = new MapsTableModel();

    /**
     * Rows selected here are selected in the model; a double click (or the popup) opens the maps
     * in the viewer.
     */
    public MapListTable(MapModel model, CompMapViewer viewer) {
        // This constructor always mirrors selection into the model; viewer is set only here.
        this(model, true);
        this.viewer = viewer;
        final JPopupMenu popup = new JPopupMenu();
        JMenuItem mi = new JMenuItem("Show selected maps");
        mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showSelectedMaps();
                }
            });
        popup.add(mi);
        addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Only a left double click opens the maps.
                    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        showSelectedMaps();
                    }
                }
                // The popup trigger is checked on both press and release because platforms differ
                // on which of the two carries it.
                public void mousePressed(MouseEvent e) {
                    maybePopup(e);
                }
                public void mouseReleased(MouseEvent e) {
                    maybePopup(e);
                }
                void maybePopup(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
    }

    /**
     * selectInModel: whether selecting rows selects the maps in the model (and follows the
     * model's selection).
     */
    public MapListTable(MapModel model, boolean selectInModel) {
        this.model = model;
        this.selectInModel = selectInModel;
        setModel(tableModel);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getColumnModel().getColumn(0).setPreferredWidth(140);
        refresh();
        model.addMapModelListener(this);
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Ignores events while a drag is still adjusting the selection, events this
                    // table causes itself, and all events when not mirroring.
                    if (!e.getValueIsAdjusting() && !updating && MapListTable.this.selectInModel) {
                        pushSelectionToModel();
                    }
                }
            });
    }

    public MapModel getMapModel() {
        return model;
    }

    /** The maps of the selected rows (empty when none). */
    public Collection getSelectedMaps() {
        int[] rows = getSelectedRows();
        Collection retval = new ArrayList(rows.length);
        for (int i = 0; i < rows.length; i++) {
            // Skips rows past the end of maps, which a selection can still hold while the table
            // catches up with a shorter list.
            if (rows[i] < maps.size()) {
                retval.add(maps.get(rows[i]));
            }
        }
        return retval;
    }

    /** Stops following the model. */
    void dispose() {
        model.removeMapModelListener(this);
    }

    void showSelectedMaps() {
        for (Iterator itr = getSelectedMaps().iterator(); itr.hasNext(); ) {
            viewer.addMapDisplay((LinearObject)itr.next());
        }
    }

    public void addNotify() {
        super.addNotify();
        refresh();
    }

    /** Reloads the rows from the model, keeping the selected maps selected. */
    void refresh() {
        // Off the event thread the call is re-posted there and returns at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
            return;
        }
        // Read before maps is replaced, since rows are resolved against the current list.
        Collection selected = getSelectedMaps();
        maps = new ArrayList(model.getAllMaps());
        // fireTableDataChanged clears the row selection; updating keeps that interim clear from
        // being pushed into the model.
        updating = true;
        try {
            tableModel.fireTableDataChanged();
            for (int i = 0; i < maps.size(); i++) {
                // A row is reselected if its map was selected in the table before or is selected
                // in the model.
                if (selected.contains(maps.get(i)) || (selectInModel && model.isSelected(maps.get(i)))) {
                    addRowSelectionInterval(i, i);
                }
            }
        } finally {
            updating = false;
        }
    }

    void pushSelectionToModel() {
        Collection selected = getSelectedMaps();
        Collection deselected = new ArrayList();
        // Only maps the model has selected but whose rows are not selected are deselected; nothing
        // else in the model is touched.
        for (Iterator itr = maps.iterator(); itr.hasNext(); ) {
            Object m = itr.next();
            if (!selected.contains(m) && model.isSelected(m)) {
                deselected.add(m);
            }
        }
        // The model's own selection events from these calls are ignored by followModelSelection
        // while this flag is set.
        updating = true;
        try {
            if (deselected.size() > 0) {
                model.setSelectionState(deselected, false);
            }
            if (selected.size() > 0) {
                model.setSelectionState(selected, true);
            }
        } finally {
            updating = false;
        }
    }

    void followModelSelection() {
        // Checked before re-posting, so a call made during this table's own update is dropped, not
        // deferred.
        if (!selectInModel || updating) {
            return;
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        followModelSelection();
                    }
                });
            return;
        }
        updating = true;
        try {
            // Rebuilds the row selection entirely from the model.
            clearSelection();
            for (int i = 0; i < maps.size(); i++) {
                if (model.isSelected(maps.get(i))) {
                    addRowSelectionInterval(i, i);
                }
            }
        } finally {
            updating = false;
        }
    }

    // ---- MapModelListener

    public void mapsAdded(Collection maps) {
        refresh();
    }

    public void mapsRemoved(Collection maps) {
        refresh();
    }

    public void mappedObjectsAdded(Collection mappedObjects) {
        // Only the object counts change, so rows are repainted without reloading the list.
        tableModel.fireLater();
    }

    public void mappedObjectsRemoved(Collection mappedObjects) {
        tableModel.fireLater();
    }

    public void selectionStateChanged(Collection changedObjects, boolean selected) {
        for (Iterator itr = changedObjects.iterator(); itr.hasNext(); ) {
            // One resync covers all changes, so it runs once on the first map found; events naming
            // no map are ignored.
            if (itr.next() instanceof LinearObject) {
                followModelSelection();
                return;
            }
        }
    }

    public void selectionCleared() {
        followModelSelection();
    }

    public void visibilityStateChanged(Collection changedObjects, boolean visible) {
    }

    class MapsTableModel extends AbstractTableModel {
        public int getRowCount() {
            return maps.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public String getColumnName(int c) {
            return COLUMNS[c];
        }

        public Object getValueAt(int r, int c) {
            LinearObject map = (LinearObject)maps.get(r);
            switch (c) {
            case 0:
                return String.valueOf(map);
            case 1:
                return map.getStart();
            case 2:
                return map.getEnd();
            default:
                Collection mos = model.getMappedObjectsForMap(map);
                // A map with no mapped objects shows 0.
                return Integer.valueOf(mos == null ? 0 : mos.size());
            }
        }

        /** Repaints the counts on the event thread. */
        void fireLater() {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Skipped on an empty table, where the last row index would be -1.
                        if (getRowCount() > 0) {
                            fireTableRowsUpdated(0, getRowCount() - 1);
                        }
                    }
                });
        }
    }
}
