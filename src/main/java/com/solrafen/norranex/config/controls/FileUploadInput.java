/*
 * Describes a form input that uploads a document into a data source, parsed from JSON in the
 * constructor. It reads the target data source id, the document type, and whether rows are
 * appended or overwrite existing data. It also reads a list of mappings from formula fields to
 * data source fields. getFieldIdByFormulaField scans those mappings to turn a formula field id
 * into the matching data source field id.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

import java.util.ArrayList;
import java.util.List;

public class FileUploadInput extends FormInput {

    private AddType addType;
    private int datasourceId;
    private DocumentType documentType;
    /**
     * Holds DataMapping objects; stays null when the JSON has no "fieldsMapping" key.
     */
    private List fieldsMappings;

    public FileUploadInput(NorranexButton buttion, JsonObject json, Config config) {
        super(buttion);
        parseFromJson(json, config);
    }


    private List<DataMapping> parseFieldsMappings(List<JsonObject> mappings, Config config) {
        List<DataMapping> result = new ArrayList<>();
        for (JsonObject jsonMapping : mappings) {
            DataMapping dataMapping = new DataMapping();
            // A key missing from a mapping leaves that DataMapping property unset, but the mapping
            // is still added to the result.
            if (jsonMapping.get("formulaField") != null) {
                dataMapping.setInputFieldId(jsonMapping.get("formulaField").getAsString());
            }
            if (jsonMapping.get("dataSourceField") != null) {
                String dataSourceField = jsonMapping.get("dataSourceField").getAsString();
                // Removes every angle bracket anywhere in the string, so "<price>" becomes
                // "price".
                dataSourceField = dataSourceField.replace("<", "");
                dataSourceField = dataSourceField.replace(">", "");
                dataMapping.setFieldId(dataSourceField);
            }
            result.add(dataMapping);
        }
        return result;
    }

    private void parseFromJson(JsonObject json, Config config) {
        if (json.get("dataSourceId") != null) {
            datasourceId = json.get("dataSourceId").getAsInt();
        }
        if (json.get("documentType") != null) {
            // Any value other than exactly "XLS" maps to NOT_DEFINED; a missing key leaves
            // documentType null.
            documentType = json.get("documentType").getAsString().equals("XLS") ? DocumentType.XLS : DocumentType.NOT_DEFINED;
        }
        JsonElement jsonElementType = json.get("addType");
        if (jsonElementType != null) {
            String addTypeStr = jsonElementType.getAsString();
            // Matching is case-sensitive; any value other than "append" or "overwrite" leaves
            // addType null.
            switch (addTypeStr) {
                case "append":
                    addType = AddType.APPEND;
                    break;
                case "overwrite":
                    addType = AddType.OVERWRITE;
                    break;
            }
        }
        JsonElement jsonfieldsMapping = json.get("fieldsMapping");
        if (jsonfieldsMapping != null) {
            List<JsonObject> mappings = new ArrayList<>();
            // Accepts either an array of mapping objects or a single mapping object; any other
            // JSON kind yields an empty mapping list.
            if (jsonfieldsMapping.isJsonArray()) {
                JsonArray mappingsArr = jsonfieldsMapping.getAsJsonArray();
                for (int i = 0; i < mappingsArr.size(); i++) {
                    JsonObject mapping = mappingsArr.get(i).getAsJsonObject();
                    mappings.add(mapping);
                }
            } else if (jsonfieldsMapping.isJsonObject()) {
                JsonObject jsonMapping = jsonfieldsMapping.getAsJsonObject();
                mappings.add(jsonMapping);
            }
            this.fieldsMappings = parseFieldsMappings(mappings, config);
        }

    }

    public AddType getAddType() {
        return addType;
    }

    public int getDatasourceId() {
        return datasourceId;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public String getFieldIdByFormulaField(String formulaFieldId) {
        // An empty id returns "" without scanning the mappings.
        if (formulaFieldId.isEmpty()) {
            return "";
        }
        // The first mapping whose input field equals the id wins. For example, with a mapping
        // "total" -> "price", "total" yields "price". No match returns "".
        for (DataMapping mapping : (List<DataMapping>) getFieldsMappings()) {
            if (formulaFieldId.equals(mapping.getInputFieldId())) {
                return mapping.getFieldId();
            }
        }
        return "";
    }

    public List getFieldsMappings() {
        return fieldsMappings;
    }

    public enum AddType {
        OVERWRITE, APPEND
    }

    public enum DocumentType {
        XLS, NOT_DEFINED
    }

}
