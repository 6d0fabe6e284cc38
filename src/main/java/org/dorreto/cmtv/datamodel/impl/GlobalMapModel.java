package org.dorreto.cmtv.datamodel.impl;

/**
 *  The one MapModel holding everything loaded into the viewer.
 */
public class GlobalMapModel extends DefaultMapModel {

    private static GlobalMapModel instance;

    protected GlobalMapModel() {
    }

    public static synchronized GlobalMapModel getInstance() {
        if (instance == null) {
            instance = new GlobalMapModel();
        }
        return instance;
    }

    /**
     *  Replaces the shared instance, e.g. with one read back from a saved session.
     */
    public static synchronized void setInstance(GlobalMapModel model) {
        instance = model;
    }

}
