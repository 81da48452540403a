package com.solrafen.norranex.config.database;

import com.solrafen.norranex.config.database.relationship.Relationship;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A data source of the form configuration: its fields, its settings and its relationships to
 * other data sources. DataSourceParser builds it.
 */
public class DataSource {

    /**
     * What kind of store a data source is. getValue() is the name the configuration uses.
     */
    public enum Type {
        INTERNAL("internal"),
        EXTERNAL_DB("externalDb"),
        WEB_SERVICE("webService"),
        FAVORITES("favorites"),
        GEOTRACKING("geotracking"),
        GEOTRACKING_DYNAMO_DB("geotrackingDynamoDb");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Matching ignores case. Null or an unknown name gives INTERNAL.
         */
        public static Type fromValue(String value) {
            for (Type type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return INTERNAL;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Where records are kept and searched: on the device (LOCAL), on the server (GLOBAL), or on
     * the server for the running session only (RUNTIME).
     */
    public enum Scope {
        LOCAL("local"), GLOBAL("global"), RUNTIME("runtime");

        private final String value;

        Scope(String value) {
            this.value = value;
        }

        /**
         * Matching ignores case. Null or an unknown name gives GLOBAL.
         */
        public static Scope fromValue(String value) {
            for (Scope scope : values()) {
                if (scope.value.equalsIgnoreCase(value)) {
                    return scope;
                }
            }
            return GLOBAL;
        }

        public String getValue() {
            return value;
        }
    }

    private int id;
    private String guid;
    private String name;
    private String status;
    private Type type = Type.INTERNAL;
    private Map<String, DataField> fields = new LinkedHashMap<>();
    private DataSourceCommonSettings commonSettings;
    private List<DataSourceBindingSettings> bindingSettings;
    private DataSourceWebServiceSettings webSettings;
    private DataSourceExternalDbSettings extDbSettings;
    private DataSourceGeotrackingSettings geotrackingSettings;
    private DataSourceGeotrackingDynamoDbSettings geotrackingDynamoDbSettings;
    private List<Relationship> relationships = new ArrayList<>();

    public void addField(DataField field) {
        fields.put(field.getId(), field);
    }

    public List<DataSourceBindingSettings> getBindingSettings() {
        return bindingSettings;
    }

    public DataSourceCommonSettings getCommonSettings() {
        return commonSettings;
    }

    /**
     * Web service and external database sources allow what their commands allow; every other
     * source allows adding, updating and deleting.
     */
    public DataSourceActionsProvider getDataSourceActionsProvider() {
        if (type == Type.WEB_SERVICE && webSettings != null) {
            return webSettings;
        }
        if (type == Type.EXTERNAL_DB && extDbSettings != null) {
            return extDbSettings;
        }
        return new SimpleDataSourceActionsProvider();
    }

    public DataSourceExternalDbSettings getExtDbSettings() {
        return extDbSettings;
    }

    /**
     * The system fields every record carries (see DataField.getSystemFields()) are found even
     * when the configuration does not list them.
     *
     * @return the field with this id, or null
     */
    public DataField getFieldById(String fieldId) {
        DataField field = fields.get(fieldId);
        if (field == null && fieldId != null) {
            field = makeSystemField(fieldId);
        }
        return field;
    }

    private static DataField makeSystemField(String fieldId) {
        String fieldType;
        switch (fieldId) {
            case DataField.NORRANEX_PRIMARY_KEY:
            case DataField.NORRANEX_USER_ID:
                fieldType = "text";
                break;
            case DataField.NORRANEX_LAST_UPDATE:
                fieldType = "datetime";
                break;
            case DataField.NORRANEX_IS_DELETED:
                fieldType = "boolean";
                break;
            default:
                return null;
        }
        DataField field = new DataField();
        field.setId(fieldId);
        field.setName(fieldId);
        field.setFieldType(fieldType);
        field.setHidden(true);
        return field;
    }

    public Map<String, DataField> getFields() {
        return fields;
    }

    public DataSourceGeotrackingDynamoDbSettings getGeotrackingDynamoDbSettings() {
        return geotrackingDynamoDbSettings;
    }

    public DataSourceGeotrackingSettings getGeotrackingSettings() {
        return geotrackingSettings;
    }

    public String getGuid() {
        return guid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the first field marked as primary key, or null
     */
    public DataField getPrimaryKeyField() {
        for (DataField field : fields.values()) {
            if (field.isPrimaryKey()) {
                return field;
            }
        }
        return null;
    }

    public List<Relationship> getRelationships() {
        return relationships;
    }

    public String getStatus() {
        return status;
    }

    public Type getType() {
        return type;
    }

    public DataSourceWebServiceSettings getWebSettings() {
        return webSettings;
    }

    /**
     * Favorites are always kept on the device; other sources are remote unless their scope is
     * LOCAL. Without common settings the scope counts as GLOBAL.
     */
    public boolean isRemote() {
        if (type == Type.FAVORITES) {
            return false;
        }
        return commonSettings == null || commonSettings.getScope() != Scope.LOCAL;
    }

    public void setBindingSettings(List<DataSourceBindingSettings> bindingSettings) {
        this.bindingSettings = bindingSettings;
    }

    public void setCommonSettings(DataSourceCommonSettings commonSettings) {
        this.commonSettings = commonSettings;
    }

    public void setExtDbSettings(DataSourceExternalDbSettings extDbSettings) {
        this.extDbSettings = extDbSettings;
    }

    public void setGeotrackingDynamoDbSettings(DataSourceGeotrackingDynamoDbSettings geotrackingDynamoDbSettings) {
        this.geotrackingDynamoDbSettings = geotrackingDynamoDbSettings;
    }

    public void setGeotrackingSettings(DataSourceGeotrackingSettings geotrackingSettings) {
        this.geotrackingSettings = geotrackingSettings;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelationships(List<Relationship> relationships) {
        this.relationships = relationships;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setWebSettings(DataSourceWebServiceSettings webSettings) {
        this.webSettings = webSettings;
    }
}
