/*
 * Each test starts from the same local data source. A Config with one local text-field source, id
 * 8, is installed through a new NorranexFormsAppModule. Any rows already in that source are
 * deleted, and the five NAMES are added. query() asks for two rows per page, so five rows take
 * three loads. The tests run DataSourceLoader over DataSourceDataPager and DataSourceInteractor,
 * pass loaded pages to AdvancedListPresenterImpl with a recording proxy as its view, search with
 * CONTAINS, and retry after one injected failure. They also call DataSourceManager,
 * DatasourceItemAdapter and LocalDataSourceHelper directly.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrafen.norranex.application.AppLoadRequest;
import com.solrafen.norranex.application.NorranexFormsAppModule;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.adapter.DatasourceItemAdapter;
import com.solrafen.norranex.config.database.orm.LocalDataSourceHelper;
import com.solrafen.norranex.config.database.entity.value.DsTextValue;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.parsers.DataSourceParser;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.controls.AdvancedListControl;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.ui.view.advanced.list.view.AdvancedControlView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

/**
 * A data-source list as SViewFactory wires it (DataSourceLoader over DataSourceDataPager and
 * DataSourceInteractor) loading the rows of a local data source page by page, and searching them;
 * and the local store those rows live in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceLoaderTest {
    /**
     * Must equal the id in the data source JSON below; every query, add and remove targets this
     * source.
     */
    private static final int CITIES = 8;
    /**
     * Berlin, Bern and Bergen contain "ber" only when case is ignored, which gives the three
     * matches the search test expects.
     */
    private static final String[] NAMES = {"Berlin", "Bern", "Oslo", "Lisbon", "Bergen"};

    @Before
    public void localDataSourceWithRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Config config = new Config();
        // The local scope is what keeps these rows in the on-device store that DataSourceManager
        // reads and writes.
        config.setDataSources(DataSourceParser.parseDataSources(JsonParser.parseString(
                "[{\"id\":8,\"name\":\"Cities\",\"fields\":[{\"Id\":\"city\",\"Name\":\"City\",\"FieldType\":\"text\"}],"
                        + "\"settings\":{\"common\":{\"scope\":\"local\"}}}]")));
        NorranexFormsAppModule module = new NorranexFormsAppModule(context, NewNorranexRequestor.getSharedInstance(),
                new AppLoadRequest(900, 0));
        module.setConfig(config);
        // After this, GlobalApplication.getInstance().getAppConfig() returns this Config, which
        // the list control and the search field lookups read.
        GlobalApplication.getInstance().setAppModule(module);
        // the local tables outlive a test in this JVM
        SelectDataQuery all = query();
        // Page size 100 from start 0 returns every row in one call, well above the five that are
        // inserted.
        all.setPageSize(100);
        all.setStart(0);
        for (DatasourceItem old : DataSourceManager.getInstance().selectSync(all).getItems()) {
            // Rows are removed one primary key at a time, clearing whatever an earlier test left
            // before the fresh inserts.
            DataSourceManager.getInstance().remove(CITIES, old.getPrimaryKey());
        }
        for (String name : NAMES) {
            Map<String, String> row = new HashMap<>();
            row.put("city", name);
            // Each row maps field id to text; the key city matches the field Id in the JSON.
            DataSourceManager.getInstance().add(CITIES, row);
        }
    }

    private static SelectDataQuery query() {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(CITIES);
        // Two rows per page, so the five rows come in pages of 2, 2 and 1.
        query.setPageSize(2);
        return query;
    }

    private static List<String> cities(DataSourceDataProvider provider) {
        List<String> out = new ArrayList<>();
        for (DatasourceItem item : provider.getItems()) {
            // Values are keyed by field id; the cast relies on city being declared as a text
            // field.
            out.add(((DsTextValue) item.getValues().get("city")).getValue());
        }
        return out;
    }

    @Test
    public void rowsArriveAPageAtATimeUntilAllAreLoaded() {
        DataSourceDataProvider provider = new DataSourceDataProvider();
        DataSourceLoader loader = new DataSourceLoader(provider, null, new DataSourceDataPager(new DataSourceInteractor()));
        // changeQuery is expected to return true for a query the loader has not run yet.
        assertTrue(loader.changeQuery(query()));

        int pages = 0;
        // Each getSingleData call adds one page to the provider; hasMoreData turns false after the
        // short third page.
        while (loader.hasMoreData()) {
            loader.getSingleData().blockingGet();
            pages++;
        }
        // 5 rows at 2 per page is 2 + 2 + 1, so three loads.
        assertEquals(3, pages);
        assertEquals(NAMES.length, provider.getCount());
        assertTrue(cities(provider).containsAll(java.util.Arrays.asList(NAMES)));
    }

    @Test
    public void aNextPageRefreshesOnlyItsOwnRowsInTheList() {
        DataSourceDataProvider provider = new DataSourceDataProvider();
        DataSourceInteractor interactor = new DataSourceInteractor();
        DataSourceLoader loader = new DataSourceLoader(provider, null, new DataSourceDataPager(interactor));
        // The list control is built from JSON that points it at source 8; the presenter takes it
        // as its model.
        AdvancedListControl cities = new AdvancedListControl(new NorranexButton());
        cities.fromJson(JsonParser.parseString("{\"dataSourceId\":8}").getAsJsonObject(),
                GlobalApplication.getInstance().getAppConfig(), new Gson());
        List<String> shown = new ArrayList<>();
        // The proxy stands in for the view: every call is recorded as its method name plus its
        // arguments, boolean methods answer false and all others answer null.
        AdvancedControlView list = (AdvancedControlView) Proxy.newProxyInstance(AdvancedControlView.class.getClassLoader(),
                new Class<?>[] {AdvancedControlView.class}, (proxy, method, args) -> {
                    shown.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return method.getReturnType() == boolean.class ? false : null;
                });
        AdvancedListPresenterImpl presenter = new AdvancedListPresenterImpl(cities, null, provider, loader, null,
                interactor, list, null);
        loader.changeQuery(query());

        // The second page adds the rows at positions 2 and 3, so the view is expected to get
        // itemRangeChanged with start 2 and count 2 for that page.
        presenter.onItemsLoaded((List) loader.getSingleData().blockingGet());
        presenter.onItemsLoaded((List) loader.getSingleData().blockingGet());
        assertTrue(shown.contains("itemRangeChanged[2, 2]"));
    }

    @Test
    public void searchKeepsOnlyMatchingRows() {
        DataSourceDataProvider provider = new DataSourceDataProvider();
        DataSourceLoader loader = new DataSourceLoader(provider, null, new DataSourceDataPager(new DataSourceInteractor()));
        SelectDataQuery search = query();
        // CONTAINS on the city field only; page size 10 lets one load cover every match.
        search.setSearchText("ber", Collections.singletonList(
                GlobalApplication.getInstance().getAppConfig().getDataSourceById(CITIES).getFieldById("city")),
                AdvancedSearchCondition.CONTAINS);
        search.setPageSize(10);
        loader.changeQuery(search);
        loader.getSingleData().blockingGet();

        // Berlin, Bern and Bergen are kept, while Oslo and Lisbon are filtered out.
        assertEquals(3, provider.getCount());
        assertFalse(cities(provider).contains("Oslo"));
    }

    @Test
    public void afterAFailedLoadTheListCanBeLoadedAgain() {
        // The first load fails with an IOException to act as a lost connection; every later call
        // goes to the real load.
        DataSourceInteractor offlineOnce = new DataSourceInteractor() {
            boolean failed;

            @Override
            public Single<DataSourceSelectResult> load(SelectDataQuery query) {
                if (!failed) {
                    failed = true;
                    return Single.error(new java.io.IOException("offline"));
                }
                return super.load(query);
            }
        };
        DataSourceDataProvider provider = new DataSourceDataProvider();
        DataSourceLoader loader = new DataSourceLoader(provider, null, new DataSourceDataPager(offlineOnce));
        loader.changeQuery(query());
        // For a checked exception, RxJava's blockingGet rethrows it wrapped in a RuntimeException,
        // which this catch swallows.
        try {
            loader.getSingleData().blockingGet();
        } catch (RuntimeException offline) {
            // AdvancedListPresenterImpl shows the error; a refresh asks again with an equal query
        }
        // This query equals the one that failed; changeQuery must still accept it, or the list
        // could not be loaded again after an error.
        assertTrue(loader.changeQuery(query()));
        loader.getSingleData().blockingGet();
        // A single load after the retry brings in only the first page of two rows.
        assertEquals(2, provider.getCount());
    }

    @Test
    public void aRemoveWhoseFilterCannotBeBuiltRemovesNoRow() throws Exception {
        RemoveDataQuery remove = new RemoveDataQuery();
        remove.setDataSourceId(CITIES);
        // A where item with no field and only a closing bracket gives a filter that cannot be
        // built; the test expects all five rows to remain.
        remove.setWhereItems(Collections.singletonList(
                new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND")));
        DataSourceManager.getInstance().removeSync(remove);

        SelectDataQuery all = query();
        all.setPageSize(100);
        all.setStart(0);
        // All five inserted rows must still be there after the remove.
        assertEquals(NAMES.length, DataSourceManager.getInstance().selectSync(all).getItems().size());
    }

    /** A row's owner that is a plain id, not JSON, stays that id; an owner list skips its empty entries. */
    @Test
    public void aRowsOwnerIsReadFromAPlainIdOrAList() {
        DataSource cities = GlobalApplication.getInstance().getAppConfig().getDataSourceById(CITIES);
        DatasourceItem item = new DatasourceItem();
        // A plain string that is not JSON is kept as the owner id exactly as given.
        DatasourceItemAdapter.fillDataSourceItem(cities, item, "norranex_userid", "user 42");
        assertEquals("user 42", item.getNorranexUserId());
        // For a JSON array, the null and empty entries are skipped, leaving u7.
        DatasourceItemAdapter.fillDataSourceItem(cities, item, "norranex_userid", "[null,\"\",\"u7\"]");
        assertEquals("u7", item.getNorranexUserId());
    }

    /** A server row cached for offline use is stored under the server's key, once. */
    @Test
    public void aCachedRowKeepsItsServerKey() throws Exception {
        LocalDataSourceHelper helper = new LocalDataSourceHelper(RuntimeEnvironment.getApplication());
        Map<String, String> row = Collections.singletonMap("city", "Bergen");
        // The same row is written twice under server key 842 in source 77; selectOne then looks it
        // up by that key.
        helper.updateOrCreate(77, 1, "842", row);
        helper.updateOrCreate(77, 1, "842", row);
        assertNotNull(helper.selectOne(77, "842"));
    }
}
