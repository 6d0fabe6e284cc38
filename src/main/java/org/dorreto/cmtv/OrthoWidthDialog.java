/*
 * A dialog for picking a width between 1 and 200 with a slider, either for selected object types
 * or as a single default. The constructor places a types panel beside a DisplayBox and fills
 * orthoWidthVec with one Integer per type. Choosing a type loads that type's stored width into the
 * slider. Apply and OK write the slider value back to each selected type and then pass the indices
 * and widths to apply; OK also hides the dialog. The inner cell, renderer and selection-model
 * classes treat list entry 0 as a default cell and mark one cell as primary, and the primary cell
 * swaps its own display box into its box.
 */
package org.dorreto.cmtv;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OrthoWidthDialog extends JDialog implements ActionListener {
  /**
   * These strings are set as the buttons' action commands, and actionPerformed compares against
   * them to tell the buttons apart.
   */
  private static final String ACTION_COMMAND_OK	   = "OK";
  private static final String ACTION_COMMAND_APPLY	   = "Apply";
  private static final String ACTION_COMMAND_RESET	   = "Reset";
  private static final String ACTION_COMMAND_CANCEL	   = "Cancel";

  JFrame parentFrame;
  /**
   * This stays null when the constructor gets no types, and callApply tests it to skip storing
   * per-type widths.
   */
  TypesPanel typesPanel;

  /**
   * A list entry made of a radio button, which marks the cell as primary, and a one-item JList
   * that works as a selectable label; isCleared reports the state of the caller's clearButton.
   */
  class CompoundSelectionCell extends JPanel {
    String text;
    JList selectableLabel;
    JRadioButton clearButton;
    JRadioButton radioButton = new JRadioButton();
    Box box;
    DisplayBox displayBox = new DisplayBox();
    
    public CompoundSelectionCell(String text, Box box, JRadioButton clearButton) {
      String [] item                    = {text};
      this.text                         = text;
      this.box                          = box;
      this.clearButton                  = clearButton;
      selectableLabel                   = new JList(item);
      // The single-item list takes the panel's background so that it reads as a plain label rather
      // than a list.
      selectableLabel.setBackground(getBackground());
      FlowLayout flowLayout             = new FlowLayout(FlowLayout.LEFT);
      setLayout(flowLayout);
      add(radioButton);
      add(selectableLabel);
    }
    
    public JRadioButton getRadioButton() {
      return radioButton;
    }
    
    public String getText() {
      return text;
    }
    
    public JList getSelectableLabel() {
      return selectableLabel;
    }

    /**
     * Selecting always highlights the label's only item; only when selectRadioButton is true does
     * the cell also become primary and show its own display box.
     */
    public void setSelected(boolean isSelected, boolean selectRadioButton) {
      if (isSelected) {
	selectableLabel.setSelectedIndex(0);
	if (selectRadioButton) {
	  radioButton.setSelected(true);
	  if (displayBox == null) displayBox = new DisplayBox();
	  // The box must already hold at least two children, because getComponent(1) throws otherwise;
	  // the swap runs only when another component sits in slot 1.
	  if (box.getComponent(1) != displayBox) {
	    box.remove(1);
	    box.add(displayBox);
	    box.validate();
	    box.repaint();
	  }
	}
      } else {
	selectableLabel.clearSelection();
      }
    }
    /**
     * Selects the clear button in place of this cell's radio button and drops the label highlight,
     * so isCleared becomes true.
     */
    public void clearAll() {
      clearButton.setSelected(true);
      selectableLabel.clearSelection();
    }
    public DisplayBox getDisplayBox() {
      return displayBox;
    }
    public boolean isCleared() {
      return clearButton.isSelected();
    }
    public boolean isPrimary() {
      return radioButton.isSelected();
    }
  }
  
  class CellRenderer extends JPanel implements ListCellRenderer {
    public CellRenderer() {
      setOpaque(true);
    }
    /**
     * The cell object itself is returned as the renderer. A selected, cleared cell that is the
     * list's lowest selected index is made primary and the list repainted; any other cell mirrors
     * the list selection and keeps its radio button only if it is already primary.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      boolean radioSelection = true;
      CompoundSelectionCell cell = (CompoundSelectionCell)value;
      if (isSelected && cell.isCleared() && (index == list.getSelectedIndex())) {
	cell.setSelected(true, radioSelection);
	list.repaint();
      } else {
	cell.setSelected(isSelected, cell.isPrimary());
      }
      return cell;
    }
  }

  /**
   * A selection model that treats entry 0 as a default cell and keeps anchorIndex as the start for
   * range selections.
   */
  class TypesListSelectionModel extends DefaultListSelectionModel {
    int anchorIndex = 0;
    Box box;
    JList list;
    ListModel listModel;
    ListSelectionModel selectionModel;
    CompoundSelectionCell defaultCell;
    
    public TypesListSelectionModel(JList list) {
      this.box          = box;
      this.list         = list;
      listModel         = list.getModel();
      selectionModel    = list.getSelectionModel();
      // The list needs an entry 0 that is a CompoundSelectionCell, because the other methods test
      // this default cell.
      defaultCell       = 
	(CompoundSelectionCell)listModel.getElementAt(0);
    }
    /**
     * Adding from entry 0, or adding anything while the default cell is primary, is ignored. Only
     * the cell at index0 is marked, even though super adds the whole range.
     */
    public void addSelectionInterval(int index0, int index1) {
      if ((index0 == 0) || defaultCell.isPrimary()) 
	return;
      CompoundSelectionCell cell = 
	(CompoundSelectionCell)listModel.getElementAt(index0);
      cell.setSelected(true, false);
      super.addSelectionInterval(index0, index1);
    }
    public void setSelectionInterval(int index0, int index1) {
      // If a different entry is picked while the default is primary, the default is removed first
      // so it is not selected alongside another type.
      if (index0 == index1) { // only single selection for now
	if (index0 != 0 && defaultCell.isPrimary()) {
	  removeSelectionInterval(0, 0);
	}
	CompoundSelectionCell cell = 
	  (CompoundSelectionCell)listModel.getElementAt(index0);
	cell.setSelected(true, true);
	anchorIndex = index0;
	// If the entry is already selected, adding it keeps the other selections, while setting the
	// interval replaces them.
	if (list.isSelectedIndex(index0)) {
	  super.addSelectionInterval(index0, index0);
	} else {
	  super.setSelectionInterval(index0, index0);
	}
	list.repaint();
      } else {
	// For a range, it runs from the stored anchor to index1 rather than from index0; for example,
	// with anchor 2, a request (5, 7) selects 2 through 7.
	selectionModel.setAnchorSelectionIndex(anchorIndex);
	super.setSelectionInterval(anchorIndex, index1);
      }
    }
    public void removeSelectionInterval(int index0, int index1) {
      CompoundSelectionCell cell = 
	(CompoundSelectionCell)listModel.getElementAt(index0);
      // When the primary cell is removed, the anchor moves to the lowest index still selected, or
      // to -1 if nothing is selected.
      if (cell.isPrimary()) {
	cell.clearAll();
	cell.setSelected(false, false);
	super.removeSelectionInterval(index0, index1);
	anchorIndex = list.getSelectedIndex();
	list.repaint();
      } else {
	cell.setSelected(false, false);
	super.removeSelectionInterval(index0, index1);
      }
      // This keeps at least one entry selected, because an empty selection falls back to entry 0.
      if (list.isSelectionEmpty()) {
	list.setSelectedIndex(0);
      }
    }
  }

  class TypesPanel extends JPanel {
    ButtonGroup buttonGroup = new ButtonGroup();
    JScrollPane scrollPane;
    /**
     * This radio button is placed in the button group but not in any container, so it is never
     * shown.
     */
    JRadioButton clearButton = new JRadioButton("hidden (programatical) clear all");
    JList typesList;

    public TypesPanel(Vector types, Box parentBox) {
      Box box                           = Box.createHorizontalBox();
      JPanel typesPanel                 = new JPanel();

      setBorder(BorderFactory.createTitledBorder("Mapped object classes"));

      buttonGroup.add(clearButton);

      typesList = new JList(types);

      typesList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent e) {
	  // Events that are still adjusting are skipped, so the slider updates only once per completed
	  // change.
	  if (e.getValueIsAdjusting()) return;
	  int ndx = ((ListSelectionModel)e.getSource()).getLeadSelectionIndex();
	  // The slider loads the stored width for the lead index, so orthoWidthVec must already hold
	  // an entry at that index.
	  defaultDisplayBox.setOrthoWidth((Integer)orthoWidthVec.get(ndx));
	  OrthoWidthDialog.this.repaint();
	}
      });

      
      typesPanel.add(typesList);
      box.add(typesPanel);
      scrollPane = new JScrollPane(typesPanel, 
				   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.add(box);
      add(scrollPane);
    }
    public int [] getSelectedTypes() {
      return typesList.getSelectedIndices();
    }
    public CompoundSelectionCell getElementAt(int ndx) {
      // The index is offset by one, so a caller's 0 maps to list entry 1 and the default at entry
      // 0 is skipped.
      return (CompoundSelectionCell)typesList.getModel().getElementAt(ndx + 1);
    }
    public void setSelectionDefault() {
      typesList.setSelectedIndex(0);
    }
    /**
     * The scroll pane is shrunk only when it is taller than dim. For example, a preferred size of
     * 300x500 with dim height 150 becomes 325x200, because 200 is the minimum height.
     */
    public void setScrollSize(Dimension dim) {
      final int WIDTH_INC      = 25; // must be larger than scroll bar width
      final int MIN_HEIGHT     = 200;
      Dimension scrollDim = scrollPane.getPreferredSize();
      if (scrollDim.height > dim.height) {
	scrollDim.width = scrollDim.width + WIDTH_INC;
	scrollDim.height = Math.max(dim.height, MIN_HEIGHT);
	scrollPane.setPreferredSize(scrollDim);
      }
    }
  }

  class DisplayBox extends Box {
    public static final int MIN_WIDTH    = 1;
    public static final int MAX_WIDTH    = 200;
    JPanel widthPanel                    = new JPanel();
    JSlider slider                       = new JSlider(MIN_WIDTH, MAX_WIDTH);

    public DisplayBox() {
      super(BoxLayout.Y_AXIS);
      widthPanel.setBorder(BorderFactory.createTitledBorder("Widget Width"));
      widthPanel.add(slider);
      add(widthPanel);
    }

    /**
     * The value is boxed because orthoWidthVec stores Integers.
     */
    public Integer getOrthoWidth() {
      return new Integer(slider.getValue());
    }

    public void setOrthoWidth(int orthoWidth) {
      slider.setValue(orthoWidth);
    }

    /**
     * The slider is replaced with a new one rather than having its value set, so it comes back at
     * JSlider's midpoint, (1 + 200) / 2 = 100.
     */
    public void reset() {
      widthPanel.remove(slider);
      widthPanel.add(slider = new JSlider(MIN_WIDTH, MAX_WIDTH));
      validate();
      repaint();
    }
  }
    
  Box box                                = Box.createHorizontalBox();
  DisplayBox defaultDisplayBox           = new DisplayBox();
  /**
   * Holds one Integer width per type, in the same order as the types list.
   */
  Vector orthoWidthVec = new Vector();
  
  public OrthoWidthDialog(JFrame parentFrame, 
			  Vector types) {
    super(parentFrame, "Display Dialog");		
 
    Container contentPane    = getContentPane();
    JButton okButton         = new JButton("OK");
    JButton applyButton      = new JButton("Apply");
    JButton resetButton      = new JButton("Reset");
    JButton cancelButton     = new JButton("Cancel");
    JPanel buttonPanel       = new JPanel();
    
    this.parentFrame = parentFrame;
    
    // With no types, the dialog shows only the default display box, and typesPanel stays null.
    if (types != null && types.size() > 0) {
    typesPanel = new TypesPanel(types, box);
    typesPanel.setScrollSize(defaultDisplayBox.getPreferredSize());
    box.add(typesPanel);
    box.add(defaultDisplayBox);
    for (int i=0; i < types.size(); i++) {
      // Each type starts at the slider's current value, which is 100 for a new JSlider(1, 200).
      orthoWidthVec.add(defaultDisplayBox.getOrthoWidth());
    }
    // This must run after seeding the vector, because selecting index 0 fires the listener, which
    // reads orthoWidthVec.get(0).
    typesPanel.setSelectionDefault();
    } else {
      box.add(defaultDisplayBox);
    }
    
    okButton.setActionCommand(ACTION_COMMAND_OK);
    okButton.setMnemonic(KeyEvent.VK_O);
    okButton.addActionListener(this);
    
    applyButton.setActionCommand(ACTION_COMMAND_APPLY);
    applyButton.setMnemonic(KeyEvent.VK_A);
    applyButton.addActionListener(this);
    
    resetButton.setActionCommand(ACTION_COMMAND_RESET);
    resetButton.setMnemonic(KeyEvent.VK_R);
    resetButton.addActionListener(this);
    
    cancelButton.setActionCommand(ACTION_COMMAND_CANCEL);
    cancelButton.setMnemonic(KeyEvent.VK_C);
    cancelButton.addActionListener(this);
      
    buttonPanel.add(okButton);
    buttonPanel.add(applyButton);
    buttonPanel.add(resetButton);
    buttonPanel.add(cancelButton);
    Border padding = BorderFactory.createEmptyBorder(20, 20, 20, 20);
    buttonPanel.setBorder(padding);
    contentPane.setLayout(new BorderLayout());
    contentPane.add(box, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);
    // The dialog is sized to its contents once and then fixed.
    pack();
    setResizable(false);
  }
  
  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    
    if (actionCommand.equals (ACTION_COMMAND_OK))	{
      callApply();
      setVisible (false);
    }
    else if (actionCommand.equals (ACTION_COMMAND_APPLY))	{
      callApply();
    }
    else if (actionCommand.equals (ACTION_COMMAND_CANCEL))	{
      setVisible (false);
    }
    else if (actionCommand.equals (ACTION_COMMAND_RESET))	{
      // the display box is always the last component of the box
      ((DisplayBox)box.getComponent(box.getComponentCount() - 1)).reset();
    }
  }
  
  /**
   * The current slider value is written into orthoWidthVec at every selected type index; with no
   * selection, or with typesPanel null, the vector is unchanged and an empty array is passed on.
   */
  private void callApply() {
    int [] typesIndices                = new int[0];
    DisplayBox displayBox              = defaultDisplayBox;
    
    if (typesPanel != null) {
      typesIndices                   = typesPanel.getSelectedTypes();
      for (int i=0; i < typesIndices.length; i++) {
        orthoWidthVec.setElementAt(displayBox.getOrthoWidth(),
				   typesIndices[i]);
      }
    }
    // Both width arguments come from the same defaultDisplayBox, so they carry the same value.
    apply(typesIndices, 
          displayBox.getOrthoWidth(), 
          defaultDisplayBox.getOrthoWidth());
  }
  
  /**
   * Prints each selected index, then the two widths, then "end" to standard output.
   */
  public void apply(int [] selectedTypes, 
                    Integer newOrthoWidth, 
                    Integer defaultOrthoWidth) {
    for (int i=0; i < selectedTypes.length; i++) {
      System.out.println("Selected types: "+selectedTypes[i]+" ");
    }
    System.out.println(newOrthoWidth);
    System.out.println(defaultOrthoWidth);
    System.out.println("end");
  }
}
