/*
 * Button configuration that carries a list of field and formula pairs parsed from a JSON array.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectContactButton extends NorranexButton {

    /**
     * Raw list of FieldValue entries; it is null until setFieldsFromJsonArray runs.
     */
    private List fields;

    public SelectContactButton(NorranexButton ctrl) {
        super(ctrl);
    }


    public List getFields() {
        return this.fields;
    }


    /**
     * Replaces the list on each call. Each element must be an object with string "fieldId" and
     * "formula" members. An element that is not an object, or lacks either member, throws inside
     * the loop and is logged as a warning and skipped. For example, a three-element array with one
     * malformed element yields two entries.
     */
    public void setFieldsFromJsonArray(JsonArray jsonArray) {
        this.fields = new ArrayList();

        for (JsonElement e : jsonArray) {
            try {
                FieldValue fv = new FieldValue();

                fv.setFieldId(e.getAsJsonObject().get("fieldId").getAsString());
                fv.setFormula(e.getAsJsonObject().get("formula").getAsString());

                this.fields.add(fv);
            } catch (Exception ex) {
                Timber.w(ex);
            }
        }
    }

    public static class FieldValue {
        private String fieldId;
        private String formula;


        public String getFieldId() {
            return this.fieldId;
        }

        public String getFormula() {
            return this.formula;
        }

        public void setFieldId(String fieldId) {
            this.fieldId = fieldId;
        }

        public void setFormula(String formula) {
            this.formula = formula;
        }

    }
}
