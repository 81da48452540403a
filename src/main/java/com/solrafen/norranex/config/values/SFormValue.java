/*
 * Represents a form's value as a map of child values keyed by each child's control id, where a
 * child may itself be a form. It also holds a mode, a datasource item, a parent control id and
 * search filters. Children are added, looked up and removed by id. Cloning clones each child under
 * its own id, but shares the datasource item and parent id and does not carry the filters over.
 */
package com.solrafen.norranex.config.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SFormValue extends SValue implements SCanBeSearched {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ADD = 1;
    public static final int MODE_EDIT = 2;
    private static final long serialVersionUID = -4419973875388733133L;
    private final Map<String, SValue> values = Collections.synchronizedMap(new HashMap<String, SValue>());
    private int mode = MODE_DEFAULT;
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private DatasourceItem datasourceItem = DatasourceItem.createEmpty();
    private String parentControlId = StringUtils.EMPTY;
    private Map<String, DsSearchFilter> filterMap = new HashMap<>();

    public SFormValue() {
        this(StringUtils.EMPTY);
    }

    public SFormValue(String controlId) {
        super(controlId);
    }

    /**
     * A null value is ignored; a value whose id is already present replaces the earlier entry.
     */
    public void addControlValue(SValue value) {
        if (value != null) {
            values.put(value.getControlId(), value);
        }
    }

    public void addControlValues(Collection<SValue> valueList) {
        for (SValue value : valueList) {
            addControlValue(value);
        }
    }

    /**
     * Removes only the children; mode, datasource item, parent id and filters stay.
     */
    @Override
    public void clear() {
        values.clear();
    }

    @Override
    public void clearDsSearchFilters() {
        filterMap.clear();
    }

    public void clearValues() {
        values.clear();
    }

    @Override
    public SFormValue clone(String cloneControlId) {
        SFormValue clone = new SFormValue();
        copyTo(clone);
        clone.setControlId(cloneControlId);
        return clone;
    }

    /**
     * Compares each child's own control id and recurses into nested forms, so an id anywhere in
     * the tree is found. resourceId must not be null.
     */
    public boolean containsValueForControl(String resourceId) {
        for (SValue localControl : values.values()) {
            if (resourceId.equals(localControl.getControlId())
                    || (localControl instanceof SFormValue && ((SFormValue) localControl).containsValueForControl(resourceId))) {
                return true;
            }
        }
        return false;
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    @Override
    public Map<String, DsSearchFilter> getDsSearchFilters() {
        return filterMap;
    }

    @FormMode
    public int getMode() {
        return mode;
    }

    public String getParentControlId() {
        return parentControlId;
    }

    public SValue getValueByControlId(String controlId) {
        return getValueByControlId(controlId, false);
    }

    /**
     * With deep set, a child found under controlId that is itself a form is asked for the same
     * controlId in its own map, one level down. That result is returned, or null if that form has
     * no such entry.
     */
    public SValue getValueByControlId(String controlId, boolean deep) {
        SValue value = values.get(controlId);
        if (deep && value instanceof SFormValue) {
            return ((SFormValue) value).getValueByControlId(controlId);
        }
        return value;
    }

    public List<SValue> getValues() {
        // Returns a read-only snapshot in HashMap iteration order; later changes to the form do
        // not show in it.
        return Collections.unmodifiableList(new ArrayList<>(values.values()));
    }

    @Override
    public boolean isEmpty() {
        return values == null || values.isEmpty();
    }

    public SValue removeValueByControlId(String controlId) {
        SValue value = values.remove(controlId);
        // When the removed child is a form, the method returns what that form removes under the
        // same id, not the removed form itself.
        if (value instanceof SFormValue) {
            return ((SFormValue) value).removeValueByControlId(controlId);
        }
        return value;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    @Override
    public void setDsSearchFilters(Map<String, DsSearchFilter> searchFilters) {
        filterMap = searchFilters;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setParentControlId(String parentControlId) {
        this.parentControlId = parentControlId;
    }

    /**
     * Adds or replaces entries by id without removing existing ones. Unlike addControlValue, it
     * does not skip null elements.
     */
    public void setValues(List<SValue> values) {
        for (SValue value : values) {
            this.values.put(value.getControlId(), value);
        }
    }

    @Override
    public String toString() {
        return "controlId = " + getControlId();
    }

    protected final void copyTo(SFormValue aClone) {
        super.copyTo(aClone);
        aClone.mode = this.mode;
        aClone.values.clear();
        for (SValue value : this.values.values()) {
            aClone.values.put(value.getControlId(), value.clone(value.getControlId()));
        }
        aClone.datasourceItem = datasourceItem;
        aClone.parentControlId = parentControlId;
    }

    /**
     * Declares no members and no retention policy, so it is kept only in class files and cannot be
     * read by reflection at run time.
     */
    public @interface FormMode {
    }
}
