/*
 * Root of all control values, carrying the control id, a key, enabled, visible and default flags,
 * and a link to a parent form value. Jackson writes and reads subclasses by a type name kept in
 * the "jsonType" property, matched through the listed subtypes. Each subclass implements clear,
 * clone and isEmpty. The subclasses shown clone by building a new instance, calling copyTo for the
 * shared fields, then setting the new control id. Equality and hash use only the exact class and
 * the control id.
 */
package com.solrafen.norranex.config.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * When reading JSON, the jsonType name is matched against this list to pick the class to build;
 * visible = true keeps the jsonType property available to deserialization after the type has been
 * chosen.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "jsonType", visible = true)
@JsonSubTypes(value =
        {@JsonSubTypes.Type(value = SValue.class, name = "SValue"),
                @JsonSubTypes.Type(value = STextValue.class, name = "STextValue"),
                @JsonSubTypes.Type(value = SRadioGroupValue.class, name = "SRadioGroupValue"),
                @JsonSubTypes.Type(value = SAddressInputValue.class, name = "SAddressInputValue"),
                @JsonSubTypes.Type(value = SAudioValue.class, name = "SAudioValue"),
                @JsonSubTypes.Type(value = SBooleanValue.class, name = "SBooleanValue"),
                @JsonSubTypes.Type(value = SBusinessListValue.class, name = "SBusinessListValue"),
                @JsonSubTypes.Type(value = SBusinessValue.class, name = "SBusinessValue"),
                @JsonSubTypes.Type(value = SCalculatedFieldValue.class, name = "SCalculatedFieldValue"),
                @JsonSubTypes.Type(value = SCalendarValue.class, name = "SCalendarValue"),
                @JsonSubTypes.Type(value = SCardInputValue.class, name = "SCardInputValue"),
                @JsonSubTypes.Type(value = SChartValue.class, name = "SChartValue"),
                @JsonSubTypes.Type(value = SCodeValue.class, name = "SCodeValue"),
                @JsonSubTypes.Type(value = SCountValue.class, name = "SCountValue"),
                @JsonSubTypes.Type(value = SDataUploadValue.class, name = "SDataUploadValue"),
                @JsonSubTypes.Type(value = SDealValue.class, name = "SDealValue"),
                @JsonSubTypes.Type(value = SDocumentValue.class, name = "SDocumentValue"),
                @JsonSubTypes.Type(value = SFormValue.class, name = "SFormValue"),
                @JsonSubTypes.Type(value = SImageValue.class, name = "SImageValue"),
                @JsonSubTypes.Type(value = SFileTextValue.class, name = "SFileTextValue"),
                @JsonSubTypes.Type(value = SListCategoriesValue.class, name = "SListCategoriesValue"),
                @JsonSubTypes.Type(value = SListValue.class, name = "SListValue"),
                @JsonSubTypes.Type(value = SLocationListValue.class, name = "SLocationListValue"),
                @JsonSubTypes.Type(value = SLocationValue.class, name = "SLocationValue"),
                @JsonSubTypes.Type(value = SNumericValue.class, name = "SNumericValue"),
                @JsonSubTypes.Type(value = SOfflineDataPreloadValue.class, name = "SOfflineDataPreloadValue"),
                @JsonSubTypes.Type(value = SPdfButtonValue.class, name = "SPdfButtonValue"),
                @JsonSubTypes.Type(value = SPdfFormValue.class, name = "SPdfFormValue"),
                @JsonSubTypes.Type(value = SPhotoSetValue.class, name = "SPhotoSetValue"),
                @JsonSubTypes.Type(value = SQuestionsValue.class, name = "SQuestionsValue"),
                @JsonSubTypes.Type(value = SRSSItemValue.class, name = "SRSSItemValue"),
                @JsonSubTypes.Type(value = SRadioInputValue.class, name = "SRadioInputValue"),
                @JsonSubTypes.Type(value = SResponseValue.class, name = "SResponseValue"),
                @JsonSubTypes.Type(value = SScannerDetailValue.class, name = "SScannerDetailValue"),
                @JsonSubTypes.Type(value = STableInputValue.class, name = "STableInputValue"),
                @JsonSubTypes.Type(value = STableSelectionButtonValue.class, name = "STableSelectionButtonValue"),
                @JsonSubTypes.Type(value = STableSelectionValue.class, name = "STableSelectionValue"),
                @JsonSubTypes.Type(value = SVideoValue.class, name = "SVideoValue"),
                @JsonSubTypes.Type(value = SWebViewValue.class, name = "SWebViewValue"),
                @JsonSubTypes.Type(value = SCalculatedValue.class, name = "SCalculatedValue")
        })
abstract public class SValue implements Serializable {

    private String controlId;
    private String key;
    // WRITE_ONLY: the parent is read in from JSON but left out when a value is written out.
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @Deprecated
    private SFormValue parentValue;

    private boolean isEnabled = true;
    private boolean isVisible = true;
    // A Boolean rather than a boolean, so null can mean no default was set, apart from true and
    // false.
    private Boolean isDefault;

    public SValue() {
    }

    public SValue(String controlId) {
        this.controlId = controlId;
    }

    abstract public void clear();

    abstract public SValue clone(String newControlId);

    // Copies controlId and the three flags only; key and parentValue are not copied. It is final,
    // so subclasses add an overload with a narrower parameter type and reach this one through
    // super.copyTo.
    public final void copyTo(SValue value) {
        value.controlId = controlId;
        value.isEnabled = isEnabled;
        value.isVisible = isVisible;
        value.isDefault = isDefault;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so values of different subclasses with the same control
        // id are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        SValue sValue = (SValue) o;

        // Two null control ids count as equal.
        if (controlId != null ? !controlId.equals(sValue.controlId) : sValue.controlId != null) return false;

        return true;
    }

    public String getControlId() {
        return controlId;
    }

    public String getKey() {
        return key;
    }

    public SFormValue getParentValue() {
        return parentValue;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: uses only controlId, and 0 when it is null.
        return controlId != null ? controlId.hashCode() : 0;
    }

    public abstract boolean isEmpty();

    public boolean isEnabled() {
        return isEnabled;
    }

    // May be null when no default was set.
    public Boolean isDefault() {
        return isDefault;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    // Does nothing here; emptiness is decided by each subclass's isEmpty.
    @Deprecated
    public void setEmpty(boolean isEmpty) {
        // no-op, do nothing
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setDefault(Boolean aBoolean) {
        this.isDefault = aBoolean;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setParentValue(SFormValue parentValue) {
        this.parentValue = parentValue;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

}
