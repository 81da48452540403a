/*
 * Replays operations that were queued while offline against the server. The constructor loads the
 * unfinished pending records once. startSync then sends them in list order, remembers each
 * server-assigned primary key that replaces an offline one, rewrites later queries that still use
 * the offline key, and marks successful records finished. At the end it notifies listeners once
 * for each data source that changed.
 */
package com.solrafen.norranex.config.database;

import android.content.Context;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.orm.PendingQueryHelper;
import com.solrafen.norranex.config.database.orm.PendingQueryRecord;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataQueryBase;
import com.solrafen.norranex.config.database.query.DataQueryWithWhere;
import com.solrafen.norranex.config.database.query.DataSourceAddResult;
import com.solrafen.norranex.config.database.query.DataSourceOperationResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.network.NewNorranexRequestor;

import java.io.InvalidClassException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Class for synchronizing runtime database with pending operations of OFFLINE mode
 */
public class DatasourceSynchronizer
{
    /**
     * Filled once in init; it stays null if loading failed, and getCount reports that case as 0.
     */
    private List pendingQueries;
    private Config config;
    private Context context;

    public DatasourceSynchronizer(Context context, Config config)
    {
        this.context = context;
        this.config = config;
        init();
    }

    /**
     * Builds a one-row select with the condition "primary key equals pk"; the data source must
     * exist in the config and must have a primary key field.
     */
    private SelectDataQuery createSelectQueryForPk(int dsId, String pk){
        DataSource ds = config.getDataSourceById(dsId);
        SelectDataQuery q = new SelectDataQuery();
        q.setDataSourceId(dsId);
        q.setPageSize(1);
        DataField df = ds.getPrimaryKeyField();
        q.setWhereItems(Collections.singletonList(new WhereItem(df,
                AdvancedSearchCondition.EQUALS, pk, "AND" )));
        return q;
    }

    /**
     * If the SQLException's cause is InvalidClassException, the stored records can't be
     * deserialized, so the unfinished ones are deleted and pendingQueries stays null; the helper
     * is closed in every case.
     */
    private void init(){
        PendingQueryHelper dbHelper = PendingQueryHelper.getHelper(context);
        try{
            pendingQueries = dbHelper.getUnfinished();
        }catch(SQLException e){
            if( e.getCause() instanceof InvalidClassException ){
              try{
                  dbHelper.deleteUnfinished();
              }catch(Exception ex){
                  Timber.e(ex);
              }
            }
            Timber.e(e);
        }finally{
            dbHelper.close();
        }

    }

    /**
     * Each element is an Integer data source id collected by startSync, and each one gets a single
     * notification with reason UNKNOWN and an empty map.
     */
    private void notifyDataSourceListeners(Set dataSourcesChanged){
        for(Object objId : dataSourcesChanged){
            DataSourceManager.getInstance().notifyListeners(((Integer)objId).intValue(),
                    DataSourceInvalidateListener.Reason.UNKNOWN, null, new HashMap<>());
        }
    }

    /**
     * Replaces primary key of offline added records with real primary keys from server's response
     */
    private void substitutePrimaryKeys(DataQueryWithWhere query, Map /*<String,String>*/ pkReplaceMap ){
        // Rewrites only conditions on "norranex_primary_key". Values are replaced in place through
        // the entry, so the stored query object itself changes.
        List<WhereItem> whereItems = query.getWhereItems();
        for(WhereItem item : whereItems){
            if(item.getField().getId().equals("norranex_primary_key")){
                Map<String,String> values = item.getQueryVars();
                for(Map.Entry<String,String> entry : values.entrySet()){
                    String value = entry.getValue();
                    // Values missing from the map stay unchanged; for example, with the map
                    // {"tmp1"→"42"}, a condition on "tmp1" becomes a condition on "42".
                    if(pkReplaceMap.containsKey(value))
                        entry.setValue((String)pkReplaceMap.get(value));
                }
            }
        }
    }

    public int getCount(){
        return pendingQueries != null ? pendingQueries.size() : 0;
    }


    /**
     * Starts synchronization process
     * @return result of synchronization
     */
    public boolean startSync(){
        PendingQueryHelper dbHelper = PendingQueryHelper.getHelper(context);
        try{
            boolean ret = true;
            // The outer map is keyed by data source id, and each inner map goes from offline
            // primary key to real primary key. It is filled as Add queries succeed, so only
            // queries later in the same run get rewritten.
            Map pkReplaceMap = new HashMap<Integer, Map<String,String>>();
            int pendingSize = getCount();
            Timber.i("Pending queries to execute: %s", pendingSize);
            if(pendingSize > 0 ){
                Set dataSourcesChanged = new HashSet();
                Integer config_id = config.getAppDbId();
                int user_id = GlobalApplication.getInstance().getUserInfo().getID();

                try{

                    // Records are processed in stored order, which lets an Add run before later
                    // queries that refer to its offline key.
                    Iterator i = pendingQueries.iterator();
                    while(i.hasNext()){
                        PendingQueryRecord record = (PendingQueryRecord)i.next();
                        DataQueryBase query = record.getQuery();

                        Timber.i("Execute pending query %s", query.toString());
                        //if query is one of DataQueryWithWhere class - substitute primary keys for new records
                        if(query instanceof DataQueryWithWhere){
                            Map dsPkReplaceMap = (Map)pkReplaceMap.get(query.getDataSourceId());
                            if(dsPkReplaceMap != null && !dsPkReplaceMap.isEmpty()){
                                //do substitution of the PK in data queries
                                substitutePrimaryKeys((DataQueryWithWhere)query, dsPkReplaceMap );
                                // Stores the rewritten query so that, if it fails now, a later
                                // sync sends the real key.
                                dbHelper.update(record);
                            }
                        }
                        //validate add query
                        if(query instanceof AddDataQuery && ((AddDataQuery)query).getValues() == null){
                            Timber.e("AddDataQuery with null values");
                            continue;
                        }

                        // A failed result keeps the record unfinished for a later sync and sets
                        // ret to false, but the loop moves on to the next record.
                        DataSourceOperationResult queryResult = NewNorranexRequestor.getSharedInstance().
                                performQuery(query, config, config_id, user_id);

                        //if result was success - mark query as finished
                        if(queryResult.isSuccess()){
                            Timber.i("Query successfully executed.");
                            //if it was an Add query - map the offline primary key to the real one
                            if(query instanceof AddDataQuery && queryResult instanceof DataSourceAddResult){
                                Timber.i("Postprocess pended AddDataQuery.");

                                // The shadow result is the result returned when the Add was queued
                                // offline, so its primary key is the offline one.
                                String pended_pk = ((DataSourceAddResult)record.getShadowResult()).getNorranexPrimaryKey();
                                String real_pk = ((DataSourceAddResult)queryResult).getNorranexPrimaryKey();
                                int dsId = query.getDataSourceId();
                                Map dsPkReplaceMap = (Map)pkReplaceMap.get(dsId);
                                if(dsPkReplaceMap == null){
                                    dsPkReplaceMap = new HashMap<String,String>();
                                    pkReplaceMap.put(dsId, dsPkReplaceMap);
                                }
                                dsPkReplaceMap.put(pended_pk, real_pk);
                                Timber.i("Removing from shadow datasource.");
                                // Drops the offline row from the SHADOW data source, then selects
                                // the server row by its real key so the runtime data gets it.
                                DataSourceManager.getInstance().remove(query.getDataSourceId(), pended_pk, DataSourceType.SHADOW);
                                //load result record into runtime database
                                SelectDataQuery selectQuery = createSelectQueryForPk(query.getDataSourceId(), real_pk);
                                DataSourceManager.getInstance().selectSync(selectQuery);
                            }
                            //mark datasource as changed
                            dataSourcesChanged.add(query.getDataSourceId());
                            record.setFinished(true);
                            dbHelper.update(record);
                        }else{
                            Timber.e("Query execution error.");
                            ret = false;
                        }
                    }
                }catch(Exception e){
                    ret = false;
                    Timber.e(e, "startSync error: %s",e.getMessage());
                }
                //notify runtime datasource listeners
                notifyDataSourceListeners(dataSourcesChanged);

            }else{
                Timber.i("No pending queries to synchronize.");
            }
            // True when no query failed and no exception was raised, including when there was
            // nothing to sync.
            return ret;
        }finally{
            // Also runs when reading the app id or the user id throws before the inner try block.
            dbHelper.close();
        }
    }





}
