/*
 * Name and description strings that identify the comparative map viewer component.
 */
package org.dorreto.cmtv.isys;

public interface IsysConstants {
    public static final String COMPONENT_NAME = "NCGR/CGIAR Comparative Map Viewer";
    public static final String COMPONENT_DESCRIPTION = "Graphical tool for display and analysis of linear map data and inter-map comparisons";
}
