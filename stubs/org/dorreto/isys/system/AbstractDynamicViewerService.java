// Stand-in for the isys host platform: base class of viewer services the host runs on data.
package org.dorreto.isys.system;

/**
 * A DynamicViewerService whose data and invoking client are set by the host
 * (setViewableData, setSyncPartner) before it calls execute().
 */
public abstract class AbstractDynamicViewerService extends AbstractService implements DynamicViewerService {

    private static final long serialVersionUID = 1L;

    private transient IsysObjectCollection viewableData;
    private transient Client syncPartner;

    protected AbstractDynamicViewerService(ServiceProvider sp, String displayName, String description) {
        super(sp, displayName, description);
    }

    public IsysObjectCollection getViewableData() {
        return viewableData;
    }

    public void setViewableData(IsysObjectCollection data) {
        this.viewableData = data;
    }

    public Client getSyncPartner() {
        return syncPartner;
    }

    public void setSyncPartner(Client partner) {
        this.syncPartner = partner;
    }

    public abstract Client execute();
}
