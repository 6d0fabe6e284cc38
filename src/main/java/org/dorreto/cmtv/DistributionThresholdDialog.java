/*
 * Wraps a DistributionThresholdPanel in a dialog whose only button, OK, disposes it. The caller
 * then reads the range, the threshold, the direction or a ready filter through getters that
 * delegate to the panel.
 */
package org.dorreto.cmtv;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

class DistributionThresholdDialog extends JDialog {

    DistributionThresholdPanel thresholdPanel;

    DistributionThresholdDialog(Frame owner, String title,
				boolean modal, Number initialMinRange, Number initialMaxRange) {
	// The initial bounds go to the panel's range fields; with modal true, showing the dialog
	// blocks the caller until the window closes.
	super(owner, title, modal);
	Container contentPane = this.getContentPane();
	contentPane.setLayout(new BorderLayout());
	thresholdPanel = new DistributionThresholdPanel(initialMinRange, initialMaxRange);
	JPanel buttonPanel = new JPanel();
	contentPane.add(thresholdPanel, BorderLayout.CENTER);
	contentPane.add(buttonPanel, BorderLayout.SOUTH);
	JButton ok = new JButton("OK");
	buttonPanel.add(ok);
	ok.addActionListener(new ActionListener() 
	    {
		public void actionPerformed(ActionEvent e)
		{
		    dispose();
		}
	    });
    }

    public Number getMinRangeValue() {
	return thresholdPanel.getMinRangeValue();
    }

    public Number getMaxRangeValue() {
	return thresholdPanel.getMaxRangeValue();
    }

    public Number getThreshold() {
	return thresholdPanel.getThreshold();
    }

    public boolean getIsAboveThreshold() {
	return thresholdPanel.getIsAboveThreshold();
    }

    /**
     * Returns null while the threshold field holds no committed number.
     */
    public DistributionThresholdFilter getDistributionThresholdFilter(Map coordinateConverters) {
	return thresholdPanel.getDistributionThresholdFilter(coordinateConverters);
    }
}
