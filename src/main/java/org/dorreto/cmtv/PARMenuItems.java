/*
 * Keeps one check-box menu item per property assignment rule in a parent menu and keeps the two in
 * step. Toggling an item activates or deactivates its rule through the model. Model events add
 * items, remove items, or check items. ruleMap and miMap are inverse lookups between rule and item
 * that must be updated together.
 */
package org.dorreto.cmtv;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import org.dorreto.cmtv.datamodel.PropertyAssignmentRulesModel;
import org.dorreto.cmtv.datamodel.PropertyAssignmentRulesModelListener;
import org.dorreto.cmtv.services.PropertyAssignmentRule;

/**
 * <p>Title: CMTV</p>
 * <p>Description: Comparative Map Toolbench & Viewer</p>
 *
 */
class PARMenuItems implements PropertyAssignmentRulesModelListener
{
  PropertyAssignmentRulesModel paRules;
  JMenu parentMenu;

  Map ruleMap = new HashMap();
  Map miMap   = new HashMap();
  
  PARMenuItems( JMenu parentMenu, PropertyAssignmentRulesModel rules )
  {
    paRules = rules;
    this.parentMenu = parentMenu;
    
    // The listener is registered before the items are built from the current rules, so rules added
    // afterwards go through rulesAdded.
    paRules.addPropertyAssignmentRulesModelListener(this);
    
    for(Iterator itr = paRules.getRules().iterator(); itr.hasNext();)
    {
      final PropertyAssignmentRule rule = (PropertyAssignmentRule)itr.next();
      // Items of rules that are already active start checked, as in rulesAdded.
      final JCheckBoxMenuItem mi =
        new JCheckBoxMenuItem(rule.getDescription(),
                              paRules.getActiveRules().contains(rule));
      
      ruleMap.put(rule, mi);
      miMap.put(mi, rule);
      
      mi.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          if (e.getStateChange() == ItemEvent.SELECTED)
          {
            // The rule is looked up in miMap when the event fires, not captured when the item is
            // created.
            paRules.activateRules(Collections.singleton(miMap.get(mi)));
          }
          else
          {
            paRules.deactivateRules(Collections.singleton(miMap.get(mi)));
          }
        }
      });
      
      parentMenu.add(mi);
    }
  }

  public void rulesAdded( Collection rules )
  {
    for(Iterator itr = rules.iterator(); itr.hasNext();)
    {
      final PropertyAssignmentRule rule = (PropertyAssignmentRule)itr.next();
      final JCheckBoxMenuItem mi =
        new JCheckBoxMenuItem(rule.getDescription(),
                              paRules.getActiveRules().contains(rule));
      
      ruleMap.put(rule, mi);
      miMap.put(mi, rule);
      
      mi.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          if (e.getStateChange() == ItemEvent.SELECTED)
          {
            paRules.activateRules(Collections.singleton(miMap.get(mi)));
          }
          else
          {
            paRules.deactivateRules(Collections.singleton(miMap.get(mi)));
          }
        }
      });
      
      parentMenu.add(mi);
    }

  }

  public void rulesRemoved( Collection rules )
  {
    for(Iterator itr = rules.iterator(); itr.hasNext();)
    {
      PropertyAssignmentRule rule = (PropertyAssignmentRule)itr.next();
      // All three lookups are cleared together, so neither map keeps an item that is no longer in
      // the menu.
      JCheckBoxMenuItem mi = (JCheckBoxMenuItem)ruleMap.get(rule);
      ruleMap.remove(rule);
      miMap.remove(mi);
      parentMenu.remove(mi);  
    }
  }
  
  public void rulesActivated( Collection rules )
  {
    for(Iterator itr = rules.iterator(); itr.hasNext();)
    {
      JCheckBoxMenuItem cb =
        (JCheckBoxMenuItem)ruleMap.get(itr.next());
      // The guard means setSelected, and with it the item listener's call to activateRules, runs
      // only when the box is not already checked.
      if (!cb.isSelected())
        cb.setSelected(true);
    }
  }
  
  public void rulesDeactivated( Collection rules )
  {
    
  }
}
