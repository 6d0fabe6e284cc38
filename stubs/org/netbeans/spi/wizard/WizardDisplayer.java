// Stand-in for the org.netbeans.spi.wizard API: shows a wizard in a modal dialog with Back / Next / Finish / Cancel.
package org.netbeans.spi.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Runs a wizard: the path of pages visited so far, whose merged data are the settings. After the
 * last page of a wizard, its branch controller gives the next wizard. Next is enabled when a next
 * page exists and the page reports no problem; Finish when no next page exists and no problem.
 */
public class WizardDisplayer {
    private static final class Step {
        final Wizard wizard;
        final int index;

        Step(Wizard wizard, int index) {
            this.wizard = wizard;
            this.index = index;
        }

        WizardPage page() {
            return wizard.pages[index];
        }
    }

    private final List path = new ArrayList();
    private final JDialog dialog;
    private final JLabel title = new JLabel();
    private final JLabel problem = new JLabel(" ");
    private final JPanel center = new JPanel(new BorderLayout());
    private final JProgressBar progressBar = new JProgressBar();
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton("Next >");
    private final JButton finish = new JButton("Finish");
    private final JButton cancel = new JButton("Cancel");
    private boolean busy;
    private boolean closed;
    private String failure;
    private Object result;

    /**
     * Shows the wizard in a modal dialog and returns when it closes: the result the finishing step
     * passed to ResultProgressHandle.finished (the settings Map when Finish proceeded at once), or
     * null when cancelled.
     */
    public static Object showWizard(Wizard wizard) {
        WizardDisplayer d = new WizardDisplayer();
        Step first = d.enter(wizard, new HashMap());
        if (first == null) {
            return null;
        }
        d.path.add(first);
        d.showCurrent();
        // In this stub the dialog title is the first page's description, whereas the library's
        // displayer titles the dialog with the wizard's own title.
        d.dialog.setTitle(first.page().getDescription());
        d.dialog.pack();
        d.dialog.setSize(Math.max(d.dialog.getWidth(), 640), Math.max(d.dialog.getHeight(), 480));
        d.dialog.setLocationRelativeTo(d.dialog.getOwner());
        d.dialog.setVisible(true);
        return d.result;
    }

    private WizardDisplayer() {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        dialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        title.setFont(title.getFont().deriveFont(14f));
        title.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        problem.setForeground(Color.red.darker());
        progressBar.setVisible(false);
        progressBar.setStringPainted(true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);
        JPanel status = new JPanel(new BorderLayout());
        status.setBorder(BorderFactory.createEmptyBorder(4, 8, 0, 8));
        status.add(problem, BorderLayout.NORTH);
        status.add(progressBar, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(status, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);
        dialog.getContentPane().add(title, BorderLayout.NORTH);
        dialog.getContentPane().add(center, BorderLayout.CENTER);
        dialog.getContentPane().add(south, BorderLayout.SOUTH);
        back.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doBack();
                }
            });
        next.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doNext();
                }
            });
        finish.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doFinish();
                }
            });
        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    result = null;
                    close();
                }
            });
    }

    /**
     * The settings of this run: the data of every page on the path (and of their branch controllers).
     */
    Map settings() {
        Map retval = new HashMap();
        for (int i = 0; i < path.size(); i++) {
            Step s = (Step) path.get(i);
            if (s.wizard.branch != null) {
                retval.putAll(s.wizard.branch.data);
            }
            retval.putAll(s.page().data);
        }
        return retval;
    }

    private Step current() {
        return (Step) path.get(path.size() - 1);
    }

    /**
     * The first page of the wizard, passing through wizards that have no pages of their own.
     */
    private Step enter(Wizard w, Map settings) {
        for (int guard = 0; w != null && w.pages.length == 0 && guard < 100; guard++) {
            w = w.following(null, settings);
        }
        return w == null || w.pages.length == 0 ? null : new Step(w, 0);
    }

    private Step nextStep(Step cur, Map settings) {
        if (cur.index + 1 < cur.wizard.pages.length) {
            return new Step(cur.wizard, cur.index + 1);
        }
        return enter(cur.wizard.following(cur.page().getID(), settings), settings);
    }

    private void showCurrent() {
        WizardPage page = current().page();
        center.removeAll();
        center.add(page, BorderLayout.CENTER);
        title.setText(page.getDescription());
        failure = null;
        page.shown(this);
        refresh();
        center.revalidate();
        center.repaint();
    }

    void clearFailure() {
        failure = null;
    }

    /**
     * Brings the buttons and the problem text up to date.
     */
    void refresh() {
        if (path.isEmpty()) {
            return;
        }
        Step cur = current();
        String p = cur.page().problem;
        // In this stub, Next and Finish follow only from whether a next page exists, so they are
        // never enabled together. The library instead lets a page set its forward navigation mode,
        // and that mode can enable both buttons at once.
        boolean hasNext = nextStep(cur, settings()) != null;
        problem.setText(p != null ? p : failure != null ? failure : " ");
        back.setEnabled(!busy && path.size() > 1);
        next.setEnabled(!busy && p == null && hasNext);
        finish.setEnabled(!busy && p == null && !hasNext);
    }

    private void doNext() {
        final Step cur = current();
        run(cur.page().allowNext(cur.page().getID(), settings(), cur.wizard), new Runnable() {
                public void run() {
                    Step n = nextStep(cur, settings());
                    if (n != null && current() == cur) {
                        cur.page().hidden();
                        path.add(n);
                        showCurrent();
                    }
                }
            });
    }

    private void doBack() {
        if (path.size() > 1) {
            current().page().hidden();
            path.remove(path.size() - 1);
            showCurrent();
        }
    }

    private void doFinish() {
        final Step cur = current();
        final Map settings = settings();
        result = settings;
        run(cur.page().allowFinish(cur.page().getID(), settings, cur.wizard), new Runnable() {
                public void run() {
                    close();
                }
            });
    }

    private void close() {
        closed = true;
        if (!path.isEmpty()) {
            current().page().hidden();
        }
        dialog.dispose();
    }

    /**
     * Carries out a navigation answer: proceed at once, stay, or run the deferred computation on a
     * background thread and proceed when it reports finished.
     */
    private void run(final WizardPanelNavResult r, final Runnable proceed) {
        if (r == null || r == WizardPanelNavResult.PROCEED) {
            proceed.run();
            return;
        }
        if (!r.isDeferred()) {
            refresh();
            return;
        }
        setBusy(true, r.isUseBusy());
        final Map settings = settings();
        final ResultProgressHandle handle = new ResultProgressHandle() {
                boolean done;

                public void finished(final Object res) {
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (done || closed) {
                                    return;
                                }
                                done = true;
                                WizardDisplayer.this.setBusy(false, false);
                                if (res != null) {
                                    result = res;
                                }
                                proceed.run();
                            }
                        });
                }

                // This stub ignores canNavigateBack: after a failure the user stays on the page,
                // and Back is enabled as before. The library uses that flag to decide whether the
                // user may go back and correct the input.
                public void failed(final String message, final boolean canNavigateBack) {
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (done || closed) {
                                    return;
                                }
                                done = true;
                                WizardDisplayer.this.setBusy(false, false);
                                failure = message == null ? "Failed" : message.replace('\n', ' ');
                                refresh();
                            }
                        });
                }
            };
        Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        r.start(settings, handle);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        handle.failed(e.toString(), true);
                    }
                }
            }, "wizard step");
        t.setDaemon(true);
        t.start();
    }

    private void setBusy(boolean b, boolean indeterminate) {
        busy = b;
        progressBar.setVisible(b);
        progressBar.setIndeterminate(indeterminate);
        progressBar.setString(b ? "Working..." : null);
        dialog.setCursor(Cursor.getPredefinedCursor(b ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        dialog.getContentPane().validate();
        refresh();
    }
}
