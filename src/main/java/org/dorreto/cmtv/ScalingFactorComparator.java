package org.dorreto.cmtv;

import java.util.Comparator;

import org.dorreto.cmtv.rendering.LinearMapWidget;

/**
 * <p>Title: CMTV</p>
 * <p>Description: Comparative Map Toolbench & Viewer</p>
 * 
 *
 */
class ScalingFactorComparator implements Comparator
{
  /**
   * Orders LinearMapWidgets by SCALING_FACTOR_PROP, smaller first. The values must be Numbers.
   * Other objects, widgets without a factor and widgets with equal factors are ordered by hash
   * code difference.
   */
  public int compare(Object o1, Object o2)
  {
    if (o1.equals(o2))
      return 0;
    
    if (o1 instanceof LinearMapWidget && o2 instanceof LinearMapWidget)
    {
      Object sf1 = ((LinearMapWidget)o1).getProperty(PropertyConstants.SCALING_FACTOR_PROP);
      Object sf2 = ((LinearMapWidget)o2).getProperty(PropertyConstants.SCALING_FACTOR_PROP);
      
      if (sf1 != null && sf2 != null)
      {
        double diff =
          ((Number)sf1).doubleValue() - ((Number)sf2).doubleValue();
        
        if (diff > 0)
          return 1;
        else if (diff < 0)
          return -1;
      }
    }
    
    return o1.hashCode() - o2.hashCode();
  }
}
