/*
 * Shows a list of labels in a modal dialog and hands back the items whose positions match the
 * chosen labels. getMultipleSelection builds the dialog and blocks in setVisible until OK, Cancel,
 * an accepting double-click or closing the window disposes it. It then reads okPressed, the one
 * flag the listeners share with the caller, and maps the list's selected indices onto the items
 * array.
 */
package org.dorreto.cmtv;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog listing labels; the items behind the chosen labels are returned.
 */
public class ListSelectionDialog extends JDialog {

    JList list;
    /**
     * Set only by OK and by an accepting double-click; Cancel and closing the window leave it
     * false, which makes getMultipleSelection return null.
     */
    boolean okPressed = false;

    ListSelectionDialog(Frame owner, String title, String[] labels, boolean multiple) {
        super(owner, title, true);
        list = new JList(labels);
        list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        // Shows between 4 and 15 rows: 2 labels still get 4 rows, while 40 labels get 15 and a
        // scroll bar.
        list.setVisibleRowCount(Math.min(15, Math.max(4, labels.length)));
        list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double-click accepts only when some row is selected.
                    if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0) {
                        okPressed = true;
                        dispose();
                    }
                }
            });
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okPressed = true;
                    dispose();
                }
            });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Makes Enter press OK.
        getRootPane().setDefaultButton(ok);
        pack();
    }

    /**
     * Shows the labels in a modal list and returns the items (index-aligned with the labels) the
     * user chose, or null when the dialog is cancelled. multiple allows choosing several items.
     */
    public static Collection getMultipleSelection(Object[] items, String[] labels, Component parent, String title, boolean multiple) {
        Frame owner = null;
        if (parent != null) {
            // The owner is the parent itself when it is a Frame, otherwise its nearest Frame
            // ancestor, which may be null.
            owner = (parent instanceof Frame) ? (Frame)parent : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
        }
        ListSelectionDialog d = new ListSelectionDialog(owner, title, labels, multiple);
        d.setLocationRelativeTo(parent);
        d.setVisible(true);
        if (!d.okPressed) {
            return null;
        }
        // The indices address items, so items needs at least as many entries as labels; OK with
        // nothing selected gives an empty collection, not null.
        int[] sel = d.list.getSelectedIndices();
        Collection retval = new ArrayList(sel.length);
        for (int i = 0; i < sel.length; i++) {
            retval.add(items[sel[i]]);
        }
        return retval;
    }
}
