/*
 * Shows each map comparison the viewer holds as a node whose children are the maps it compares,
 * under a hidden root. The tree is rebuilt from the viewer each time it is added to a displayed
 * hierarchy, and all rows are then expanded. The selection is read back as a multimap from
 * comparison to maps: a selected comparison contributes every map it compares, and a selected map
 * contributes only itself.
 */
package org.dorreto.cmtv;

import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.dorreto.cmtv.datamodel.MapComparisonModel;
import org.dorreto.util.MultiHashMapHashSet;
import org.dorreto.util.MultiMap;

/**
 * The viewer's map comparisons, each with the maps it compares.
 */
public class MapComparisonTree extends JTree {

    CompMapViewer viewer;

    public MapComparisonTree(CompMapViewer viewer) {
        // Placeholder root; rebuild replaces it with one holding the viewer's comparisons.
        super(new DefaultTreeModel(new DefaultMutableTreeNode("Map comparisons")));
        this.viewer = viewer;
        // The root is hidden, so handles are shown to let the top-level comparisons still
        // collapse.
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    /** Reloads the comparisons from the viewer (each time the tree is shown). */
    void rebuild() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Map comparisons");
        for (Iterator itr = viewer.getMapComparisonModels().iterator(); itr.hasNext(); ) {
            MapComparisonModel mcm = (MapComparisonModel)itr.next();
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(mcm);
            for (Iterator itr2 = mcm.getMapsCompared().iterator(); itr2.hasNext(); ) {
                // Map nodes are created without children allowed, so they are always leaves.
                n.add(new DefaultMutableTreeNode(itr2.next(), false));
            }
            root.add(n);
        }
        ((DefaultTreeModel)getModel()).setRoot(root);
        // getRowCount is re-read each pass because expanding a comparison adds its map rows below
        // it, and the loop reaches those too.
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    public void addNotify() {
        super.addNotify();
        // Rebuilt after the peer exists, so the tree reflects the viewer's comparisons each time
        // it is shown.
        rebuild();
    }

    /**
     * The selected comparisons, each with its selected maps (all its maps when the comparison
     * itself is selected); null when nothing is selected.
     */
    public MultiMap getSelectedComparisonModel2Maps() {
        TreePath[] paths = getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return null;
        }
        MultiMap retval = new MultiHashMapHashSet();
        for (int i = 0; i < paths.length; i++) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
            Object o = n.getUserObject();
            if (o instanceof MapComparisonModel) {
                for (Iterator itr = ((MapComparisonModel)o).getMapsCompared().iterator(); itr.hasNext(); ) {
                    retval.put(o, itr.next());
                }
            } else if (n.getParent() != null && ((DefaultMutableTreeNode)n.getParent()).getUserObject() instanceof MapComparisonModel) {
                // A map node is keyed by its parent comparison; nodes with no comparison parent
                // are skipped.
                retval.put(((DefaultMutableTreeNode)n.getParent()).getUserObject(), o);
            }
        }
        // Null also when paths were selected but produced no entries, such as a comparison
        // comparing no maps.
        return retval.size() == 0 ? null : retval;
    }
}
