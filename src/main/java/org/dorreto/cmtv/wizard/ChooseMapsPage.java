package org.dorreto.cmtv.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dorreto.cmtv.MapListTable;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.isys.objectmodel.LinearObject;
import org.netbeans.spi.wizard.WizardPage;

/**
 * A page over a MapListTable. The maps selected in the table are the step's data, stored under the
 * page's title; between min and max of them (max null = any number) must be selected. With
 * preselect, the maps the reference model does not hold are selected when the page is first shown.
 */
class ChooseMapsPage extends WizardPage
{
	private final MapListTable table;
	private final Integer min;
	private final Integer max;
	private final MapModel referenceModel;
	private final boolean preselect;
	private boolean shownBefore = false;

	ChooseMapsPage (final MapListTable table, final Integer min, final Integer max, final String title) {
		this(table, min, max, null, false, title);
	}

	ChooseMapsPage (final MapListTable table, final Integer min, final Integer max, final MapModel referenceModel,
	                final boolean preselect, final String title) {
		super(title, title);
		this.table = table;
		this.min = min;
		this.max = max;
		this.referenceModel = referenceModel;
		this.preselect = preselect;
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	protected String validateContents (final Component c, final Object event) {
		final Collection selected = table.getSelectedMaps();
		if (min != null && selected.size() < min.intValue()) {
			return "Choose at least " + min + (min.intValue() == 1 ? " map" : " maps");
		}
		if (max != null && selected.size() > max.intValue()) {
			return "Choose at most " + max + (max.intValue() == 1 ? " map" : " maps");
		}
		return null;
	}

	public void addNotify () {
		super.addNotify();
		if (preselect && !shownBefore) {
			// With every row selected, the i-th selected map is the map of row i.
			table.selectAll();
			final Iterator itr = new ArrayList(table.getSelectedMaps()).iterator();
			table.clearSelection();
			for (int i = 0; itr.hasNext(); i++) {
				final LinearObject map = (LinearObject)itr.next();
				if (referenceModel == null || !referenceModel.containsMap(map)) { table.addRowSelectionInterval(i, i); }
			}
		}
		shownBefore = true;
	}

	protected CustomComponentListener createCustomComponentListener () {
		return new CustomComponentListener() {
				public boolean accept (final Component c) { return c == table; }
				public void startListeningTo (final Component c, final CustomComponentNotifier n) {
					table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
							public void valueChanged (final ListSelectionEvent e) {
								if (!e.getValueIsAdjusting()) { n.userInputReceived(table, e); }
							}
						});
				}
				public void stopListeningTo (final Component c) {}
				public String keyFor (final Component c) { return getID(); }
				public Object valueFor (final Component c) { return new ArrayList(table.getSelectedMaps()); }
			};
	}
}
