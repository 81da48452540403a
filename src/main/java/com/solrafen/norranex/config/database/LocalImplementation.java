/*
 * Answers data-source queries from the on-device store. selectLocal loads every record of a data
 * source from the helper and then narrows them in memory: it filters by parent relationship,
 * applies the where clause, sorts, groups and aggregates, and finally pages the rows into
 * DatasourceItem results. Update and remove reuse selectLocal to find the primary keys they act
 * on, then write through the helper. putToShadowCopy and updateOrCreateLocal write incoming items
 * into the local store inside helper batch tasks. setLocalDataSourceHelper must be called before
 * any operation, because every read and write goes through that helper.
 */
package com.solrafen.norranex.config.database;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.adapter.DatasourceItemAdapter;
import com.solrafen.norranex.config.database.orm.DataSourceHelperImpl;
import com.solrafen.norranex.config.database.orm.DataSourceRecord;
import com.solrafen.norranex.config.database.orm.LocalDataSourceRecord;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataQueryBase;
import com.solrafen.norranex.config.database.query.DataSourceAddResult;
import com.solrafen.norranex.config.database.query.DataSourceOperationResult;
import com.solrafen.norranex.config.database.query.DataSourcePackedRequestResult;
import com.solrafen.norranex.config.database.query.DataSourceRemoveResult;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.DataSourceUpdateResult;
import com.solrafen.norranex.config.database.query.GroupByClause;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;
import com.solrafen.norranex.config.database.relationship.Relationship;
import com.solrafen.norranex.config.database.relationship.RelationshipUtils;
import com.solrafen.norranex.config.datasource.AggregateFunction;
import com.solrafen.norranex.config.datasource.Aggregates;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.utils.FavoritesUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Local-storage Implementation. Most public operations catch the helper's SQLException and rethrow
 * it wrapped in an IOException; clearAll only logs it.
 */
class LocalImplementation implements Implementation {

    /**
     * Stays null until setLocalDataSourceHelper is called; the constructor does not set it.
     */
    private DataSourceHelperImpl localDataSourceHelper;
    /**
     * Used only for the synchronous junction-table select in the many-to-many branch of
     * performLocalFilterForParent.
     */
    private DataSourceManager dataSourceManager;

     /**
      * Stamps the new record with the current user's id, then returns the primary key the helper
      * generates. The result is marked successful whenever the helper returns without throwing.
      */
     private DataSourceAddResult addLocal(AddDataQuery query) throws SQLException {
        final int dataSourceId = query.getDataSourceId();
        final Map addedValues = query.getValues();
        Timber.i("Add to local DS "+dataSourceId+"\n"+addedValues.toString());
        Integer currenUserId = GlobalApplication.getInstance().getUserInfo().getId();
        String primaryKey = localDataSourceHelper.add(dataSourceId, currenUserId, addedValues);

        DataSourceAddResult result = new DataSourceAddResult();
        result.setNorranexPrimaryKey(primaryKey);
        result.setSuccess(true);
        return result;
    }

    /**
     * Converts one stored record into an item. First it puts an empty string into the record's map
     * for every configured field the map lacks, so the adapter sees every field of the data
     * source. Entries whose value is null are skipped, so neither adapter call receives them. The
     * record's metadata is copied last.
     */
    private DatasourceItem getDatasourceItem(DataSource dataSource, DataSourceRecord record, Aggregates aggregates) {
        DatasourceItem item = new DatasourceItem();

        Map<String, String> map = record.getDataMap();

        for (Map.Entry<String, DataField> entry : dataSource.getFields().entrySet()) {
            DataField field = entry.getValue();

            if(!map.containsKey(field.getId())){
                map.put(field.getId(), "");
            }
        }
        for(Map.Entry<String, String> entry : map.entrySet()){
            if(entry.getValue() != null){
                DatasourceItemAdapter.fillDataSourceItem(dataSource, item, entry.getKey(), entry.getValue());
                DatasourceItemAdapter.fillAggregateDataSourceItem(dataSource, item, aggregates, entry.getKey(), entry.getValue());
            }
        }
        item.setDataSourceId(record.getDataSourceId());
        item.setNorranexUserId(String.valueOf(record.getNorranexUserId()));
        item.setNorranexLastUpdate(record.getNorranexLastUpdate());
        item.setNorranexPrimaryKey(String.valueOf(record.getNorranexPrimaryKey()));
        return item;
    }

    /**
     * Wraps a whole record as a one-element collection, so FIRST or LAST without a field returns
     * the full row.
     */
    private Collection getSingleItemAggregateResult(DataSourceRecord firstRecord) {
        Collection<DataSourceRecord> filtered = new ArrayList<>();
        filtered.add(firstRecord);
        return filtered;
    }

    /**
     * Builds a synthetic record whose map holds only the key "result". For example, COUNT over 3
     * records yields {"result":"3"}. Group-by reads this key back.
     */
    private Collection getSingleValueAggregateResult(String resultValue) {
        LocalDataSourceRecord record = new LocalDataSourceRecord();
        Map<String, String> customMap = new HashMap<>();
        customMap.put("result", resultValue);

        record.setDataMap(customMap);

        Collection<DataSourceRecord> filtered = new ArrayList<>();
        filtered.add(record);
        return filtered;
    }

    /**
     * Null, empty or unparsable text becomes 0. An unparsable value is logged first. So "abc"
     * counts as 0.0 in SUM and AVG and can pull MIN or MAX toward zero.
     */
    private double parseDouble(String value) {
       if(value!=null && value.length()>0) {
           try {
               return Double.parseDouble(value);
           } catch (Exception e) {
               Timber.e(e.getMessage());
           }
       }
       return 0;
    }

    /**
     * Returns the input unchanged when there are no where items. Otherwise it returns a filtered
     * view of the records.
     */
    private Collection performLocalAdvancedSearch(Collection<DataSourceRecord> source, SelectDataQuery query) {

        List<WhereItem> whereItems = query.getWhereItems();
        if(whereItems == null || whereItems.isEmpty()){
            return source;
        }

        // Built once per call; the predicate below shares this instance for every record.
        final WhereClause whereClause = new WhereClause();

        try {
            // If the where items cannot be built, no records match instead of the select
            // failing.
            whereClause.build(whereItems);
        } catch (Exception e) {
            Timber.e(e);
            return new ArrayList<DataSourceRecord>();
        }

        // Collections2.filter returns a lazy view, not a copy. getResult runs again each time the
        // view is traversed, so selectLocal's size() call and its list copy each evaluate the
        // clause. A record whose evaluation throws is logged and left out.
        source = Collections2.filter(source, new Predicate<DataSourceRecord>() {
            @Override
            public boolean apply(DataSourceRecord input) {
                try {
                    return  whereClause.getResult(input);
                } catch (Exception e) {
                    Timber.e(e);
                    return false;
                }
            }
        });

        return source;
    }

    /**
     * Collapses a collection to the aggregate's result. On empty input, COUNT and the numeric
     * functions give a single "0" result. FIRST, LAST and NONE return the empty collection, so
     * paging then yields no items.
     */
    private Collection performLocalAggregate(Collection<DataSourceRecord> recordsCollection, AggregateFunction aggregateFunction) {
        DataSourceEnums.AggregateFunctionType func = aggregateFunction.getFunctionType();
        if(recordsCollection.isEmpty()){
            //Processing for empty collection
            switch (func) {
                case COUNT:
                    recordsCollection = getSingleValueAggregateResult(String.valueOf(0));
                    break;
                case FIRST:;
                case LAST:
                case NONE:
                    break;
                default:
                    recordsCollection = getSingleValueAggregateResult(String.valueOf(0));
            }
            return recordsCollection;
        }

        // An empty field name makes FIRST and LAST return the whole record instead of one value.
        final String fieldName = aggregateFunction.getAffectedField();
        // Copied into a list so the first and last elements can be reached by index, and in the
        // order earlier steps left them.
        List<DataSourceRecord> source = new ArrayList<DataSourceRecord>(recordsCollection);
        switch (func) {
            case NONE:
                break;
            case COUNT:
                recordsCollection = getSingleValueAggregateResult(String.valueOf(source.size()));
                break;
            case FIRST:
                // For example, if the first record is {price:"5"} and the field is price, the
                // result is {"result":"5"}. If that record lacks the field, the result value is
                // null.
                if(StringUtils.isEmpty(fieldName)) {
                    recordsCollection = getSingleItemAggregateResult(source.get(0));
                } else {
                    recordsCollection = getSingleValueAggregateResult(source.get(0).getDataMap().get(fieldName));
                }
                break;
            case LAST:
                if(StringUtils.isEmpty(fieldName)) {
                    recordsCollection = getSingleItemAggregateResult(source.get(source.size() - 1));
                } else {
                    recordsCollection = getSingleValueAggregateResult(source.get(source.size() - 1).getDataMap().get(fieldName));
                }
                break;
            case AVG:;
            case MIN:;
            case MAX:;
            case SUM:
                // Picks the accumulator for the numeric cases. The default branch cannot be
                // reached, because the outer switch only enters here for AVG, MIN, MAX and SUM.
                LocalAggregator aggregator;
                switch (func){
                    case AVG:
                        aggregator=new AvgAgregator(); break;
                    case MIN:
                        aggregator=new MinAgregator(); break;
                    case MAX:
                        aggregator=new MaxAgregator(); break;
                    case SUM:
                        aggregator=new SumAgregator(); break;
                    default:
                        return recordsCollection;
                }
                // A record missing the field gives null, which parseDouble turns into 0, so the
                // record still counts toward the AVG divisor.
                for(DataSourceRecord record : source){
                    aggregator.add(parseDouble(record.getDataMap().get(aggregateFunction.getAffectedField())));
                }
                // For example, AVG over "2", "4" and "x" is (2+4+0)/3, which gives "2.0". The
                // result is always text produced by Double.toString.
                recordsCollection = getSingleValueAggregateResult(((Double)aggregator.getResult()).toString());
                break;
        }

        return recordsCollection;
    }

    /**
     * Keeps only the records related to parentItem. The relationship between the two data sources
     * comes from the app config. With no common relationship, or a type other than the three
     * handled, the records come back unfiltered. The parent's key value is read from its raw
     * values under the relationship's parent id field.
     */
    private Collection performLocalFilterForParent(int currentDataSourceId, Collection<DataSourceRecord> source, final DatasourceItem parentItem) {
        Config config = GlobalApplication.getInstance().getAppConfig();

        final DataSource currentDS = config.getDataSourceById(currentDataSourceId);
        final DataSource parentDS = config.getDataSourceById(parentItem.getDataSourceId());
        Relationship relationShip = RelationshipUtils.getCommonRelationship(currentDS, parentDS);
        Predicate<DataSourceRecord> predicate = null;
        if(relationShip != null) {
            final String parentIdField = relationShip.getParentIdField();
            final String parentIdValue = parentItem.getRawValues().get(parentIdField);
            final String childIdField = relationShip.getChildIdField();
            // StringUtils.equals treats two nulls as equal. So when the parent lacks its id value,
            // records lacking the child field also match.
            if (relationShip.getType()==Relationship.Type.ONE_TO_MANY || relationShip.getType()==Relationship.Type.ONE_TO_ONE) {

                predicate = new Predicate<DataSourceRecord>() {
                    public boolean apply(DataSourceRecord input) {
                        String recordValue = input.getDataMap().get(childIdField);
                        return StringUtils.equals(parentIdValue, recordValue);
                    }
                };
            } else if (relationShip.getType()==Relationship.Type.MANY_TO_MANY) {
                // Many-to-many goes through the junction data source. It selects the junction rows
                // whose "currentId" equals the parent value. A record then matches if its child
                // field equals the "relatedId" of any of those rows.
                try {
                    SelectDataQuery query = new SelectDataQuery();
                    query.setDataSourceId(relationShip.getJunctionTableId());

                    DataField field = new DataField();
                    field.setId("currentId");
                    WhereItem whereItem = new WhereItem(field);
                    whereItem.setCondition(AdvancedSearchCondition.EQUALS);
                    whereItem.setQueryVarValue("single", parentIdValue);

                    query.setWhereItems(Collections.singletonList(whereItem));

                    // Start 0 makes selectLocal's startIndex 0, because pageSize times start is 0
                    // with no overflow. The maximum page size then returns every junction row in
                    // one page.
                    query.setPageSize(Integer.MAX_VALUE);
                    query.setStart(0);

                    // Runs once per call. The predicate captures the result and scans its items
                    // again for each record it tests.
                    final DataSourceSelectResult result = dataSourceManager.selectSync(query);

                    predicate = new Predicate<DataSourceRecord>() {
                        public boolean apply(DataSourceRecord input) {
                            boolean related = false;
                            String recordValue = input.getDataMap().get(childIdField);

                            for (DatasourceItem item : result.getItems()) {
                                String relatedId = item.getRawValues().get("relatedId");
                                related = relatedId.equals(recordValue);
                                if (related) {
                                    break;
                                }
                            }
                            return related;
                        }
                    };
                } catch (Exception e) {
                    Timber.e(e, "Many to many filtering");
                    // Any failure of the junction lookup makes every record fail the test, so no
                    // records are returned rather than all of them.
                    predicate = Predicates.alwaysFalse();
                }
            }

            if(predicate != null) {
                source = Collections2.filter(source, predicate);
            }
        }
        return source;
    }

    /**
     * Returns the input unchanged if either the group-by fields or the aggregate functions are
     * empty. Only the first group-by field is used, and only the first function the aggregates map
     * yields. Every record must have a non-null value in the grouping field, because
     * Multimaps.index rejects null keys.
     */
    private Collection performLocalGroupByAndAggregate(Collection<DataSourceRecord> source,
                                                       GroupByClause groupByClause,
                                                       Aggregates aggregates) {

        if(groupByClause.getFields().isEmpty() || aggregates.getAggregateFunctions().isEmpty()){
            return source;
        }

        final DataField groupByField = groupByClause.getFields().get(0);

        // Multimaps.index keeps keys in the order they are first met. Groups therefore follow the
        // order left by the sort step.
        Multimap<String, DataSourceRecord> mm = Multimaps.index(source, new Function<DataSourceRecord,String> (){
            public String apply(DataSourceRecord r){
                return r.getDataMap().get(groupByField.getId());
            }
        });

        //now process aggregates
        AggregateFunction function = aggregates.getAggregateFunctions().entrySet().iterator().next().getValue();

        source = new ArrayList<>();

        // Each group becomes one synthetic record. It holds the group value under the field's id
        // and the aggregate under the function's field name. For example, cities A, A, B with
        // COUNT give {city:A, n:"2"} and {city:B, n:"1"}.
        for(String groupByValue : mm.asMap().keySet()){
            Map<String, String> customMap = new HashMap<>();
            customMap.put(groupByField.getId(), groupByValue);

            // For COUNT and the numeric functions, one "result" record comes back. For NONE, or
            // FIRST/LAST without a field, the loop stores whatever the returned records hold under
            // "result", and the last one wins.
            for(DataSourceRecord record : (Collection<DataSourceRecord>) performLocalAggregate(mm.get(groupByValue), function)){
                String value = record.getDataMap().get("result");
                customMap.put(function.getFieldName(), value);
            }

            LocalDataSourceRecord ldsr = new LocalDataSourceRecord();
            ldsr.setDataMap(customMap);
            source.add(ldsr);
        }

        return source;
    }

    /**
     * Sorts a copy, so the input view stays untouched. Options that are not checked are ignored.
     * Only the exact sort type "ASC" sorts ascending; any other value sorts descending.
     * Collections.sort is stable, so records that compare equal keep the order earlier steps gave
     * them.
     */
    private List performLocalSort(Collection<DataSourceRecord> source, final List sortOptions) {
        List<DataSourceRecord> sorted = new ArrayList<>(source);
        Collections.sort(sorted, new Comparator<DataSourceRecord>() {
            @Override
            public int compare(DataSourceRecord lhs, DataSourceRecord rhs) {
                for(int i = 0; i < sortOptions.size(); i++){
                    SortOption option = (SortOption)sortOptions.get(i);
                    if(option.isChecked()){
                        String sortFieldId = option.getFieldId();
                        String leftValue = lhs.getDataMap().get(sortFieldId);
                        String rightValue = rhs.getDataMap().get(sortFieldId);
                        if(leftValue != null && rightValue != null){
                            // Values are compared as strings, so "10" sorts before "9". The first
                            // checked option where the sides differ decides; a record missing the
                            // value sorts after one that has it, and options null on both sides fall
                            // through to the next.
                            return "ASC".equals(option.getSortType())?leftValue.compareTo(rightValue):rightValue.compareTo(leftValue);
                        } else if(leftValue != null || rightValue != null){
                            return leftValue == null ? 1 : -1;
                        }
                    }
                }
                return 0;
            }
        });
        return sorted;
    }

    private DataSourceRemoveResult removeLocal(int dataSourceId, String removedKey) throws SQLException {
        // Wraps the single key so both overloads share the partitioned delete.
        return removeLocal(dataSourceId, Collections.singletonList(removedKey));
    }

    /**
     * Deletes in chunks of at most 900 keys, so 2000 keys take three helper calls of 900, 900 and
     * 200. An empty list makes no helper calls and still reports success. Every requested key is
     * reported as affected once all the calls return.
     */
    private DataSourceRemoveResult removeLocal(int dataSourceId, List removedKeys) throws SQLException {
        for(List partition : (List<List>) Lists.partition(removedKeys, 900)) {
            localDataSourceHelper.remove(dataSourceId, partition);
        }

        DataSourceRemoveResult result = new DataSourceRemoveResult();
        result.setSuccess(true);
        result.setAffectedPrimaryKeys(new ArrayList<>(removedKeys));
        return result;
    }

    /**
     * Deletes the items that selectLocal returns for the query. Because selectLocal pages its
     * output, only the page chosen by the query's page size and start is removed.
     */
    private DataSourceRemoveResult removeLocal(SelectDataQuery query) throws SQLException {
        DataSourceSelectResult localSelect = selectLocal(query);

        List<String> removedKeys = new ArrayList<>();
        for(DatasourceItem item : localSelect.getItems()){
            removedKeys.add(item.getPrimaryKey());
        }
        return removeLocal(query.getDataSourceId(), removedKeys);
    }

    /**
     * Loads every stored record of the data source. For favorites, records in "Reference" mode get
     * their mapped fields filled in from the items they point to. Such records must hold numeric
     * parentDataSourceId and referencePrimaryKey values, because Integer.valueOf throws otherwise.
     */
    private List selectAllFromDataSource(DataSource dataSource) {
        if (dataSource.getType() == DataSource.Type.FAVORITES) {
            List<DataSourceRecord> res = localDataSourceHelper.select(dataSource.getId());

            List<DataSourceRecord> refRecords = new ArrayList<>();
            List<DatasourceItem> refItems = new ArrayList<>();
            for (DataSourceRecord r : res) {
                Map<String, String> map = r.getDataMap();

                String mode = map.get("favoritesMode");
                if ("Reference".equals(mode)) {
                    refRecords.add(r);

                    DatasourceItem i = new DatasourceItem();
                    // The Integer round trip normalises the text, so "007" is stored as "7". It
                    // also matches the integer form used to build the lookup key later.
                    Integer dataSourceId = Integer.valueOf(map.get("parentDataSourceId"));
                    i.getRawValues().put("parentDataSourceId", String.valueOf(dataSourceId));
                    Integer primaryKey = Integer.valueOf(map.get("referencePrimaryKey"));
                    i.getRawValues().put("referencePrimaryKey", String.valueOf(primaryKey));
                    i.getRawValues().put("referenceMapping", map.get("referenceMapping"));
                    refItems.add(i);
                }
            }
            if (!refItems.isEmpty()) {
                // All referenced items are loaded in one call, rather than one call per favorite.
                List<DatasourceItem> refResult = FavoritesUtils.loadReferencedItems(refItems);

                HashMap<String, DatasourceItem> indexedRef = new HashMap<>();
                for (DatasourceItem i : refResult) {
                    int itemDataSourceId = i.getDataSourceId();
                    String itemPrimaryKey = i.getPrimaryKey();
                    indexedRef.put(itemDataSourceId + "_" + itemPrimaryKey, i);
                }

                for (DataSourceRecord r : refRecords) {
                    Map<String, String> itemMap = r.getDataMap();

                    Integer dataSourceId = Integer.valueOf(itemMap.get("parentDataSourceId"));
                    Integer primaryKey = Integer.valueOf(itemMap.get("referencePrimaryKey"));

                    DatasourceItem i = indexedRef.get(dataSourceId + "_" + primaryKey);
                    // A reference whose target was not loaded keeps the values already stored in
                    // the favorite record.
                    if (i != null) {
                        String mappingString = itemMap.get("referenceMapping");
                        // In each mapping entry, the key is a field of the favorite record and the
                        // value is the field to copy from the referenced item.
                        Map<String, String> mapping = FavoritesUtils.parseMapping(mappingString);
                        for (Map.Entry<String, String> mappingEntry : mapping.entrySet()) {
                            String mappedValueFieldId = mappingEntry.getKey();
                            String referencedValueFieldId = mappingEntry.getValue();

                            String referencedValue = i.getRawValues().get(referencedValueFieldId);
                            if (referencedValue == null) {
                                //for fields which are null - we return empty string here
                                referencedValue = "";
                            }
                            itemMap.put(mappedValueFieldId, referencedValue);
                        }
                        r.setDataMap(itemMap);
                    }
                }

            }

            return res;
        }

        // Other data source types are returned exactly as stored.
        return localDataSourceHelper.select(dataSource.getId());
    }

    /**
     * Stamps the change with the current user's id. The given key is reported as affected once the
     * helper returns without throwing.
     */
    private DataSourceUpdateResult updateLocal(Integer dataSourceId, String updatedKey, Map updatedFields) throws SQLException {
        Timber.i("Update local DS "+dataSourceId+"\n"+updatedFields.toString());
        Integer currenUserId = GlobalApplication.getInstance().getUserInfo().getId();
        localDataSourceHelper.update(dataSourceId, currenUserId, updatedKey, updatedFields);

        DataSourceUpdateResult result = new DataSourceUpdateResult();
        result.setSuccess(true);
        result.setAffectedPrimaryKeys(Collections.singletonList(String.valueOf(updatedKey)));
        return result;
    }

    /**
     * Upsert used inside batch tasks. Unlike updateLocal, it sets no affected keys on its result.
     */
    private DataSourceUpdateResult updateOrCreateLocalSimple(Integer dataSourceId, String primaryKey, Map values) throws SQLException {
        Integer currenUserId = GlobalApplication.getInstance().getUserInfo().getId();
        localDataSourceHelper.updateOrCreate(dataSourceId, currenUserId, primaryKey, values);

        DataSourceUpdateResult result = new DataSourceUpdateResult();
        result.setSuccess(true);
        return result;
    }

    @Override
    public DataSourceAddResult add(int dataSourceId, Map values) throws IOException {
        return add(AddDataQuery.create(dataSourceId, values));
    }

    @Override
    public DataSourceAddResult add(AddDataQuery query) throws IOException {
        try {
            return addLocal(query);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * A SQL failure is only logged, so callers cannot tell that the clear failed.
     */
    public void clearAll() {
        try {
            localDataSourceHelper.clearAll();
        } catch (SQLException e) {
            Timber.e(e, "on clearing local tables");
        }
    }

    public void clearCache() {
        //nothing to do
    }

    /**
     * Runs the queries one after another, in the map's key order, and stores each result under its
     * key. Query types not listed are skipped and get no entry. An IOException from one query
     * stops the loop, but the writes of earlier queries stay applied.
     */
    @Override
    public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queries) throws IOException {
        DataSourcePackedRequestResult result = new DataSourcePackedRequestResult();
        DataSourceOperationResult operationResult;
        for(String key : queries.keySet()){
            DataQueryBase queryBase = queries.get(key);
            operationResult = null;
            if( queryBase instanceof SelectDataQuery){
                operationResult = select((SelectDataQuery)queryBase);
            } else if(queryBase instanceof RemoveDataQuery){
                operationResult = remove((RemoveDataQuery)queryBase);
            } else if(queryBase instanceof UpdateDataQuery){
                operationResult = update((UpdateDataQuery)queryBase);
            } else if(queryBase instanceof AddDataQuery){
                operationResult = add((AddDataQuery)queryBase);
            }
            if(operationResult != null){
                result.setResultFor(key, operationResult);
            }
        }
        return result;
    }


    /**
     * Writes fetched items into the local store in a single helper batch task. Blank primary keys
     * are skipped. Items flagged as deleted are removed and all others are upserted. Any failure
     * is logged and rethrown as an IOException.
     */
    void putToShadowCopy(DataSourceSelectResult selectResult) throws IOException {

        final List<DatasourceItem> items = selectResult.getItems();
        if(items.isEmpty())
            return;

        // The constructor copies the list, so the batch works on a snapshot taken before it
        // starts.
        final CopyOnWriteArrayList<DatasourceItem> itemsWeHave = new CopyOnWriteArrayList<>(items);

        // The first item's data source id is used for every item in the batch.
        int dataSourceId = itemsWeHave.get(0).getDataSourceId();
        try {
            localDataSourceHelper.callBatchTasks(() ->
            {
                List<String> removedKeys = new ArrayList<>();
                for (DatasourceItem item : itemsWeHave) {
                    String primaryKey = item.getPrimaryKey();
                    if(!StringUtils.isBlank(primaryKey)) {
                        if (item.isNorranexIsDeleted()) {
                            removedKeys.add(primaryKey);
                        } else {
                            updateOrCreateLocalSimple(dataSourceId, primaryKey, item.toStringValues());
                        }
                    }
                }

                // Removals run after all upserts, in the same batch. An empty key list makes no
                // helper calls.
                removeLocal(dataSourceId, removedKeys);
                return null;
            });
        } catch (Exception e) {
            Timber.e(e);
            throw new IOException(e);
        }
    }

    @Override
    public DataSourceRemoveResult remove(int dataSourceId, String removedKey) throws IOException {
        try {
            return removeLocal(dataSourceId, removedKey);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Only the data source, where items and parent item are carried over. Sort, grouping,
     * aggregate and paging stay at SelectDataQuery's defaults.
     */
    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery query) throws IOException {
        try {
            SelectDataQuery select = new SelectDataQuery();
            select.setDataSourceId(query.getDataSourceId());
            select.setWhereItems(query.getWhereItems());
            select.setParentDataSourceItem(query.getParentDataSourceItem());
            return removeLocal(select);
        } catch (SQLException e) {
            Timber.e(e, "on remove");
            throw new IOException(e);
        }
    }

    /**
     * Delegates to the query-based remove, so the same selection rules apply.
     */
    @Override
    public DataSourceRemoveResult removeAll(int dataSourceId, String linkFieldId, String linkRecordPrimaryKey) throws IOException {
        return remove(RemoveDataQuery.createForChildren(dataSourceId, linkFieldId, linkRecordPrimaryKey));
    }

    @Override
    public DataSourceSelectResult select(SelectDataQuery query) throws IOException {
        return selectLocal(query);
    }

    /**
     * Runs the whole in-memory pipeline and then pages the result. The query's aggregate function
     * must not be null, because its type is read unconditionally. total counts rows before paging;
     * after an aggregate it is the aggregate's row count.
     */
    public DataSourceSelectResult selectLocal(SelectDataQuery query) {
        final int dataSourceId = query.getDataSourceId();
        final Config appConfig = GlobalApplication.getInstance().getAppConfig();
        GlobalApplication.getInstance().getUserInfo().getId();
        final DataSource dataSource = appConfig.getDataSourceById(dataSourceId);

        final Collection<DataSourceRecord> allRecords = selectAllFromDataSource(dataSource);

        //expose the primary key and deleted flag as regular fields for DatasourceItemAdapter
        for (DataSourceRecord elem : allRecords) {
            Map<String, String> map = elem.getDataMap();
            // These two entries let the adapter fill the primary key and deleted flag like any
            // other field. Local rows are always marked as not deleted.
            map.put("norranex_primary_key", String.valueOf(elem.getNorranexPrimaryKey()));
            map.put("norranex_is_deleted", "False");
            elem.setDataMap(map);
        }

        Collection<DataSourceRecord> filteredRecordsAll = allRecords;

        //1 filter based on parent item from query
        DatasourceItem parentItem = query.getParentDataSourceItem();
        // The parent filter is applied only when DatasourceItem.isItemValid accepts the parent.
        if(parentItem != null && DatasourceItem.isItemValid(parentItem)) {
            filteredRecordsAll = performLocalFilterForParent(query.getDataSourceId(), allRecords, parentItem);
        }

        //2 where items
        List<WhereItem> whereItems = query.getWhereItems();
        Collection<DataSourceRecord> filteredRecordsWhereOrdAgg = filteredRecordsAll;
        if(whereItems != null && !whereItems.isEmpty()) {
            filteredRecordsWhereOrdAgg = performLocalAdvancedSearch(filteredRecordsAll, query);
        }

        //3 sort
        List<SortOption> sortOptions = query.getSortOptions();
        Collection filteredRecordsWhereOrdAggSort = filteredRecordsWhereOrdAgg;
        if(sortOptions != null && !sortOptions.isEmpty()) {
            filteredRecordsWhereOrdAggSort = performLocalSort(filteredRecordsWhereOrdAgg, sortOptions);
        }

        //4 Group by + aggregate
        GroupByClause groupByClause = query.getGroupBy();
        Aggregates aggregates = query.getAggregates();
        Collection filteredResult = filteredRecordsWhereOrdAggSort;
        // Grouping needs both a group-by clause and aggregates; with either missing, the rows pass
        // through ungrouped.
        if(groupByClause != null && aggregates != null) {
            filteredResult = performLocalGroupByAndAggregate(filteredRecordsWhereOrdAggSort, groupByClause, aggregates);
        }


        //5 Aggregate
        AggregateFunction aggregateFunction = query.getAggregateFunction();
        // Runs after grouping, so it acts on the grouped rows when a group-by was applied.
        if(aggregateFunction.getFunctionType() != DataSourceEnums.AggregateFunctionType.NONE) {
            filteredResult = performLocalAggregate(filteredResult, aggregateFunction);
        }

        DataSourceSelectResult result = new DataSourceSelectResult();
        result.setSuccess(true);
        result.setTotal(filteredResult.size());
        // start is a page number, not a row offset. For example, pageSize 20 and start 2 return
        // rows 40 to 59. If startIndex is at or past the row count, the loop adds nothing.
        int startIndex = query.getPageSize() * query.getStart();

        int endIndex = Math.min((startIndex + query.getPageSize()), filteredResult.size());
        // The copy forces the filtered views to be evaluated once more and allows access by index.
        List<DataSourceRecord> copy = new ArrayList<>(filteredResult);
        for(int i = startIndex; i < endIndex; i++){
            DatasourceItem item = getDatasourceItem(dataSource, copy.get(i), query.getAggregates());
            item.setParentItem(parentItem);
            result.getItems().add(item);
        }

        return result;
    }

    /**
     * Must be called before any read or write, since the constructor leaves the helper unset.
     */
    public void setLocalDataSourceHelper(DataSourceHelperImpl localDataSourceHelper) {
        this.localDataSourceHelper = localDataSourceHelper;
    }

    /**
     * Selects the target rows using only the data source and where items, with no parent filter.
     * Each row is then updated in its own helper call, with no batch around them. A failure
     * partway leaves the earlier rows updated, and any exception is rethrown as an IOException.
     */
    @Override
    public DataSourceUpdateResult update(UpdateDataQuery query) throws IOException {
        //1 select items needed to be updated
        try {
            SelectDataQuery select = new SelectDataQuery();
            select.setDataSourceId(query.getDataSourceId());
            select.setWhereItems(query.getWhereItems());
            DataSourceSelectResult localSelect = selectLocal(select);

            List<String> updatedKeys = new ArrayList<>();
            for(DatasourceItem item : localSelect.getItems()){
                String norranexPrimaryKey = item.getPrimaryKey();
                // Uses the data source id from each selected item, not the one in the query.
                updateLocal(item.getDataSourceId(), norranexPrimaryKey, query.getNewValues());
                updatedKeys.add(norranexPrimaryKey);
            }

            DataSourceUpdateResult result = new DataSourceUpdateResult();
            result.setSuccess(true);
            result.setAffectedPrimaryKeys(updatedKeys);
            return result;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public DataSourceUpdateResult update(Integer dataSourceId, String updatedKey, Map updatedFields) throws IOException {
        try {
            return updateLocal(dataSourceId, updatedKey, updatedFields);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Runs the upsert inside a helper batch task. Errors are not caught by the inner handlers; the
     * outer catch rethrows them unchanged through sneakyThrow, along with the SQLException.
     */
    void updateOrCreateLocal(final Integer dataSourceId, final String primaryKey, final Map values) throws SQLException {
        try {
            try {
                // A SQLException passes through unchanged; any other exception is wrapped in one.
                localDataSourceHelper.callBatchTasks(() -> updateOrCreateLocalSimple(dataSourceId, primaryKey, values));
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                throw new SQLException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast checks nothing and the original throwable propagates as
        // it is. The RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Accumulates numbers fed one at a time. Every subclass returns a Double from getResult, which
     * performLocalAggregate relies on when it casts the result.
     */
    private abstract class LocalAggregator {
        public abstract void add(Object value);
        public abstract Object getResult();
    }
    private class AvgAgregator extends LocalAggregator {
        private double sum = 0;
        private int count = 0;

        /**
         * Reached through add(Object), which casts to Double. The double from parseDouble is boxed
         * on the way in.
         */
        public void add(Double value) {
            sum+=value;
            count++;
        }
        @Override
        public void add(Object value){add((Double)value);}
        @Override
        public Double getResult() {
            // An empty accumulator gives 0. performLocalAggregate never reaches this case, because
            // it handles empty input before aggregating.
            return (count>0)? sum/count : 0;
        }
    }
    private class SumAgregator extends LocalAggregator {
        private double sum = 0;

        public void add(Double value) {
            sum+=value;
        }
        @Override
        public void add(Object value){add((Double)value);}
        @Override
        public Double getResult() {
            return sum;
        }
    }

    private class MinAgregator extends LocalAggregator {
        /**
         * Starts at the largest double, so the first value always replaces it. For example, 3 then
         * 1 gives 1.0.
         */
        private double min = Double.MAX_VALUE;

        public void add(Double value) {
            if(value<min) min = value;
        }
        @Override
        public void add(Object value){add((Double)value);}
        @Override
        public Double getResult() {
            return min;
        }
    }
    private class MaxAgregator extends LocalAggregator {
        /**
         * Starts at the most negative finite double, not Double.MIN_VALUE, which is the smallest
         * positive value. Negative inputs such as -5 therefore still register.
         */
        private double max = -Double.MAX_VALUE;

        public void add(Double value) {
            if(value>max) max = value;
        }
        @Override
        public void add(Object value){add((Double)value);}
        @Override
        public Double getResult() {
            return max;
        }
    }

    /**
     * Stores only the manager. The helper must be supplied afterwards through
     * setLocalDataSourceHelper.
     */
    LocalImplementation(DataSourceManager dataSourceManager) {
        this.dataSourceManager = dataSourceManager;
    }
}
