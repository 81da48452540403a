package com.solrafen.norranex.config.values;

/**
 * Adds a loading-in-progress flag to a two-state value, and copies carry that flag along.
 */
public class SOfflineDataPreloadValue extends STwoStateValue {

    private static final long serialVersionUID = -5998007264497282090L;

    private boolean loadingInProgress;

    public SOfflineDataPreloadValue() {
    }

    public SOfflineDataPreloadValue(String controlId) {
        super(controlId);
    }

    /**
     * Does nothing, so clear leaves both the flag and the inherited two-state data unchanged.
     */
    @Override
    public void clear() {
    }

    @Override
    public SOfflineDataPreloadValue clone(String controlId) {
        SOfflineDataPreloadValue value = new SOfflineDataPreloadValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected void copyTo(SOfflineDataPreloadValue value) {
        super.copyTo(value);
        // Only the flag is copied here; the inherited two-state data comes from super.copyTo.
        value.loadingInProgress = loadingInProgress;
    }

    public boolean isLoadingInProgress() {
        return loadingInProgress;
    }

    public void setLoadingInProgress(boolean loadingInProgress) {
        this.loadingInProgress = loadingInProgress;
    }

}
