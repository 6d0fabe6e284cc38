/*
 * Builds a non-resizable Swing dialog that edits a graphic color and a text font for a list of
 * mapped object types. It keeps one color and one label snapshot per type in two vectors that
 * share the same indices. A horizontal box holds the type list on the left and a DisplayBox editor
 * on the right, and choosing a type loads that type's stored settings into the editor. OK and
 * Apply copy the editor's values into the vectors for every selected type and pass them to apply,
 * and Reset restores the editor's defaults. OK and Cancel hide rather than dispose the dialog, so
 * its state survives reopening.
 */
package org.dorreto.cmtv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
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
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DisplayDialog extends JDialog implements ActionListener
{
    /**
     * Filled once, when the class loads, with every font family the local graphics environment
     * reports; each FontPanel builds its family combo from this vector.
     */
    static Vector fontFamilyVec = new Vector();

    static
    {
        String[] familyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        for (int i = 0; i < familyNames.length; i++)
        {
            fontFamilyVec.add(familyNames[i]);
        }
    }

    /**
     * The look-and-feel label font at class load; every FontPanel that DisplayBox creates,
     * including those made by reset, starts from it.
     */
    static final Font DEFAULT_FONT = new JLabel().getFont();
    
    /**
     * Each button's text doubles as its action command, and actionPerformed compares against these
     * same constants.
     */
    private static final String ACTION_COMMAND_OK = "OK";   
    private static final String ACTION_COMMAND_APPLY = "Apply";   
    private static final String ACTION_COMMAND_RESET = "Reset";
    private static final String ACTION_COMMAND_CANCEL = "Cancel";
    JFrame parentFrame;
    /**
     * When types are given, holds the type panel at index 0 and the active DisplayBox at index 1;
     * otherwise it holds only the DisplayBox. CompoundSelectionCell replaces index 1, and Reset
     * acts on the last component.
     */
    Box box = Box.createHorizontalBox();
    /**
     * The editor shown on construction; callApply reads both the new and the default values from
     * it, and the type list's listener loads stored settings into it.
     */
    DisplayBox defaultDisplayBox = new DisplayBox();
    // vectors that store the colors and fonts for types
    // corresponding by index.
    Vector colorVec = new Vector();
    Vector labelVec = new Vector();
    TypesPanel typesPanel;

    /**
     * A non-empty types vector gets a list panel sized against the editor's preferred height, and
     * each type is seeded with the editor's initial color and a label snapshot; a null or empty
     * vector yields the editor alone and leaves typesPanel null.
     */
    public DisplayDialog(JFrame parentFrame, Vector types)
    {
	super(parentFrame, "Display Dialog");
	Container contentPane = getContentPane();

	JButton okButton = new JButton(ACTION_COMMAND_OK);
	JButton applyButton = new JButton(ACTION_COMMAND_APPLY);
	JButton resetButton = new JButton(ACTION_COMMAND_RESET);
	JButton cancelButton = new JButton(ACTION_COMMAND_CANCEL);
	JPanel buttonPanel = new JPanel();
	this.parentFrame = parentFrame;
	
	if ((types != null) && ((types.size() > 0)))
	{
	    typesPanel = new TypesPanel(types, box);
	    typesPanel.setScrollSize(defaultDisplayBox.getPreferredSize());
	    box.add(typesPanel);
	    box.add(defaultDisplayBox);
	    for (int i = 0; i < types.size(); i++)
	    {
		colorVec.add(defaultDisplayBox.getColor());
		labelVec.add(defaultDisplayBox.getLabel());
	    }
	    // Must follow the seeding loop: selecting index 0 fires the list listener, which reads
	    // colorVec and labelVec at that index and would fail on empty vectors.
	    typesPanel.setSelectionDefault();
	}
	else
	{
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
	
	Border padding = BorderFactory.createEmptyBorder(20,20,20,20);
	buttonPanel.setBorder(padding);	
	
	contentPane.setLayout(new BorderLayout());
	contentPane.add(box, BorderLayout.CENTER);
	contentPane.add(buttonPanel, BorderLayout.SOUTH);
	// Packing sizes the dialog to the preferred sizes, including the capped scroll height, before
	// resizing is locked.
	pack();
	setResizable(false);	
    }

    /**
     * Dispatches on the button's action command; Reset calls reset on whichever DisplayBox is last
     * in box, which is the editor currently showing.
     */
    public void actionPerformed(ActionEvent e)
    {
	
	String actionCommand = e.getActionCommand();
	
	if (actionCommand.equals(ACTION_COMMAND_OK))
	{
	    // perform action
	    callApply();
	    // close window
	    setVisible(false);
	}
	else if (actionCommand.equals(ACTION_COMMAND_APPLY))
	{
	    // perform action
	    callApply();
	}
	else if (actionCommand.equals(ACTION_COMMAND_CANCEL))
	{
	    // Cancel hides without applying, but values stored by an earlier Apply stay in the
	    // vectors.
	    setVisible(false);
	}
	else if (actionCommand.equals(ACTION_COMMAND_RESET))
	{
	    ((DisplayBox)box.getComponent(box.getComponentCount() - 1)).reset();
	}
									
    }

    /**
     * Stores the editor's color and a fresh label snapshot at every selected type index, then
     * passes the indices and the editor's values to apply; without a type panel the index array
     * stays empty and only the editor's values are passed.
     */
    private void callApply()
    {							
	int[] typesIndices = new int[0];
	DisplayBox displayBox = defaultDisplayBox;

	if (typesPanel != null)
	{
	    typesIndices = typesPanel.getSelectedTypes();	    
	    // store the settings for the types selected
	    for (int i = 0; i < typesIndices.length; i++)
	    {
		colorVec.setElementAt(displayBox.getColor(), typesIndices[i]);
		labelVec.setElementAt(displayBox.getLabel(), typesIndices[i]);
	    }
	}
	// Both value pairs are read from defaultDisplayBox, so the new and default arguments carry the
	// same color and equivalent labels.
	apply(typesIndices, displayBox.getColor(), displayBox.getLabel(),
	      defaultDisplayBox.getColor(), defaultDisplayBox.getLabel());
    }
							
    /**
     * Prints each selected index, then the new color, font and text color, then the default ones,
     * and finally an end marker, all to standard output.
     */
    public void apply(int[] selectedTypes, Color newColor, JLabel newLabel, Color defaultColor, JLabel defaultLabel)
    {
	for (int i = 0; i < selectedTypes.length; i++)
	{
	    System.out.println("Selected types: "+selectedTypes[i]+" ");
	}
	System.out.println(newColor);
	System.out.println(newLabel.getFont());
	System.out.println(newLabel.getForeground());
	System.out.println(defaultColor);
	System.out.println(defaultLabel.getFont());
	System.out.println(defaultLabel.getForeground());
	System.out.println("end");
    }
    
    /**
     * Titled panel holding the scrollable type list; its selection indices double as indices into
     * colorVec and labelVec, since all three are built from the same types vector in the same
     * order.
     */
    class TypesPanel extends JPanel
    {
	ButtonGroup buttonGroup = new ButtonGroup();
	JScrollPane scrollPane;
	/**
	 * Put in buttonGroup but added to no container, so it is never shown.
	 */
	JRadioButton clearButton =  new JRadioButton("hidden (programatical) clear all");
	JList typesList;

	public TypesPanel(Vector types, Box parentBox)
	{
	    Box box = Box.createHorizontalBox();
	    JPanel typesPanel = new JPanel();

	    setBorder(BorderFactory.createTitledBorder("Mapped object classes"));
	    buttonGroup.add(clearButton);
			
	    typesList = new JList(types);
	    	    
	    // show the stored settings of the lead selected type
	    typesList.getSelectionModel().addListSelectionListener
		(new ListSelectionListener() 
		    {
			public void valueChanged(ListSelectionEvent e) 
			{        
			    // Skips intermediate events while a drag is still changing the selection, so
			    // settings load once per finished change.
			    if (e.getValueIsAdjusting()) 
			    {
				return;
			    }
			    // The lead index is the last item clicked, so with several types selected the
			    // editor shows that one's stored values.
			    int ndx = ((ListSelectionModel)e.getSource()).getLeadSelectionIndex();
			    defaultDisplayBox.setColor((Color)colorVec.get(ndx));
			    // setLabel copies only the font, so the editor's text color is left as it was.
			    defaultDisplayBox.setLabel((JLabel)labelVec.get(ndx));
			    DisplayDialog.this.repaint();
			}
		    }
		 );
			        	    
	    typesPanel.add(typesList);
	    box.add(typesPanel);
	    // The list sits in an inner panel that becomes the scroll pane's view, so scrolling covers
	    // the whole list.
	    scrollPane = new JScrollPane(typesPanel, 
					 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    scrollPane.add(box);
	    add(scrollPane);
	}

	/**
	 * Indices come back in ascending order; an empty array means no type is selected.
	 */
	public int[] getSelectedTypes()
	{
	    return typesList.getSelectedIndices();	    
	}

	public CompoundSelectionCell getElementAt(int ndx)
	{
	    return (CompoundSelectionCell)typesList.getModel().getElementAt(ndx+1);
	}

	public void setSelectionDefault()
	{
	    typesList.setSelectedIndex(0);
	}

	/**
	 * Caps the scroll pane's preferred height at the given height and widens it by 25 pixels to
	 * leave room for the vertical scrollbar. For example, a 120 by 600 list against a 450-high
	 * editor becomes 145 by 450, while a list no taller than the editor keeps its size.
	 */
	public void setScrollSize(Dimension dim)
	{
	    final int WIDTH_INC = 25;
	    Dimension scrollDim = scrollPane.getPreferredSize();
	    if (scrollDim.height > dim.height)
	    {
		scrollDim.width += WIDTH_INC;
		scrollDim.height = dim.height;
		scrollPane.setPreferredSize(scrollDim);
	    }
	}
    }

    /**
     * Renders each list value by returning the value itself, so the list model must hold
     * CompoundSelectionCell panels.
     */
    class CellRenderer extends JPanel implements ListCellRenderer
    {
	public CellRenderer()
	{
	    setOpaque(true);
	}
      
	public Component getListCellRendererComponent(JList list, Object value, 
						      int index, boolean isSelected, boolean cellHasFocus)
	{
	    CompoundSelectionCell cell = (CompoundSelectionCell)value;
	    // if this is the cell that dropped to secondary select
	    // while it has type selected, causing the render to lose the
	    // secondary select
	    if ((isSelected) && (cell.isCleared()) && (index == list.getSelectedIndex()))
	    {
		// A selected cell at the first selected index that reports the clear button as selected
		// gets its radio button back, and with it its own editor in the box, before the list is
		// repainted.
		cell.setSelected(true, true);
		list.repaint();
	    }
	    else 
	    {
		cell.setSelected(isSelected, cell.isPrimary());
	    }
	    // return the cell
	    return cell;
	}
    }
      
    /**
     * Selection model that treats index 0 as a default entry. Extending the selection is refused
     * when it starts at 0 or while the default cell is primary, a single click makes the clicked
     * cell primary and caches it as the anchor, and ranges are rebuilt from that cached anchor.
     */
    class TypesListSelectionModel extends DefaultListSelectionModel
    {
	// cache default selection
	int anchorIndex = 0;
	Box box;
	JList list;
	ListModel listModel;
	ListSelectionModel selectionModel;
	CompoundSelectionCell defaultCell;
      
	/**
	 * The list's model must already hold a CompoundSelectionCell at index 0, which is cached as
	 * the default cell; selectionModel is whatever model the list has at construction time.
	 */
	public TypesListSelectionModel(JList list)
	{
	    super();
	    this.box = box;
	    this.list = list;
	    listModel = list.getModel();
	    selectionModel = list.getSelectionModel();
	    defaultCell = (CompoundSelectionCell)listModel.getElementAt(0);
	}
      
	public void addSelectionInterval(int index0, int index1) 
	{
	    // index0 is required minimum selection, index1 maximum
	    if ((index0 != 0) && (!defaultCell.isPrimary()))
	    {
		// The cell at index0 is marked selected without taking the radio button, so it joins the
		// selection as a secondary item.
		CompoundSelectionCell cell = (CompoundSelectionCell)listModel.getElementAt(index0);
		cell.setSelected(true, false);
		super.addSelectionInterval(index0, index1);
	    }
	}
      
	public void setSelectionInterval(int index0, int index1) 
	{
	    // single index: complete single selection
	    if (index0 == index1) 
	    {
		// Picking a non-default item while the default cell is primary first drops index 0 from
		// the selection.
		if ((index0 != 0) && (defaultCell.isPrimary()))
		{
		    removeSelectionInterval(0,0);
		}
		CompoundSelectionCell cell = (CompoundSelectionCell)listModel.getElementAt(index0);
		cell.setSelected(true, true);
		// The clicked index becomes the anchor that later range selections start from.
		anchorIndex = index0;
		// ability to ctrl-select items
		if (list.isSelectedIndex(index0)) 
		{
		    // A click on an already selected index keeps the other selected indices; otherwise the
		    // selection collapses to this index.
		    super.addSelectionInterval(index0, index0);    
		}
		else 
		{
		    super.setSelectionInterval(index0, index0);
		}
			
		list.repaint();      
	    } 
	    else 
	    {
		// ranges always start at the cached anchor
		selectionModel.setAnchorSelectionIndex(anchorIndex);
		// For example, with the anchor at 2, a shift-click on 5 selects 2 through 5 whatever
		// index0 the list passed.
		super.setSelectionInterval(anchorIndex, index1); 
	    }
	}
    
	/**
	 * Removing the primary cell marks the clear button selected, deselects the cell and moves the
	 * anchor to the lowest remaining selected index, or -1 if none remain; a secondary cell is
	 * only deselected.
	 */
	public void removeSelectionInterval(int index0, int index1) 
	{
	    CompoundSelectionCell cell = (CompoundSelectionCell)listModel.getElementAt(index0);
	    if (cell.isPrimary())
	    {
		cell.clearAll();
		cell.setSelected(false, false);
		super.removeSelectionInterval(index0, index1);
		anchorIndex = list.getSelectedIndex();
		list.repaint();
	    }
	    else 
	    {
		cell.setSelected(false, false);
		super.removeSelectionInterval(index0, index1);      
	    }
	    // always ensure that some UI representation of selection occurs
	    if (list.isSelectionEmpty())
	    {
		// Reselecting index 0 keeps the default entry selected whenever the removal would leave
		// nothing selected.
		list.setSelectedIndex(0);
	    }
	}
    }

    /**
     * List row made of a radio button and a one-item JList showing the text. The radio button
     * marks the primary cell, the inner list shows selection, and each cell owns a DisplayBox that
     * it puts into the shared box when it becomes primary.
     */
    class CompoundSelectionCell extends JPanel
    {
	String text;
	JList selectableLabel;
	JRadioButton clearButton;
	JRadioButton radioButton = new JRadioButton();
	// parent box;
	Box box;
    
	DisplayBox displayBox = new DisplayBox();
    
	public CompoundSelectionCell(String text, Box box, JRadioButton clearButton)
	{
	    String[] item = new String[1];
	    item[0] = text;
	    this.text = text;
	    this.box = box;
	    this.clearButton = clearButton;
	    selectableLabel = new JList(item);
	    selectableLabel.setBackground(getBackground());
	    // Set FlowLayout to align components to the left
	    FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);    
	    setLayout(flowLayout);
	    add(radioButton);
	    add(selectableLabel);
	}

	public JRadioButton getRadioButton()
	{
	    return radioButton;
	}
    
	public String getText()
	{
	    return text;
	}
    
	public JList getSelectableLabel()
	{
	    return selectableLabel;
	}
		
	/**
	 * Selecting always highlights the single inner item, and with selectRadioButton set the cell
	 * also becomes primary and its own DisplayBox replaces index 1 of box, which needs at least
	 * two components. Deselecting clears only the highlight and leaves the radio button as it was.
	 */
	public void setSelected(boolean isSelected, boolean selectRadioButton)
	{
	    if (isSelected)
	    {
		// single selection and response -> can't have composites
		selectableLabel.setSelectedIndex(0);
		if (selectRadioButton)
		{
		    radioButton.setSelected(true);
		    if (displayBox == null)
		    {
			displayBox = new DisplayBox();			    
		    }
		    // The identity check skips the swap, relayout and repaint when this cell's editor is
		    // already showing.
		    if (box.getComponent(1) != displayBox)
		    {
			box.remove(1);
			box.add(displayBox);
			box.validate();
			box.repaint();
		    }
		}
	    }
	    else 
	    {
		selectableLabel.clearSelection();
	    }
	}
    
	/**
	 * Selecting the clear button makes isCleared return true; the highlight is then removed.
	 */
	public void clearAll()
	{
	    clearButton.setSelected(true);
	    selectableLabel.clearSelection();
	}
		
	public DisplayBox getDisplayBox()
	{
	    return displayBox;
	}
    
	// true when the hidden clear button holds the group selection
	public boolean isCleared()
	{
	    return clearButton.isSelected();
	}

	public boolean isPrimary()
	{
	    return radioButton.isSelected();
	}
    }

    /**
     * Vertical editor with a full color chooser above a FontPanel; getColor and getLabel read the
     * current choices.
     */
    class DisplayBox extends Box
    {
	JPanel colorPanel = new JPanel();
	JColorChooser graphicsColorChooser = new JColorChooser();
	FontPanel fontPanel = new FontPanel(DEFAULT_FONT);
    
	public DisplayBox()
	{
	    super(BoxLayout.Y_AXIS);
	    colorPanel.setBorder(BorderFactory.createTitledBorder("Graphic color"));
	    colorPanel.add(graphicsColorChooser);    
	    add(colorPanel);
	    add(fontPanel);
	}

	public Color getColor()
	{
	    return graphicsColorChooser.getColor();
	}
    
	public void setColor(Color c)
	{
	    graphicsColorChooser.setColor(c);
	    repaint();
	}

	/**
	 * Returns a new label on each call carrying the panel's font and text color, so stored labels
	 * are snapshots that later edits do not change.
	 */
	public JLabel getLabel()
	{
	    JLabel label = new JLabel();
	    label.setFont(fontPanel.getFont());
	    label.setForeground(fontPanel.getFontColor());
	    return label;
	}
    
	/**
	 * Only the font is taken from the label; its foreground is ignored.
	 */
	public void setLabel(JLabel l)
	{
	    fontPanel.setFont(l.getFont());
	}

	/**
	 * Replaces the chooser and the font panel with fresh instances rather than resetting them, so
	 * the color returns to the chooser's initial color and the font to DEFAULT_FONT with black
	 * text. The fields are reassigned, so later getters read the new components.
	 */
	public void reset()
	{
	    colorPanel.remove(graphicsColorChooser);
	    colorPanel.add(graphicsColorChooser = new JColorChooser());
	    remove(fontPanel);
	    add(fontPanel = new FontPanel(DEFAULT_FONT));
	    validate();
	    repaint();
	}
    }
    
    /**
     * Font editor whose family combo, size combo, bold and italic boxes and text color button
     * update fontName, fontStyle, fontSize and fontColor through actionPerformed; getFont
     * assembles a new Font from those fields.
     */
    class FontPanel extends JPanel implements ActionListener
    {
	Color fontColor = Color.black;
	JButton colorButton = new JButton("Text Color");
	JComboBox chooseFamily;
	Font defaultFont = new JLabel().getFont();

	String defaultString = "<default>";
	String defaultName = defaultFont.getFontName();
	/**
	 * Starts as the default font's face name, while the family combo offers family names; it
	 * changes only when the family combo reports an action.
	 */
	String fontName = defaultName;

	int fontSize = defaultFont.getSize();
	int fontStyle = defaultFont.getStyle();
	JComboBox fontSizes;

	JMenu fontMenu = new JMenu(" Style ");
	JCheckBox boldMenuItem = new JCheckBox("Bold");
	JCheckBox italicMenuItem = new JCheckBox("Italic");

	@Override
	public void setFont(Font f)
	{
	    // fontName is not assigned here; it follows the family combo through actionPerformed.
	    chooseFamily.setSelectedItem(f.getName());
	    fontSizes.setSelectedItem(new Integer(f.getSize()).toString());
	    fontSize = f.getSize();
	    // setSelected fires no action event, so the style is taken here as well.
	    boldMenuItem.setSelected(f.isBold());
	    italicMenuItem.setSelected(f.isItalic());
	    fontStyle = f.getStyle();
	    repaint();
	}
    
	/**
	 * Combos and checkboxes are set before any listener is attached, so fontName and fontStyle
	 * keep the values taken from defaultFont and only fontSize is copied from initialSelection.
	 */
	public FontPanel(Font initialSelection)
	{
	    String[] sizes = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
	    JPanel fontStyles = new JPanel();
	    setBorder(BorderFactory.createTitledBorder("Font attributes"));
	    chooseFamily = new JComboBox(fontFamilyVec);
	    chooseFamily.setSelectedItem(initialSelection.getName());
	    fontSizes = new JComboBox(sizes);
	    // A size missing from the list, such as 13, leaves the combo's shown size unchanged, while
	    // fontSize still takes the real size.
	    fontSizes.setSelectedItem(new Integer(initialSelection.getSize()).toString());    
	    fontSize = initialSelection.getSize();
	    if (initialSelection.isBold())
	    {
		boldMenuItem.setSelected(true);
	    }
	    if (initialSelection.isItalic())
	    {
		italicMenuItem.setSelected(true);
	    }
	    chooseFamily.addActionListener(this);
	    boldMenuItem.addActionListener(this);
	    italicMenuItem.addActionListener(this);
	    fontSizes.addActionListener(this);
	    fontStyles.add(boldMenuItem);
	    fontStyles.add(italicMenuItem);
	    
	    fontStyles.setBorder(BorderFactory.createEtchedBorder());
	    colorButton.setForeground(fontColor);
	    colorButton.setBackground(Color.white);
	    colorButton.addActionListener(this);
	    JPanel familyPanel = new JPanel();
	    familyPanel.add(chooseFamily);
	    JPanel attributesPanel = new JPanel();
	    attributesPanel.add(fontStyles);
	    attributesPanel.add(fontSizes);
	    attributesPanel.add(colorButton);
				    
	    Box box = Box.createVerticalBox();
	    box.add(familyPanel);
	    box.add(attributesPanel);
	    add(box);
	}
	
	public void actionPerformed(ActionEvent e)
	{
	    Object source = e.getSource();
				
	    if (source.equals(chooseFamily))
	    {
		fontName = (String)chooseFamily.getSelectedItem();
					
		if (fontName == defaultString) 
		{
		    fontName = defaultName;
		}

		updateColorButton();
	    }
	    else if ((source.equals(boldMenuItem)) || 
		     (source.equals(italicMenuItem))) 
	    {
		// The style is rebuilt from both checkboxes each time: neither gives PLAIN 0, bold adds 1
		// and italic adds 2, so both give 3.
		fontStyle = Font.PLAIN;
						
		if (boldMenuItem.isSelected()) 
		{
		    fontStyle += Font.BOLD;
		}
						
		if (italicMenuItem.isSelected()) 
		{
		    fontStyle = fontStyle + Font.ITALIC;
		}

		updateColorButton();
	    }
	    else if (source.equals(fontSizes))
	    {
		// Every entry in the size list parses as an integer.
		fontSize = Integer.parseInt((String)fontSizes.getSelectedItem());
	    }
	    else if (source.equals(colorButton)) 
	    {
		// showDialog blocks until the chooser closes and returns null on cancel, which keeps the
		// previous text color.
		Color chosenColor = JColorChooser.showDialog(this, "Text Color Chooser", fontColor);

		if (chosenColor != null) 
		{
		    fontColor = chosenColor;
		    colorButton.setForeground(fontColor);
		}
	    }
	}
	
	private void setEnabledStyles() 
	{
	}
	
	private void updateColorButton() 
	{
	}

	/**
	 * Builds a new Font on every call from the current name, style and size fields.
	 */
	@Override
	public Font getFont()
	{
	    return new Font(fontName, fontStyle, fontSize);
	}
	
	public Color getFontColor()
	{
	    return fontColor;
	}
	

    }
}
