/*
 * Lets the user edit, one tab per display track, the track list of a map view, then push the
 * result to map frames or make it the default. The constructor copies the viewer's default
 * configuration and fetches every Transformation and LinearMapWidgetFactory from the service
 * registry into two vectors. It then builds one tab per track configuration; each tab pairs a
 * DisplayTrackPanel of combo-box rows with New and Delete buttons. All buttons, including those on
 * the tabs, go through actionPerformed by action command. trackPanels and the tabs stay parallel
 * by index, and updateConfig rebuilds the working configuration from the panels in that order
 * before it is applied or stored as default.
 */
package org.dorreto.cmtv.style;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

import org.dorreto.cmtv.MainFrame;
import org.dorreto.cmtv.MapInternalFrame;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.services.ServiceRegistry;
import org.dorreto.cmtv.services.Transformation;

/**
 * Dialog for controlling which panels appear on which tab, and which
 * renderers and widgets are displayed.
 *
 */
public class LayoutDialog 
  extends JDialog
  implements ActionListener{
    
    /**
     * One track's editor: a vertical split with the chosen transformations on top and the chosen
     * widget factories below, each shown as a list of combo rows that can be added or deleted.
     * activeGlobalTransformCombos and activeRendererCombos hold the live combos in row order, and
     * the getSelected methods read them when the configuration is rebuilt.
     */
    class DisplayTrackPanel extends JSplitPane{
    
        private int MIN_WIDTH = 260;
        private int MAX_HEIGHT = 100;
        private int WIDTH_INC = 100;
        
        private String transformationsTitle = "Choose a mapped object filter or other transformation...";
        private Vector activeGlobalTransformCombos = new Vector();
        
        private String renderersTitle = "...and its attributes to display";
        private Vector activeRendererCombos = new Vector();
        
        /**
         * Builds a titled box holding a scrolled column of rows, one per initial choice, and an
         * Add button that appends a row with the combo's default selection. Each new combo is also
         * registered in targetChoiceComponentList, so that collection mirrors the rows shown.
         */
        private Component createActiveChoiceListComponent ( final String title,
                                                            final Collection targetChoiceComponentList,
                                                            final Object[] initialChoices,
                                                            final Vector choiceList){

            Box activeChoicesBox = new Box ( BoxLayout.Y_AXIS );
            activeChoicesBox.setBorder(BorderFactory.createTitledBorder(title) );
            final Box activeChoicesInnerBox = new Box ( BoxLayout.Y_AXIS );

            for( int i = 0; i < initialChoices.length; i++ ){
                Component c = createActiveChoiceComponent( targetChoiceComponentList,
                                                       choiceList,
                                                       initialChoices[i] );
                activeChoicesInnerBox.add( c );
            }

            final JScrollPane scrollPane = new JScrollPane ( activeChoicesInnerBox,
                                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                             JScrollPane.HORIZONTAL_SCROLLBAR_NEVER ); 

            // The scroll pane starts as tall as all initial rows together; with no initial choices
            // its height is only the 3-pixel padding.
            Dimension d = activeChoicesInnerBox.getPreferredSize();
            scrollPane.setPreferredSize( new Dimension ( d.width, d.height + 3 ) ); // stupid off-by-one error, makes the scroll bar appear!

            JButton newActiveChoiceButton = new JButton( "Add" );
            newActiveChoiceButton.addActionListener( new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        
                        Component c = createActiveChoiceComponent ( targetChoiceComponentList,
                                                                choiceList,
                                                                null );

                        Dimension d = scrollPane.getPreferredSize();

                            // this check gets around some annoying off-by-one
                            // errors one would expect a button to appear as soon
                            // as the new component took more vertical space than is
                            // available
                        if( d.height < c.getPreferredSize().height ){
                            // The pane grows by one row only while it is shorter than a row. An
                            // empty list starts at 3 pixels, so with 26-pixel rows the first Add
                            // raises it to 29, and later rows scroll instead of enlarging the
                            // dialog.
                            d.height += c.getPreferredSize().height;
                            scrollPane.setPreferredSize( d );
                        }

                        activeChoicesInnerBox.add( c );
                        // revalidate lays out the column again, and pack then resizes the whole
                        // dialog to the new preferred sizes.
                        activeChoicesInnerBox.revalidate();
                        LayoutDialog.this.pack();
                    }
                });
                        
            activeChoicesBox.add ( scrollPane );
            activeChoicesBox.add ( newActiveChoiceButton );

            return activeChoicesBox;
        }

        /**
         * Maps each renderer combo, in row order, to the factory at its selected index in
         * renderers; this works because every renderer combo is built over that same vector. A
         * combo with no selection gives index -1, which Vector.get rejects with an exception.
         */
        Collection getSelectedRenderers (){
            ArrayList retval = new ArrayList( activeRendererCombos.size() );
            for( Iterator itr = activeRendererCombos.iterator(); itr.hasNext(); ){
                retval.add( renderers.get( ((JComboBox)itr.next()).getSelectedIndex() ) );
            }
            return retval;
        }

        /**
         * Works like getSelectedRenderers, reading the transformation combos against
         * transformations.
         */
        Collection getSelectedGlobalDataTransforms (){
            ArrayList retval = new ArrayList( activeGlobalTransformCombos.size() );
            for( Iterator itr = activeGlobalTransformCombos.iterator(); itr.hasNext(); ){
                retval.add( transformations.get( ((JComboBox)itr.next()).getSelectedIndex() ) );
            }
            return retval;
        }

        /**
         * @param activeRenderers An array of LinearMapWidgetFactories
         * that will be displayed initially
         */

        public DisplayTrackPanel ( LinearMapWidgetFactory[] activeRenderers,
                                   Transformation[] activeGlobalDataTransforms ){
            // Both lists are built against the dialog's shared vectors, so transformations and
            // renderers must be filled before any panel is made.
            super( JSplitPane.VERTICAL_SPLIT );
            setTopComponent( new JScrollPane ( createActiveChoiceListComponent ( transformationsTitle,
                                                                                 activeGlobalTransformCombos,
                                                                                 activeGlobalDataTransforms,
                                                                                 transformations ) ) );
            setBottomComponent( new JScrollPane ( createActiveChoiceListComponent ( renderersTitle,
                                                                                    activeRendererCombos,
                                                                                    activeRenderers,
                                                                                    renderers ) ) );
        }

        /**
         * Makes one row: a combo over choiceItems plus a Delete button that removes both the row
         * and its combo from targetChoiceComponentList. An initial item not found in choiceItems
         * gives indexOf -1, which leaves the combo with no selection; a null item keeps the
         * combo's own default.
         */
        private Component createActiveChoiceComponent ( final Collection targetChoiceComponentList,
                                                                    Vector choiceItems,
                                                                    Object initiallySelectedItem ){

            final JComponent retval = new Box ( BoxLayout.X_AXIS );
            final JComboBox combo = new JComboBox( choiceItems );
            retval.add( combo );

            if( initiallySelectedItem != null )
                combo.setSelectedIndex( choiceItems.indexOf( initiallySelectedItem ) );

            targetChoiceComponentList.add( combo );
            JButton delete = new JButton( "Delete" );
            retval.add( delete );
            delete.addActionListener( new ActionListener(){
                    public void actionPerformed( ActionEvent e ){
                        // Climbs from the row to its column box, then to the scroll pane's
                        // viewport, then to the scroll pane itself.
                        final Component scrollPane
                            = retval.getParent().getParent().getParent();

                        // The row is detached first, but its height is still read afterwards to
                        // shrink the scroll pane, and only while the pane stays taller than one
                        // row.
                        retval.getParent().remove( retval );
                        // Dropping the combo keeps its choice out of the getSelected results.
                        targetChoiceComponentList.remove ( combo );
                        Dimension d = scrollPane.getPreferredSize();
                        if( d.height > retval.getHeight() ){
                            d.height -= retval.getHeight();
                            scrollPane.setPreferredSize( d );
                        }

                        LayoutDialog.this.pack();
                    }
                } );
                
            return retval;
        }
    }

    /**
     * Tab content: a track panel in the centre and Delete/New buttons below. These buttons fire
     * the dialog's actionPerformed, so their command strings must equal the dialog's own Delete
     * and New constants.
     */
    class TabPanel 
        extends JPanel{

        private static final String ACTION_COMMAND_DELETE = "Delete";
        private static final String ACTION_COMMAND_NEW = "New";

        /**
         * Kept as a field so resetTabs can enable or disable it.
         */
        JButton deleteButton = new JButton( "Delete" );

        public TabPanel (DisplayTrackPanel trackPanel){

            JButton newButton = new JButton( "New" );
            JPanel buttonPanel = new JPanel ();
                
                // set up buttons:
            deleteButton.setActionCommand(ACTION_COMMAND_DELETE);
            deleteButton.setMnemonic(KeyEvent.VK_D);
            deleteButton.addActionListener(LayoutDialog.this);

            newButton.setActionCommand(ACTION_COMMAND_NEW);
            newButton.setMnemonic(KeyEvent.VK_N);
            newButton.addActionListener(LayoutDialog.this);

            buttonPanel.add( deleteButton );
            buttonPanel.add( newButton );

            setLayout( new BorderLayout () );
            add( trackPanel, BorderLayout.CENTER );
            add( buttonPanel, BorderLayout.SOUTH );

        }

        void enableDeleteButton ( boolean enabled ){
            deleteButton.setEnabled( enabled );
        }
    }

    /**
     * Working copy edited by the dialog; apply and Set Default read it after updateConfig.
     */
    MapDisplayConfiguration config;

    /**
     * The entry at index i is the panel of tab i, so every insert and remove touches both.
     */
    Vector trackPanels;
    /**
     * All registered transformations and widget factories; they are the items of every combo and
     * the lookup for the indexes those combos return.
     */
    Vector transformations;
    Vector renderers;
    
    JTabbedPane tabs = new JTabbedPane ();

    MainFrame parentFrame;

    private static final String ACTION_COMMAND_OK = "OK";
    private static final String ACTION_COMMAND_APPLY = "Apply";
    private static final String ACTION_COMMAND_DEFAULT = "Set Default";
    private static final String ACTION_COMMAND_CANCEL = "Cancel";
    private static final String ACTION_COMMAND_DELETE = "Delete";
    private static final String ACTION_COMMAND_NEW = "New";

    public LayoutDialog (MainFrame parentFrame){

        super(parentFrame, "LayoutDialog");
        Container contentPane = getContentPane ();

        JButton okButton = new JButton("OK");
        JButton applyButton = new JButton("Apply to selected");
        JButton setDefaultButton = new JButton("Set as default");
        JButton cancelButton = new JButton("Cancel");
        JPanel buttonPanel = new JPanel();
        this.parentFrame = parentFrame;
            // working copy of the default configuration:
        config = new MapDisplayConfiguration ( parentFrame.getCompMapViewer().getDefaultMapDisplayConfiguration() );
        
        transformations = new Vector ();
        transformations.addAll( ServiceRegistry.getInstance().getServicesByType( Transformation.class ) );
        
        renderers = new Vector ();
        renderers.addAll( ServiceRegistry.getInstance().getServicesByType( LinearMapWidgetFactory.class ) );
        
        trackPanels = new Vector();
        for( Iterator itr = config.getMappedObjectContainerConfigurations().iterator();
             itr.hasNext(); ){
            
            MappedObjectContainerDisplayConfiguration thisConfig = (MappedObjectContainerDisplayConfiguration)itr.next();
            LinearMapWidgetFactory[] activeRenderers = thisConfig.getLinearMapWidgetFactories();
            Transformation[] activeGlobalDataTransforms = thisConfig.getGlobalDataTransforms();
            DisplayTrackPanel p = new DisplayTrackPanel ( activeRenderers,
                                                          activeGlobalDataTransforms );
            // Inserting at trackPanels.size() before adding p keeps tab i and trackPanels entry i
            // on the same panel.
            tabs.add( new TabPanel ( p ), trackPanels.size() );
            trackPanels.add( p );
        }
        // Titles the tabs "Panel 1", "Panel 2" and so on, and sets the delete button state.
        resetTabs(0);
        
        okButton.setActionCommand(ACTION_COMMAND_OK);
        okButton.setMnemonic(KeyEvent.VK_O);
        okButton.addActionListener(this);

        applyButton.setActionCommand(ACTION_COMMAND_APPLY);
        applyButton.setMnemonic(KeyEvent.VK_A);
        applyButton.addActionListener(this);

        setDefaultButton.setActionCommand(ACTION_COMMAND_DEFAULT);
        setDefaultButton.setMnemonic(KeyEvent.VK_S);
        setDefaultButton.addActionListener(this);

        cancelButton.setActionCommand(ACTION_COMMAND_CANCEL);
        cancelButton.setMnemonic(KeyEvent.VK_C);
        cancelButton.addActionListener(this);

        buttonPanel.add(okButton);
        buttonPanel.add(applyButton);
        buttonPanel.add(setDefaultButton);
        buttonPanel.add(cancelButton);
        
        Border padding = BorderFactory.createEmptyBorder( 20, 20, 20, 20 );
        buttonPanel.setBorder( padding );
        
        contentPane.setLayout ( new BorderLayout () );
        contentPane.add ( tabs, BorderLayout.CENTER );
        contentPane.add ( buttonPanel, BorderLayout.SOUTH );

        pack ();
    }

    /**
     * Dispatches on action command. OK applies and hides, Apply only applies, Cancel hides without
     * touching the frames, and Set Default rebuilds the configuration and hands the viewer a copy.
     */
    public void actionPerformed (ActionEvent e){
        
        String actionCommand = e.getActionCommand ();
        if (actionCommand.equals( ACTION_COMMAND_OK ) ){
            this.apply();
            setVisible (false);
        }else if (actionCommand.equals( ACTION_COMMAND_APPLY ) ){
            this.apply();
        }else if (actionCommand.equals( ACTION_COMMAND_DEFAULT ) ){
            updateConfig ();
            // The copy has its own list, so a later updateConfig, which clears config's list,
            // leaves the default's list intact.
            parentFrame.getCompMapViewer().setDefaultMapDisplayConfiguration( new MapDisplayConfiguration ( config ) );
        }else if(actionCommand.equals(ACTION_COMMAND_CANCEL)){
            setVisible(false);
        }else if(actionCommand.equals(ACTION_COMMAND_DELETE)){
            
            int i = tabs.getSelectedIndex ();
            // The prompt numbers panels from 1, matching the tab titles.
            int answer = JOptionPane.showConfirmDialog( this, "Delete Panel "+(i+1), "Delete Panel", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
            if( answer == JOptionPane.YES_OPTION ){
                delete ( (DisplayTrackPanel)trackPanels.get( i ) );
                // Tab and panel are removed at the same index to keep them parallel; only tabs
                // from i onward need new titles.
                tabs.removeTabAt( i );
                trackPanels.remove( i );
                    // relabel other tabs
                resetTabs( i );
            }
        }else if(actionCommand.equals(ACTION_COMMAND_NEW)){
            
            int i = tabs.getSelectedIndex ();
            // The new empty panel goes right after the selected tab, at i+1 in both trackPanels
            // and the tabs, and becomes selected. With Panel 2 of three selected, i is 1, the new
            // tab lands at index 2, and resetTabs(1) renames index 1 onward.
            trackPanels.add( i + 1, new DisplayTrackPanel ( new LinearMapWidgetFactory[]{},
                                                            new Transformation[]{} ) );
            tabs.add( new TabPanel ( (DisplayTrackPanel)trackPanels.get(i+1) ), i+1 );
            tabs.setSelectedIndex(i+1);
            resetTabs( i );
        }
    }
    
    /**
     * Rebuilds config and passes the same instance to each frame selected in the parent frame;
     * with no frames selected, only config changes.
     */
    public void apply (){
        updateConfig ();
        MapInternalFrame[] f = parentFrame.getSelectedFrames();
        for( int i = 0; i < f.length; i++ ){
            f[i].setConfig( config );
        }
    }
    
    /**
     * Replaces the container list with one entry per panel in tab order. Only renderers and global
     * transforms come from the panels; local transforms and comparators are set empty and the
     * classifier null, so any such settings in the copied default are dropped here.
     */
    private void updateConfig (){
        config.clearMappedObjectContainerConfigurations ();
        for( int i = 0; i < trackPanels.size(); i++ ){
            DisplayTrackPanel p = (DisplayTrackPanel)trackPanels.get(i);
            config.addMappedObjectContainerConfiguration( (LinearMapWidgetFactory [])p.getSelectedRenderers().toArray(new LinearMapWidgetFactory[0]),
                                                          (Transformation []) p.getSelectedGlobalDataTransforms().toArray(new Transformation[0]),
                                                          new Transformation[] {},
                                                          null,
                                                          new Comparator[] {} );
        }
    }

    public void delete (DisplayTrackPanel track){
    }

    /**
     * Renames the tabs from startIndex to the end as "Panel n", where n is one more than the
     * index.
     */
    private void resetTabs (int startIndex){
        int count = tabs.getTabCount ();
        for( int i = startIndex; i < count; i++ ){
            tabs.setTitleAt( i, "Panel "+(i+1) );
        }

        // The first tab's Delete button is disabled when it is the only tab.
        boolean deleteButtonEnable = ( (count == 1) ? false : true );
        ( (TabPanel)tabs.getComponentAt( 0 ) ).enableDeleteButton ( deleteButtonEnable );
    }

}
