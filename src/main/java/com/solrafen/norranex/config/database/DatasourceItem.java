/*
 * Holds one record of a data source: its data source id, the user it belongs to, its primary key,
 * a deleted flag, a last-update time and a map of named DsValue entries. Static factories create
 * empty and child items, and instance helpers build copies, a parent wrapper without values, and a
 * map of string forms of the values. Equality and hashing are both built from the same five
 * fields.
 */
package com.solrafen.norranex.config.database;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.database.entity.value.DsValue;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DatasourceItem implements Serializable
{
    /**
     * Date pattern with millisecond precision and a literal T separator; nothing in this class
     * uses it.
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private static final long serialVersionUID = -5939341609282154525L;

    private Integer dataSourceId;
    private Date norranexLastUpdate;
    private boolean norranexIsDeleted;
    @Deprecated
    private DatasourceItem parentItem;
    private String norranexUserId;
    private String norranexPrimaryKey;
    /**
     * Starts as an empty HashMap, but setValues stores the caller's map itself rather than a copy.
     */
    private Map<String, DsValue> dsValues = new HashMap<String, DsValue>();
    @Deprecated
    private Map<String,String> rawValues;

    public static DatasourceItem createEmpty()
    {
        return new DatasourceItem();
    }

    /**
     * The parent must be non-null, since its user id is read; the child gets no values and no
     * primary key.
     */
    public static DatasourceItem createEmptyChild(DatasourceItem parentDatasourceItem, Integer dataSourceId)
    {
        DatasourceItem newDs = createEmpty();
        newDs.setParentItem(parentDatasourceItem);
        newDs.setDataSourceId(dataSourceId);
        newDs.setNorranexUserId(parentDatasourceItem.getNorranexUserId());
        return newDs;
    }

    /**
     * An item is valid when it is non-null and has a data source id; its values and primary key
     * are not checked.
     */
    public static boolean isItemValid(DatasourceItem item) {
        return item != null && item.getDataSourceId() != null;
    }

    /**
     * The copy is shallow: it gets a new values map but shares the DsValue objects and the parent
     * item, and rawValues is not carried over.
     */
    public DatasourceItem copy()
    {
        DatasourceItem ds = new DatasourceItem();
        ds.dsValues.putAll(dsValues);
        ds.setParentItem(this.getParentItem());
        ds.dataSourceId = dataSourceId;
        ds.norranexIsDeleted = norranexIsDeleted;
        ds.norranexUserId = norranexUserId;
        ds.norranexPrimaryKey = norranexPrimaryKey;
        ds.norranexLastUpdate = norranexLastUpdate;

        return ds;
    }

    /**
     * Keeps the parent, data source id, user id and last update, leaves the values and primary key
     * empty, and forces the deleted flag to false.
     */
    public DatasourceItem createParentWrapper()
    {
        DatasourceItem ret = new DatasourceItem();
        ret.setParentItem(this.parentItem);
        ret.setDataSourceId(this.getDataSourceId());
        ret.setNorranexIsDeleted(false);
        ret.setNorranexLastUpdate(this.getNorranexLastUpdate());
        ret.setNorranexUserId(this.getNorranexUserId());
        return ret;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (! (o instanceof DatasourceItem)) return false;
        DatasourceItem that = (DatasourceItem) o;
        // The last update time, the parent and rawValues are ignored, so two items that differ
        // only in those fields are equal; hashCode uses the same five fields to stay consistent.
        return isNorranexIsDeleted() == that.isNorranexIsDeleted() &&
                Objects.equals(dsValues, that.dsValues) &&
                Objects.equals(getDataSourceId(), that.getDataSourceId()) &&
                Objects.equals(getNorranexUserId(), that.getNorranexUserId()) &&
                Objects.equals(norranexPrimaryKey, that.norranexPrimaryKey);
    }

    public Integer getDataSourceId()
    {
        return dataSourceId;
    }

    public DatasourceItem getParentItem() {
        return parentItem;
    }

    /**
     * Returns the same field as getNorranexPrimaryKey.
     */
    public String getPrimaryKey()
    {
        return norranexPrimaryKey;
    }

    /**
     * Looks up the data source in the app config; the result is "" when the id is unset or no data
     * source matches, but null when the data source has no primary key field, so callers must
     * handle both.
     */
    public String getPrimaryKeyFieldIdFromField()
    {
        if( getDataSourceId() == null )
            return "";

        Config config = GlobalApplication.getInstance().getAppConfig();
        DataSource ds = config.getDataSourceById(getDataSourceId());
        if( ds == null )
            return "";

        DataField f = ds.getPrimaryKeyField();
        return ( f == null ) ? null : f.getId();
    }

    public Map<String, String> getRawValues()
    {
        return rawValues;
    }

    public Date getNorranexLastUpdate()
    {
        return norranexLastUpdate;
    }

    public String getNorranexPrimaryKey()
    {
        return norranexPrimaryKey;
    }

    public String getNorranexUserId()
    {
        return norranexUserId;
    }

    /**
     * Returns the live map, so changes made through it alter this item and its hashCode.
     */
    public Map<String,DsValue> getValues()
    {
        return dsValues;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dsValues, getDataSourceId(), getNorranexUserId(), norranexPrimaryKey, isNorranexIsDeleted());
    }

    /**
     * Looks only at the values, so an item that has an id and a key but no values counts as empty.
     */
    public boolean isEmpty()
    {
        return this.dsValues.isEmpty();
    }

    public boolean isNorranexIsDeleted()
    {
        return norranexIsDeleted;
    }

    public void setDataSourceId(Integer dataSourceId)
    {
        this.dataSourceId = dataSourceId;
    }

    public void setParentItem(DatasourceItem parentItem) {
        this.parentItem = parentItem;
    }

    public void setNorranexIsDeleted(boolean norranexIsDeleted)
    {
        this.norranexIsDeleted = norranexIsDeleted;
    }

    public void setNorranexLastUpdate(Date norranexLastUpdate)
    {
        this.norranexLastUpdate = norranexLastUpdate;
    }

    public void setNorranexPrimaryKey(String norranexPrimaryKey)
    {
        this.norranexPrimaryKey = norranexPrimaryKey;
    }

    public void setNorranexUserId(String norranexUserId)
    {
        this.norranexUserId = norranexUserId;
    }

    public void setValues(Map<String,DsValue> values)
    {
        this.dsValues = values;
    }

    /**
     * Converts each value with getStringValue into a new map; every DsValue in the map must be
     * non-null.
     */
    public Map<String,String> toStringValues()
    {
        Map<String, String> ret = new HashMap<String, String>();
        for( Map.Entry<String, DsValue> e : dsValues.entrySet())
            ret.put(e.getKey(), e.getValue().getStringValue());
        return ret;
    }
}
