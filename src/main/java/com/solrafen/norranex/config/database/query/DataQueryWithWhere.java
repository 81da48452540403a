package com.solrafen.norranex.config.database.query;

import com.google.common.collect.Lists;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DatasourceItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A query with user filters and an optional parent item. The parent item turns a relationship into
 * an extra filter.
 */
public class DataQueryWithWhere extends DataQueryBase {

    private static final long serialVersionUID = 5761709938098779559L;

    /**
     * List of filter items, i.e. data options in fields with values selected by user.
     */
    private List<WhereItem> whereItems = new ArrayList<>();

    /**
     * True if relations should be ignored for formatting of where clause.
     * Default value of this field is false.
     */
    private boolean ignoreRelations = false;
    /**
     * DatasourceItem that represents masters data source item, which implies some relations
     * with data source to which some data should be added or selected.
     */
    private DatasourceItem parentDataSourceItem;


    public DataQueryWithWhere() {

    }

    /**
     * whereItems is a new list holding the same WhereItem objects. The parent item is copied
     * through copy(). ignoreRelations is not copied and resets to false.
     */
    public DataQueryWithWhere(DataQueryWithWhere q) {
        super(q);

        this.whereItems = q.whereItems != null ? Lists.newArrayList(q.whereItems) : null;
        this.parentDataSourceItem = q.parentDataSourceItem != null ? q.parentDataSourceItem.copy() : null;
    }

    public JSONArray formatWhereClauses() throws JSONException {
        return DataQueryFormatter.formatWhereClauses(this);
    }

    public DatasourceItem getParentDataSourceItem() {
        return parentDataSourceItem;
    }

    public List<WhereItem> getWhereItems() {
        return whereItems;
    }

    public boolean isIgnoreRelations() {
        return ignoreRelations;
    }

    public void setIgnoreRelations(boolean ignoreRelations) {
        this.ignoreRelations = ignoreRelations;
    }

    public void setParentDataSourceItem(DatasourceItem parentDataSourceItem) {
        this.parentDataSourceItem = parentDataSourceItem;
    }

    public void setWhereItems(List<WhereItem> whereItems) {
        this.whereItems = whereItems;
    }

    /**
     * No whereClause is written when whereItems is empty, even if a parent relation exists.
     * whereItems must not be null here.
     */
    @Override protected void toJson(JSONObject json) throws JSONException {
        super.toJson(json);
        if (!getWhereItems().isEmpty()) {
            JSONArray whereClause = formatWhereClauses();
            if (whereClause.length() > 0) {
                JSONObject whereClauseObject = new JSONObject();
                whereClauseObject.put("where", whereClause);
                json.put("whereClause", whereClauseObject);
            }
        }
    }

    @Override
    public String toString() {
        return "DataQueryWithWhere{" +
                "ignoreRelations=" + ignoreRelations +
                ", parentDataSourceItem=" + parentDataSourceItem +
                ", whereItems=" + whereItems +
                "} " + super.toString();
    }
}
