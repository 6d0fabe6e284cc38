// Stand-in for the isys host platform: a modal Swing table for picking objects.
package org.dorreto.isys.service;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.dorreto.isys.objectmodel.Description;
import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.Name;
import org.dorreto.isys.system.AbstractService;
import org.dorreto.isys.system.AsynchronousCallback;
import org.dorreto.isys.system.DefaultIsysObjectCollection;
import org.dorreto.isys.system.IsysAttribute;
import org.dorreto.isys.system.IsysObject;
import org.dorreto.isys.system.IsysObjectCollection;
import org.dorreto.isys.system.ServiceProvider;
import org.dorreto.isys.util.IsysAttributeText;

/**
 * A modal dialog with a table of the objects' attribute texts; the callback runs on the
 * calling thread after the dialog closes.
 */
public class SwingTableViewerService extends AbstractService implements TableViewerService {

    private static final long serialVersionUID = 1L;

    private static final Class[] DEFAULT_COLUMNS = { Name.class, Identifier.class, Description.class };

    public SwingTableViewerService(ServiceProvider sp) {
        super(sp, "Table viewer", "Shows objects in a table and lets the user pick some");
    }

    public void executeModal(final String title, final String instructions, IsysObjectCollection data,
                             Class[] columns, AsynchronousCallback cb) {
        final List rows = (data == null) ? new ArrayList() : new ArrayList(data.asCollection());
        final Class[] cols = (columns == null) ? DEFAULT_COLUMNS : columns;
        final List[] picked = new List[1];
        Runnable show = new Runnable() {
            public void run() {
                picked[0] = showDialog(title, instructions, rows, cols);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Table viewer failed: " + e.getCause(), e.getCause());
            }
        }
        cb.returnAsynchronousResult(picked[0] == null ? null : new DefaultIsysObjectCollection(picked[0]), this);
    }

    static String cellText(Object row, Class col) {
        if (!(row instanceof IsysObject)) {
            return (col == DEFAULT_COLUMNS[0]) ? String.valueOf(row) : "";
        }
        StringBuffer sb = new StringBuffer();
        for (Iterator itr = ((IsysObject) row).getAttribute(col).iterator(); itr.hasNext(); ) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(IsysAttributeText.makeAttrValueString((IsysAttribute) itr.next(), col));
        }
        return sb.toString();
    }

    /** Returns the picked rows (OK) or null (Cancel, closed). */
    private List showDialog(String title, String instructions, final List rows, final Class[] cols) {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        final JDialog dialog = new JDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE);
        final JTable table = new JTable(new AbstractTableModel() {
            public int getRowCount() {
                return rows.size();
            }

            public int getColumnCount() {
                return cols.length;
            }

            public String getColumnName(int c) {
                return cols[c].getSimpleName();
            }

            public Object getValueAt(int r, int c) {
                return cellText(rows.get(r), cols[c]);
            }
        });
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoCreateRowSorter(true);
        final List[] result = new List[1];
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List picked = new ArrayList();
                int[] sel = table.getSelectedRows();
                for (int i = 0; i < sel.length; i++) {
                    picked.add(rows.get(table.convertRowIndexToModel(sel[i])));
                }
                result[0] = picked;
                dialog.dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JLabel label = new JLabel(instructions);
        label.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(label, BorderLayout.NORTH);
        dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize(600, 400);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return result[0];
    }
}
