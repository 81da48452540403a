/*
 * Builds and runs the query that fills a multiple-choice list from its configured data source
 * through a DataSourceDataPager. load checks the search filter first. When the control names a
 * parent multiple-choice input, it narrows the choices to rows linked to the parent's selection:
 * it reads the parent's selected labels from the current form value, selects the parent source
 * rows matching those labels, and turns their related ids into an OR group on the child's
 * relationship field. getData then merges these conditions with the filter's where items, installs
 * the query in the pager and returns the pager's next page.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.ChoiceFromDBOptions;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.relationship.Relationship;
import com.solrafen.norranex.config.database.relationship.RelationshipUtils;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceDataPager;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceInteractor;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class DataSourceChoicesLoader {

    private final MultipleChoiceList control;
    /**
     * Holds the current query between calls; getData replaces it through changeQuery before each
     * page request.
     */
    private final DataSourceDataPager dataPager;

    DataSourceChoicesLoader(MultipleChoiceList control, DataSourceDataPager dataPager) {
        this.control = control;
        this.dataPager = dataPager;
    }

    /**
     * Each loader gets its own interactor and pager, so loaders share no query state.
     */
    public static DataSourceChoicesLoader get(MultipleChoiceList control) {
        DataSourceInteractor interactor = new DataSourceInteractor();
        DataSourceDataPager dataPager = new DataSourceDataPager(interactor);
        return new DataSourceChoicesLoader(control, dataPager);
    }

    /**
     * The create step only swaps in the new query; the returned Single is the one from
     * dataPager.nextPage. The passed list is appended to rather than copied, and the page size of
     * Integer.MAX_VALUE puts every row on one page.
     */
    private Single getData(List<WhereItem> additionalWhereItems, DsSearchFilter filter) {
        return Single.create((SingleEmitter<Boolean> e) -> {
            additionalWhereItems.addAll(filter.getWhereItems());

            SelectDataQuery query = new SelectDataQuery();
            query.setDataSourceId(control.getDbOptions().getDataSourceId());
            query.setWhereItems(additionalWhereItems);
            query.setSortOptions(control.getDbOptions().getSortOptions());
            query.setPageSize(Integer.MAX_VALUE);
            query.setRequestParams(filter.getDsRequestParams());
            dataPager.changeQuery(query);
            if (!e.isDisposed()) {
                e.onSuccess(true);
            }
        }).flatMap(unused -> dataPager.nextPage());
    }

    /**
     * Fails the Single when the parent id resolves to nothing or to a value that is not an
     * SListValue.
     */
    private static Single<SListValue> getParentData(MultipleChoiceList control) {
        return Single.create((SingleEmitter<SListValue> e) -> {

            SValue parentValue = getParentMultichoiceValue(control);

            if (!(parentValue instanceof SListValue)) {
                throw new IllegalArgumentException("Parent value for multiChoice is null. May be it is invalid controlId for parentMultiChoice");
            }
            if (!e.isDisposed()) {
                e.onSuccess((SListValue) parentValue);
            }
        });
    }

    /**
     * Reads the parent from the form manager's current value, which must be an SFormValue or the
     * cast throws.
     */
    public static SValue getParentMultichoiceValue(MultipleChoiceList control) {
        SFormValue formValue = (SFormValue) GlobalApplication.getInstance().getAppFormManager().getCurrentValue();
        return formValue.getValueByControlId(control.getDbOptions().getParentMultipleInputId());
    }

    /**
     * Runs two chained steps. The first synchronously selects parent rows whose choice field
     * equals any selected label, within the parent filter's conditions. The second maps each
     * non-deleted row's parent key, through the common relationship, to an EQUALS item on the
     * child field. For example, parent rows with keys 7 and 9 give the items "(", child = 7 OR,
     * child = 9 OR, ")".
     */
    private Single<List<WhereItem>> loadParentClauseToWhere(MultipleChoiceList parentControl, MultipleChoiceList control) {
        return getParentData(control).flatMap(parentValue -> {
            ChoiceFromDBOptions choices = parentControl.getDbOptions();

            DsSearchFilter filter = parentValue.getDsSearchFilters().get("null");
            List<WhereItem> clause = new ArrayList<>(filter.getWhereItems());

            DataField field = GlobalApplication.getInstance().getAppConfig().getDataSourceById(choices.getDataSourceId()).getFieldById(choices.getFieldId());

            // The bracket pair groups the OR-joined label matches, and the group is joined to the
            // filter's conditions with AND.
            clause.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            for (String parentLabel : parentValue.getData()) {
                clause.add(new WhereItem(field, AdvancedSearchCondition.EQUALS, parentLabel, "OR"));
            }
            clause.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));

            SelectDataQuery query = new SelectDataQuery();
            query.setWhereItems(clause);
            query.setRequestParams(filter.getDsRequestParams());
            query.setDataSourceId(choices.getDataSourceId());
            query.setSortOptions(choices.getSortOptions());
            query.setPageSize(Integer.MAX_VALUE);

            DataSourceSelectResult selectResult;
            try {
                selectResult = DataSourceManager.getInstance().selectSync(query);
            } catch (Exception e) {
                // Wraps the checked exception so it can leave the lambda, and the Single then
                // fails with it.
                throw Exceptions.propagate(e);
            }

            return Single.just(selectResult.getItems());
        }).flatMap(datasourceItems -> {
            List<WhereItem> addToWhere = new ArrayList<>();

            ChoiceFromDBOptions parentOptions = parentControl.getDbOptions();
            ChoiceFromDBOptions options = control.getDbOptions();
            // take id in where clause for current dataSource
            Relationship relationship = RelationshipUtils.getCommonRelationship(options.getDataSourceId(), parentOptions.getDataSourceId());
            // field by which the filtering will be
            String parentFK = relationship.getParentIdField();
            DataField field = GlobalApplication.getInstance().getAppConfig().getDataSourceById(options.getDataSourceId()).getFieldById(relationship.getChildIdField());

            // If no rows match, or all of them are deleted, only the two brackets are added.
            addToWhere.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            String id;
            for (DatasourceItem item : datasourceItems) {
                // Rows marked as deleted contribute no id.
                if (item.isNorranexIsDeleted()) {
                    continue;
                }
                id = item.getRawValues().get(parentFK);
                addToWhere.add(new WhereItem(field, AdvancedSearchCondition.EQUALS, id, "OR"));
            }
            addToWhere.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
            return Single.just(addToWhere);
        });
    }

    public boolean isLoading() {
        return dataPager.isLoading();
    }

    public Single load(DsSearchFilter filter) {
        ChoiceFromDBOptions choices = control.getDbOptions();

        // Returns null rather than a Single when the filter is not ready, so callers check for
        // null before subscribing.
        if (!filter.isReady()) {
            Timber.d("search filter is not ready");
            return null;
        }
        String parentMultipleInputId = choices.getParentMultipleInputId();
        if (StringUtils.isNotBlank(parentMultipleInputId)) {
            // added additional clause where field from this datasource has parent's id(s)
            MultipleChoiceList parentControl = (MultipleChoiceList) GlobalApplication.getInstance().getAppConfig().getControlById(parentMultipleInputId);
            return loadParentClauseToWhere(parentControl, control).flatMap(items -> getData(items, filter));
        }
        // Without a parent, only the filter's own conditions apply.
        return getData(new ArrayList<>(), filter);
    }
}
