/*
 * Lays out labeled fields for range start, range end and threshold, plus an above-or-below
 * checkbox, in a two-column grid, and turns their committed values into a
 * DistributionThresholdFilter.
 */
package org.dorreto.cmtv;

import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

public class DistributionThresholdPanel extends JPanel {
    JFormattedTextField minRangeTextField;
    JFormattedTextField maxRangeTextField;
    JFormattedTextField thresholdTextField;
    JCheckBox isAboveCheckbox;

    public DistributionThresholdPanel() {
	this(null, null);
    }

    public DistributionThresholdPanel(Number initialMinRange, Number initialMaxRange) {
	// Four rows of two cells; the checkbox fills the seventh cell and the eighth stays empty.
	this.setLayout(new java.awt.GridLayout(4, 2));

	// start of range: jpanel[1-2]
	NumberFormatter rangeNumberFormatter = new NumberFormatter();
	// Both range fields share this formatter, so when a start value is given they parse to its
	// number class.
	if(initialMinRange != null) 
	    rangeNumberFormatter.setValueClass(initialMinRange.getClass());
	// Text that does not parse is not committed, so getValue returns a Number or null.

	add(new JLabel("Start of range"));
	minRangeTextField = new JFormattedTextField(rangeNumberFormatter);
	minRangeTextField.setValue(initialMinRange);
	add(minRangeTextField);
	
	// end of range: jpanel[3-4]
	add(new JLabel("End of range"));
	maxRangeTextField = new JFormattedTextField(rangeNumberFormatter);
	maxRangeTextField.setValue(initialMaxRange);
	add(maxRangeTextField);
	
	// text field with filtering: jpanel[5-6]
	NumberFormatter thresholdNumberFormatter = new NumberFormatter();
	// The threshold field starts empty and parses to BigDecimal.
	thresholdNumberFormatter.setValueClass(BigDecimal.class);

	add(new JLabel("Threshold value"));
	thresholdTextField = new JFormattedTextField(thresholdNumberFormatter);		
	add(thresholdTextField);
	
	// jpanel[7]
	isAboveCheckbox = new JCheckBox("Threshold selects >= given value", true);
	add(isAboveCheckbox);
    }

    public Number getMinRangeValue() {
	return (Number)minRangeTextField.getValue();
    }

    public Number getMaxRangeValue() {
	return (Number)maxRangeTextField.getValue();
    }

    public Number getThreshold() {
	return (Number)thresholdTextField.getValue();
    }

    public boolean getIsAboveThreshold() {
	return isAboveCheckbox.isSelected();
    }

    /**
     * Returns null when no threshold has been committed; empty range fields pass null bounds,
     * which the filter treats as open.
     */
    public DistributionThresholdFilter getDistributionThresholdFilter(Map coordinateConverters) {
	Number threshold = getThreshold();
	if (threshold == null)
	    return null;

	Number minCoord = getMinRangeValue();
	Number maxCoord = getMaxRangeValue();
	boolean isAboveThreshold = getIsAboveThreshold();
	return new DistributionThresholdFilter(minCoord, maxCoord, threshold.doubleValue(), isAboveThreshold, coordinateConverters);
    }
}
