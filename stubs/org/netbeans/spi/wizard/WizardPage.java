// Stand-in for the org.netbeans.spi.wizard API: one wizard page, whose named components feed the settings map.
package org.netbeans.spi.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * A page of a wizard. When it is first shown it listens to the combo boxes, toggle buttons (radio
 * buttons, check boxes), text components, lists and tables it contains, and to the components its
 * CustomComponentListener accepts. On each input the value of a named component is stored in the
 * settings under component.getName() (combo box: selected item; toggle button: Boolean; text: the
 * text; list: the selected value, or an Object[] of them when several may be selected; table: the
 * selected rows), and validateContents is called; a non-null answer is shown and blocks Next and
 * Finish.
 */
public class WizardPage extends JPanel {
    private final String id;
    private final String description;
    final Map data = new HashMap();
    String problem;
    WizardDisplayer displayer;
    private boolean listening;
    private boolean validating;
    private CustomComponentListener customListener;
    private final List listened = new ArrayList();
    private final List custom = new ArrayList();

    public WizardPage(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getID() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Wraps the pages in a wizard that shows them in order.
     */
    public static Wizard createWizard(WizardPage[] contents) {
        return new Wizard(contents, null);
    }

    /**
     * Returns a problem text that keeps the user on this page, or null when the contents are valid.
     * Called with (null, null) when the page is shown.
     */
    protected String validateContents(Component component, Object event) {
        return null;
    }

    /**
     * Override to have components other than the standard ones feed the settings.
     */
    protected CustomComponentListener createCustomComponentListener() {
        return null;
    }

    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    /**
     * Stores a value in the settings; when this page is showing, its contents are checked again.
     */
    protected void putWizardData(Object key, Object value) {
        data.put(key, value);
        if (displayer != null) {
            checkContents(null, null);
        }
    }

    /**
     * Called by the displayer when the page is shown.
     */
    void shown(WizardDisplayer d) {
        displayer = d;
        if (!listening) {
            listening = true;
            customListener = createCustomComponentListener();
            listenTo(this);
        }
        for (int i = 0; i < listened.size(); i++) {
            store((Component) listened.get(i));
        }
        checkContents(null, null);
    }

    void hidden() {
        displayer = null;
    }

    void userInputReceived(Component c, Object event) {
        store(c);
        if (displayer != null) {
            displayer.clearFailure();
            checkContents(c, event);
        }
    }

    private void checkContents(Component c, Object event) {
        if (validating) {
            return;
        }
        validating = true;
        try {
            problem = validateContents(c, event);
        } finally {
            validating = false;
        }
        if (displayer != null) {
            displayer.refresh();
        }
    }

    private void store(Component c) {
        Object key = custom.contains(c) ? customListener.keyFor(c) : c.getName();
        if (key != null) {
            data.put(key, valueOf(c));
        }
    }

    private Object valueOf(Component c) {
        if (custom.contains(c)) {
            return customListener.valueFor(c);
        } else if (c instanceof JComboBox) {
            return ((JComboBox) c).getSelectedItem();
        } else if (c instanceof JToggleButton) {
            return Boolean.valueOf(((JToggleButton) c).isSelected());
        } else if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        } else if (c instanceof JList) {
            JList l = (JList) c;
            return l.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION ? l.getSelectedValue() : l.getSelectedValuesList().toArray();
        } else if (c instanceof JTable) {
            return ((JTable) c).getSelectedRows();
        }
        return null;
    }

    private void listenTo(Container parent) {
        Component[] cs = parent.getComponents();
        for (int i = 0; i < cs.length; i++) {
            final Component c = cs[i];
            if (customListener != null && customListener.accept(c)) {
                listened.add(c);
                custom.add(c);
                customListener.startListeningTo(c, new CustomComponentNotifier(this));
            } else if (c instanceof JComboBox) {
                listened.add(c);
                ((JComboBox) c).addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            userInputReceived(c, e);
                        }
                    });
            } else if (c instanceof JToggleButton) {
                listened.add(c);
                ((JToggleButton) c).addItemListener(new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            userInputReceived(c, e);
                        }
                    });
            } else if (c instanceof JTextComponent) {
                listened.add(c);
                ((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
                        public void insertUpdate(DocumentEvent e) {
                            userInputReceived(c, e);
                        }
                        public void removeUpdate(DocumentEvent e) {
                            userInputReceived(c, e);
                        }
                        public void changedUpdate(DocumentEvent e) {
                            userInputReceived(c, e);
                        }
                    });
            } else if (c instanceof JList || c instanceof JTable) {
                listened.add(c);
                ListSelectionListener l = new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                            userInputReceived(c, e);
                        }
                    };
                if (c instanceof JList) {
                    ((JList) c).addListSelectionListener(l);
                } else {
                    ((JTable) c).getSelectionModel().addListSelectionListener(l);
                }
            } else if (c instanceof Container) {
                listenTo((Container) c);
            }
        }
    }

    /**
     * Lets a page feed the settings from components the page does not know: accept picks them,
     * keyFor and valueFor give the setting, and the listener tells the notifier of each input.
     */
    public static abstract class CustomComponentListener {
        public abstract boolean accept(Component c);

        public abstract void startListeningTo(Component c, CustomComponentNotifier n);

        public abstract void stopListeningTo(Component c);

        public abstract String keyFor(Component c);

        public abstract Object valueFor(Component c);
    }

    /**
     * Handed to a CustomComponentListener; call userInputReceived on each input.
     */
    public static final class CustomComponentNotifier {
        private final WizardPage page;

        CustomComponentNotifier(WizardPage page) {
            this.page = page;
        }

        public void userInputReceived(Component c, Object event) {
            page.userInputReceived(c, event);
        }
    }
}
