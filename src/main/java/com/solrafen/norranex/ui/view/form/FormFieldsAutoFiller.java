/*
 * Builds the values that prefill a UniversalForm from its AutoFillSettings. Prefilling runs only
 * when settings exist, fields mapping is on and the auto-fill search filter in the filter map is
 * ready. It then runs a query built from the settings and that filter, and maps the first returned
 * row to SValues through DsValueMapper using the settings' fields mapping. A missing row, a
 * failure or an unsupported control gives an empty list, so callers never receive null.
 */
package com.solrafen.norranex.ui.view.form;

import com.solrafen.norranex.config.controls.AutoFillSettings;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class FormFieldsAutoFiller {

    /**
     * Only the first row is mapped and later rows are ignored; a null or empty list gives null,
     * which getAutoFillValues turns into an empty list.
     */
    private List<SValue> getDataFromResult(List<DatasourceItem> datasourceItems, List fieldsMapping) {
        if (datasourceItems == null || datasourceItems.isEmpty()) {
            return null;
        }

        DatasourceItem datasourceItem = datasourceItems.get(0);
        return DsValueMapper.getSValues(fieldsMapping, datasourceItem.getValues());
    }

    private boolean isAvailableAutoFill(AutoFillSettings autoFillSettings,
                                        Map<String, ? extends Serializable> formBehaviourConfigFilterMap){
        // The settings checks come first, so the map is read only when mapping is enabled. The map
        // must then hold a DsSearchFilter under the auto-fill key.
        return autoFillSettings != null && autoFillSettings.isUseFieldsMapping()
                && ((DsSearchFilter) formBehaviourConfigFilterMap.get(UniversalFormControl.KEY_SEARCH_CONDITIONS_AUTO_FILL)).isReady();
    }

    /**
     * Data source, aggregate function and server sort options come from the settings, and the
     * conditions come from the auto-fill filter; an IOException from selectSync reaches
     * getAutoFillValues.
     */
    private DataSourceSelectResult loadData(AutoFillSettings autoFillSettings,
            Map<String, ? extends Serializable> formBehaviourConfigFilterMap) throws IOException {

        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setDataSourceId(autoFillSettings.getDataSourceId());
        selectDataQuery.setAggregateFunction(autoFillSettings.getAggregateFunction());
        selectDataQuery.setSortOptions(autoFillSettings.getSortOptions().serverSortOptions);

        DsSearchFilter filter =
                ((DsSearchFilter) formBehaviourConfigFilterMap.get(UniversalFormControl.KEY_SEARCH_CONDITIONS_AUTO_FILL));
        ServerSearchConditionsHelper.assignToQuery(selectDataQuery, filter);

        selectDataQuery.setStart(0);

        return DataSourceManager.getInstance().selectSync(selectDataQuery);
    }

    public List<SValue> getAutoFillValues(Control control, Map<String, ? extends Serializable> formBehaviourConfigFilterMap) {
        List<SValue> resultValues = null;
        if (control instanceof UniversalForm) {
            AutoFillSettings autoFillSettings = ((UniversalForm) control).getAutoFillSettings();
            if (isAvailableAutoFill(autoFillSettings, formBehaviourConfigFilterMap)) {
                // Any exception from loading or mapping is logged and swallowed, leaving
                // resultValues null so the empty list is returned.
                try {
                    DataSourceSelectResult dataSourceSelectResult = loadData(autoFillSettings, formBehaviourConfigFilterMap);
                    resultValues = getDataFromResult(dataSourceSelectResult.getItems(), autoFillSettings.getFieldsMapping());
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
        if (resultValues == null) {
            resultValues = Collections.emptyList();
        }
        return resultValues;
    }

}
