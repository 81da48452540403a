/*
 * Base of the query classes: holds the target data source id and a flag for whether the query may
 * run on cached data. It builds the query JSON through a template, where the final toJson creates
 * the object and the overridable toJson(JSONObject) fills it. Subclasses call super so
 * "datasourceId" is always written.
 */
package com.solrafen.norranex.config.database.query;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataQueryBase implements Serializable {

    private static final long serialVersionUID = -5932247405806963884L;
    /**
     * Identifier of data source.
     */
    private int dataSourceId;

    /**
     * Performed On Cached Data
     */
    private boolean canBePerformedOnCachedData = true;

    public DataQueryBase() {
    }

    /**
     * Only the id is copied; canBePerformedOnCachedData in the copy keeps its default of true.
     */
    public DataQueryBase(DataQueryBase q) {
        this.dataSourceId = q.dataSourceId;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public boolean isCanBePerformedOnCachedData() {
        return canBePerformedOnCachedData;
    }

    public void setCanBePerformedOnCachedData(boolean canBePerformedOnCachedData) {
        this.canBePerformedOnCachedData = canBePerformedOnCachedData;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        toJson(json);
        return json;
    }

    /**
     * Only the data source id is written; the cached-data flag never reaches the JSON.
     */
    protected void toJson(JSONObject json) throws JSONException {
        json.put("datasourceId", getDataSourceId());
    }

    @Override
    public String toString() {
        return "DataQueryBase{" +
                "dataSourceId=" + dataSourceId +
                ", canBePerformedOnCachedData=" + canBePerformedOnCachedData +
                '}';
    }

}
