/*
 * Reads favorites records, which keep a mode, a JSON reference mapping, a parent data source id
 * and a parent primary key in their raw values, and uses them to reach the records they point at.
 * Favorites are grouped by parent data source so each source gets one select: its stored keys ORed
 * inside brackets, then norranex_is_deleted required to be False. loadReferencedItems runs these
 * selects one by one on the calling thread, while loadFlowableReferencedItems packs them into one
 * request that runs on subscription. The last two methods match a user's favorites by parent
 * source and key, one to remove them and one to select them.
 */
package com.solrafen.norranex.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.FavoritesMode;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.adapter.DatasourceItemAdapter;
import com.solrafen.norranex.config.database.query.DataSourceOperationResult;
import com.solrafen.norranex.config.database.query.DataSourcePackedRequestResult;
import com.solrafen.norranex.config.database.query.DataSourceRemoveResult;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.PackedDataQuery;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.interfaces.AsyncHandler;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class FavoritesUtils {

    /**
     * Presence is tested on the parsed values but the text is read from the raw values; a missing
     * key gives null, otherwise FavoritesMode.fromString decides the mode.
     */
    @Nullable
    public static FavoritesMode getItemMode(@NonNull DatasourceItem item) {
        if (!item.getValues().containsKey("favoritesMode")) {
            return null;
        }
        String value = item.getRawValues().get("favoritesMode");
        return FavoritesMode.fromString(value);
    }

    /**
     * True only when the control's data source id resolves in the app config to a source of type
     * FAVORITES; an id with no configured source gives false.
     */
    public static boolean isFavoritesControl(@NonNull AdvancedControl control) {
        DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(control.getDataSourceId());
        if (dataSource == null) {
            return false;
        }
        return dataSource.getType() == DataSource.Type.FAVORITES;
    }

    /**
     * Returns a copy of the favorite whose fields are filled from the referenced item's raw values
     * through the referenceMapping JSON, which maps favorites field id to referenced field id. For
     * example {"title":"name"} sets the copy's title to the referenced item's raw name value.
     * Filling is done on item.copy(), not on item, using the favorite's own data source to set
     * each field. The mapping text must parse to a JSON object, or the cast throws
     * ClassCastException.
     */
    @NonNull
    public static DatasourceItem getMappedItem(DatasourceItem item, @NonNull DatasourceItem referencedItem) {
        String referenceMappingJson = item.getRawValues().get("referenceMapping");
        JsonParser parser = new JsonParser();
        JsonObject json = (JsonObject) parser.parse(referenceMappingJson);
        DataSource dataSource = GlobalApplication.getInstance().getAppConfig()
                .getDataSourceById(item.getDataSourceId());
        DatasourceItem mappedDatasourceItem = item.copy();
        for (Map.Entry<String, String> referenceEntry : parseMapping(referenceMappingJson).entrySet()) {
            String favoritesItemFieldId = referenceEntry.getKey();
            String referencedItemFieldId = referenceEntry.getValue();
            // An empty or null referenced field id means the field is not mapped, so the copy
            // keeps its own value for it.
            if (org.apache.commons.lang3.StringUtils.isEmpty(referencedItemFieldId)) {
                continue;
            }
            DatasourceItemAdapter.fillDataSourceItem(dataSource, mappedDatasourceItem, favoritesItemFieldId,
                    referencedItem.getRawValues().get(referencedItemFieldId));
        }
        return mappedDatasourceItem;
    }

    /**
     * Only a REFERENCE-mode favorite with a non-empty referenceElementId yields a detail view id,
     * read from the control with that id; every other case returns null. When no control has that
     * id, the result is an empty string rather than null.
     */
    public static String getDetailViewId(DatasourceItem item) {
        FavoritesMode favoritesMode = getItemMode(item);
        if (favoritesMode != FavoritesMode.REFERENCE) {
            return null;
        }
        String referenceElementId = item.getRawValues().get("referenceElementId");
        if (org.apache.commons.lang3.StringUtils.isEmpty(referenceElementId)) {
            return null;
        }
        // The configured element is cast to AdvancedControl, so a control of another type with
        // this id throws ClassCastException.
        AdvancedControl control = (AdvancedControl) GlobalApplication.getInstance().getAppConfig().getControlById(referenceElementId);
        return control != null ? control.getDetailViewControlId() : "";
    }

    /**
     * The parent source id is stored as text; a missing or non-numeric value makes
     * Integer.parseInt throw NumberFormatException, which callers grouping favorites do not catch.
     */
    public static int getParentDataSourceId(DatasourceItem item) {
        return Integer.parseInt(item.getRawValues().get("parentDataSourceId"));
    }

    /**
     * This key is the value each EQUALS condition on the parent's primary key field is built from.
     */
    public static String getParentPk(DatasourceItem item) {
        return item.getRawValues().get("referencePrimaryKey");
    }

    /**
     * Turns a JSON object such as {"a":"x","b":""} into the map a->x, b->"" using each value's
     * string form. The input must be a JSON object for the cast to succeed, and a nested object as
     * a value makes getAsString throw.
     */
    @NonNull
    public static Map<String, String> parseMapping(String referenceMappingJson) {
        JsonParser parser = new JsonParser();
        JsonObject json = (JsonObject) parser.parse(referenceMappingJson);
        Map<String, String> referenceEntries = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String favoritesItemFieldId = entry.getKey();
            String referencedItemFieldId = entry.getValue().getAsString();
            referenceEntries.put(favoritesItemFieldId, referencedItemFieldId);
        }
        return referenceEntries;
    }

    /**
     * Nothing runs until subscription; the packed request then runs blocking on the subscribing
     * thread, its single result is emitted and the stream completes. An exception thrown by
     * packedRequest reaches subscribers as an error, because Flowable.create routes exceptions
     * from the emitter lambda to onError.
     */
    @NonNull
    private static Flowable executeQuery(PackedDataQuery packedDataQuery) {
        return Flowable.create(
                emmiter -> {
                    DataSourcePackedRequestResult response = DataSourceManager.getInstance().packedRequest(packedDataQuery);
                    emmiter.onNext(response);
                    emmiter.onComplete();
                },
                BackpressureStrategy.BUFFER
        );
    }

    /**
     * Builds one select per parent data source, all packed into a single request. Favorites for
     * source 5 with keys 1 and 2, plus source 7 with key 9, give two selects: "(pk=1 OR pk=2) AND
     * norranex_is_deleted=False" on 5 and "(pk=9) AND norranex_is_deleted=False" on 7.
     */
    @NonNull
    private static PackedDataQuery createSelectReferencedItemsQuery(@NonNull Collection<DatasourceItem> favoriteItems) {

        Map<Integer, List<DatasourceItem>> referencedItemsMap = new HashMap<>();
        // group favorite items by parent data source
        for (DatasourceItem item : favoriteItems) {
            int parentDataSourceId = getParentDataSourceId(item);
            if (!referencedItemsMap.containsKey(parentDataSourceId)) {
                referencedItemsMap.put(parentDataSourceId, new ArrayList<>());
            }
            referencedItemsMap.get(parentDataSourceId).add(item);
        }

        PackedDataQuery packedDataQuery = new PackedDataQuery();
        // The selects are added in the HashMap's key order, not in the order the favorites
        // arrived.
        for (int dataSourceId : referencedItemsMap.keySet()) {
            List<DatasourceItem> items = referencedItemsMap.get(dataSourceId);
            List<WhereItem> whereItems = new ArrayList<>();
            DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);
            // Each parent id must resolve to a configured source; a null source here throws
            // NullPointerException and no query is returned.
            DataField primaryKeyField = dataSource.getPrimaryKeyField();
            DataField isDeletedField = dataSource.getFieldById("norranex_is_deleted");
            // The bracket items carry no field; they only enclose the key conditions so the
            // deleted-flag condition applies to the whole group.
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            for (DatasourceItem item : items) {
                String value = getParentPk(item);
                whereItems.add(new WhereItem(primaryKeyField, AdvancedSearchCondition.EQUALS, value, "OR"));
            }
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
            whereItems.add(new WhereItem(isDeletedField, AdvancedSearchCondition.EQUALS, "False", "AND"));

            SelectDataQuery selectQuery = new SelectDataQuery();
            selectQuery.setWhereItems(whereItems);
            selectQuery.setDataSourceId(dataSourceId);
            packedDataQuery.addQuery(selectQuery);
        }

        return packedDataQuery;
    }

    /**
     * Builds the same per-source selects as createSelectReferencedItemsQuery but runs each with
     * selectSync on the calling thread and joins the found items. A select that throws is logged
     * and skipped, so the result can be partial or empty, but the returned list is never null.
     * Exceptions from grouping or from an unknown parent source happen outside the try and
     * propagate.
     */
    @NonNull
    public static List loadReferencedItems(@NonNull Collection<DatasourceItem> favoriteItems) {
        Map<Integer, List<DatasourceItem>> referencedItemsMap = new HashMap<>();
        // group favorite items by parent data source
        for (DatasourceItem item : favoriteItems) {
            int parentDataSourceId = getParentDataSourceId(item);
            if (!referencedItemsMap.containsKey(parentDataSourceId)) {
                referencedItemsMap.put(parentDataSourceId, new ArrayList<>());
            }
            referencedItemsMap.get(parentDataSourceId).add(item);
        }
        List<DatasourceItem> result = new ArrayList<>();
        for (int dataSourceId : referencedItemsMap.keySet()) {
            List<DatasourceItem> items = referencedItemsMap.get(dataSourceId);
            List<WhereItem> whereItems = new ArrayList<>();
            DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);
            DataField primaryKeyField = dataSource.getPrimaryKeyField();
            DataField isDeletedField = dataSource.getFieldById("norranex_is_deleted");
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            for (DatasourceItem item : items) {
                String value = getParentPk(item);
                whereItems.add(new WhereItem(primaryKeyField, AdvancedSearchCondition.EQUALS, value, "OR"));
            }
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
            whereItems.add(new WhereItem(isDeletedField, AdvancedSearchCondition.EQUALS, "False", "AND"));

            SelectDataQuery selectQuery = new SelectDataQuery();
            selectQuery.setWhereItems(whereItems);
            selectQuery.setDataSourceId(dataSourceId);
            try {
                DataSourceSelectResult selectResult = DataSourceManager.getInstance().selectSync(selectQuery);
                // Items are added only when the select succeeded and reported a total above zero;
                // a failed select adds nothing and is not logged.
                if (selectResult.isSuccess() && selectResult.getTotal() > 0)
                    result.addAll(selectResult.getItems());
            } catch (Exception e){
                Timber.e(e);

            }
        }
        return result;
    }

    /**
     * Emits one List of DatasourceItem joined from every select in the packed request, or an error
     * when the packed result is null or unsuccessful. Each sub-result is cast to
     * DataSourceSelectResult, matching the select-only pack built by
     * createSelectReferencedItemsQuery; selects that failed or found nothing add no items.
     */
    @NonNull
    public static Flowable loadFlowableReferencedItems(@NonNull Collection<DatasourceItem> favoriteItems) {
        PackedDataQuery packedDataQuery = createSelectReferencedItemsQuery(favoriteItems);
        return executeQuery(packedDataQuery)
                .flatMap(response -> {
                    DataSourcePackedRequestResult operationResult = (DataSourcePackedRequestResult) response;
                    if (operationResult != null && operationResult.isSuccess())
                        return Flowable.just(operationResult.getResultsMap().values());
                    else
                        // TODO remake checking!
                        return Flowable.error(new Exception());
                })
                .flatMap(resultsMap -> {
                    List<DatasourceItem> datasourceItems = new ArrayList<>();
                    for (DataSourceOperationResult operationResult : (Collection<DataSourceOperationResult>) resultsMap) {
                        DataSourceSelectResult selectResult = (DataSourceSelectResult) operationResult;
                        if (selectResult.isSuccess() && selectResult.getTotal() > 0)
                            datasourceItems.addAll(selectResult.getItems());
                    }
                    return Flowable.just(datasourceItems);
                });
    }


    /**
     * Deletes the user's favorites whose referencePrimaryKey and parentDataSourceId equal the
     * item's primary key and data source id, by wrapping the matching select in a RemoveDataQuery
     * run with removeSync on subscription. The returned Flowable emits the remove result's
     * isSuccess flag; if the favorites data source id is not configured, nothing is removed and it
     * completes without emitting a value.
     */
    @NonNull
    public static Flowable removeFromFavoritesByParent(DatasourceItem datasourceItem, int userId, int favoritesDatasourceId) {
        return Flowable.create(
                emitter -> {
                    String recordId = datasourceItem.getPrimaryKey();
                    int dataSourceId = datasourceItem.getDataSourceId();

                    DataSource favoritesDataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(favoritesDatasourceId);
                    if (favoritesDataSource != null) {
                        DataField parentId = favoritesDataSource.getFieldById("parentDataSourceId");
                        DataField parentPkId = favoritesDataSource.getFieldById("referencePrimaryKey");

                        SelectDataQuery selectDataQuery = new SelectDataQuery();
                        selectDataQuery.setDataSourceId(favoritesDatasourceId);
                        List<WhereItem> whereItems = new ArrayList<>();
                        // All three conditions are linked with AND, and the ids are compared as
                        // strings.
                        whereItems.add(new WhereItem(favoritesDataSource.getFieldById("norranex_userid"), AdvancedSearchCondition.EQUALS, String.valueOf(userId), "AND"));
                        whereItems.add(new WhereItem(parentPkId, AdvancedSearchCondition.EQUALS, recordId, "AND"));
                        whereItems.add(new WhereItem(parentId, AdvancedSearchCondition.EQUALS, String.valueOf(dataSourceId), "AND"));
                        selectDataQuery.setWhereItems(whereItems);

                        RemoveDataQuery removeDataQuery = new RemoveDataQuery(selectDataQuery);
                        DataSourceRemoveResult removeResult = DataSourceManager.getInstance().removeSync(removeDataQuery);
                        emitter.onNext(removeResult);
                    }

                    emitter.onComplete();
                },
                BackpressureStrategy.BUFFER
        ).concatMap(response -> Flowable.just(((DataSourceRemoveResult) response).isSuccess()));
    }

    /**
     * Selects, asynchronously through DataSourceManager.select, the user's Reference-mode
     * favorites pointing at the item's data source id and primary key, with one page of
     * Integer.MAX_VALUE size; results go to responseListener. An item failing
     * DatasourceItem.isItemValid throws before any query is built, and an unconfigured favorites
     * data source id makes getFieldById throw NullPointerException.
     */
    public static void requestFromFavorites(DatasourceItem datasourceItem, int userId,
                                            int favoritesDatasourceId, @NonNull AsyncHandler responseListener) throws Exception {

        DataSource favoritesDataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(favoritesDatasourceId);

        if (!DatasourceItem.isItemValid(datasourceItem)) {
            throw new Exception("DatasourceItem is not valid");
        }
        int dataSourceId = datasourceItem.getDataSourceId();
        String recordId = datasourceItem.getPrimaryKey();

        SelectDataQuery selectQuery = new SelectDataQuery();
        selectQuery.setDataSourceId(favoritesDatasourceId);
        List<WhereItem> whereItems = new ArrayList<>();
        whereItems.add(new WhereItem(favoritesDataSource.getFieldById("norranex_userid"), AdvancedSearchCondition.EQUALS, String.valueOf(userId), "AND"));
        // The mode is matched by the literal text "Reference".
        whereItems.add(new WhereItem(favoritesDataSource.getFieldById("favoritesMode"), AdvancedSearchCondition.EQUALS, "Reference", "AND"));
        whereItems.add(new WhereItem(favoritesDataSource.getFieldById("parentDataSourceId"), AdvancedSearchCondition.EQUALS, String.valueOf(dataSourceId), "AND"));
        whereItems.add(new WhereItem(favoritesDataSource.getFieldById("referencePrimaryKey"), AdvancedSearchCondition.EQUALS, recordId, "AND"));
        selectQuery.setWhereItems(whereItems);
        selectQuery.setPageSize(Integer.MAX_VALUE);

        DataSourceManager.getInstance().select(selectQuery, responseListener);
    }


}
