/*
 * Builds the JSON sort and where clauses for data-source queries from the app configuration.
 * formatSortClause turns checked sort options into field/operator pairs and adds the device
 * position for location fields. formatWhereClauses first adds a condition that ties the query to
 * its parent item through the configured relationship. It then normalizes the user's where items
 * and nests them into one "brackets" operator through the recursive makeBracketsOperator.
 */
package com.solrafen.norranex.config.database.query;

import android.location.Location;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.SortOption;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.relationship.Relationship;
import com.solrafen.norranex.config.database.relationship.RelationshipUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class DataQueryFormatter {

    /**
     * Unchecked options are skipped, and a null or empty list gives an empty array. A
     * JSONException is only logged, so the caller may get just the options built before it. Each
     * checked option's field id must resolve in the data source, since its field type is read
     * without a null check.
     */
    public static JSONArray formatSortClause(SelectDataQuery q) {
        List<SortOption> sortOptions = q.getSortOptions();
        DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(q.getDataSourceId());
        JSONArray resultJArray = new JSONArray();
        if (sortOptions != null && !sortOptions.isEmpty()) {
            try {
                for (SortOption sortOption : sortOptions) {
                    if (sortOption.isChecked()) {
                        JSONObject jsonSortOption = new JSONObject();
                        jsonSortOption.put("fieldId", sortOption.getFieldId());
                        jsonSortOption.put("operator", sortOption.getSortType());

                        resultJArray.put(jsonSortOption);

                        // The location is added after the object is already in the array; the
                        // array holds that same object, so the entry still gets it, e.g.
                        // "location":"52.1,4.3". If no location is known, the option is sent
                        // without it.
                        if (ds.getFieldById(sortOption.getFieldId()).getFieldType().equals("location")) {
                            Location location = GlobalApplication.getInstance().getLocation();
                            if (location != null) {
                                jsonSortOption.put("location",
                                        location.getLatitude() + "," + location.getLongitude());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        return resultJArray;
    }

    /**
     * Relation conditions come first, then the user group. Nothing relation-based is added when
     * ignoreRelations is set, when the parent item is not valid, or when the two data sources
     * share no relationship.
     */
    public static JSONArray formatWhereClauses(DataQueryWithWhere q) throws JSONException {
        Config config = GlobalApplication.getInstance().getAppConfig();
        JSONArray resultArray = new JSONArray();
        DatasourceItem parentDsItem = q.getParentDataSourceItem();
        DataSource dsFor = config.getDataSourceById(q.getDataSourceId());
        if (!q.isIgnoreRelations() && DatasourceItem.isItemValid(parentDsItem)) {
            DataSource parentDS = config.getDataSourceById(parentDsItem.getDataSourceId());
            Relationship relationship = RelationshipUtils.getCommonRelationship(dsFor, parentDS);
            if (relationship != null) {
                Relationship.Type type = relationship.getType();
                Timber.d(parentDS.getName() + " - " + type + " - " + dsFor.getName());

                String childIdFieldId = relationship.getChildIdField();
                String parentIdFieldId = relationship.getParentIdField();
                DsValue parentIdValue = parentDsItem.getValues().get(parentIdFieldId);

                try {
                    switch (type) {
                        case ONE_TO_ONE:
                        case ONE_TO_MANY:
                            // A missing parent id value adds no condition, so the query is then
                            // not limited to the parent.
                            if (parentIdValue != null) {
                                JSONObject map = new JSONObject();
                                map.put("fieldId", childIdFieldId);
                                map.put("operator", "=");
                                map.put("value", parentIdValue);
                                map.put("comparator", "AND");

                                resultArray.put(map);
                            }
                            break;
                        // The child id must be among the junction table's relatedId values where
                        // currentId is the parent id and norranex_is_deleted is "False".
                        case MANY_TO_MANY:
                            // Builds
                            // {"fieldId":child,"operator":"in","value":{"dataSourceId":junction,"fieldId":"relatedId","where":[currentId
                            // = parent id, norranex_is_deleted = "False"]}}; unlike the case
                            // above, this runs without checking parentIdValue.
                            JSONObject inOperator = new JSONObject();
                            inOperator.put("fieldId", childIdFieldId);
                            inOperator.put("operator", "in");

                            JSONObject subselect = new JSONObject();
                            subselect.put("dataSourceId", relationship.getJunctionTableId());
                            subselect.put("fieldId", "relatedId");

                            JSONArray junctionWhereClause = new JSONArray();

                            JSONObject whereItem = new JSONObject();
                            whereItem.put("fieldId","currentId");
                            whereItem.put("operator","=");
                            whereItem.put("value", parentIdValue);
                            whereItem.put("comparator","AND");
                            junctionWhereClause.put(whereItem);

                            JSONObject onlyExisting = new JSONObject();
                            onlyExisting.put("fieldId", "norranex_is_deleted");
                            onlyExisting.put("operator", "=");
                            onlyExisting.put("value", "False");
                            onlyExisting.put("comparator","AND");
                            junctionWhereClause.put(onlyExisting);

                            subselect.put("where", junctionWhereClause);

                            inOperator.put("value", subselect);
                            inOperator.put("comparator", "AND");


                            resultArray.put(inOperator);
                            break;
                    }
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }
        }
        // All user items end up inside a single AND brackets operator, which keeps them grouped
        // apart from the relation conditions.
        List<WhereItem> whereItems = q.getWhereItems();
        if (whereItems != null && !whereItems.isEmpty()) {
            whereItems = normalizeWhereItems(whereItems);
            resultArray.put(makeBracketsOperator(whereItems, "AND"));
        }
        return resultArray;
    }


    /**
     * Walks the items once with one shared iterator. Plain items add their where-clause entries
     * directly at this level. A left bracket starts a group that collects items up to the next
     * right bracket; the group is built by a recursive call that uses the closing item's
     * comparator. Stray right brackets are skipped. Example: [A, (, B, C, ), D] gives where [A's
     * entries, brackets{B, C}, D's entries].
     */
    private static JSONObject makeBracketsOperator(List whereItems, String comparator) throws JSONException {
        JSONObject jsonBracket = new JSONObject();
        jsonBracket.put("fieldId", "");
        jsonBracket.put("operator","brackets");
        jsonBracket.put("comparator",comparator);

        JSONArray jsonBracketValue = new JSONArray();
        Iterator i = whereItems.iterator();
        while(i.hasNext()){
            WhereItem whereItem = (WhereItem)i.next();
            if(whereItem.getCondition()==AdvancedSearchCondition.RIGHT_BRACKET){
                continue;
            }
            if(whereItem.getCondition()==AdvancedSearchCondition.LEFT_BRACKET){
                // A left bracket must be followed by at least one item, since next is called here
                // without checking hasNext.
                WhereItem item = (WhereItem)i.next();
                List groupItems = new ArrayList();
                while(item.getCondition()!=AdvancedSearchCondition.RIGHT_BRACKET){
                    groupItems.add(item);
                    // If the list ends before a right bracket, the group keeps what it collected
                    // and takes its comparator from the last item.
                    if(!i.hasNext()) {
                        break;
                    }
                    item = (WhereItem)i.next();
                }
                if(!groupItems.isEmpty()) {
                    WhereItem firstGroupItem = (WhereItem)groupItems.get(0);
                    // When the group opens with a nested left bracket, the closing right bracket
                    // is appended so the recursive call sees the pair.
                    if (firstGroupItem.getCondition() == AdvancedSearchCondition.LEFT_BRACKET &&
                        item.getCondition() == AdvancedSearchCondition.RIGHT_BRACKET){
                        groupItems.add(item);
                    }
                }
                jsonBracketValue.put(makeBracketsOperator(groupItems,item.getComparator()));
            }else {
                JSONArray whereArray = whereItem.getWhereClauseItem();
                for (int k = 0; k < whereArray.length(); ++k) {
                    jsonBracketValue.put(whereArray.get(k));
                }
            }
        }
        JSONObject jsonWhere = new JSONObject();
        jsonWhere.put("where", jsonBracketValue);
        jsonBracket.put("value",jsonWhere);
        return jsonBracket;
    }


    @SuppressWarnings("unchecked")
    public static List normalizeWhereItems(List whereItems) {
        if(whereItems==null || whereItems.isEmpty()) {
            return whereItems;
        }
        int countLeftBracket = 0;
        AdvancedSearchCondition previousBracket = null;
        for(WhereItem whereItem : (List<WhereItem>)whereItems){
            AdvancedSearchCondition condition = whereItem.getCondition();
            if(condition==AdvancedSearchCondition.LEFT_BRACKET||condition==AdvancedSearchCondition.RIGHT_BRACKET){
                if(condition==AdvancedSearchCondition.LEFT_BRACKET){
                    ++countLeftBracket;
                }else if(previousBracket==AdvancedSearchCondition.LEFT_BRACKET){
                    --countLeftBracket;
                }
                previousBracket = condition;
            }else{
                continue;
            }
        }
        if(countLeftBracket<=0){
            return whereItems;
        }
        List listT=new ArrayList(whereItems);
        for(;countLeftBracket>0;--countLeftBracket){
            listT.remove(0);
            listT.remove(listT.size()-1);
        }
        return listT;
    }
}
