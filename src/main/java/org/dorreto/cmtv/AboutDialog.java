/*
 * Builds a modal About box that shows an HTML-formatted description above a single OK button,
 * which closes it.
 */
package org.dorreto.cmtv;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "About CMTV" dialog.
 */
class AboutDialog extends JDialog {

    AboutDialog(Frame owner) {
        // The third argument makes the dialog modal, so showing it blocks input to the owner frame
        // until it is disposed.
        super(owner, "About CMTV", true);
        getContentPane().setLayout(new BorderLayout());
        // Swing renders the label as HTML because the text starts with <html>, so &amp; shows as
        // an ampersand.
        JLabel text = new JLabel("<html><h2>CMTV</h2>Comparative Map Toolbench &amp; Viewer<br><br>"
                                 + "Views linear (genetic) maps, their mapped objects and<br>"
                                 + "the correspondences between maps.</html>");
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(text, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Disposing the dialog closes it and releases its window resources.
                    dispose();
                }
            });
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }
}
