package com.solrafen.norranex.ui.view.advanced;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;

import java.util.Map;

public abstract class AdvancedControlHelper {

    /**
     * find data source config by id from control and check that dataSource contain at least one searchable field
     *
     * @param control advanced control
     * @return true if found dataSource in config and dataSource contain one or more field with searchable property
     */
    public static boolean isSearchable(AdvancedControl control) {
        // A control that always applies the server search where-clause is never searchable,
        // whatever its fields say.
        if (control.isAlwaysApplyServerSearchWhereClause()) {
            return false;
        }
        boolean ret = false;
        // An unknown data source id or an empty field map gives false.
        DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(control.getDataSourceId());
        if (dataSource != null) {
            // The loop does not stop at the first match; the result is the same either way.
            for (Map.Entry<String, DataField> field : dataSource.getFields().entrySet()) {
                if (field.getValue().isSearchable()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * find data source config by id from control and check that dataSource contain at least one sortable field
     *
     * @param control advanced control
     * @return true if found dataSource in config and dataSource contain one or more field with sortable property
     */
    public static boolean isSortable(AdvancedControl control) {
        boolean ret = false;
        DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(control.getDataSourceId());
        if (dataSource != null) {
            // Unlike isSearchable, no where-clause check applies here.
            for (Map.Entry<String, DataField> field : dataSource.getFields().entrySet()) {
                if (field.getValue().isSortable()) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
