/*
 * Presents the form report list: a data source list filtered to the control's forms and the
 * current app database, where tapping a row opens its report file. Queries come from the base
 * presenter with where items replaced by createWhereItem. Clicks go through the
 * FormReportListInteractor on the io scheduler, with loading shown until the file arrives on the
 * main thread. Deleting a row also removes its cached report file. Delete permission is always
 * granted.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.FormReportList;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.norranex.ui.view.advanced.list.view.FormReportListView;
import com.solrafen.norranex.utils.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FormReportListPresenter extends AdvancedListPresenterImpl {
    private FormReportListInteractor formReportListInteractor;

    public FormReportListPresenter(AdvancedControl control, DatasourceItem item, DataSourceDataProvider dataProvider, DataLoader dataLoader, NewNorranexRequestor requestor, FormReportListInteractor formReportListInteractor, DataSourceInteractor dataSourceInteractor, AdvancedControlView view, SViewFactory viewFactory) {
        super(control, item, dataProvider, dataLoader, requestor, dataSourceInteractor, view, viewFactory);
        this.formReportListInteractor = formReportListInteractor;
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        // The base query's where items are replaced rather than extended, so only the conditions
        // from createWhereItem apply.
        List<WhereItem> whereItemList = createWhereItem(GlobalApplication.getInstance().getAppConfig().getAppDbId(), (FormReportList) getControl());
        final SelectDataQuery query = super.createSelectQuery();
        query.setWhereItems(whereItemList);
        return query;
    }

    @Override
    public void deleteItem(int position) {
        // The item is read before super.deleteItem, so the local path comes from the row being
        // deleted.
        DatasourceItem datasourceItem = getDataProvider().getItem(position);
        super.deleteItem(position);
        String localPath = datasourceItem.getRawValues().get("localPath");
        // A missing or empty path is logged as an error even though the row is already deleted.
        if (StringUtils.isNotEmpty(localPath) && FileUtils.isFileExists(localPath)) {
            File localFile = new File(localPath);
            if (!localFile.delete()) {
                Timber.e("Error delete file %s", localPath);
            }
        } else {
            Timber.e("localReportPath is wrong");
        }
    }

    @Override
    protected FormReportListView getView() {
        return (FormReportListView) super.getView();
    }

    @Override
    public boolean isUserHasDeletePermission() {
        return true;
    }

    @Override
    public void onItemClick(int position) {
        // The item is null-checked before showLoading, so a failed lookup never leaves the loading
        // indicator up.
        final DatasourceItem item = getDataProvider().getItem(position);
        if (item == null) {
            Timber.e("DatasourceItem is null");
            return;
        }
        getView().showLoading();
        // The request is added to interactorDisposable, so it is tied to that container's
        // lifetime. Both success and error hide the loading indicator.
        interactorDisposable.add(
                formReportListInteractor.getReport(item, getRequestor())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            File reportFile = (File) result;
                            getView().hideLoading();
                            // The content type is read from the row as is and may be null if the
                            // row lacks "reportContentType".
                            String contentType = item.getRawValues().get("reportContentType");
                            getView().showReport(reportFile, contentType);
                        }, error -> {
                            Timber.e((Throwable) error);
                            getView().hideLoading();
                            getView().showMessage("Report is not ready. Try again later");
                        })
        );
    }

    /**
     * Builds two bracketed groups followed by the control's own advanced search items. The first
     * group holds one formId EQUALS condition per form id, each carrying "OR". The second holds
     * appDbId EQUALS the given id or appDbId IS NULL. For example, form ids "a","b" and appDbId 3
     * give (formId = a OR formId = b) AND (appDbId = 3 OR appDbId IS NULL). An empty form id list
     * leaves an empty bracket pair.
     */
    private static List createWhereItem(Integer appDbId, FormReportList formReportList) {
        List<WhereItem> itemList = new ArrayList<>();
        itemList.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
        for (String formId : (List<String>) formReportList.getFormIds()) {
            DataField formIdField = new DataField();
            formIdField.setId("formId");
            itemList.add(new WhereItem(formIdField, AdvancedSearchCondition.EQUALS, formId, "OR"));
        }
        itemList.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));

        DataField appDbIdField = new DataField();
        appDbIdField.setId("appDbId");
        itemList.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
        itemList.add(new WhereItem(appDbIdField, AdvancedSearchCondition.EQUALS, Integer.toString(appDbId), "OR"));
        itemList.add(new WhereItem(appDbIdField, AdvancedSearchCondition.IS_NULL, "", "OR"));
        itemList.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));

        // A null list of advanced search items is skipped, so controls without them use only the
        // two groups.
        List<WhereItem> whereItemList = formReportList.getAdvancedSearchWhereItems();
        if (whereItemList != null) {
            itemList.addAll(whereItemList);
        }
        return itemList;
    }
}
